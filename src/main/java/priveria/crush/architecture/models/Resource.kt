/*
 * Resource is a Realm-storable media item that Gson reads from JSON, and its toString writes it
 * back to JSON.
 */
package priveria.crush.architecture.models

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass
open class Resource : RealmModel {

    var id: String? = ""
    var url: String? = ""
    @SerializedName("mime_type") var mimeType: String = ""
    @SerializedName("thumbnail_id") var thumbnailId: String? = ""

    companion object {
        fun create(string: String): Resource? {
            return Gson().fromJson(string, Resource::class.java)
        }

        fun createArray(string: String): ArrayList<Resource>? {
            return Gson().fromJson(string, object : TypeToken<java.util.ArrayList<Resource>>() {
            }.type)
        }
    }

    override fun toString(): String {
        // A fresh Gson serializes this object with the same @SerializedName keys, such as
        // mime_type and thumbnail_id, and Gson's default leaves out null fields.
        return GsonBuilder().create().toJson(this)
    }
}
