/*
 * Shows Instagram's OAuth authorize page in a full-screen WebView dialog. It watches each finished
 * page for a redirect that carries an access token in its URL fragment. The token is handed to the
 * listener set through fragmentListener, and then the dialog closes. Cookies are cleared before
 * loading so that an earlier login session is not reused. The host activity's status bar is also
 * recoloured while the view is created.
 */
package priveria.crush.architecture.fragments.utils

import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.content.DialogInterface
import android.view.View
import priveria.crush.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class InstagramLoginFragment : DialogFragment() {
    companion object {
        fun newInstace() = InstagramLoginFragment()
    }
    private var listener:Listener? = null
    /**
     * response_type=token asks for the implicit flow, where the token comes back in the fragment
     * of the redirect URL rather than as a query parameter.
     */
    var url:String = "https://api.instagram.com" +
            "/oauth/authorize/?client_id=YOUR_INSTAGRAM_CLIENT_ID&redirect_uri=https://app.example/redirecting&response_type=token&display=touch&scope=public_content+basic"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A custom statusBarColor only takes effect when the window draws system bar backgrounds
        // and the translucent status flag is cleared.
        activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        activity!!.window.statusBarColor = ContextCompat.getColor(context!!, R.color.cl_95_white_transparent)

        return inflater.inflate(R.layout.fragment_instagram_login, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing the menu hides the host's options items while the login dialog is up.
        menu?.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webSettings = this.view!!.findViewById<WebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true
        val cookieManager = CookieManager.getInstance()
        // A null callback means the removal runs without any notice of when it completes.
        cookieManager.removeAllCookies(null)
        this.view!!.findViewById<WebView>(R.id.webView).loadUrl(url)
        this.view!!.findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            // Guards against delivering the token twice if more pages with the token URL finish
            // loading.
            var authComplete = false
            var accessToken = ""
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (url!!.contains("#access_token=") && !authComplete) {
                    val uri = Uri.parse(url)
                    // For a fragment of "access_token=abc", the last '=' is at index 12, so the
                    // substring starts at 13 and gives "abc".
                    accessToken = uri.encodedFragment
                    // keep only the value after the last '=' of the fragment
                    accessToken = accessToken.substring(accessToken.lastIndexOf("=") + 1)
                    authComplete = true
                    listener?.onInstagramTokenRecieved(accessToken)
                    dismiss()
                } else if (url.contains("?error")) {
                    dismiss()
                }
            }
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // This leaves the error to the default WebViewClient handling, which cancels the
                // load.
                super.onReceivedSslError(view, handler, error)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists only from onStart, so the full-screen size is applied here.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
    fun fragmentListener(listener:Listener){
        this.listener = listener
    }
    interface Listener {
        fun onInstagramTokenRecieved(accessToken:String)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
    }

}
