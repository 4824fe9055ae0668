/*
 * Drives RegisterActivity's two pager steps. The names step refuses each empty field in a banner,
 * then moves the pager to page 1. The email step checks the typed email against the server,
 * refuses a taken one without registering, and registers a free one, which sends a device and
 * opens SetupProfileActivity. A second test closes the screen during the one-second wait and
 * expects no email check request.
 */
package priveria.crush.auth

import android.view.View
import android.widget.Button
import kotlinx.android.synthetic.main.activity_register.*
import kotlinx.android.synthetic.main.fragment_email_password.view.*
import kotlinx.android.synthetic.main.fragment_first_last_name.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import priveria.crush.AppTest
import priveria.crush.R
import priveria.crush.architecture.activities.auth.RegisterActivity
import priveria.crush.architecture.activities.auth.SetupProfileActivity
import priveria.crush.utilities.managers.AFAccountManager

class RegisterTest : AppTest() {

    @Test
    fun namesThenEmailCheckThenRegister() {
        val register = start(RegisterActivity::class.java)
        // Runs pending main-looper work for 100 ms before the fragments' views are read.
        idleFor(100)
        val names = register.adapter.fragments[0].view!!
        names.findViewById<Button>(R.id.nextButton).performClick()
        assertTrue(banner(register).startsWith("First name required"))
        names.firstNameField.setText("Mila")
        names.findViewById<Button>(R.id.nextButton).performClick()
        assertTrue(banner(register).startsWith("Last name required"))
        names.lastNameField.setText("Novak")
        names.findViewById<Button>(R.id.nextButton).performClick()
        assertEquals(1, register.viewPager.currentItem)

        val step = register.adapter.fragments[1].view!!
        // The check counts as done once the status image shows the expected drawable: uncheck_icon
        // for a taken email, check_icon for a free one.
        fun typeEmail(email: String, icon: Int) {
            step.emailField.setText(email)
            idleFor(1000) // the screen waits a second before asking the server
            waitUntil("email check of $email") {
                step.emailStatusImageView.visibility == View.VISIBLE && shadowOf(step.emailStatusImageView.background).createdFromResId == icon
            }
        }
        typeEmail("ana@example.com", R.drawable.uncheck_icon)
        step.passwordField.setText("mila1234")
        step.findViewById<Button>(R.id.nextButton).performClick()
        // A taken email blocks the step locally, even with a password typed.
        assertTrue(banner(register).startsWith("Wrong email"))
        assertEquals(null, server.last("POST", "register"))

        typeEmail("mila@example.com", R.drawable.check_icon)
        step.findViewById<Button>(R.id.nextButton).performClick()
        waitUntil("device registered") { server.last("POST", "devices")?.status == 200 }
        // server.userId looks up the new account's id, which the device registration must carry.
        val id = server.userId("mila@example.com")
        assertEquals(id, server.last("POST", "devices")!!.userId)
        assertEquals(SetupProfileActivity::class.java.name, shadowOf(register).nextStartedActivity.component!!.className)
        AFAccountManager.user = null
        AFAccountManager.start(context)
        assertEquals("mila@example.com", AFAccountManager.user!!.email)
    }

    @Test
    fun screenLeftDuringTheEmailWaitChecksNothing() {
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup()
        idleFor(100)
        screen.get().adapter.fragments[1].view!!.emailField.setText("mila@example.com")
        // Destroying the activity before the one-second wait ends must cancel the pending check,
        // so no email/check request is made.
        screen.pause().stop().destroy()
        idleFor(1000)
        assertEquals(null, server.last("POST", "email/check"))
    }
}
