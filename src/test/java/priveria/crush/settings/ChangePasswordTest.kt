/*
 * Walks the change-password screen through its client checks, its two show/hide toggles, a server
 * refusal and a success. The local send helper fills both fields, presses the navigation bar's
 * right button and waits for the expected banner text. The final sign-in with the new password
 * shows that the server accepted the change.
 */
package priveria.crush.settings

import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_change_password.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import priveria.crush.AppTest
import priveria.crush.R
import priveria.crush.architecture.activities.settings.ChangePasswordActivity

class ChangePasswordTest : AppTest() {

    @Test
    fun changePasswordChecksTogglesAndChanges() {
        signIn("ana@example.com", "ana12345")
        val a = start(ChangePasswordActivity::class.java)
        val change = a.changePassword.findViewById<Button>(R.id.rightNavigationButton)
        fun send(current: String, new: String, expected: String) {
            a.currentPasswordField.setText(current)
            a.newPasswordField.setText(new)
            change.performClick()
            waitUntil(expected) { banner(a).contains(expected) }
        }
        send("", "newpass1", "Please fill all empty fields!")
        // A five-character new password is refused, and the banner names the six-character
        // minimum.
        send("ana12345", "short", "at least 6 characters")

        // Show, then hide again, each field on its own.
        for ((label, field) in listOf<Pair<TextView, EditText>>(a.showHideCurrentLabel to a.currentPasswordField, a.showHideNewLabel to a.newPasswordField)) {
            assertTrue(field.transformationMethod is PasswordTransformationMethod)
            label.performClick()
            assertEquals("Hide", label.text.toString())
            assertFalse(field.transformationMethod is PasswordTransformationMethod)
            label.performClick()
            assertEquals("Show", label.text.toString())
            assertTrue(field.transformationMethod is PasswordTransformationMethod)
        }

        // A wrong current password is refused, and the screen stays open.
        send("wrongpass", "newpass1", "The current password is incorrect.")
        assertFalse(a.isFinishing)
        send("ana12345", "newpass1", "Password changed")
        // The screen finishes only after a delay; 1700 ms of idling covers it before the finishing
        // check.
        idleFor(1700)
        assertTrue(a.isFinishing)
        signIn("ana@example.com", "newpass1")
    }
}
