/*
 * Exercises StartActivity. The intro panel hides on Continue and stays hidden when the activity is
 * created again. The navigation and create-account buttons open LoginActivity and
 * RegisterActivity. The agree label offers a chooser whose two items open a web screen titled and
 * loaded for the terms or the privacy page.
 */
package priveria.crush.auth

import android.support.v7.app.AlertDialog
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_start.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import priveria.crush.AppTest
import priveria.crush.R
import priveria.crush.architecture.activities.auth.LoginActivity
import priveria.crush.architecture.activities.auth.RegisterActivity
import priveria.crush.architecture.activities.auth.StartActivity

class StartTest : AppTest() {

    @Test
    fun introButtonsAndTermsChooser() {
        val first = start(StartActivity::class.java)
        assertEquals(View.VISIBLE, first.introConstraintLayout.visibility)
        first.continueButton.performClick()
        assertEquals(View.GONE, first.introConstraintLayout.visibility)

        val again = start(StartActivity::class.java) // the intro stays dismissed
        assertEquals(View.GONE, again.introConstraintLayout.visibility)
        again.start.findViewById<Button>(R.id.rightNavigationButton).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        again.createAccountButton.performClick()
        assertEquals(RegisterActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)

        for ((item, title, page) in listOf(Triple(0, "Terms of service", "/terms"), Triple(1, "Privacy policy", "/privacy"))) {
            again.agreeLabel.performClick()
            // Clicks list item 0 or 1 directly on the dialog's ListView; follow then builds the
            // activity that click started.
            val chooser = ShadowDialog.getLatestDialog() as AlertDialog
            chooser.listView.performItemClick(null, item, item.toLong())
            val web = follow(again)
            assertEquals(title, web.findViewById<View>(R.id.termsPrivacy).findViewById<TextView>(R.id.titleBar).text.toString())
            val url = shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl
            // Only the path ending is checked, so the base URL may differ; the url itself is the
            // failure message.
            assertTrue(url, url.endsWith(page))
        }
    }
}
