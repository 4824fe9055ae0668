/*
 * Keeps the signed-in user and token in memory, storing the user in Realm and its id and token in
 * shared preferences. start rebuilds the in-memory state from those stores, so isLogged reports
 * whether the stored id matches a Realm user. create writes all three, save refreshes only the
 * Realm copy and the id, and delete clears the stores and fields.
 */
package priveria.crush.utilities.managers

import android.content.Context
import io.realm.Realm
import priveria.crush.architecture.models.User
import priveria.crush.utilities.data.AppPreferences
import javax.inject.Inject

class BaseAccountManager @Inject constructor(
    private val context: Context
) {
    var token: String? = null
    var user: User? = null

    private val userIdKey = "UserId"
    private val userTokenKey = "UserToken"
    /**
     * Opened on first use by create or save, so Realm.init, which start calls, must already have
     * run.
     */
    private val realm by lazy { Realm.getDefaultInstance() }

    fun create(user: User, token: String) {
        this.token = token
        this.user = user

        realm.beginTransaction()
        realm.copyToRealmOrUpdate(user)
        realm.commitTransaction()

        val prefs = AppPreferences.getShared(context).edit()
        prefs.putInt(userIdKey, user.id)
        prefs.putString(userTokenKey, token)
        prefs.apply()
    }

    /**
     * Neither the user field nor the token is assigned here.
     */
    fun save(user: User) {
        realm.beginTransaction()
        realm.copyToRealmOrUpdate(user)
        realm.commitTransaction()

        val prefs = AppPreferences.getShared(context).edit()
        prefs.putInt(userIdKey, user.id)
        prefs.apply()
    }

    fun start() {
        val prefs = AppPreferences.getShared(context)
        // With no stored id the lookup uses 0, so isLogged stays false unless a user with id 0
        // exists.
        val userId = prefs.getInt(userIdKey, 0)
        val token = prefs.getString(userTokenKey, null)

        Realm.init(context)
        val realm = Realm.getDefaultInstance()

        val user = realm.where(User::class.java).equalTo("id", userId).findFirst()

        this.user = user
        this.token = token
    }

    fun isLogged() = user != null

    fun delete() {
        val prefs = AppPreferences.getShared(context).edit()
        prefs.remove(userIdKey)
        prefs.remove(userTokenKey)
        prefs.apply()

        val userId = user?.id

        val realm = Realm.getDefaultInstance()
        val users = realm.where(User::class.java).equalTo("id", userId).findAll()

        realm.beginTransaction()
        users.deleteAllFromRealm()
        realm.commitTransaction()
        realm.close()

        this.user = null
        this.token = null
    }
}
