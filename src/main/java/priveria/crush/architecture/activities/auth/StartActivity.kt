/*
 * Start screen for signing up or logging in: a one-time intro overlay, buttons that open the
 * register and login screens, a terms/privacy chooser, and social login through Facebook, Twitter
 * and Instagram. Each social flow gets a provider token, hands it to UserREST, and on success
 * stores the account, registers the device and switches to the main root screen. Facebook and
 * Twitter results come back through onActivityResult, which routes them using flags set when their
 * buttons are tapped. So a flag must be set before its flow starts. The intro's seen state is kept
 * in shared preferences across launches.
 */
package priveria.crush.architecture.activities.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import kotlinx.android.synthetic.main.activity_start.*
import priveria.crush.R
import priveria.crush.architecture.activities.main.AFCrushActivity
import priveria.crush.architecture.activities.settings.PrivacyAndTermsActivity
import priveria.crush.architecture.fragments.utils.InstagramLoginFragment
import priveria.crush.rest.services.UserREST
import priveria.crush.utilities.data.AppPreferences
import priveria.crush.utilities.data.Constants
import priveria.crush.utilities.extensions.gone
import priveria.crush.utilities.extensions.visible
import priveria.crush.utilities.helpers.AFAlerts
import priveria.crush.utilities.helpers.StringsHelper
import priveria.crush.utilities.managers.AFAccountManager

class StartActivity : AppCompatActivity(), InstagramLoginFragment.Listener {
    /**
     * Read once from preferences in onCreate; tapping continue hides the overlay and saves the
     * preference but does not change this field.
     */
    var isIntroShown = false
    /**
     * Set on a Facebook tap and cleared in onActivityResult after one result is routed, so a
     * single result reaches the callback manager.
     */
    private var isFacebookPressed = false
    /**
     * Same pattern as isFacebookPressed for the Twitter button; onActivityResult checks this flag
     * first.
     */
    private var twitterButtonPressed = false
    /**
     * Created only in callFacebookService. onActivityResult touches it only while
     * isFacebookPressed is true, which means a tap has already initialised it.
     */
    private lateinit var facebookCallbackManager: CallbackManager
    /**
     * Replaced with a new instance each time the Instagram dialog is opened.
     */
    private lateinit var instagramLoginFragment: InstagramLoginFragment

    // ************************************************************//
    //                  LIFE CYCLE METHODS
    // ************************************************************//
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        // Lets the layout draw behind the system bars while keeping insets stable.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // The shared navigation bar is reused: back is hidden and the right button becomes "log
        // in", opening LoginActivity.
        start.findViewById<ImageButton>(R.id.backButton).gone()
        start.findViewById<Button>(R.id.rightNavigationButton).visible()
        start.findViewById<Button>(R.id.rightNavigationButton).text = getString(R.string.log_in)
        // Defaults to false, so the intro overlay is shown until continue has been pressed once.
        isIntroShown = getIntroPreference()
        if (isIntroShown) {
            introConstraintLayout.gone()
        } else {
            introConstraintLayout.visible()
        }

        start.findViewById<Button>(R.id.rightNavigationButton).setOnClickListener {
            val intent = Intent(this@StartActivity, LoginActivity::class.java)
            startActivity(intent)
        }

        createAccountButton.setOnClickListener {
            val intent = Intent(this@StartActivity, RegisterActivity::class.java)
            startActivity(intent)
        }

        introImageView.clipToOutline = true

        continueButton.setOnClickListener {
            // Saved before hiding, so later launches start with the overlay gone.
            editIntroPreference(true)
            introConstraintLayout.gone()
        }

        agreeLabel.setOnClickListener {
            showPrivacyTermsAlert()
        }

        facebookButton.setOnClickListener {
            isFacebookPressed = true
            callFacebookService()
        }

        instagramButton.setOnClickListener {
            showInstagramFragment()
        }

        twitterButton.setOnClickListener {
            twitterButtonPressed = true
            // The visible custom button forwards the tap to the Twitter SDK button, so the SDK's
            // login flow and the callback below are used.
            twitter_default_button.performClick()
        }

