/*
 * Shows a web page in a WebView under a title bar with a back button, taking the URL, the title
 * and a Snapchat flag from the launching intent's extras. onCreate reads those extras, turns on
 * JavaScript, installs one of two WebViewClients chosen by the flag, adds a scheme to the URL if
 * needed and then loads it. Both clients log each finished page and leave certificate errors to
 * the default handling. Only the Snapchat client steps into navigation.
 */
package priveria.crush.architecture.activities.utils

import android.net.http.SslError
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.android.synthetic.main.activity_webview.*
import priveria.crush.R
import priveria.crush.utilities.helpers.StringsHelper

class WebviewActivity : AppCompatActivity() {
    private var url = ""
    private var isSnapchat = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        // The launching intent must carry extras with a URL under this key, since intent.extras is
        // dereferenced directly and url is a non-null String.
        url = intent.extras.getString(StringsHelper.WEB_URL)
        isSnapchat = intent.extras.getBoolean(StringsHelper.IS_SNAPCHAT)
        titleBar.text = intent.extras.getString(StringsHelper.TITLE)
        backButton.setOnClickListener { finish() }

        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webView.settings.javaScriptCanOpenWindowsAutomatically = true

        // The flag is read once, so the client chosen here stays for the life of the activity.
        if (isSnapchat) {
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    Log.e("pageF", url)

                }

                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                    // The default implementation cancels the load on certificate errors
                    super.onReceivedSslError(view, handler!!, error)
                }

                // Keeps navigation inside the WebView only while the current page is the Snapchat link
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // Returning true makes the WebView skip the request. view.url is the page
                    // being left, not the requested one, so the decision rests on where navigation
                    // starts.
                    return !view?.url!!.contains("com.snapchat.android")
                }

            }
        } else {
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    Log.e("pageF", url)

                }

                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                    // The default implementation cancels the load on certificate errors
                    super.onReceivedSslError(view, handler!!, error)
                }
            }

        }

        if (!url.contains("http")) {
            url = "http://" + url
        }

        webView.loadUrl(url)
    }
}
