/*
 * Runs the change-password screen, which has a current-password field and a new-password field,
 * each with a show/hide toggle. The navigation bar's right button and the Done or Enter key on the
 * new-password field both submit the form. The form is checked locally first, and any problem is
 * shown as a top alert. Only a form that passes is sent to UserREST.changePassword. The submit
 * button stays disabled and the loader stays visible until the callback returns on the UI thread.
 */
package priveria.crush.architecture.activities.settings

import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageButton

import kotlinx.android.synthetic.main.activity_change_password.*

import priveria.crush.R
import priveria.crush.architecture.activities.main.AFCrushActivity
import priveria.crush.rest.services.UserREST
import priveria.crush.utilities.extensions.visible
import priveria.crush.utilities.helpers.AFAlerts
import priveria.crush.utilities.helpers.delay

class ChangePasswordActivity : AFCrushActivity() {

    /**
     * Each flag starts false, meaning masked. It is flipped on every tap of its show/hide label
     * and decides which input type and label text apply.
     */
    private var isShowCurrentPassword: Boolean = false
    private var isShowNewPassword: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        changePassword.findViewById<ImageButton>(R.id.backButton).setOnClickListener { finish() }
        changePassword.findViewById<Button>(R.id.rightNavigationButton).visible()
        changePassword.findViewById<Button>(R.id.rightNavigationButton).text = getString(R.string.change)
        changePassword.findViewById<Button>(R.id.rightNavigationButton).setOnClickListener { checkAllFieldsAndCallChangePasswordService() }
        showHideCurrentLabel.setOnClickListener {
            isShowCurrentPassword = !isShowCurrentPassword
            if(isShowCurrentPassword) {
                showHideCurrentLabel.text = getString(R.string.hide)
                currentPasswordField.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                // Changing inputType can move the cursor, so it is put back at the end of the
                // existing text.
                currentPasswordField.setSelection(currentPasswordField.text.length)
            } else {
                showHideCurrentLabel.text = getString(R.string.show)
                currentPasswordField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                currentPasswordField.setSelection(currentPasswordField.text.length)
            }
        }
        showHideNewLabel.setOnClickListener {
            isShowNewPassword = !isShowNewPassword
            if(isShowNewPassword) {
                showHideNewLabel.text = getString(R.string.hide)
                newPasswordField.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                newPasswordField.setSelection(newPasswordField.text.length)
            } else {
                showHideNewLabel.text = getString(R.string.show)
                newPasswordField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                newPasswordField.setSelection(newPasswordField.text.length)
            }
        }
        // Fires on a hardware Enter key event or the IME Done action. Returning false leaves the
        // event to the default handling as well.
        newPasswordField.setOnEditorActionListener { _, i, keyEvent ->
            if((keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.keyCode) || i == EditorInfo.IME_ACTION_DONE) {
                checkAllFieldsAndCallChangePasswordService()
            }
            false
        }
    }

    private fun hasEmptyFields() = currentPasswordField.text.isEmpty() || newPasswordField.text.isEmpty()

    private fun checkAllFieldsAndCallChangePasswordService() {
        if(allFieldsAreFilledCorrect()) {
            callChangePasswordService()
        }
    }

    /**
     * Empty fields are checked before length, so an empty field always gets the fill message. For
     * example, current "abc" and new "secret1" passes the empty check but fails on length 3 < 6.
     */
    private fun allFieldsAreFilledCorrect(): Boolean {
        var errorMessage = ""
        var title = ""
        if(hasEmptyFields()) {
            title = "Fill fields"
            errorMessage = "Please fill all empty fields!"
        } else if(currentPasswordField.text.length < 6 || newPasswordField.text.length < 6){
            title = "Incorrect password"
            errorMessage = "Password must contain at least 6 characters!"
        }
        // Title and message are always set together, so a non-empty pair means validation failed.
        if(title.isNotEmpty() && errorMessage.isNotEmpty()) {
            AFAlerts.showInfoFromTop(this, title, errorMessage)
            return false
        }
        return true
    }

    private fun callChangePasswordService() {
        val currentPassword = currentPasswordField.text.toString()
        val newPassword = newPasswordField.text.toString()
        // The button stays disabled while the request is pending, which blocks repeated
        // submissions until the callback re-enables it.
        changePassword.findViewById<Button>(R.id.rightNavigationButton).isEnabled = false
        loader.show()
        UserREST.changePassword(applicationContext, currentPassword, newPassword) { success, error ->
            runOnUiThread {
                changePassword.findViewById<Button>(R.id.rightNavigationButton).isEnabled = true
                loader.hide()
                if (success) {
                    AFAlerts.showSuccessFromTop(this, "Successfully", "Password changed")
                    // Closing is delayed 1700 ms so the success alert is visible before the screen
                    // finishes.
                    delay(1700) { this.finish() }
                } else {
                    // With a null error nothing is shown; the button and loader are still
                    // restored.
                    error?.let { AFAlerts.showErrorFromTop(this, it.localizedMessage) }
                }
            }
        }
    }

}
