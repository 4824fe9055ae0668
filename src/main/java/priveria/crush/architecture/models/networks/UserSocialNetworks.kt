/*
 * Groups the five per-network records, which create parses together from one JSON object, and
 * derives connection flags from which of them are present.
 */
package priveria.crush.architecture.models.networks

import com.google.gson.Gson

class UserSocialNetworks{

    var facebook : SocialFacebook? = null
    var instagram : SocialInstagram? = null
    var snapchat : SocialSnapchat? = null
    var spotify : SocialSpotify? = null
    var twitter : SocialTwitter? = null

    /**
     * A network counts as connected whenever its object is present, even if its isTokenActive flag
     * is false.
     */
    val isFacebookConnected: Boolean
        get() = facebook != null

    /**
     * False when facebook is null.
     */
    val isFacebookWriteConnected: Boolean
        get() = facebook?.isWriteTokenActive ?: false

    val isInstagramConnected: Boolean
        get() = instagram != null

    val isTwitterConnected: Boolean
        get() = twitter != null
    val isSnapchatConnected: Boolean
        get() = snapchat != null
    val isSpotifyConnected: Boolean
        get() = spotify != null
    companion object {
        fun create(string : String) : UserSocialNetworks? {
            val gson = Gson()
            return gson.fromJson(string, UserSocialNetworks::class.java)
        }
    }

}
