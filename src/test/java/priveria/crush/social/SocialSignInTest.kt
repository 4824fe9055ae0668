/*
 * Drives StartActivity through sign-in with Facebook, Twitter and Instagram, then through two SDK
 * failures, all in one test that shares the server and AFAccountManager state across its steps.
 * For Facebook and Twitter, answer stands in for the sign-in app by returning a result for the
 * intent the activity started for a result. For Instagram, the test hands a redirect URL to the
 * WebView's client. Each success is checked by the screen routed to, the request sent to server
 * and the user AFAccountManager holds.
 */
package priveria.crush.social

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.facebook.login.LoginManager
import com.twitter.sdk.android.core.identity.TwitterLoginButton
import kotlinx.android.synthetic.main.activity_start.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import priveria.crush.AppTest
import priveria.crush.R
import priveria.crush.architecture.activities.auth.SetupProfileActivity
import priveria.crush.architecture.activities.auth.StartActivity
import priveria.crush.architecture.activities.main.MainActivity
import priveria.crush.utilities.managers.AFAccountManager

class SocialSignInTest : AppTest() {

    /** The sign-in app's answer to the request [a] started last. */
    private fun answer(a: Activity, code: Int, data: Intent) =
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, code, data)

    /**
     * Waits for the activity to finish, then takes the next intent it started; the !! expects an
     * explicit intent that names a component.
     */
    private fun routedTo(a: Activity): String {
        waitUntil("routing") { a.isFinishing }
        return shadowOf(a).nextStartedActivity.component!!.className
    }

    @Test
    fun socialSignInStoresAccountAndRoutes() {
        val fb = start(StartActivity::class.java)
        fb.facebookButton.performClick()
        answer(fb, Activity.RESULT_OK, Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-token"))
        assertEquals(SetupProfileActivity::class.java.name, routedTo(fb))
        assertEquals("fb-token", server.last("POST", "login/fb")!!.param("access_token"))
        assertEquals("Facebook", AFAccountManager.user!!.firstName)
        waitUntil("device registered") { server.last("POST", "devices") != null }

        val tw = start(StartActivity::class.java)
        tw.twitterButton.performClick()
        answer(tw, Activity.RESULT_OK, Intent().putExtra(TwitterLoginButton.EXTRA_TOKEN, "tw-token")
                .putExtra(TwitterLoginButton.EXTRA_SECRET, "tw-secret"))
        assertEquals(SetupProfileActivity::class.java.name, routedTo(tw))
        val sent = server.last("POST", "login/twitter")!!
        assertEquals("tw-token" to "tw-secret", sent.param("access_token") to sent.param("access_secret"))
        // userId on the recorded request is the account the server signed in, so this ties the
        // app's stored user to that request.
        assertEquals(sent.userId, AFAccountManager.user!!.id)

        // Instagram's page redirects with the token of Ana's linked account: she is set up.
        val ig = start(StartActivity::class.java)
        ig.instagramButton.performClick()
        idleFor(100)
        // idleFor gives the Instagram page's fragment time to be added, and it is taken as the
        // last fragment.
        val web = ig.supportFragmentManager.fragments.last().view!!.findViewById<WebView>(R.id.webView)
        val redirect = "https://app.example/redirecting#access_token=ana.horvat"
        shadowOf(web).webViewClient.onPageFinished(web, redirect)
        assertEquals(MainActivity::class.java.name, routedTo(ig))
        assertEquals(1, AFAccountManager.user!!.id)
        waitUntil("Ana's device registered") { server.last("POST", "devices")?.userId == 1 }

        // An SDK error shows a banner and signs nobody in.
        AFAccountManager.user = null
        val err = start(StartActivity::class.java)
        err.twitterButton.performClick()
        answer(err, Activity.RESULT_CANCELED, Intent().putExtra(TwitterLoginButton.EXTRA_ERROR, "Twitter is down"))
        assertEquals("Twitter is down", banner(err))
        err.facebookButton.performClick()
        // RESULT_OK still gives a banner here, so the error extra decides the outcome, not the
        // result code.
        answer(err, Activity.RESULT_OK, Intent().putExtra(LoginManager.EXTRA_ERROR, "Facebook is down"))
        assertEquals("Facebook is down", banner(err))
        assertEquals(null, AFAccountManager.user)
    }
}
