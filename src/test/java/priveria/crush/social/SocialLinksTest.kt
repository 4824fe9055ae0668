/*
 * Exercises the social-network section of the edit-profile screen against the test server. The
 * steps cover linking networks through each sign-in library's result, adding a Snapchat username,
 * opening a linked profile, unlinking and relinking Instagram, and what happens when unlinking
 * fails. Helpers play the outside apps: connect answers the activity request the screen started,
 * pick chooses from a linked network's menu, and confirmDisconnect presses its confirmation. Each
 * step waits for or asserts the button text ending in " Connected" and the right-hand icon. Server
 * requests are read back to see which token or username was sent.
 */
package priveria.crush.social

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import com.facebook.login.LoginManager
import com.spotify.sdk.android.authentication.AuthenticationClient
import com.twitter.sdk.android.core.identity.TwitterLoginButton
import kotlinx.android.synthetic.main.activity_edit_profile.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import priveria.crush.AppTest
import priveria.crush.R
import priveria.crush.architecture.activities.profile.EditProfileActivity
import priveria.crush.architecture.activities.utils.WebviewActivity
import priveria.crush.architecture.models.networks.UserSocialNetworks
import priveria.crush.rest.services.UserREST
import priveria.crush.utilities.helpers.StringsHelper
import java.net.HttpURLConnection
import java.net.URL

class SocialLinksTest : AppTest() {

    private fun editAsAna(): EditProfileActivity {
        signIn("ana@example.com", "ana12345")
        val a = start(EditProfileActivity::class.java)
        // The signed-in user already has Instagram linked, so its button text shows that the
        // networks have loaded.
        waitUntil("networks loaded") { a.instagramButton.text == "Instagram Connected" }
        return a
    }

    /** Plays the sign-in app: answers the request [a] started last, then waits for the button. */
    private fun connect(a: Activity, button: Button, data: Intent) {
        // nextStartedActivityForResult removes the pending request, so each call answers exactly
        // the one started by the preceding click.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
        waitUntil("${button.text} connected") { button.text.endsWith(" Connected") }
    }

    /** The right-hand icon of a network button. */
    private fun mark(button: Button) = shadowOf(button.compoundDrawables[2]).createdFromResId

