/*
 * Keeps the signed-in user and token in memory, and persists the user to the default Realm and its
 * id and token to app preferences. start() calls Realm.init before querying the user by its stored
 * id. create() and save() write through the lazily opened realm field, which needs Realm
 * initialised by the time it is first read. delete() clears the preferences, the Realm rows and
 * memory in that order.
 */
package priveria.crush.utilities.managers

import android.content.Context
import io.realm.Realm
import priveria.crush.architecture.models.User
import priveria.crush.utilities.data.AppPreferences

object AFAccountManager {
    private val userIdKey = "UserId"
    private val userTokenKey = "UserToken"
    private val deviceTokenKey = "deviceTokenKey"


    /**
     * Opened on first access by create() or save() and then reused for the object's lifetime.
     */
    private val realm: Realm by lazy {
        Realm.getDefaultInstance()
    }

    /**
     * Null means logged out, since isLogged() checks only this and not the token.
     */
    var user: User?

    var token: String? = null

    // Callers use both the property and the getUser()/setUser() form.
    @JvmName("userValue") fun getUser(): User? = user
    @JvmName("changeUser") fun setUser(user: User?) { this.user = user }

    init {
        user = null
        token = null
    }

    fun create(user: User, token: String, context: Context) {

        this.token = token
        this.user = user

        this.realm.beginTransaction()
        this.realm.copyToRealmOrUpdate(user)
        this.realm.commitTransaction()

        val shared = AppPreferences.getShared(context)
        val editor = shared.edit()
        // Storing the id lets start() find this user again in Realm after a restart.
        editor.putInt(userIdKey, user.id)
        editor.putString(userTokenKey, token)
        editor.apply()

    }

    /**
     * Unlike create(), this leaves the stored token and the in-memory user unchanged.
     */
    fun save(context: Context, user: User){
        this.realm.beginTransaction()
        this.realm.copyToRealmOrUpdate(user)
        this.realm.commitTransaction()

        val shared = AppPreferences.getShared(context)
        val editor = shared.edit()
        editor.putInt(userIdKey, user.id)
        editor.apply()
    }

    fun start(context: Context) {
        val shared = AppPreferences.getShared(context)
        // With no stored id the query looks for -1, so user becomes null unless a row has that id.
        val userId = shared.getInt(userIdKey, -1)
        val token = shared.getString(userTokenKey, null)

        Realm.init(context)
        this.user = Realm.getDefaultInstance().where(User::class.java).equalTo("id", userId).findFirst()
        this.token = token
    }

    fun isLogged(): Boolean {
        return this.user != null
    }

    fun delete(context: Context) {
        val shared = AppPreferences.getShared(context)
        val editor = shared.edit()
        editor.remove(userIdKey)
        editor.remove(userTokenKey)
        editor.apply()

        val id = this.user?.id

        val realm = Realm.getDefaultInstance()
        // findAll collects every row with this id, so duplicates are all removed in one
        // transaction.
        val users = realm.where(User::class.java).equalTo("id", id).findAll()
        realm.beginTransaction()
        users.deleteAllFromRealm()
        realm.commitTransaction()
        realm.close()

        this.user = null
        this.token = null
    }

    fun saveDeviceToken(context: Context, newToken: String){
        AppPreferences.saveNewNotificationToken(context, newToken)
    }

    fun getDeviceToken(context: Context): String{
        return AppPreferences.getNotificationToken(context)
    }
}
