/*
 * Models an Instagram account record that create parses from JSON with Gson.
 */
package priveria.crush.architecture.models.networks

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class SocialInstagram {
    companion object {
        fun create(string: String): SocialInstagram? {
            val gson = Gson()
            return gson.fromJson(string, SocialInstagram::class.java)
        }
    }

    var id: Int = 0
    var url: String = ""
    /**
     * Read from the JSON key is_token_active, and stays false when that key is absent.
     */
    @SerializedName("is_token_active")
    var isTokenActive = false

}
