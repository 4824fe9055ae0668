/*
 * Drives ForgotPasswordActivity through its checks. An empty or malformed email is refused in a
 * banner without any request, and a known email gets a success banner after the POST to
 * accounts/forgot_password. An unknown one shows the server's message and leaves the reset button
 * enabled.
 */
package priveria.crush.auth

import kotlinx.android.synthetic.main.activity_forgot_password.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import priveria.crush.AppTest
import priveria.crush.architecture.activities.auth.ForgotPasswordActivity

class ForgotPasswordTest : AppTest() {

    @Test
    fun checksThenKnownAndUnknownEmail() {
        val forgot = start(ForgotPasswordActivity::class.java)
        forgot.resetButton.performClick()
        assertTrue(banner(forgot).startsWith("Email required"))
        forgot.emailField.setText("ana@")
        forgot.resetButton.performClick()
        assertTrue(banner(forgot).startsWith("Incorrect email"))
        // server.last returns null when no such request arrived, so both checks ran before any
        // network call.
        assertEquals(null, server.last("POST", "accounts/forgot_password"))

        forgot.emailField.setText("ana@example.com")
        forgot.resetButton.performClick()
        waitUntil("success banner") { banner(forgot).startsWith("Successfully") }
        assertEquals("ana@example.com", server.last("POST", "accounts/forgot_password")!!.param("email"))

        forgot.emailField.setText("nobody@example.com")
        forgot.resetButton.performClick()
        waitUntil("error banner") { banner(forgot) == "We can't find a user with that email address." }
        assertTrue(forgot.resetButton.isEnabled)
    }
}
