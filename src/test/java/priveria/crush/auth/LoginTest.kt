/*
 * Walks LoginActivity from its input checks to a stored session. The four local checks refuse bad
 * input with a banner and send no login request, and the Show/Hide label flips the password
 * field's input type. A wrong password sent twice shows the server's error once both loaders
 * close. The good password registers the device, opens MainActivity and leaves a session that
 * AFAccountManager.start restores.
 */
package priveria.crush.auth

import android.text.InputType
import android.view.inputmethod.EditorInfo
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import priveria.crush.AppTest
import priveria.crush.architecture.activities.auth.LoginActivity
import priveria.crush.architecture.activities.main.MainActivity
import priveria.crush.architecture.fragments.utils.LoaderFragment
import priveria.crush.utilities.managers.AFAccountManager

class LoginTest : AppTest() {

    @Test
    fun checksThenWrongThenGoodPassword() {
        val login = start(LoginActivity::class.java)
        // Returns the banner text right after the click; the local checks show their banner
        // without waiting for the server.
        fun attempt(email: String, password: String): String {
            login.emailField.setText(email)
            login.passwordField.setText(password)
            login.loginButton.performClick()
            return banner(login)
        }
        assertTrue(attempt("", "").startsWith("Email required"))
        assertTrue(attempt("ana@example", "").startsWith("Incorrect email"))
        assertTrue(attempt("ana@example.com", "").startsWith("Password required"))
        assertTrue(attempt("ana@example.com", "ana12").startsWith("Incorrect password"))
        assertEquals(null, server.last("POST", "login"))

        login.showHideLabel.performClick()
        assertEquals("Hide", login.showHideLabel.text.toString())
        // Visible-password type while shown, then the plain password type again after the second
        // click.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, login.passwordField.inputType)
        login.showHideLabel.performClick()
        assertEquals("Show", login.showHideLabel.text.toString())
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, login.passwordField.inputType)

        synchronized(server) { // the keyboard's Done sends a second try while the first is pending
            attempt("ana@example.com", "wrong-password")
            login.passwordField.onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        // Both 401 replies must have arrived, so the banner is checked after the second try, not
        // only the first.
        waitUntil("error banner") {
            banner(login) == "The email or password is incorrect." && server.received().filter { it.path == "login" }.map { it.status } == listOf(401, 401)
        }
        idleFor(100)
        assertTrue(login.supportFragmentManager.fragments.none { it is LoaderFragment }) // both loaders are gone

        attempt("ana@example.com", "ana12345")
        // Waits for the device POST that follows sign-in; its userId 1 ties the device to Ana.
        waitUntil("device registered") { server.last("POST", "devices")?.status == 200 }
        assertEquals(1, server.last("POST", "devices")!!.userId)
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        AFAccountManager.user = null // the stored session comes back from preferences + Realm
        AFAccountManager.start(context)
        assertEquals(1, AFAccountManager.user!!.id)
    }
}
