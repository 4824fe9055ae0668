/*
 * Holds the token and user returned for a signed-in account, read from and written to JSON by Gson
 * under the keys "token" and "user".
 */
package priveria.crush.architecture.models

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

class Account(
        @SerializedName("token") val token: String,
        @SerializedName("user") val user: User){

    override fun toString(): String {
        val gson = GsonBuilder().create()
        return gson.toJson(this)
    }

    companion object {
        fun create(string: String): Account? {
            return Gson().fromJson(string, Account::class.java)
        }
    }

}
