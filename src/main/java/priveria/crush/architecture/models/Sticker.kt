/*
 * Realm model of a sticker keyed by a string id. The JSON keys mime_type and thumbnail_id are
 * mapped onto camel-case fields. create parses one JSON object and createArray parses a JSON array
 * through Gson.
 */
package priveria.crush.architecture.models

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.ArrayList

@RealmClass
open class Sticker : RealmObject() {

    @PrimaryKey
    var id: String = ""
    var url: String = ""
    @SerializedName("mime_type")
    var mimeType: String? = null
    @SerializedName("thumbnail_id")
    var thumbnailId: String? = null

    /**
     * Fields absent from the parsed JSON keep these empty values.
     */
    init {
        id = ""
        url = ""
    }

    companion object {
        fun create(string: String): Sticker? {
            val gson = Gson()
            return gson.fromJson(string, Sticker::class.java)
        }
        fun createArray(string: String): ArrayList<Sticker>? {
            val gson = Gson()
            // The TypeToken captures the generic list type, so elements become Sticker objects.
            val listType = object : TypeToken<ArrayList<Sticker>>() {}.type
            return gson.fromJson(string, listType)
        }
    }
}
