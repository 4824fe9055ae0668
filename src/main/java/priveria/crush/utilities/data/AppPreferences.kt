package priveria.crush.utilities.data

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import java.util.UUID
import priveria.crush.utilities.helpers.StringsHelper

object AppPreferences {
    private val deviceIdKey = "DeviceId"
    private val notificationTokenKey = "NotificationToken"

    /**
     * The app's one preferences file, the same one StartActivity keeps the intro flag in.
     */
    fun getShared(context: Context): SharedPreferences {
        return context.getSharedPreferences(StringsHelper.SHAREDPREFEDITOR, Context.MODE_PRIVATE)
    }

    /**
     * A random id made on first use and kept, so the server sees the same device after a restart.
     */
    fun getDeviceId(context: Context): String {
        val shared = getShared(context)
        var deviceId = shared.getString(deviceIdKey, null)
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString()
            shared.edit().putString(deviceIdKey, deviceId).apply()
        }
        return deviceId
    }

    fun getAppVersion(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    val systemVersion: String
        get() = Build.VERSION.RELEASE ?: ""

    val deviceName: String
        get() = "${Build.MANUFACTURER} ${Build.MODEL}"

    fun saveNewNotificationToken(context: Context, token: String) {
        getShared(context).edit().putString(notificationTokenKey, token).apply()
    }

    /**
     * "" until the push service has handed over a token.
     */
    fun getNotificationToken(context: Context): String {
        return getShared(context).getString(notificationTokenKey, "") ?: ""
    }
}
