/*
 * Links and unlinks the signed-in user's Instagram, Facebook, Twitter, Snapchat and Spotify
 * accounts through the REST service. Each connect method posts credentials to
 * users/{id}/services/{network} and parses the response body into that network's model with its
 * create function. Each delete method sends DELETE to the same path with /0 appended and reports
 * only success or failure. Every call reads the user id from AFAccountManager when it runs, hands
 * the request to ServiceREST.request, and turns the response in its callback into a call to the
 * caller's completion.
 */
package priveria.crush.rest.services

import android.content.Context
import priveria.crush.architecture.models.networks.SocialFacebook
import priveria.crush.architecture.models.networks.SocialInstagram
import priveria.crush.architecture.models.networks.SocialSnapchat
import priveria.crush.architecture.models.networks.SocialSpotify
import priveria.crush.architecture.models.networks.SocialTwitter
import priveria.crush.rest.HttpRequest
import priveria.crush.rest.HttpRequestMethod
import priveria.crush.rest.ServiceREST
import priveria.crush.utilities.managers.AFAccountManager

/**
 * Holds no state of its own, so each call depends only on its arguments and the account manager's
 * current user.
 */
object UserSocialREST {

    /**
     * Completion gets either the parsed model with a null error, or null with the exception from
     * parsing or from the response's afError.
     */
    fun connectInstagram(context: Context, accessToken: String, completion: (SocialInstagram?,java.lang.Exception?) -> Unit) {
        // With no signed-in user the id is null, and the string template puts the literal text
        // null into the path, as in users/null/services/instagram; the request is still sent.
        val id = AFAccountManager.user?.id
        val params = mapOf("access_token" to accessToken)
        val request = HttpRequest("users/${id}/services/instagram", params, HttpRequestMethod.POST)
        ServiceREST.request(context, request) { response ->
            if (response.isHttpSuccess) {
                try {
                    // When create returns null, the !! throws a NullPointerException, so an
                    // unparseable body ends in the catch and is reported as (null, e) rather than
                    // as a null model with no error.
                    val data: SocialInstagram = SocialInstagram.create(response.dataString)!!
                    completion(data, null)
                } catch (e: Exception) {
                    completion(null, e)
                }
            } else {
                completion(null, response.afError)
            }
        }
    }

    /**
     * Sends no parameters; an HTTP success becomes (true, null) and any other response becomes
     * false with the response's afError.
     */
    fun deleteInstagram(context: Context, completion: (Boolean,java.lang.Exception?) -> Unit) {
        val id = AFAccountManager.user?.id
        val request = HttpRequest("users/${id}/services/instagram/0", null, HttpRequestMethod.DELETE)
        ServiceREST.request(context, request) { response ->
            if (response.isHttpSuccess) {
                completion(true,null)
            } else {
                completion(false,response.afError)
            }
        }
    }

    /**
     * Follows the same path as connectInstagram, with the facebook service segment and
     * SocialFacebook parsing.
     */
    fun connectFacebook(context: Context, accessToken: String, completion: (SocialFacebook?,java.lang.Exception?) -> Unit) {
        val id = AFAccountManager.user?.id
        val params = mapOf("access_token" to accessToken)
        val request = HttpRequest("users/${id}/services/facebook", params, HttpRequestMethod.POST)
        ServiceREST.request(context, request) { response ->
            if (response.isHttpSuccess) {
                try {
                    // A null from create fails here through !! and is delivered by the catch
                    // below.
                    val data: SocialFacebook = SocialFacebook.create(response.dataString)!!
                    completion(data, null)
                } catch (e: Exception) {
                    completion(null, e)
                }
            } else {
                completion(null, response.afError)
            }
        }
    }

    /**
     * Same contract as deleteInstagram for the facebook service.
     */
    fun deleteFacebook(context: Context, completion: (Boolean,java.lang.Exception?) -> Unit) {
        val id = AFAccountManager.user?.id
        val request = HttpRequest("users/${id}/services/facebook/0", null, HttpRequestMethod.DELETE)
        ServiceREST.request(context, request) { response ->
            if (response.isHttpSuccess) {
                completion(true,null)
            } else {
                completion(false,response.afError)
            }
        }
    }

