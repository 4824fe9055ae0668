/*
 * Shows the settings screen, filling its labels and notification switch from the account user read
 * when the activity is created, and wiring buttons to the password, feedback, report, privacy,
 * terms and share screens. The notification switch and logout both go through UserREST. A toggle
 * sends a profile update, and the returned user replaces the stored one on the UI thread. Turning
 * notifications off, or logging out, also asks the server to delete this device's registration.
 * Logout then clears the stored account and restarts at StartActivity in a fresh task.
 */
package priveria.crush.architecture.activities.settings

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView

import java.util.Calendar

import priveria.crush.R
import priveria.crush.architecture.activities.auth.StartActivity
import priveria.crush.architecture.models.User
import priveria.crush.rest.services.UserREST
import priveria.crush.utilities.data.AppPreferences
import priveria.crush.utilities.data.Constants
import priveria.crush.utilities.helpers.AFAlerts
import priveria.crush.utilities.helpers.StringsHelper
import priveria.crush.utilities.managers.AFAccountManager

class SettingsActivity : AppCompatActivity() {
    /**
     * Read once at construction and later reassigned only by updateUserNotification; while null,
     * setValues leaves the layout defaults and the switch never sends a request.
     */
    var user: User? = AFAccountManager.getUser()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        val header = findViewById<View>(R.id.settings)
        header.findViewById<ImageButton>(R.id.backButton).setOnClickListener { view -> finish() }

        val titleTextView = findViewById<View>(R.id.settings).findViewById<TextView>(R.id.titleBar)
        titleTextView.text = getString(R.string.settings)

        setValues()

        findViewById<Button>(R.id.changePasswordButton).setOnClickListener { view ->
            val i = Intent(this@SettingsActivity, ChangePasswordActivity::class.java)
            startActivity(i)
        }
        findViewById<Button>(R.id.reportButton).setOnClickListener { view ->
            val i = Intent(this@SettingsActivity, FeedbackActivity::class.java)
            // The report and feedback buttons open the same FeedbackActivity and differ only in
            // this flag, true here and false below.
            i.putExtra(StringsHelper.IS_REPORT, true)
            startActivity(i)
        }
        findViewById<Button>(R.id.feedbackButton).setOnClickListener { view ->
            val i = Intent(this@SettingsActivity, FeedbackActivity::class.java)
            i.putExtra(StringsHelper.IS_REPORT, false)
            startActivity(i)
        }

        findViewById<Button>(R.id.privacyPolicyButton).setOnClickListener { view ->
            val i = Intent(this@SettingsActivity, PrivacyAndTermsActivity::class.java)
            // IS_TERMS and WEB_URL travel as a pair: false with the privacy link here, true with
            // the terms link in the next handler.
            i.putExtra(StringsHelper.IS_TERMS, false)
            i.putExtra(StringsHelper.WEB_URL, Constants.privacyPolicyLink)
            
            startActivity(i)
        }
        findViewById<Button>(R.id.termsServiceButton).setOnClickListener { view ->
            val i = Intent(this@SettingsActivity, PrivacyAndTermsActivity::class.java)
            i.putExtra(StringsHelper.IS_TERMS, true)
            i.putExtra(StringsHelper.WEB_URL, Constants.termsOfServiceLink)
            
            startActivity(i)
        }

        findViewById<Button>(R.id.inviteFriendsButton).setOnClickListener { v ->
            val shareIntent = Intent(android.content.Intent.ACTION_SEND)
            shareIntent.type = "text/plain"

            val currentLink = Constants.webURL

            //set the subject
            val subject = "CRUSH : "
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)

            //build the body of the message to be shared
            val message = "CRUSH - $currentLink"
            //add the message
            shareIntent.putExtra(Intent.EXTRA_TEXT, message)
            //now create the chooser to select where to share the information
            val chooserIntent = Intent.createChooser(shareIntent, "Invite friends to join Crush ... ")
            //start the share activity
            startActivity(chooserIntent)
        }

        findViewById<Button>(R.id.logoutButton).setOnClickListener { view ->
            AFAlerts.showWithActionFromTop(this@SettingsActivity,
                    getString(R.string.log_out).toUpperCase(),
                    getString(R.string.sure_you_want_logout),
                    getString(R.string.log_out),
                    getString(R.string.cancel)) {
                // Runs only when the user confirms the alert's action; cancel does nothing.
                logout()
            }


        }
        // Attached after setValues so the initial isChecked assignment does not send a request; a
        // toggle is sent only for a stored user and when it differs from the stored preference.
        findViewById<Switch>(R.id.switchNotification).setOnCheckedChangeListener { _, isChecked ->

            if ((user != null) && (isChecked != user!!.notifications))
                // user.notifications changes only when a server response arrives, so the
                // comparison is against the last value the server returned.
                updateUserNotification(isChecked)

        }
    }

    private fun setValues() {
        if (user != null) {
            (findViewById<TextView>(R.id.emailLabel)).text = user!!.email
            (findViewById<Switch>(R.id.switchNotification)).isChecked = user!!.notifications

            val version = AppPreferences.getAppVersion(this)
            // Taken from the device clock when the screen opens, so the label shows "Crush
            // <version> <current year>".
            val year = Calendar.getInstance().get(Calendar.YEAR)

            val versionTextView = findViewById<TextView>(R.id.versionLabel)
            versionTextView.text = "Crush $version $year"
        }
    }

    internal fun logout() {
        // The delete request is asynchronous, so account deletion and navigation do not wait for
        // it; it identifies the device by the id in AppPreferences.
        deleteDevice()
        AFAccountManager.delete(getApplicationContext())

        val i = Intent(this@SettingsActivity, StartActivity::class.java)
        // CLEAR_TASK with NEW_TASK empties the task, so Back cannot return to settings after
        // logout.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(i)
        finish()
    }

    private fun updateUserNotification(enabled: Boolean) {
        // The value is sent as a string, for example enabled=true gives {"notifications": "1"}.
        val params = mutableMapOf<String, String>("notifications" to if (enabled) "1" else "0")

        // The switch listener calls this only when user is non-null, which the !! relies on.
        UserREST.updateProfile(getApplicationContext(), this.user!!, params) { user: User?, e: Exception? ->
            runOnUiThread {
                if (user != null) {
                    // Persisting, updating the manager's in-memory user and replacing the local
                    // field keep all three consistent for the next switch comparison.
                    AFAccountManager.save(this@SettingsActivity, user)
                    AFAccountManager.setUser(user)
                    this.user = user

                    // Only turning notifications off unregisters the device; turning them on does
                    // not register it here.
                    if (!user.notifications) deleteDevice()

                }

                // Checked independently of the user branch, so a response with both a user and an
                // exception both saves and shows the error.
                if (e != null) {
                    AFAlerts.showErrorFromTop(this@SettingsActivity, e.localizedMessage)
                }

            }

        }

    }

    internal fun deleteDevice() {

        // The outcome is only logged, both success and failure at error level; nothing is shown to
        // the user.
        UserREST.deleteDevice(this@SettingsActivity, AppPreferences.getDeviceId(this@SettingsActivity)) { success: Boolean, error: Exception? ->

            if (success)
                Log.e("SettingsActivity", "device token was delete with success")

            if (error != null)
                Log.e("SettingsActivity", error.localizedMessage)

        }

    }
}
