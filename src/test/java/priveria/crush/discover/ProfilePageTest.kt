/*
 * Tests of the profile page inside MainActivity and of the discovery settings dialog it opens.
 * profilePage finds the ProfileFragment's view, and touch sends a short tap at a given x to the
 * seek bars. The first test checks the shown name and photo and the screens each button starts. It
 * then drives the main activity's lifecycle by hand through an edit-and-return, so the refresh on
 * resume can be seen. The second test reads the dialog's defaults, changes all three settings and
 * checks what is saved in Realm, what the next search sends, and what the dialog shows when
 * reopened.
 */
package priveria.crush.discover

import android.content.Intent
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import priveria.crush.AppTest
import priveria.crush.R
import priveria.crush.architecture.activities.main.MainActivity
import priveria.crush.architecture.activities.profile.EditProfileActivity
import priveria.crush.architecture.activities.profile.ImageProfileActivity
import priveria.crush.architecture.activities.settings.SettingsActivity
import priveria.crush.architecture.dialogs.DiscoverySettingsDialog
import priveria.crush.architecture.fragments.main.ProfileFragment
import priveria.crush.architecture.models.SearchFilter

class ProfilePageTest : AppTest() {

    /**
     * The view is non-null only after the fragment has created it; before that the !! throws.
     */
    private fun profilePage(main: FragmentActivity) = main.supportFragmentManager.fragments.first { it is ProfileFragment }.view!!

    /**
     * A DOWN and an UP 16 ms apart at the same point, with y fixed at 1, act as a tap on a seek
     * bar at position x.
     */
    private fun touch(view: View, x: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, x, 1f, 0))
    }

    @Test
    fun profilePageShowsUserOpensScreensAndRefreshesOnReturn() {
        signIn("marko@example.com", "marko123")
        // The controller is kept so the test can pause, stop and later restart the activity by
        // hand.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(context, MainActivity::class.java)).setup()
        val main = controller.get()
        val page = profilePage(main)
        assertEquals("Marko, 27", page.findViewById<TextView>(R.id.nameLabel).text.toString())
        // The photo loads asynchronously, so the test waits until the image view has a drawable.
        waitUntil("photo") { page.findViewById<ImageView>(R.id.profileImageView).drawable != null }

        // nextStartedActivity consumes each recorded start, so every click is checked against its
        // own intent.
        for ((button, screen) in listOf(R.id.profileImageView to ImageProfileActivity::class.java, R.id.settingsButton to SettingsActivity::class.java)) {
            page.findViewById<View>(button).performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        page.findViewById<Button>(R.id.discoveryButton).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is DiscoverySettingsDialog)
        ShadowDialog.getLatestDialog().dismiss()

        // Edit the name, come back: the page shows the stored user again.
        page.findViewById<Button>(R.id.editProfileButton).performClick()
        // Pausing and stopping main mimics the edit screen covering it.
        controller.pause().stop()
        val edit = follow(main) as EditProfileActivity
        edit.findViewById<EditText>(R.id.firstNameField).setText("Mark")
        edit.findViewById<Button>(R.id.rightNavigationButton).performClick()
        // The edit screen finishes only once the save is done, so waiting for isFinishing orders
        // the save before the return.
        waitUntil("saved") { edit.isFinishing }
        // Restarting and resuming main must reload the stored user, which turns the label into
        // "Mark, 27".
        controller.restart().resume()
        assertEquals("Mark, 27", page.findViewById<TextView>(R.id.nameLabel).text.toString())
    }

    @Test
    fun discoverySettingsShowSaveAndSearchAgain() {
        signIn("marko@example.com", "marko123")
        deviceAt(45.0, 19.8)
        val main = start(MainActivity::class.java)
        waitUntil("first search") { server.last("GET", "users/2/matches/search")?.status == 200 }
        // Clearing the received requests here means the later wait can only match the search made
        // after Update.
        server.clearReceived()

        // No saved filter: the defaults (the other gender, 200 km, 18 - 25).
        profilePage(main).findViewById<Button>(R.id.discoveryButton).performClick()
        var dialog = ShadowDialog.getLatestDialog()
        idleFor(100)
        assertTrue(dialog.findViewById<RadioButton>(R.id.femaleButton).isChecked)
        // The defaults are the female option checked for this user, 200 km and ages 18 to 25.
        assertEquals(listOf("200 km", "18 - 25"), listOf(R.id.distanceLabel, R.id.ageRangeLabel).map { dialog.findViewById<TextView>(it).text.toString() })

        // Both genders, about half the distance, the oldest age; Update saves and searches again.
        dialog.findViewById<RadioButton>(R.id.bothButton).performClick()
        val distanceBar = dialog.findViewById<CrystalSeekbar>(R.id.distanceBar)
        // A tap at half the bar's width sets the distance. The exact value is read back from the
        // label instead of being computed from the position.
        touch(distanceBar, distanceBar.width / 2f)
        val ageBar = dialog.findViewById<CrystalRangeSeekbar>(R.id.ageRangeBar)
        // A tap at the right end of the age bar moves the upper thumb to its maximum, so the range
        // becomes 18 - 60.
        touch(ageBar, ageBar.width.toFloat())
        val distance = dialog.findViewById<TextView>(R.id.distanceLabel).text.toString().removeSuffix(" km")
        assertEquals("18 - 60", dialog.findViewById<TextView>(R.id.ageRangeLabel).text.toString())
        dialog.findViewById<Button>(R.id.updateButton).performClick()
        assertTrue(!dialog.isShowing)

        val saved = Realm.getDefaultInstance().where(SearchFilter::class.java).findFirst()!!
        // Realm must hold the blank gender, the distance shown in the label, and the ages 18 and
        // 60.
        assertEquals(listOf("", distance, "18", "60"), listOf(saved.gender, "${saved.distance}", "${saved.minAge}", "${saved.maxAge}"))
        waitUntil("new search") { server.last("GET", "users/2/matches/search")?.status == 200 }
        val search = server.last("GET", "users/2/matches/search")
        // The new search sends the same values, with no gender parameter and the radius equal to
        // the saved distance.
        assertEquals(listOf(null, "18", "60", distance), listOf("gender", "minimum_age", "maximum_age", "location[radius]").map { search.param(it) })

        // Opened again, it shows the saved filter.
        profilePage(main).findViewById<Button>(R.id.discoveryButton).performClick()
        dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<RadioButton>(R.id.bothButton).isChecked)
        assertEquals("$distance km", dialog.findViewById<TextView>(R.id.distanceLabel).text.toString())
    }
}
