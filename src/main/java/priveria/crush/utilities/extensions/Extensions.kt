/*
 * Top-level Kotlin extensions for Android views, dialogs and the keyboard, short number labels,
 * display strings built from hyphen-separated year-month-day text, card expiry parts, Gson JSON
 * conversion and Int/Boolean flags. The date formatters split their input on the first space, then
 * on "-" and ":", and ask AFHelper.getDateFromString whether the date part is today. They parse
 * with toInt, so a non-numeric part throws NumberFormatException. The plain-call functions at the
 * end forward to the extensions.
 */
package priveria.crush.utilities.extensions

import android.app.Activity
import android.app.AlertDialog
import android.text.format.DateUtils
import android.util.Patterns
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import io.realm.RealmObject

import java.text.SimpleDateFormat
import java.util.Calendar

import priveria.crush.R
import priveria.crush.application.glide.GlideApp
import priveria.crush.utilities.helpers.AFHelper

/**
 * EDIT TEXT Shake Animation
 **/
fun EditText.shake() {
    val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
    this.startAnimation(shake)
}

/**
 * ALERT DIALOG Extension for String Class
 **/
fun String.showDialog(activity: Activity) {
    // Builds a cancelable dialog whose single Ok button only dismisses it.
    val alertDialogBuilder = AlertDialog.Builder(activity)
    alertDialogBuilder.setCancelable(true)
    alertDialogBuilder.setTitle("INFO")
    alertDialogBuilder.setMessage(this)
    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info)
    alertDialogBuilder.setPositiveButton("Ok"

    ) { dialogInterface, i -> dialogInterface.dismiss() }
    val alertDialog = alertDialogBuilder.create()
    alertDialog.show()
}

/**
 * VIEW Visibility Extensions
 **/
fun View.visible() {
    this.visibility = View.VISIBLE
}

fun View.gone() {
    this.visibility = View.GONE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

/**
 * VIEW Hide Keyboard
 **/
fun View.hideKeyboard() {
    // Uses the view's own window token, so the view should be attached to a window.
    val inputMethodManager: InputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Convert large number to abbreviated string
 */
fun Int.abbreviated(): String {
    // Zero returns "0" before the scaling loop.
    if (this == 0) {
        return this.toString()
    }
    val ss = arrayOf("", "K", "M", "G", "T", "P", "E", "Z", "Y")
    var i = 0
    var d = 0.0
    var p = 0.0
    while (true) {
        // Steps i through 0, 3, 6... until 10^i reaches the value; an exact power of ten stops
        // early, so 1000 gives "1000" while 1500 gives "1K" and 2500000 gives "2M". 1 and negative
        // values stop at i = 0 and are shown as they are.
        p = 10.pow(i)
        d = this.toDouble()
        if (p < d) i += 3 else break
    }
    // The loop stops one group of three past the value, so this steps back to the largest power
    // that was exceeded.
    if (i > 0) i -= 3
    // Truncates rather than rounds: 1999 gives "1K". Int.MAX_VALUE reaches i = 12, steps back to 9
    // and gives "2G", so no Int gets past "G".
    return (d / 10.pow(i)).toInt().toString() + ss[i / 3]
}

/**
 * Returns a Double, so large powers such as 10^12 in the loop above do not overflow.
 */
fun Int.pow(power: Number): Double {
    return Math.pow(this.toDouble(), power.toDouble())
}

/**
 * IMAGE Load Extension
 **/
fun ImageView.loadUrl(url: String) {
    GlideApp.with(context).load(url).into(this)
}

/**
 * Change birthday format
 */
fun String.formatedBirthday(arrayIndexing: Int = 0): String {
    val months = arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    val year = this.substringBeforeLast("-").substringBeforeLast("-")
    val month = this.substringBeforeLast("-").substringAfterLast("-")
    val date = this.substringAfterLast("-")
    // arrayIndexing is subtracted from the parsed month before it indexes the twelve names. With a
    // month part of "05", passing 1 selects "May", while the default 0 selects "Jun".
    return months[(month.toInt()) - arrayIndexing] + " " + date + ", " + year
}

/**
 * Change date to Today or day month year
 **/

fun String.formatedDate(): String {
    val months = arrayOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")
    val joinedAt = this.substringBefore(" ")
    val year = joinedAt.substringBeforeLast("-").substringBeforeLast("-")
    val month = joinedAt.substringBeforeLast("-").substringAfterLast("-")
    val date = joinedAt.substringAfterLast("-")
    if (DateUtils.isToday(AFHelper.getDateFromString(joinedAt).time)) {
        return "Today"
    }
    // Any day other than today gives day, full month name and year, such as "17 May" plus the
    // year.
    return date + " " + months[(month.toInt()) - 1] + " " + year
}

/**
 * Change date format to Today, month day or day month year
 **/
fun String.formatedDateMessage(): String {
    val months = arrayOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")
    val joinedAt = this.substringBefore(" ")
    val year = joinedAt.substringBeforeLast("-").substringBeforeLast("-")
    val month = joinedAt.substringBeforeLast("-").substringAfterLast("-")
    val date = joinedAt.substringAfterLast("-")
    if (DateUtils.isToday(AFHelper.getDateFromString(joinedAt).time)) {
        return "Today"
    }

    val cal = Calendar.getInstance()
    val y = cal.get(Calendar.YEAR)
    // Only years before the current one include the year. The current year and later ones give
    // "May 17" style text.
    if (y > year.toInt()) {
        return date + " " + months[month.toInt() - 1] + " " + year
    } else {
        return months[month.toInt() - 1] + " " + date

    }
}

/**
 * Change date format to time of day, week day, Jan 01 or 01 Jan 2000
 **/
fun String.formatedDateConversation(): String {
    val months = arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    val joinedAt = this.substringBefore(" ")
    val year = joinedAt.substringBeforeLast("-").substringBeforeLast("-")
    val month = joinedAt.substringBeforeLast("-").substringAfterLast("-")
    val date = joinedAt.substringAfterLast("-")
    // Takes the text after the first space and drops its last ":" segment, so "08:05:00" leaves
    // "08:05".
    val time = this.substringAfter(" ").substringBeforeLast(":")
    val hours = time.substringBeforeLast(":")
    val minute = time.substringAfterLast(":")
    if (DateUtils.isToday(AFHelper.getDateFromString(joinedAt).time)) {
        // Shown hour is shifted forward by one
        if (hours.toInt() == 23) {
            return "00:" + minute
        } else if (hours.toInt() + 1 < 10) {
            return "0" + (hours.toInt() + 1) + ":" + minute
        } else {
            return (hours.toInt() + 1).toString() + ":" + minute
        }
    }
    val currentYear = Calendar.getInstance().get(Calendar.YEAR)
    val currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1
    val currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

    if (currentYear > year.toInt()) {
        return date + " " + months[month.toInt() - 1] + " " + year
    }
    // Earlier years are already handled above, so any other year is compared on month and day
    // alone.
    if (currentMonth == month.toInt()) {
        // A later day in the month gives a negative difference, which also passes this check. The
        // weekday comes from parsing the whole string, time included.
        if ((currentDay - date.toInt()) <= 7) {
            return SimpleDateFormat("E").format(AFHelper.getDateFromString(this))
        } else {
            return months[month.toInt() - 1] + " " + date
        }
    }
    return months[month.toInt() - 1] + " " + date
}

/**
 * WALLET Extensions
 **/
fun String.getWalletExpMonth(): Int {
    // Everything before "/" is the month. Without a "/", substringAfter returns the whole string,
    // so "12" yields 12 for both month and year.
    return this.substringBefore("/").toInt()
}

fun String.getWalletExpYear(): Int {
    return this.substringAfter("/").toInt()
}

/**
 * The receiver is not used, and a new Gson is returned. It skips only fields declared on
 * RealmObject itself, so subclass fields are still written.
 */
fun Gson.fromRealm(): Gson {
    val gson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            return f.declaringClass == RealmObject::class.java
        }

        override fun shouldSkipClass(clazz: Class<*>): Boolean {
            return false
        }
    }).create()

    return gson
}

