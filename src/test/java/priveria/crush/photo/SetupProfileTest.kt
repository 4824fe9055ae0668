/*
 * Drives the profile-setup screen end to end against the test server. A photo is taken or picked
 * and passed through the filter screen, then gender, birthday and, when the account lacks one,
 * email are filled in before the setup button is pressed. pickBirthday answers the date dialog
 * that the birthday button opens. finish presses setup and checks that the main screen follows
 * with a completed profile. Each test then reads the last setup request the server received to see
 * what the form sent.
 */
package priveria.crush.photo

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import kotlinx.android.synthetic.main.activity_setup_profile.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import priveria.crush.architecture.activities.auth.SetupProfileActivity
import priveria.crush.architecture.activities.main.MainActivity
import priveria.crush.rest.services.UserREST
import priveria.crush.utilities.data.Constants
import priveria.crush.utilities.managers.AFAccountManager
import java.time.LocalDate
import java.util.Calendar

class SetupProfileTest : PhotoHost() {

    /**
     * Takes the most recent dialog as the birthday picker, so it must run right after the click
     * opens it. Months are 0-based as in Calendar: Calendar.MARCH shows as Mar in the field and is
     * sent as 03 in the request.
     */
    private fun pickBirthday(a: SetupProfileActivity, year: Int, month: Int, day: Int) {
        a.birthdayButton.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(1)
    }

    private fun finish(a: SetupProfileActivity) {
        a.setupButton.performClick()
        // Pressing setup does not finish the screen at once, so the check polls for it before
        // reading the started intent and the account.
        waitUntil("main screen") { a.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(AFAccountManager.user!!.isProfileSetup && AFAccountManager.user!!.hasImage())
    }

    @Test
    fun petarSetsUpPhotoByCameraGenderAndBirthday() {
        signIn("petar@example.com", "petar123")
        val a = start(SetupProfileActivity::class.java)
        assertEquals(View.GONE, a.emailLayout.visibility)
        for (v in listOf(a.profileImageView, a.genderLayout, a.birthdayLayout)) assertEquals(View.VISIBLE, v.visibility)

        a.profileImageView.performClick()
        chooseItem(0) // "Take a new one": the app asks for camera and storage
        allowAsked(a)
        camera(a)
        filterAndConfirm(a)
        waitUntil("photo shown") { a.profileImageView.drawable != null }

        // After radioButton3 is clicked, the setup request carries gender male and interested_in
        // female.
        a.radioButton3.performClick()
        pickBirthday(a, 2000, Calendar.MARCH, 5)
        assertEquals("Mar 5, 2000", a.birthdayField.text.toString())
        finish(a)
        val sent = server.last("PUT", "profile/my/setup")!!
        assertEquals("male", sent.param("gender"))
        assertEquals("female", sent.param("interested_in"))
        assertEquals("2000-03-05", sent.param("birthday"))
        assertTrue(server.resourceBytes(sent.param("media_id"))!!.isNotEmpty())
        // The photo upload reaches the server before the setup request that names its media_id.
        assertTrue(server.received().indexOfFirst { it.path == "uploads" } < server.received().indexOf(sent))
    }

    /** A user lacking everything: photo, email (empty, then malformed), birthday, each refused with its message; the picker stops at the minimum age. */
    @Test
    fun checksComeInOrderAndBirthdayKeepsTheMinimumAge() {
        var done = false
        // Signed in through Facebook rather than by email, the screen shows the email row that the
        // email sign-in hid.
        UserREST.loginWithFacebook(context, "fb-setup") { account, _ -> AFAccountManager.create(account!!.user, account.token, context); done = true }
        waitUntil("sign-in") { done }
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = start(SetupProfileActivity::class.java)
        assertEquals(View.VISIBLE, a.emailLayout.visibility)
        // Each refusal is read from the banner right after the click, and the calls below follow
        // the order the checks run in: photo, empty email, malformed email, birthday.
        fun refused(message: String) {
            a.setupButton.performClick()
            assertEquals(message, banner(a))
        }
        refused("Please take a photo or choose from gallery!")
        a.profileImageView.performClick()
        chooseItem(1) // "Choose from gallery": storage is already allowed
        gallery(a)
        filterAndConfirm(a)
        refused("Please fill your Email!")
        a.emailField.setText("fan@example")
        refused("Your email is not correct!")
        a.emailField.setText("fan@example.com")
        refused("Please fill your Birthday!")
        // None of the refused attempts uploaded the photo; it goes up only once every check
        // passes.
        assertEquals(null, server.last("POST", "uploads"))

        val today = LocalDate.now()
        // LocalDate months run from 1 to 12 and the picker's from 0 to 11, hence the minus one.
        // Asking for today is held back by the picker's limit, so the sent birthday is today minus
        // minimumYearsInApp years.
        pickBirthday(a, today.year, today.monthValue - 1, today.dayOfMonth)
        finish(a)
        val sent = server.last("PUT", "profile/my/setup")!!
        assertEquals(today.minusYears(Constants.minimumYearsInApp.toLong()).toString(), sent.param("birthday"))
        assertEquals("fan@example.com", sent.param("email"))
        // female is sent even though this test clicked no gender button.
        assertEquals("female", sent.param("gender"))
    }
}
