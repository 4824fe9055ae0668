package priveria.crush

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tapadoo.alerter.Alerter
import io.realm.Realm
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import priveria.crush.rest.services.UserREST
import priveria.crush.utilities.managers.AFAccountManager
import stubs.backend.BackendServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Base of the app's tests: the backend stand-in runs in-process and the app's API setting points at
 * it; the app's stores are emptied before each test. Helpers here play the host (looper, launcher).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val server: BackendServer by lazy { BackendServer.start(0) }
    }

    val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackendAndClearApp() {
        System.setProperty("crush.api.url", server.apiUrl())
        server.reset()
        server.clearReceived()
        Realm.clearStore()
        AFAccountManager.user = null
        AFAccountManager.token = null
        // Every installed package has a signature (MainActivity prints its hash).
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
        info.signatures = arrayOf(Signature("0123456789abcdef"))
        shadowOf(context.packageManager).installPackage(info)
    }

    /** One call of another user's phone to the backend; the answer's JSON. */
    fun phone(token: String?, method: String, path: String, body: String? = null): JsonObject {
        val c = URL(server.apiUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        val text = (if (c.responseCode < 300) c.inputStream else c.errorStream).bufferedReader().readText()
        return JsonParser().parse(text).asJsonObject
    }

    /** Runs the main looper (and waits for the backend) until [done] holds. */
    fun waitUntil(what: String, timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Signs in through the app's own REST call and account store, as LoginActivity does. */
    fun signIn(email: String, password: String) {
        var done = false
        UserREST.login(context, email, password) { account, error ->
            AFAccountManager.create(account!!.user, account.token, context)
            done = error == null
        }
        waitUntil("sign-in") { done }
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent ?: Intent(context, type)).setup().get()

    /** The activity [from] started last, created as the system would. */
    fun follow(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Every visible text of the activity's window (or of [root]), in layout order. */
    fun texts(activity: Activity, root: View = activity.window.decorView): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** The texts of the Alerter banner on top of [activity], "" when none shows. */
    fun banner(activity: Activity): String =
        activity.window.decorView.findViewWithTag<View>(Alerter.TAG_ALERT)?.let { texts(activity, it).joinToString(" ") } ?: ""
}