    /**
     * Unlike the other networks, this sends two credentials in one request.
     */
    fun connectTwitter(context: Context, accessToken: String, accessSecret: String, completion: (SocialTwitter?,java.lang.Exception?) -> Unit) {
        val id = AFAccountManager.user?.id
        // Both values go in a single parameter map under access_token and access_secret.
        val params = mapOf("access_token" to accessToken, "access_secret" to accessSecret)
        val request = HttpRequest("users/${id}/services/twitter", params, HttpRequestMethod.POST)
        ServiceREST.request(context, request) { response ->
            if (response.isHttpSuccess) {
                try {
                    val data: SocialTwitter = SocialTwitter.create(response.dataString)!!
                    completion(data, null)
                } catch (e: Exception) {
                    completion(null, e)
                }
            } else {
                completion(null, response.afError)
            }
        }
    }

    /**
     * Same contract as deleteInstagram for the twitter service.
     */
    fun deleteTwitter(context: Context, completion: (Boolean,java.lang.Exception?) -> Unit) {
        val id = AFAccountManager.user?.id
        val request = HttpRequest("users/${id}/services/twitter/0", null, HttpRequestMethod.DELETE)
        ServiceREST.request(context, request) { response ->
            if (response.isHttpSuccess) {
                completion(true,null)
            } else {
                completion(false,response.afError)
            }
        }
    }

    /**
     * Takes a username instead of a token, posted under the username key.
     */
    fun connectSnapchat(context: Context, username: String, completion: (SocialSnapchat?,java.lang.Exception?) -> Unit) {
        val id = AFAccountManager.user?.id
        val params = mapOf("username" to username)
        val request = HttpRequest("users/${id}/services/snapchat", params, HttpRequestMethod.POST)
        ServiceREST.request(context, request) { response ->
            if (response.isHttpSuccess) {
                try {
                    // As in the other connect methods, a null from create becomes an exception and
                    // is reported through completion.
                    val data: SocialSnapchat = SocialSnapchat.create(response.dataString)!!
                    completion(data, null)
                } catch (e: Exception) {
                    completion(null, e)
                }
            } else {
                completion(null, response.afError)
            }
        }
    }

    /**
     * Same contract as deleteInstagram for the snapchat service.
     */
    fun deleteSnapchat(context: Context, completion: (Boolean,java.lang.Exception?) -> Unit) {
        val id = AFAccountManager.user?.id
        val request = HttpRequest("users/${id}/services/snapchat/0", null, HttpRequestMethod.DELETE)
        ServiceREST.request(context, request) { response ->
            if (response.isHttpSuccess) {
                completion(true,null)
            } else {
                completion(false,response.afError)
            }
        }
    }

    /**
     * Same flow as connectInstagram, parsing the body with SocialSpotify.create.
     */
    fun connectSpotify(context: Context, accessToken: String, completion: (SocialSpotify?,java.lang.Exception?) -> Unit) {
        val id = AFAccountManager.user?.id
        val params = mapOf("access_token" to accessToken)
        val request = HttpRequest("users/${id}/services/spotify", params, HttpRequestMethod.POST)
        ServiceREST.request(context, request) { response ->
            if (response.isHttpSuccess) {
                try {
                    val data: SocialSpotify = SocialSpotify.create(response.dataString)!!
                    completion(data, null)
                } catch (e: Exception) {
                    completion(null, e)
                }
            } else {
                completion(null, response.afError)
            }
        }
    }

    /**
     * Same contract as deleteInstagram for the spotify service; the error passed with false comes
     * from the response.
     */
    fun deleteSpotify(context: Context, completion: (Boolean,java.lang.Exception?) -> Unit) {
        val id = AFAccountManager.user?.id
        val request = HttpRequest("users/${id}/services/spotify/0", null, HttpRequestMethod.DELETE)
        ServiceREST.request(context, request) { response ->
            if (response.isHttpSuccess) {
                completion(true,null)
            } else {
                completion(false,response.afError)
            }
        }
    }

}
