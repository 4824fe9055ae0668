/*
 * Models a Facebook account record that create parses from JSON with Gson.
 */
package priveria.crush.architecture.models.networks

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class SocialFacebook {
    companion object {
        fun create(string: String): SocialFacebook? {
            val gson = Gson()
            // Returns null for an empty string, throws on malformed JSON, and keeps the defaults
            // below for any absent key.
            return gson.fromJson(string, SocialFacebook::class.java)
        }
    }

    var id: Int = 0
    var url: String = ""
    @SerializedName("is_token_active")
    var isTokenActive = false
    @SerializedName("is_write_token_active")
    var isWriteTokenActive: Boolean = false

}
