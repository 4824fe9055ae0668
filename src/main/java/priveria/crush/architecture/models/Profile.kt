/*
 * Profile is a Realm object that Gson fills from JSON. It exposes the stored gender text as a
 * UserGender enum. It also measures how far the profile's coordinates are from
 * AFLocationManager.currentLocation. The distance string builds on distance(), so both return null
 * whenever either position is unknown.
 */
package priveria.crush.architecture.models

import android.location.Location
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import io.realm.RealmObject
import io.realm.annotations.RealmClass
import priveria.crush.utilities.extensions.roundToDecimals
import priveria.crush.utilities.managers.AFLocationManager

@RealmClass
open class Profile : RealmObject() {
    companion object {
        fun create(string: String): Profile? {
            return Gson().fromJson(string, Profile::class.java)
        }

        fun createArray(string: String): ArrayList<Profile>? {
            return Gson().fromJson(string, object : TypeToken<java.util.ArrayList<Profile>>() {
            }.type)
        }
    }

    @SerializedName("user_id") var userId: Int = 0

    var education: String? = ""

    var occupation: String? = ""

    var birthday: String? = ""

    var gender: String? = ""

    var latitude: Double? = null

    var longitude: Double? = null

    @SerializedName("created_at") var createdAt: String? = ""

    var id: Int = 0

    @SerializedName("notification_new_crush_enabled")
    var notificationNewCrushEnabled: Int? = null
    @SerializedName("notification_new_message_enabled")
    var notificationNewMessageEnabled: Int? = null

    fun hasBirthday(): Boolean {
        return birthday != null && birthday != ""
    }

    fun hasGender(): Boolean {
        return gender != null && gender != ""
    }

    var userGender: UserGender get() {
        var gender = UserGender.NONE
        if (this.gender != null && this.gender != "")
            // valueOf throws IllegalArgumentException when the uppercased text matches no
            // UserGender constant, so an unexpected server value fails here instead of falling
            // back to NONE.
            gender = UserGender.valueOf(this.gender!!.toUpperCase())
        return gender
    }

    set(value) {
        // This stores the lowercase text of toString ("" for NONE), which the getter uppercases
        // back.
        this.gender = value.toString()
    }

    fun distance(): Float? {
        // distanceBetween writes the distance into result[0], and that is the only element read
        // here.
        val result = FloatArray(10)
        if (AFLocationManager.currentLocation == null)
            return null
        if (this.latitude == null || this.longitude == null)
            return null
        // The Android call measures in meters along the WGS84 ellipsoid from this profile's
        // position to the device's.
        Location.distanceBetween(this.latitude!!, this.longitude!!, AFLocationManager.currentLocation!!.latitude, AFLocationManager.currentLocation!!.longitude, result)
        return result[0]
    }

    val distance: String? get() {
        val distance = distance()?.toDouble() ?: return null
        // Only distances strictly above 1000 m switch to km, so 1534 m becomes 1.534 before
        // roundToDecimals, while exactly 1000 m stays in meters.
        if (distance > 1000)
            return "${(distance / 1000).roundToDecimals(1)} km away"
        return "${distance.roundToDecimals(1)} m away"
    }
}
