/*
 * Realm model of a sticker pack keyed by an Int id. It holds its Sticker entries in a RealmList,
 * plus a resource id and URL read from the keys resource_id and resource_url. create and
 * createArray parse one pack or a JSON array of packs through Gson.
 */
package priveria.crush.architecture.models

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.ArrayList

@RealmClass
open class Stickers : RealmObject() {

    @PrimaryKey
    var id: Int = 0
    var name: String? = null
    /**
     * Nullable and null by default, so check it before iterating.
     */
    var stickers: RealmList<Sticker>? = null
    @SerializedName("resource_id")
    var resourceId: String? = null
    @SerializedName("resource_url")
    var resourceUrl: String? = null

    /**
     * Starts name as an empty string instead of null.
     */
    init {
        name = ""
    }

    companion object {
        fun create(string: String): Stickers? {
            val gson = Gson()
            return gson.fromJson(string, Stickers::class.java)
        }
        fun createArray(string: String): ArrayList<Stickers>? {
            val gson = Gson()
            val listType = object : TypeToken<ArrayList<Stickers>>() {}.type
            return gson.fromJson(string, listType)
        }
    }
}
