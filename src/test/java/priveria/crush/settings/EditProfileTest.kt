/*
 * Covers the edit-profile screen in order: fields prefilled from the signed-in user, the date
 * picker's upper limit, the client checks, a refusal that keeps the form open, and a save. The
 * save updates the server, the in-memory user and the Realm copy. The save button is the
 * navigation bar's right button, and check presses it and expects a banner fragment after 100 ms.
 * The DatePickerDialog opened once is reused for every later birthday change.
 */
package priveria.crush.settings

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.Button
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_edit_profile.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import priveria.crush.AppTest
import priveria.crush.R
import priveria.crush.architecture.activities.profile.EditProfileActivity
import priveria.crush.architecture.models.User
import priveria.crush.utilities.managers.AFAccountManager
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale

class EditProfileTest : AppTest() {

    @Test
    fun editProfilePrefillsChecksAndSaves() {
        signIn("ana@example.com", "ana12345")
        val a = start(EditProfileActivity::class.java)
        // The expected birthday comes from the server's own record of user 1. It is shown as MMM
        // dd, yyyy in the US locale, so 2000-03-14 appears as Mar 14, 2000.
        val birthday = LocalDate.parse(server.user(1)!!.getAsJsonObject("profile")["birthday"].asString)
        assertEquals("Ana", a.firstNameField.text.toString())
        assertEquals("Horvat", a.lastNameField.text.toString())
        assertEquals(birthday.format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US)), a.birthdayField.text.toString())
        assertTrue(a.femaleButton.isChecked)
        val save = a.findViewById<Button>(R.id.rightNavigationButton)
        fun check(expected: String) {
            save.performClick()
            idleFor(100)
            assertTrue(banner(a), banner(a).contains(expected))
        }

        // The picker ends at the minimum age.
        a.birthdayButton.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val max = Calendar.getInstance().apply { timeInMillis = picker.datePicker.maxDate }
        // maxDate is held in milliseconds; its year is 18 below the current year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 18, max.get(Calendar.YEAR))

        a.firstNameField.setText("")
        a.lastNameField.setText("")
        // With both names empty, only the first-name message shows; the last-name message follows
        // once the first name is filled.
        check("fill first name")
        a.firstNameField.setText("Anna")
        check("fill last name")
        a.lastNameField.setText("Horvat")
        // The picker's listener, as the dialog calls it, with a day after today.
        val next = Calendar.getInstance().get(Calendar.YEAR) + 1
        // Calling the listener directly skips the picker's maxDate, so 1 January (month 0) of next
        // year reaches the screen's own check.
        org.robolectric.Shadows.shadowOf(picker).onDateSetListenerCallback.onDateSet(picker.datePicker, next, 0, 1)
        check("birthday is in the future")
        // A refused birthday sends no profile request.
        assertTrue(server.last("PUT", "profile/my") == null)

        // A day the picker allows, then an error from the server keeps the form open.
        picker.datePicker.updateDate(2000, 2, 14)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
        assertEquals("Mar 14, 2000", a.birthdayField.text.toString())
        // A name made only of spaces gets a message unlike the empty-name one.
        a.firstNameField.setText("  ")
        save.performClick()
        waitUntil("error banner") { banner(a).contains("first name may not be empty") }
        assertFalse(a.isFinishing)

        a.firstNameField.setText("Anna")
        a.maleButton.isChecked = true
        save.performClick()
        waitUntil("saved") { a.isFinishing }
        val sent = server.last("PUT", "profile/my")!!
        assertEquals("Anna", sent.param("first_name"))
        assertEquals("2000-03-14", sent.param("birthday"))
        assertEquals("male", sent.param("gender"))
        assertEquals("Profile updated with success", ShadowToast.getTextOfLatestToast())
        assertEquals("Anna", AFAccountManager.user!!.firstName)
        // The save also reaches the User stored in Realm, not only the one AFAccountManager holds.
        val stored = Realm.getDefaultInstance().where(User::class.java).equalTo("id", 1).findFirst()!!
        assertEquals("male", stored.profile!!.gender)
    }
}
