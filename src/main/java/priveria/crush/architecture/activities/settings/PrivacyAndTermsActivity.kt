/*
 * Shows either the terms of service or the privacy policy in a WebView. The IS_TERMS extra picks
 * the title, and the required WEB_URL extra is the page that gets loaded. Both extras are read
 * with !!, so a missing bundle or URL throws NullPointerException. The back button simply finishes
 * the activity.
 */
package priveria.crush.architecture.activities.settings

import android.net.http.SslError
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView

import priveria.crush.R
import priveria.crush.utilities.helpers.StringsHelper

class PrivacyAndTermsActivity : AppCompatActivity() {

	private var isTerms = false
	private var url = ""


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_privacy_and_terms)

		isTerms = intent.extras!!.getBoolean(StringsHelper.IS_TERMS)
		url = intent.extras!!.getString(StringsHelper.WEB_URL)!!

		if (isTerms) {

			findViewById<View>(R.id.termsPrivacy).findViewById<TextView>(R.id.titleBar).text = getString(R.string.terms_of_service)

		} else {

			findViewById<View>(R.id.termsPrivacy).findViewById<TextView>(R.id.titleBar).text = getString(R.string.privacy_policy)
		}


		// Enables JavaScript for the loaded page; the line after also lets scripts open windows
		// without a user gesture.
		findViewById<WebView>(R.id.webView).settings.run {

			javaScriptEnabled = true

		}

		findViewById<WebView>(R.id.webView).scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY

		findViewById<WebView>(R.id.webView).settings.javaScriptCanOpenWindowsAutomatically = true

		// Setting any WebViewClient makes links open inside this WebView rather than in an
		// external browser.
		findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

			override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
				// The default handling cancels the load on certificate errors
				super.onReceivedSslError(view, handler!!, error)
			}
		}

		// Loads the page only after the settings and client are in place, so the first page load
		// already uses them.
		findViewById<WebView>(R.id.webView).loadUrl(url)


		findViewById<View>(R.id.termsPrivacy).findViewById<ImageButton>(R.id.backButton).setOnClickListener {
			finish()
		}
	}
}
