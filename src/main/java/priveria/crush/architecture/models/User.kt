/*
 * Stores a user record in Realm and builds it from JSON with Gson through the companion functions,
 * with snake_case JSON keys mapped onto the fields. toDictionary flattens the names, contact
 * details and optional profile values into a map of strings keyed in snake_case, leaving out any
 * null value. The has checks and name getters read the same fields for display.
 */
package priveria.crush.architecture.models

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import priveria.crush.utilities.helpers.AFHelper

@RealmClass
open class User : RealmObject() {
    //region Primitive Fields
    @PrimaryKey var id: Int = 0
    var email: String? = ""
    var bio: String? = null
    var language: String = "en"
    var notifications: Boolean = false
    var verified: Boolean = false
    var username: String? = ""

    @SerializedName(value = "count_properties")
    var propertiesCount: Int = 0

    @SerializedName(value = "register_source")
    var registerSource: String? = null

    @SerializedName(value = "resource_url")
    var resourceUrl: String? = null

    @SerializedName(value = "user_instagram_id")
    var userInstagramId: String? = null

    @SerializedName(value = "media_id")
    var mediaId: String? = ""
    @SerializedName(value = "media_url")
    var mediaUrl: String? = null

    @SerializedName(value = "first_name")
    var firstName: String = ""

    @SerializedName(value = "last_name")
    var lastName: String = ""
    //endregion

    //region Boolean Fields
    @SerializedName(value = "has_password")
    var hasPassword: Boolean = false

    @SerializedName(value = "is_profile_setup")
    var isProfileSetup: Boolean = false
    //endregion

    //region Object Fields
    var profile: Profile? = null
    var socials: Socials? = null
    /**
     * Nullable and not read by any method here, including toDictionary.
     */
    var resources: RealmList<Resource>? = null
    //endregion

    //region Seeders
    init {
        // Gson builds the object through this no-argument constructor, so these defaults stay
        // where the JSON omits a field.
        this.email = ""
        this.language = "en"
        this.username = ""
        this.firstName = ""
        this.lastName = ""
        this.mediaId = ""
    }
    //endregion

    //region Converters
    fun toDictionary(): MutableMap<String, String> {
        val dictionary = mutableMapOf<String,String>()
        dictionary["id"] = this.id.toString()
        dictionary["first_name"] = firstName
        dictionary["last_name"] = lastName
        // Left out when email is null, which Gson can set from a JSON null even though the init
        // block sets "".
        if (email != null)
            dictionary["email"] = email!!

        // The JSON key for this field is "media_id", but the map sends it under "resource_id".
        if (mediaId != null)
            dictionary["resource_id"] = mediaId!!

        if (username !=  null)
            dictionary["username"] = username!!

        if (bio != null)
            dictionary["bio"] = bio!!

        // Profile values are added only when a profile exists, and each one is skipped if it is
        // null.
        if (profile != null) {
            val gender = profile!!.gender
            val birthday = profile!!.birthday
            val education = profile!!.education
            val occupation = profile!!.occupation

            if (education != null)
                dictionary["education"] = education

            if (occupation != null)
                dictionary["occupation"] = occupation

            if (gender != null)
                dictionary["gender"] = gender

            if (birthday != null)
                dictionary["birthday"] = birthday
        }

        return dictionary
    }

    companion object {
        fun create(string: String): User? {
            // Gson returns null for empty input and throws on malformed JSON.
            return Gson().fromJson(string, User::class.java)
        }

        fun createArray(string: String): ArrayList<User>? {
            // The anonymous TypeToken keeps the generic element type, so the list holds User
            // objects rather than generic maps.
            return Gson().fromJson(string, object : TypeToken<ArrayList<User>>() {}.type)
        }
    }
    //endregion

    fun hasBio(): Boolean {
        // Treats both null and "" as no bio. A bio of " " still counts.
        return bio != "" && bio != null
    }

    fun hasEmail(): Boolean {
        return email != "" && email != null
    }

    fun hasImage(): Boolean {
        return mediaUrl != "" && mediaUrl != null
    }

    /**
     * A missing profile or birthday passes "" to AFHelper.getAge. For "Ana", this gives "Ana, "
     * followed by whatever getAge returns.
     */
    val nameAndAge: String get() = "${this.firstName}, ${AFHelper.getAge(this.profile?.birthday ?: "")}"

    /**
     * An empty lastName leaves a trailing space, as in "Ana ".
     */
    fun getFullName(): String = "${this.firstName} ${this.lastName}"
}
