/*
 * Screen where the user enters an email to request a password-reset message. Tapping the reset
 * button first validates the field; an empty or malformed address shows an info alert and stops
 * there. Only a valid address reaches UserREST.forgotPassword. While the request is pending, the
 * button is disabled and the inherited loader is shown. The callback restores both, then shows a
 * success or error alert.
 */
package priveria.crush.architecture.activities.auth

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton

import priveria.crush.R
import priveria.crush.architecture.activities.main.AFCrushActivity
import priveria.crush.rest.services.UserREST
import priveria.crush.utilities.extensions.isEmail
import priveria.crush.utilities.helpers.AFAlerts

class ForgotPasswordActivity : AFCrushActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        val decorView = window.decorView
        val flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // Lets the layout draw under the status bar while keeping the system insets stable.
        decorView.systemUiVisibility = flags

        findViewById<View>(R.id.forgotPassword)
                .findViewById<ImageButton>(R.id.backButton)
                .setOnClickListener {
                    finish()
                }

        findViewById<Button>(R.id.resetButton)
                .setOnClickListener {
                    checkFieldAndCallForgotPasswordService()
                }
    }

    private fun isFieldFilledCorrect(): Boolean {
        var title = ""
        var message = ""

        // Only the first failed rule is reported. For example, an empty field gives "Email
        // required" and never reaches the isEmail check.
        if (findViewById<EditText>(R.id.emailField).text.isEmpty()) {
            title = "Email required"
            message = "Provide an email"
        } else if (!findViewById<EditText>(R.id.emailField).text.toString().isEmail()) {
            title = "Incorrect email"
            message = "Provided email is not valid!"
        }

        // Each failing branch sets both strings, so non-empty strings mean a check failed.
        if (message.isNotEmpty() && title.isNotEmpty()) {
            AFAlerts.showInfoFromTop(this, title, message)
            return false
        }
        return true
    }

    private fun checkFieldAndCallForgotPasswordService() {
        if (isFieldFilledCorrect()) {
            callForgotPasswordService()
        }
    }

    private fun callForgotPasswordService() {
        val email = findViewById<EditText>(R.id.emailField).text.toString()
        // Disabled until the request returns, so repeated taps cannot send a second request.
        findViewById<Button>(R.id.resetButton).isEnabled = false
        loader.show()
        UserREST.forgotPassword(applicationContext, email) { success, error ->
            runOnUiThread {
                findViewById<Button>(R.id.resetButton).isEnabled = true
                loader.hide()
                if (success) {
                    AFAlerts.showSuccessFromTop(this, "Successfully", "Check your email to reset the password")
                } else {
                    // If the request fails with a null error, no alert appears; the button and
                    // loader are still restored.
                    error?.let { AFAlerts.showErrorFromTop(this, it.localizedMessage) }
                }
            }
        }
    }

}