    /** Item [which] of a connected network's alert (0 view profile, 1 disconnect). */
    private fun pick(button: Button, which: Int) {
        button.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, which, which.toLong())
    }

    private fun confirmDisconnect() =
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun networksConnectViewAndDisconnect() {
        val a = editAsAna()
        assertEquals("Click to link Facebook account", a.facebookButton.text)
        // Here an unlinked button shows notcheck_icon and a linked one check_black_icon. Facebook
        // later shows check_icon once linked, and Instagram notcheck_black_icon once unlinked.
        assertEquals(R.drawable.notcheck_icon, mark(a.facebookButton))
        assertEquals(R.drawable.check_black_icon, mark(a.instagramButton))

        a.facebookButton.performClick()
        connect(a, a.facebookButton, Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-ana"))
        assertEquals(R.drawable.check_icon, mark(a.facebookButton))
        a.twitterButton.performClick()
        connect(a, a.twitterButton, Intent().putExtra(TwitterLoginButton.EXTRA_TOKEN, "tw-ana").putExtra(TwitterLoginButton.EXTRA_SECRET, "tw-s"))
        a.spotifyButton.performClick()
        connect(a, a.spotifyButton, Intent().putExtra(AuthenticationClient.EXTRA_TOKEN, "sp-ana"))
        // Each token from the result intents reaches the server, and Twitter also sends its
        // secret.
        assertEquals("fb-ana", server.last("POST", "users/1/services/facebook")!!.param("access_token"))
        assertEquals("tw-s", server.last("POST", "users/1/services/twitter")!!.param("access_secret"))
        assertEquals("sp-ana", server.last("POST", "users/1/services/spotify")!!.param("access_token"))

        a.snapchatButton.performClick()
        val snap = ShadowDialog.getLatestDialog()
        snap.findViewById<Button>(R.id.connectButton).performClick()
        // An empty username keeps the dialog open and shows a toast.
        assertTrue(snap.isShowing && ShadowToast.getTextOfLatestToast().startsWith("Please provide an username"))
        snap.findViewById<EditText>(R.id.userNameField).setText("ana.snap")
        snap.findViewById<Button>(R.id.connectButton).performClick()
        waitUntil("snapchat connected") { a.snapchatButton.text == "Snapchat Connected" }
        // Only one request reached the server, so the empty attempt sent nothing.
        assertEquals(listOf("ana.snap"), server.received().filter { it.path == "users/1/services/snapchat" }.map { it.param("username") })

        pick(a.snapchatButton, 0)
        val web = shadowOf(a).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, web.component!!.className)
        // Viewing a linked Snapchat opens the web screen at the add page for that username, with
        // the Snapchat flag set.
        assertEquals("https://www.snapchat.com/add/ana.snap", web.getStringExtra(StringsHelper.WEB_URL))
        assertTrue(web.getBooleanExtra(StringsHelper.IS_SNAPCHAT, false))

        pick(a.instagramButton, 1)
        confirmDisconnect()
        waitUntil("instagram disconnected") { a.instagramButton.text == "Click to link Instagram account" }
        // The DELETE went to the Instagram entry's path and succeeded.
        assertEquals(200, server.last("DELETE", "users/1/services/instagram/0")!!.status)
        assertEquals(R.drawable.notcheck_black_icon, mark(a.instagramButton))

        // Linking again: Instagram's page redirects with the token, as the web view reports it.
        a.instagramButton.performClick()
        idleFor(100)
        // Relinking opens a fragment holding a WebView, and it is the last fragment added.
        val page = a.supportFragmentManager.fragments.last().view!!.findViewById<WebView>(R.id.webView)
        // The token is read from the part after # in the finished page's URL.
        shadowOf(page).webViewClient.onPageFinished(page, "https://app.example/redirecting#access_token=ig-ana")
        waitUntil("instagram connected") { a.instagramButton.text == "Instagram Connected" }
        assertEquals("ig-ana", server.last("POST", "users/1/services/instagram")!!.param("access_token"))
    }

    @Test
    fun connectedFlagsFollowTheServersJson() {
        signIn("ana@example.com", "ana12345")
        var luka: UserSocialNetworks? = null
        // The networks of user 4 are fetched directly through UserREST. The list below follows the
        // order Facebook, Instagram, Twitter, Snapchat, Spotify.
        UserREST.getUserSocialNetworks(context, 4) { networks, _ -> luka = networks }
        waitUntil("Luka's networks") { luka != null }
        assertEquals(listOf(false, false, true, false, true),
                luka!!.run { listOf(isFacebookConnected, isInstagramConnected, isTwitterConnected, isSnapchatConnected, isSpotifyConnected) })
        // An entry present is connected whatever its token flag; a null one is not.
        val json = UserSocialNetworks.create("""{"facebook":{"id":3,"url":"u","is_token_active":false},"snapchat":null}""")!!
        assertEquals(listOf(true, false), listOf(json.isFacebookConnected, json.isSnapchatConnected))
    }

    @Test
    fun failedDisconnectKeepsNetworkAndShowsError() {
        val a = editAsAna()
        // Ana's other phone unlinks Instagram first, so the app's DELETE fails on the server.
        val other = URL(server.apiUrl() + "users/1/services/instagram/0").openConnection() as HttpURLConnection
        other.requestMethod = "DELETE"
        // Signs the request with the server's token for user 1, as a second device would.
        other.setRequestProperty("Authorization", "Bearer " + server.tokenFor(1))
        assertEquals(200, other.responseCode)

        pick(a.instagramButton, 1)
        confirmDisconnect()
        // The app's DELETE fails, so the banner shows the server's message and the button keeps
        // its linked text.
        waitUntil("error banner") { banner(a).isNotEmpty() }
        assertEquals("No instagram account is connected.", banner(a))
        assertEquals("Instagram Connected", a.instagramButton.text)
    }
}
