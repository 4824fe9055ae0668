/*
 * Checks the settings screen against the signed-in user and the test server: the account and
 * version labels, the notification switch's requests, each button's outgoing intent, and logging
 * out. click returns the next intent Robolectric recorded and removes it from the queue, so each
 * check sees only the screen its own click opened. Logout is confirmed through the banner.
 * Afterwards a fresh start of the account manager finds no session, Realm holds no user, and the
 * switch no longer talks to the server.
 */
package priveria.crush.settings

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import com.tapadoo.alerter.Alerter
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import priveria.crush.AppTest
import priveria.crush.R
import priveria.crush.architecture.activities.auth.StartActivity
import priveria.crush.architecture.activities.settings.ChangePasswordActivity
import priveria.crush.architecture.activities.settings.FeedbackActivity
import priveria.crush.architecture.activities.settings.PrivacyAndTermsActivity
import priveria.crush.architecture.activities.settings.SettingsActivity
import priveria.crush.architecture.models.User
import priveria.crush.utilities.data.AppPreferences
import priveria.crush.utilities.data.Constants
import priveria.crush.utilities.helpers.StringsHelper
import priveria.crush.utilities.managers.AFAccountManager
import java.util.Calendar

class SettingsTest : AppTest() {

    private fun click(a: Activity, id: Int): Intent {
        a.findViewById<View>(id).performClick()
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun settingsShowsAccountOpensScreensAndLogsOut() {
        signIn("ana@example.com", "ana12345")
        val a = start(SettingsActivity::class.java)
        assertEquals("ana@example.com", a.findViewById<TextView>(R.id.emailLabel).text.toString())
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        // The version label joins the package's versionName and the current year.
        assertEquals("Crush $version ${Calendar.getInstance().get(Calendar.YEAR)}", a.findViewById<TextView>(R.id.versionLabel).text.toString())

        // Notifications: on from the server, so showing it sends nothing; off updates and deletes the device.
        val switch = a.findViewById<Switch>(R.id.switchNotification)
        // The checked state that comes from the server causes no PUT, which is checked after 100
        // ms.
        assertTrue(switch.isChecked)
        idleFor(100)
        assertNull(server.last("PUT", "profile/my"))
        // Turning the switch off deletes this device's registration and sends notifications 0.
        switch.isChecked = false
        val device = "devices/" + AppPreferences.getDeviceId(context)
        waitUntil("device deleted") { server.last("DELETE", device) != null }
        assertEquals("0", server.last("PUT", "profile/my")!!.param("notifications"))
        // Clearing the log means the checks below see only what turning the switch on sends: a PUT
        // with 1 and no device deletion.
        server.clearReceived()
        switch.isChecked = true
        waitUntil("notifications on") { AFAccountManager.user!!.notifications }
        assertEquals("1", server.last("PUT", "profile/my")!!.param("notifications"))
        assertNull(server.last("DELETE", "devices"))

        assertEquals(ChangePasswordActivity::class.java.name, click(a, R.id.changePasswordButton).component!!.className)
        val report = click(a, R.id.reportButton)
        assertEquals(FeedbackActivity::class.java.name, report.component!!.className)
        assertEquals(true, report.getBooleanExtra(StringsHelper.IS_REPORT, false))
        // The default of true would fail this check if the extra were missing, so the false must
        // be set by the feedback button.
        assertEquals(false, click(a, R.id.feedbackButton).getBooleanExtra(StringsHelper.IS_REPORT, true))
        val privacy = click(a, R.id.privacyPolicyButton)
        assertEquals(PrivacyAndTermsActivity::class.java.name, privacy.component!!.className)
        assertEquals(false, privacy.getBooleanExtra(StringsHelper.IS_TERMS, true))
        assertEquals(Constants.privacyPolicyLink, privacy.getStringExtra(StringsHelper.WEB_URL))
        val terms = click(a, R.id.termsServiceButton)
        assertEquals(true, terms.getBooleanExtra(StringsHelper.IS_TERMS, false))
        assertEquals(Constants.termsOfServiceLink, terms.getStringExtra(StringsHelper.WEB_URL))
        val invite = click(a, R.id.inviteFriendsButton)
        // Invite wraps a send intent in a chooser, and the shared text carries webURL.
        assertEquals(Intent.ACTION_CHOOSER, invite.action)
        val share = invite.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(Constants.webURL))

        // Log out asks first; its confirm button is the banner's second.
        a.findViewById<View>(R.id.logoutButton).performClick()
        idleFor(100)
        assertTrue(banner(a).contains("Log out"))
        // Asking for confirmation starts no activity yet.
        assertNull(shadowOf(a).nextStartedActivity)
        val alert = a.window.decorView.findViewWithTag<View>(Alerter.TAG_ALERT)
        // findViewsWithText also returns any non-button views whose text contains Log out, so only
        // the Button is clicked.
        val buttons = ArrayList<View>().also { alert.findViewsWithText(it, "Log out", View.FIND_VIEWS_WITH_TEXT) }
        buttons.first { it is Button }.performClick()
        val startScreen = shadowOf(a).nextStartedActivity
        assertEquals(StartActivity::class.java.name, startScreen.component!!.className)
        // Masking keeps only the clear-task bit, so the start screen replaces the whole back
        // stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, startScreen.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        assertTrue(a.isFinishing)
        AFAccountManager.start(context) // a new process finds no session
        assertNull(AFAccountManager.user)
        assertNull(AFAccountManager.token)
        // Logging out also removed user 1 from Realm.
        assertNull(Realm.getDefaultInstance().where(User::class.java).equalTo("id", 1).findFirst())
        waitUntil("device deleted on log out") { server.last("DELETE", device) != null }

        server.clearReceived() // signed out, the switch sends nothing
        // A new settings screen opened while signed out; toggling its switch sends no PUT.
        start(SettingsActivity::class.java).findViewById<Switch>(R.id.switchNotification).toggle()
        idleFor(100)
        assertNull(server.last("PUT", "profile/my"))
    }
}
