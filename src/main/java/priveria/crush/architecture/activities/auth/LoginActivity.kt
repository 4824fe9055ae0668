/*
 * Email and password sign-in screen, with a link to ForgotPasswordActivity and a show/hide toggle
 * for the password. The login button and the keyboard's enter or Done action both run the same
 * validation, which reports only the first rule that fails. Only then does callLoginService send
 * the credentials through UserREST.login. A returned account is stored with AFAccountManager, the
 * device is registered, and the app switches to its root screen; a returned error is shown as an
 * alert.
 */
package priveria.crush.architecture.activities.auth

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import priveria.crush.R
import priveria.crush.architecture.activities.main.AFCrushActivity
import priveria.crush.rest.services.UserREST
import priveria.crush.utilities.data.AppPreferences
import priveria.crush.utilities.extensions.isEmail
import priveria.crush.utilities.extensions.visible
import priveria.crush.utilities.helpers.AFAlerts
import priveria.crush.utilities.managers.AFAccountManager

class LoginActivity : AFCrushActivity() {

    /**
     * False means the password is masked. Each tap on showHideLabel flips it and sets the label
     * and the input type to match.
     */
    private var isShowPassword = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val decorView = window.decorView
        val flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decorView.systemUiVisibility = flags

        findViewById<View>(R.id.login)
                .findViewById<ImageButton>(R.id.backButton)
                .setOnClickListener {
                    finish()
                }

        // The navigation bar's right button serves as the forgot-password link. It is made visible
        // and relabelled here, and its click opens ForgotPasswordActivity further down.
        findViewById<View>(R.id.login)
                .findViewById<Button>(R.id.rightNavigationButton)
                .visible()
        findViewById<View>(R.id.login)
                .findViewById<Button>(R.id.rightNavigationButton)
                .text = getString(R.string.forgot_password)
        findViewById<Button>(R.id.loginButton)
                .setOnClickListener {
                    checkFieldAndCallLoginService()
                }

        // In Kotlin, && binds tighter than ||. So a Done action triggers validation even when
        // event is null, and an event triggers it only when its key is Enter. Returning false lets
        // the default editor-action handling run as well.
        findViewById<EditText>(R.id.passwordField).setOnEditorActionListener { v, actionId, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                checkFieldAndCallLoginService()
            }
            return@setOnEditorActionListener false
        }

        findViewById<View>(R.id.login).findViewById<Button>(R.id.rightNavigationButton).setOnClickListener {
            val intent = Intent(this, ForgotPasswordActivity::class.java)
            startActivity(intent)
        }

        findViewById<TextView>(R.id.showHideLabel).setOnClickListener {
            isShowPassword = !isShowPassword
            if (isShowPassword) {
                findViewById<TextView>(R.id.showHideLabel).text = getString(R.string.hide)

                // VISIBLE_PASSWORD shows the characters in plain text; the else branch uses
                // PASSWORD to mask them.
                findViewById<EditText>(R.id.passwordField).inputType =
                        (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                // Puts the cursor after the last character once the input type has changed.
                findViewById<EditText>(R.id.passwordField).setSelection(findViewById<EditText>(R.id.passwordField).text.length)
            } else {
                findViewById<TextView>(R.id.showHideLabel).text = getString(R.string.show)

                findViewById<EditText>(R.id.passwordField).inputType =
                        (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                findViewById<EditText>(R.id.passwordField).setSelection(findViewById<EditText>(R.id.passwordField).text.length)
            }

        }
    }

    /**
     * Rules run in this order: empty email, malformed email, empty password, password shorter than
     * 6. For example, a valid email with password "abc" passes the first three and fails the last
     * with "Incorrect password".
     */
    private fun areFieldsFilledCorrect(): Boolean {
        var title = ""
        var message = ""

        if (findViewById<EditText>(R.id.emailField).text.isEmpty()) {
            title = "Email required"
            message = "Provide an email"
        } else if (!findViewById<EditText>(R.id.emailField).text.toString().isEmail()) {
            title = "Incorrect email"
            message = "Provided email is not valid!"
        } else if (findViewById<EditText>(R.id.passwordField).text.isEmpty()) {
            title = "Password required"
            message = "Provide password"
        } else if (findViewById<EditText>(R.id.passwordField).text.length < 6) {
            title = "Incorrect password"
            message = "Password must contain at least 6 characters!"
        }

        if (message.isNotEmpty() && title.isNotEmpty()) {
            AFAlerts.showInfoFromTop(this, title, message)
            return false
        }
        return true
    }

    private fun checkFieldAndCallLoginService() {
        if (areFieldsFilledCorrect()) {
            callLoginService()
        }
    }

    private fun callLoginService() {
        val email = findViewById<EditText>(R.id.emailField).text.toString()
        val password = findViewById<EditText>(R.id.passwordField).text.toString()

        loader.show()
        // Disabled until the callback re-enables it, so repeated taps cannot start a second login.
        findViewById<Button>(R.id.loginButton).isEnabled = false
        UserREST.login(applicationContext, email, password) { account, error ->
            runOnUiThread {
                findViewById<Button>(R.id.loginButton).isEnabled = true
                loader.hide()

                // The account check and the error check are independent; each non-null value is
                // handled on its own.
                if (account != null) {
                    // Runs in order: store the user and token, register this device, then switch
                    // to the root screen for account.user.
                    AFAccountManager.create(account.user, account.token, this)
                    registerDevice()
                    AFCrushActivity.switchToRoot(this, account.user, false)
                }

                if (error != null) {
                    val description = error.localizedMessage
                    AFAlerts.showErrorFromTop(this, description)
                }
            }
        }
    }

    /**
     * Collects the device token from AFAccountManager and the device id, app version, OS version
     * and device name from AppPreferences. It then registers them with the server under platform
     * "android". The outcome is only written to the log, so the login flow neither waits for it
     * nor changes because of it.
     */
    internal fun registerDevice() {
        AFAccountManager.getDeviceToken(this)
        val deviceToken = AFAccountManager.getDeviceToken(this)
        val deviceId = AppPreferences.getDeviceId(applicationContext)
        val app = AppPreferences.getAppVersion(applicationContext)
        val os = AppPreferences.systemVersion
        val deviceName = AppPreferences.deviceName

        UserREST.registerDevice(
            applicationContext,
            deviceToken,
            deviceId,
            "android",
            app,
            os,
            deviceName
        ) { isRegistered, error ->
            if (isRegistered) {
                Log.e("newToken", "token was registered")
            }

            if (error != null) {
                Log.e("newToken", error.localizedMessage)
            }
        }
    }
}
