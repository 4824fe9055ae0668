// Stands in for: the device's launcher, the app's host. The README's start command: it starts the
// backend stand-in on a local port (system property crush.port, default any free port), points the
// app's API setting at it, launches LaunchActivity as the launcher does, follows the routing and
// prints the screen reached (activity name and visible texts). It creates none of the app's classes.
package stubs.host

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchApp {

    @Test
    fun launch() {
        val server = BackendServer.start(Integer.getInteger("crush.port", 0))
        System.setProperty("crush.api.url", server.apiUrl())
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val entry = app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES)
        info.signatures = arrayOf(Signature("0123456789abcdef"))
        shadowOf(app.packageManager).installPackage(info)

        var intent: Intent? = launcher.setClassName(app, entry.name)
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            intent = shadowOf(activity).nextStartedActivity
        }
        println("Screen reached: " + activity!!.javaClass.name)
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) println("  " + v.text)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        server.stop()
    }
}
