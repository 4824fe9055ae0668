/*
 * Wraps the app's account, profile, device and user-action endpoints as callback-style functions
 * over ServiceREST. Each function builds an HttpRequest, usually from a small parameter map keyed
 * by the server's snake_case names, then hands it to ServiceREST.request. Inside the response
 * callback it calls the caller's completion with either a result or response.afError. Successful
 * replies are either parsed from getDataString into Account, User or UserSocialNetworks, or
 * reduced to a true flag. The object keeps no state of its own; only lastActivity reads a stored
 * value, the device id from AppPreferences.
 */
package priveria.crush.rest.services

import android.content.Context
import com.google.gson.Gson
import priveria.crush.architecture.models.Account
import priveria.crush.architecture.models.Feedback
import priveria.crush.architecture.models.User
import priveria.crush.architecture.models.networks.UserSocialNetworks
import priveria.crush.rest.HttpRequest
import priveria.crush.rest.HttpRequestMethod
import priveria.crush.rest.ServiceREST
import priveria.crush.utilities.data.AppPreferences

/**
 * UserREST holds no fields, so its functions can be called in any order. Every function returns
 * Unit, and results reach the caller only through the completion lambda passed in.
 */
object UserREST {

    //-------------------------------------------------------------------- Account - Login / Signup
    fun login(context: Context, email: String, password: String , completion: (account: Account?, error: java.lang.Exception?) -> Unit){
        // Credentials go in the POST body as a string map. On each path below the completion gets
        // either an Account with a null error, or a null account with an error.
        val parameters = mapOf(
            "email" to email,
            "password" to password
        )
        val request = HttpRequest("login", parameters, HttpRequestMethod.POST)
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                // The try catches exceptions from Account.create, so a 2xx reply whose data cannot
                // become an Account still reaches the caller as (null, e) instead of escaping the
                // callback.
                try {
                    val account = Account.create(response.getDataString())
                    completion(account,  null)
                } catch (e: Exception) {
                    completion( null, e )
                }
            } else {
                // For a non-success HTTP status the error comes from response.afError, not from
                // parsing.
                completion(null, response.afError)
            }
        })
    }

    fun register(context: Context, firstName: String, lastName: String ,email: String, password: String, completion: (account: Account?, error: java.lang.Exception?) -> Unit){
        // The four fields go under the server's snake_case keys; success and failure handling is
        // the same as in login, returning the created account.
        val parameters = mapOf(
                "first_name" to firstName,
                "last_name" to lastName,
                "email" to email,
                "password" to password
        )
        val request = HttpRequest("register", parameters, HttpRequestMethod.POST)
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                try {
                    val account = Account.create(response.getDataString())
                    completion(account,  null)
                } catch (e: Exception) {
                    completion( null, e )
                }
            } else {
                completion(null, response.afError)
            }
        })
    }

    fun loginWithFacebook(context: Context, token: String, completion: (account: Account?, error: java.lang.Exception?) -> Unit){
        // Only the provider token is sent, under access_token; the reply is parsed into an Account
        // with the same try/catch as login.
        val parameters = mapOf("access_token" to token)
        val request = HttpRequest("login/fb", parameters, HttpRequestMethod.POST)
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                try {
                    val account = Account.create(response.getDataString())
                    completion(account,  null)
                } catch (e: Exception) {
                    completion( null, e )
                }
            } else {
                completion(null, response.afError)
            }
        })
    }

    fun loginWithInstagram(context: Context, token: String, completion: (account: Account?, error: java.lang.Exception?) -> Unit){
        // Same shape as the Facebook login, but posted to login/instagram.
        val parameters = mapOf("access_token" to token)
        val request = HttpRequest("login/instagram", parameters, HttpRequestMethod.POST)
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                try {
                    val account = Account.create(response.getDataString())
                    completion(account,  null)
                } catch (e: Exception) {
                    completion( null, e )
                }
            } else {
                completion(null, response.afError)
            }
        })
    }

    fun loginWithTwitter(context: Context, token: String, secret: String, completion: (account: Account?, error: java.lang.Exception?) -> Unit){
        // This provider needs two credentials, sent as access_token and access_secret; reply
        // handling matches login.
        val parameters = mapOf("access_token" to token, "access_secret" to secret)
        val request = HttpRequest("login/twitter", parameters, HttpRequestMethod.POST)
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                try {
                    val account = Account.create(response.getDataString())
                    completion(account,  null)
                } catch (e: Exception) {
                    completion( null, e )
                }
            } else {
                completion(null, response.afError)
            }
        })
    }

    fun setupProfile(context: Context, gender: String?, interestedIn: String?, email: String?, birthday: String?, mediaId: String?, completion: (user: User?, error: java.lang.Exception?) -> Unit){
        // Only arguments that are neither null nor empty are put in the map, so the server
        // receives just the fields being set. For example, gender "female", interestedIn null and
        // the rest empty give a map with only gender = female.
        val parameters = mutableMapOf<String, String>()
        if(mediaId != null && mediaId != ""){
            parameters.put("media_id", mediaId)
        }
        if(gender != null && gender != ""){
            parameters.put("gender", gender)
        }
        if(interestedIn != null && interestedIn != ""){
            parameters.put("interested_in", interestedIn)
        }
        if(email != null && email != ""){
            parameters.put("email", email)
        }
        if(birthday != null && birthday != ""){
            parameters.put("birthday", birthday)
        }

        // The map is sent as a PUT to profile/my/setup; a success is parsed with User.create, and
        // parse failures are caught and passed on as in login.
        val request = HttpRequest("profile/my/setup", parameters, HttpRequestMethod.PUT)
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                try {
                    val user = User.create(response.getDataString())
                    completion(user,  null)
                } catch (e: Exception) {
                    completion( null, e )
                }
            } else {
                completion(null, response.afError)
            }
        })
    }


    fun forgotPassword(context: Context, email: String, completion: (done: Boolean, error: java.lang.Exception?) -> Unit){
        val parameters = mapOf("email" to email)
        // forgotPassword reports only whether the HTTP call succeeded; the reply body is not read.
        val request = HttpRequest("accounts/forgot_password", parameters, HttpRequestMethod.POST)
        ServiceREST.request(context, request, { response ->
            val success = response.isHttpSuccess
            if (success) {
                // In this branch success is always true, so the completion receives (true, null).
                completion(success,  null)
            } else {
                completion( false, response.afError )
            }
        })
    }

    fun logout(context: Context, deviceId: Int, completion: (done: Boolean?, error: java.lang.Exception?) -> Unit){
        // The Int id is converted so the map is Map<String, String>; result handling matches
        // forgotPassword.
        val parameters = mapOf("device_id" to deviceId.toString())
        val request = HttpRequest("", parameters, HttpRequestMethod.DELETE)
        ServiceREST.request(context, request, { response ->
            val success = response.isHttpSuccess
            if (success) {
                completion(success,  null)
            } else {
                completion( false, response.afError )
            }
        })
    }

    //-------------------------------------------------------------------- User
    fun getMyProfile(context: Context, completion: (user: User?, error: java.lang.Exception?) -> Unit){
        // HttpRequest is built from the path alone, so its body and method come from HttpRequest's
        // defaults.
        val request = HttpRequest("profile/my")
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                // User.create runs without a try here, so a parse exception is not turned into the
                // (null, error) form that login uses.
                val user = User.create(response.getDataString())
                completion(user,  null)
            } else {
                completion( null, response.afError )
            }
        })
    }


    fun getUser(context: Context, id: Int, completion: (user: User?, error: java.lang.Exception?) -> Unit){
        // The user id is placed in the path; as in getMyProfile, HttpRequest's default body and
        // method apply.
        val request = HttpRequest("users/$id")
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                val user = User.create(response.getDataString())
                completion(user,  null)
            } else {
                completion( null, response.afError )
            }
        })
    }


    fun updateProfile(context: Context, user: User, completion: (user: User?, error: java.lang.Exception?) -> Unit){
        // The PUT body is whatever user.toDictionary() returns for the given user.
        val request = HttpRequest("profile/my", user.toDictionary() , HttpRequestMethod.PUT)
        ServiceREST.request(context, request, { response ->

            if (response.isHttpSuccess) {
                // This user shadows the parameter, so the completion receives the copy parsed from
                // the server's reply, not the object the caller passed in.
                val user = User.create(response.getDataString())
                completion(user,  null)
            } else {
                completion( null, response.afError )
            }
        })
    }

    fun updateUserImages(context: Context, resources: ArrayList<String>, completion: (user: User?, error: java.lang.Exception?) -> Unit){
        // The whole list goes as one value under resources, so the map's value type is a list
        // rather than a string; it uses the same PUT endpoint as updateProfile.
        val parameters = mapOf("resources" to resources)
        val request = HttpRequest("profile/my", parameters, HttpRequestMethod.PUT)
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                val user = User.create(response.getDataString())
                completion(user,  null)
            } else {
                completion( null, response.afError )
            }
        })
    }

    fun updateProfileImages(context: Context, mediaId: String, completion: (user: User?, error: java.lang.Exception?) -> Unit){
        // A PUT to profile/my whose body holds only media_id; the reply is parsed into a User.
        val parameters = mapOf("media_id" to mediaId)
        val request = HttpRequest("profile/my", parameters, HttpRequestMethod.PUT)
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                val user = User.create(response.getDataString())
                completion(user,  null)
            } else {
                completion( null, response.afError )
            }
        })
    }

    fun updateProfile(context: Context, user: User, parameters: Map<String, String>, completion: (user: User?, error: java.lang.Exception?) -> Unit){
        // This overload sends the caller's parameters map unchanged as the PUT body and returns
        // the parsed User.
        val request = HttpRequest("profile/my", parameters , HttpRequestMethod.PUT)
        ServiceREST.request(context, request, { response ->

            if (response.isHttpSuccess) {
                val user = User.create(response.getDataString())
                completion(user,  null)
            } else {
                completion( null, response.afError )
            }
        })
    }


    fun changePassword(context: Context, currentPassword: String, newPassword: String, completion: (done: Boolean, error: java.lang.Exception?) -> Unit){
        // Both passwords go in the POST body; success is reported as true with no reply data read.
        val parameters = mapOf(
                "current_password" to currentPassword,
                "new_password" to newPassword
        )
        val request = HttpRequest("accounts/change_password", parameters, HttpRequestMethod.POST)
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                completion(true, null)

            } else {
                completion(false, response.afError)
            }
        })
    }

    fun updateLanguage(context: Context, language: String, completion: (done: Boolean?, error: java.lang.Exception?) -> Unit){
        // This call reuses the profile PUT endpoint with a single language key. It discards the
        // returned profile and reports only true or false.
        val parameters = mapOf("language" to language)
        val request = HttpRequest("profile/my", parameters, HttpRequestMethod.PUT)
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                completion(true, null)

            } else {
                completion(false, response.afError)
            }
        })
    }

    fun leaveFeedback(context: Context,feedback: Feedback, completion: (done: Boolean, error: java.lang.Exception?) -> Unit) {
        // The three Feedback fields are sent as type, message and media_id; the photo field goes
        // under the media_id key.
        val parameters = mapOf("type" to feedback.type,
                               "message" to feedback.message,
                               "media_id" to feedback.photo)

        val request = HttpRequest("feedback", parameters, HttpRequestMethod.POST)
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                completion(true, null)

            } else {
                completion(false, response.afError)
            }
        })
    }

    fun inviteFriends(context: Context,emails: ArrayList<String> , completion: (done: Boolean?, error: java.lang.Exception?) -> Unit) {
        // All addresses go in a single request as one list value under emails.
        val parameters = mapOf("emails" to emails)
        val request = HttpRequest("profile/my/invite_people", parameters, HttpRequestMethod.POST)
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                completion(true, null)

            } else {
                completion(false, response.afError)
            }
        })
    }

    fun report(context: Context,reason: String , id: Int , completion: (done: Boolean, error: java.lang.Exception?) -> Unit){
        // The reported user's id is in the path and the reason is in the POST body, the same shape
        // that block uses.
        val parameters = mapOf("reason" to reason)
        val request = HttpRequest("users/$id/report", parameters, HttpRequestMethod.POST)
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                completion(true, null)

            } else {
                completion(false, response.afError)
            }
        })
    }

    /**
     * The blocked user's id goes in the path and the reason goes in the body.
     */
    fun block(context: Context,reason: String , id: Int , completion: (done: Boolean, error: java.lang.Exception?) -> Unit){
        // Success and failure map to (true, null) and (false, afError); the reply body is not
        // parsed.
        val request = HttpRequest("users/$id/block", mapOf("reason" to reason), HttpRequestMethod.POST)
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                completion(true, null)
            } else {
                completion(false, response.afError)
            }
        })
    }

    fun checkEmail(context: Context,email: String , completion: (done: Boolean, error: java.lang.Exception?) -> Unit){
        // The true or false result reflects only the HTTP status of email/check; the reply body is
        // not read.
        val request = HttpRequest("email/check", mapOf("email" to email), HttpRequestMethod.POST)
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                completion(true, null)
            } else {
                completion(false, response.afError)
            }
        })
    }

    fun getUserSocialNetworks(context: Context, userId: Int , completion: (connectSocialNetworks: UserSocialNetworks?, error: java.lang.Exception?) -> Unit){
        // This fetches the given user's connected networks. Parse failures from
        // UserSocialNetworks.create are caught and passed on as (null, e).
        val request = HttpRequest("users/$userId/connected")
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                try {
                    val connectSocialNetworks = UserSocialNetworks.create(response.getDataString())
                    completion(connectSocialNetworks,  null)
                } catch (e: Exception) {
                    completion( null, e )
                }
            } else {
                completion(null, response.afError)
            }
        })
    }

    fun registerDevice(context: Context,token: String,deviceId: String , type: String , appVersion: String ,systemVersion: String , nameOfDevice: String ,completion: (done: Boolean, error: java.lang.Exception?) -> Unit){
        // The six device details go in one POST to devices; the token argument is sent under the
        // token key alongside the device id.
        val parameters = mapOf(
                "device_id" to deviceId,
                "type" to type,
                "app_version" to appVersion,
                "system_version" to systemVersion,
                "name" to nameOfDevice,
                "token" to token
        )
        val request = HttpRequest("devices", parameters, HttpRequestMethod.POST)
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                completion(true, null)
            } else {
                completion(false, response.afError)
            }
        })
    }

    fun deleteDevice(context: Context, token: String , completion: (done: Boolean, error: java.lang.Exception?) -> Unit){
        // The token is placed in the path and no body is passed, so this DELETE identifies the
        // device only through the path.
        val request = HttpRequest("devices/$token", null , HttpRequestMethod.DELETE)
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                completion(true, null)
            } else {
                completion(false, response.afError)
            }
        })
    }

    fun requestCrush(context: Context, userId: Int , state: String , completion: (matchState: String? , error: java.lang.Exception?) -> Unit){
        val parameters = mapOf("state" to state)
        // The requested state is POSTed to the target user's matches endpoint, and the state from
        // the reply is returned to the caller.
        val request = HttpRequest("users/$userId/matches",parameters,HttpRequestMethod.POST)
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                // The state value is cast to String, which throws if it is of another type; this
                // cast is not inside a try.
                val dic = response.dataJSON.get("state") as String
                // Gson then parses that string as JSON text into a String, so the completion
                // receives Gson's reading of the value rather than the raw text.
                val state = Gson().fromJson(dic,String::class.java)
                completion(state, null)
            } else {
                completion(null, response.afError)
            }
        })
    }

    fun lastActivity(context: Context , completion: (done: Boolean? , error: java.lang.Exception?) -> Unit){
        // The device id is read from AppPreferences on every call, so each request carries
        // whatever id is stored at that moment.
        val deviceId = AppPreferences.getDeviceId(context)
        val parameters = mapOf("device_id" to deviceId)
        val request = HttpRequest("profile/my/last_activity" , parameters , HttpRequestMethod.POST)
        // As in the other boolean calls, only the HTTP status decides whether the completion gets
        // true or false with afError.
        ServiceREST.request(context, request, { response ->
            if (response.isHttpSuccess) {
                completion(true, null)
            } else {
                completion(false, response.afError)
            }
        })
    }
}
