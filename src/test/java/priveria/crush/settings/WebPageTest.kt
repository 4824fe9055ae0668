/*
 * Checks the two web screens: the general web view, opened here with a Snapchat title and the
 * IS_SNAPCHAT flag, and the privacy and terms screen. For each, the test reads the title bar and
 * the URL the WebView loaded according to Robolectric, and checks that the back button finishes
 * the screen. It also asks the general screen's WebViewClient whether it takes over a link, and
 * the answer differs with the page the screen was opened on.
 */
package priveria.crush.settings

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import priveria.crush.AppTest
import priveria.crush.R
import priveria.crush.architecture.activities.settings.PrivacyAndTermsActivity
import priveria.crush.architecture.activities.utils.WebviewActivity
import priveria.crush.utilities.helpers.StringsHelper

class WebPageTest : AppTest() {

    /**
     * Every page from this helper is titled Snapchat; only the URL and the flag change.
     */
    private fun web(url: String, snapchat: Boolean = false) = start(WebviewActivity::class.java, Intent(context, WebviewActivity::class.java)
            .putExtra(StringsHelper.TITLE, "Snapchat").putExtra(StringsHelper.WEB_URL, url).putExtra(StringsHelper.IS_SNAPCHAT, snapchat))

    @Test
    fun webPagesShowTitleAndUrlAndClose() {
        val page = web("www.snapchat.com/add/ana", true)
        assertEquals("Snapchat", page.findViewById<TextView>(R.id.titleBar).text.toString())
        val view = page.findViewById<WebView>(R.id.webView)
        assertEquals("http://www.snapchat.com/add/ana", shadowOf(view).lastLoadedUrl)
        // The web view asks its client before following a link.
        val link = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://example.com/next")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // On the profile page the client takes over the link and returns true; on the store page
        // below it returns false and lets the WebView load it.
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, link))
        val store = web("https://play.google.com/store/apps/details?id=com.snapchat.android", true).findViewById<WebView>(R.id.webView)
        assertEquals("https://play.google.com/store/apps/details?id=com.snapchat.android", shadowOf(store).lastLoadedUrl)
        assertFalse(shadowOf(store).webViewClient.shouldOverrideUrlLoading(store, link))
        page.findViewById<View>(R.id.backButton).performClick()
        assertTrue(page.isFinishing)

        // Both flag values run the same checks: the title follows IS_TERMS, and the URL is loaded
        // exactly as given, scheme included.
        for (terms in listOf(true, false)) {
            val url = if (terms) "http://localhost:8080/terms" else "http://localhost:8080/privacy"
            val legal = start(PrivacyAndTermsActivity::class.java, Intent(context, PrivacyAndTermsActivity::class.java)
                    .putExtra(StringsHelper.IS_TERMS, terms).putExtra(StringsHelper.WEB_URL, url))
            val bar = legal.findViewById<View>(R.id.termsPrivacy)
            assertEquals(if (terms) "Terms of service" else "Privacy policy", bar.findViewById<TextView>(R.id.titleBar).text.toString())
            assertEquals(url, shadowOf(legal.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            bar.findViewById<ImageButton>(R.id.backButton).performClick()
            assertTrue(legal.isFinishing)
        }
    }
}