/**
 * Convert object to JSON String
 **/
fun Any.toJson(): String {
    val gson = GsonBuilder().create()
    return gson.toJson(this)
}

/**
 * Convert JSON String  to object
 **/
fun Any.fromJson(string: String): Any {
    val gson = Gson()
    // Only the receiver's runtime class is used, as the target type. The parsed object is returned
    // as Any for the caller to cast.
    return gson.fromJson(string, this::class.java)
}

/**
 * Round To Decimal Places
 **/
fun Double.roundToDecimals(numDecimalPlaces: Int): Double {
    val factor = Math.pow(10.0, numDecimalPlaces.toDouble())
    // Math.round gives a Long that is scaled back down: 3.14159 with 2 becomes 314 and then 3.14.
    // A negative count rounds to tens, so 1234.0 with -1 gives 1230.0.
    return Math.round(this * factor) / factor
}

/**
 * Boolean Int value convertor
 **/
val Int.booleanValue: Boolean
    get() {
        // Only 1 maps to true; 0, 2 and -1 are all false.
        return this == 1
    }

val Boolean.intValue: Int
    get() {
        return if (this) 1 else 0
    }


/**
 * Null Check  Extensions
 **/
fun Any?.isNull(): Boolean {
    return (this == null)
}

fun Any?.isnotNull(): Boolean {
    return (this != null)
}

/**
 * Email Check Extension
 **/
fun String.isEmail(): Boolean {
    // The whole string must match, so surrounding spaces fail.
    return Patterns.EMAIL_ADDRESS.matcher(this).matches()
}

/**
 * Plain-call forms of the extensions above, as some callers write them (visible(view)).
 **/
@JvmName("shakeField") fun shake(field: EditText) = field.shake()
/**
 * Each JvmName is needed because a top-level function taking a View has the same JVM signature as
 * the View extension of the same name.
 */
@JvmName("visibleView") fun visible(view: View) = view.visible()
@JvmName("goneView") fun gone(view: View) = view.gone()
@JvmName("invisibleView") fun invisible(view: View) = view.invisible()
@JvmName("loadUrlInto") fun loadUrl(view: ImageView, url: String) = view.loadUrl(url)
@JvmName("isnotNullValue") fun isnotNull(value: Any?) = value.isnotNull()
@JvmName("formatedDateMessageOf") fun formatedDateMessage(date: String) = date.formatedDateMessage()