        //TWITTER INIT
        twitter_default_button.callback = object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>?) {
                // The token and secret are read from the active session, not from result.
                val twitterSession = TwitterCore.getInstance().sessionManager.activeSession
                val authToken = twitterSession.authToken
                val accessToken = authToken.token
                val accessSecret = authToken.secret
                connectTwitter(accessToken, accessSecret)
            }

            override fun failure(exception: TwitterException?) {
                // Falls back to a fixed message when the exception or its message is null.
                val errorMessage = exception?.localizedMessage ?: "Error fetching twitter"
                AFAlerts.showErrorFromTop(this@StartActivity, errorMessage)
            }
        }
    }

    private fun editIntroPreference(value: Boolean) {
        val sharedPreferences = this.getSharedPreferences(StringsHelper.SHAREDPREFEDITOR, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean(StringsHelper.INTRO, value)
        // apply() writes in the background, so a read right after may race the write; onCreate
        // reads it only on a later start.
        editor.apply()
    }

    private fun getIntroPreference(): Boolean {
        val sharedPreferences = this.getSharedPreferences(StringsHelper.SHAREDPREFEDITOR, Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean(StringsHelper.INTRO, false)
    }

    private fun showPrivacyTermsAlert() {
        val builder = AlertDialog.Builder(this)
        // The item index follows the array order: 0 opens terms, 1 opens privacy.
        builder.setItems(arrayOf(getString(R.string.terms_of_service), getString(R.string.privacy_policy))) { _, i ->
            when (i) {
                0 -> { termsFunction() }
                1 -> { privacyFunction() }
            }
        }
        builder.setCancelable(true)
        builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
        builder.setOnCancelListener { dialog -> dialog.dismiss() }.create()
        builder.show()
    }

    private fun connectTwitter(accessToken: String, accessSecret: String) {
        // The callback may not arrive on the main thread, hence runOnUiThread. account and error
        // are checked separately, so if both are set the user is logged in and the error is also
        // shown.
        UserREST.loginWithTwitter(applicationContext, accessToken, accessSecret) { account, error ->
            runOnUiThread {
                if (account != null) {
                    // The account is created before registerDevice and the root switch, so both
                    // run with a stored account.
                    AFAccountManager.create(account.user, account.token, this)
                    registerDevice()
                    AFCrushActivity.switchToRoot(this, account.user, false)
                }
                if (error != null) { AFAlerts.showErrorFromTop(this, error.localizedMessage) }
            }
        }
    }

    private fun callFacebookService() {
        // A new manager on each tap. logOut first clears any earlier Facebook session, so the
        // login prompt runs again.
        facebookCallbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().logOut()
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email", "user_link", "user_gender"))
        // The callback is registered after login starts. That still works because the result only
        // comes later through onActivityResult and facebookCallbackManager.
        LoginManager.getInstance().registerCallback(facebookCallbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                val fbToken = loginResult.accessToken.token
                connectWithFacebook(fbToken)
            }
            // A cancelled Facebook login does nothing and shows no message.
            override fun onCancel() {}
            override fun onError(error: FacebookException) {
                val errorMessage = error.localizedMessage
                AFAlerts.showErrorFromTop(this@StartActivity, errorMessage)
            }
        })
    }

    private fun connectWithFacebook(token: String) {
        UserREST.loginWithFacebook(applicationContext, token) { account, error ->
            runOnUiThread {
                if (account != null) {
                    AFAccountManager.create(account.user, account.token, this)
                    registerDevice()
                    AFCrushActivity.switchToRoot(this, account.user, false)
                }
                if (error != null) { AFAlerts.showErrorFromTop(this, error.localizedMessage) }
            }
        }
    }

    private fun termsFunction() {
        val intent = Intent(this, PrivacyAndTermsActivity::class.java)
        // IS_TERMS true goes with the terms link; privacyFunction sends false with the privacy
        // link to the same activity.
        intent.putExtra(StringsHelper.IS_TERMS, true)
        intent.putExtra(StringsHelper.WEB_URL, Constants.termsOfServiceLink)
        startActivity(intent)
    }

    private fun privacyFunction() {
        val intent = Intent(this, PrivacyAndTermsActivity::class.java)
        intent.putExtra(StringsHelper.IS_TERMS, false)
        intent.putExtra(StringsHelper.WEB_URL, Constants.privacyPolicyLink)
        startActivity(intent)
    }

    //DEVICE REGISTRATION
    fun registerDevice() {
        // Sends the device token, id, platform "android", app version and system details. The
        // result is only logged and never shown to the user or retried.
        UserREST.registerDevice(
                applicationContext,
                AFAccountManager.getDeviceToken(this), AppPreferences.getDeviceId(applicationContext),
                "android", AppPreferences.getAppVersion(applicationContext),
                AppPreferences.systemVersion, AppPreferences.deviceName) {
            success, error ->
            if (success) { Log.e("newToken", "token was registered") }
            if (error != null) { Log.e("newToken", error.localizedMessage) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The first true flag wins, so if both are set only the Twitter button gets this result;
        // the Facebook flag stays set for the next one.
        when {
            twitterButtonPressed -> {
                twitter_default_button.onActivityResult(requestCode, resultCode, data)
                twitterButtonPressed = false
            }
            isFacebookPressed -> {
                facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
                isFacebookPressed = false
            }
        }
    }

    private fun showInstagramFragment() {
        // A fresh dialog fragment whose listener is this activity; it is shown with an empty tag.
        instagramLoginFragment = InstagramLoginFragment.newInstace()
        instagramLoginFragment.fragmentListener(this)
        instagramLoginFragment.show(supportFragmentManager, "")
    }

    /**
     * Called by InstagramLoginFragment with the token it got; the login then goes the same way as
     * the Facebook and Twitter logins.
     */
    override fun onInstagramTokenRecieved(accessToken: String) {
        connectWithInstagram(accessToken)
    }

    private fun connectWithInstagram(token: String) {
        // Same success and error handling as connectTwitter and connectWithFacebook, including the
        // separate checks on account and error.
        UserREST.loginWithInstagram(applicationContext, token) { account, error ->
            runOnUiThread {
                if (account != null) {
                    AFAccountManager.create(account.user, account.token, this)
                    registerDevice()
                    AFCrushActivity.switchToRoot(this, account.user, false)
                }
                if (error != null) { AFAlerts.showErrorFromTop(this, error.localizedMessage) }
            }
        }
    }

}
