/*
 * Models a Twitter account record that create parses from JSON with Gson.
 */
package priveria.crush.architecture.models.networks

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class SocialTwitter {
    companion object {
        fun create(string: String): SocialTwitter? {
            val gson = Gson()
            return gson.fromJson(string, SocialTwitter::class.java)
        }
    }

    var id: Int = 0
    var url: String = ""

    /**
     * Mapped from is_token_active, while id and url match their JSON keys by name.
     */
    @SerializedName("is_token_active")
    var isTokenActive = false

}
