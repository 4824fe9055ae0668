package priveria.crush.utilities.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.media.ExifInterface
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import priveria.crush.architecture.activities.utils.WebviewActivity

object AFHelper {

    // Server dates: "yyyy-MM-dd" (birthdays) and "yyyy-MM-dd HH:mm:ss" (creation times).
    private const val dateFormat = "yyyy-MM-dd"
    private const val dateTimeFormat = "yyyy-MM-dd HH:mm:ss"

    /**
     * The app's picture folder for one kind of data, e.g. StringsHelper.SINGLE_IMAGE_CRUSH for
     * camera captures.
     */
    internal fun dataFolder(context: Context, type: String): File {
        val root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        return File(root, type)
    }

    /**
     * Deletes the files kept for type, e.g. the photos left from the last run.
     */
    fun deleteData(context: Context, type: String) {
        dataFolder(context, type).deleteRecursively()
    }

    fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * month is zero-based, as a DatePicker gives it; the time is midnight.
     */
    fun getDate(year: Int, month: Int, day: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month, day)
        return calendar.time
    }

    /**
     * month is one-based; gives "yyyy-MM-dd".
     */
    fun convertDateToString(year: Int, month: Int, day: Int): String {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day)
    }

    /**
     * Accepts "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; text in neither form throws ParseException.
     */
    fun getDateFromString(string: String): Date {
        return try {
            SimpleDateFormat(dateTimeFormat, Locale.US).parse(string)
        } catch (e: Exception) {
            SimpleDateFormat(dateFormat, Locale.US).parse(string)
        }
    }

    fun getDataAndTimeNow(): String {
        return SimpleDateFormat(dateTimeFormat, Locale.US).format(Date())
    }

    /**
     * Whole years since a "yyyy-MM-dd" birthday; 0 when the birthday is missing or unreadable.
     */
    fun getAge(birthday: String): Int {
        val birth = Calendar.getInstance()
        try {
            birth.time = SimpleDateFormat(dateFormat, Locale.US).parse(birthday)
        } catch (e: Exception) {
            return 0
        }
        val today = Calendar.getInstance()
        var age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH) ||
                (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) &&
                        today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--
        }
        return age
    }

    /**
     * A file Uri gives its path; a content Uri the file path the media store keeps for it.
     */
    fun getRealPathFromURI(context: Context, uri: Uri): String {
        if (uri.scheme == "content") {
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                if (index >= 0 && cursor.moveToFirst() && cursor.getString(index) != null) {
                    return cursor.getString(index)
                }
            }
        }
        return uri.path ?: uri.toString()
    }

    fun startWebViewActivity(activity: Activity, title: String, url: String, isSnapchat: Boolean = false) {
        val intent = Intent(activity, WebviewActivity::class.java)
        intent.putExtra(StringsHelper.TITLE, title)
        intent.putExtra(StringsHelper.WEB_URL, url)
        intent.putExtra(StringsHelper.IS_SNAPCHAT, isSnapchat)
        activity.startActivity(intent)
    }

    fun exifToDegrees(orientation: Int): Int {
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

    /**
     * A random 18-character reference, e.g. for a message before the server has numbered it.
     */
    fun getSaltString(): String {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890"
        val random = Random()
        val salt = StringBuilder()
        while (salt.length < 18) {
            salt.append(chars[random.nextInt(chars.length)])
        }
        return salt.toString()
    }
}
