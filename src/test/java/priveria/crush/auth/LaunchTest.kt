/*
 * Checks where LaunchActivity sends the user: StartActivity with no session, MainActivity once
 * signed in, and MainActivity with from = 3 when the launch intent carries a data extra.
 */
package priveria.crush.auth

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import priveria.crush.AppTest
import priveria.crush.architecture.activities.auth.StartActivity
import priveria.crush.architecture.activities.main.LaunchActivity
import priveria.crush.architecture.activities.main.MainActivity
import priveria.crush.utilities.managers.AFAccountManager
import org.robolectric.Shadows.shadowOf

class LaunchTest : AppTest() {

    private fun launch(intent: Intent): Intent {
        val launch = start(LaunchActivity::class.java, intent)
        // Advances the main looper's clock one second, so work LaunchActivity posted with a delay
        // runs before nextStartedActivity is read.
        idleFor(1000)
        return shadowOf(launch).nextStartedActivity
    }

    @Test
    fun launcherStartRoutesBySession() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, LaunchActivity::class.java)
        assertEquals(StartActivity::class.java.name, launch(launcher).component!!.className)

        signIn("ana@example.com", "ana12345")
        AFAccountManager.user = null // a new process: the session comes back from preferences + Realm
        val main = launch(launcher)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // A plain launcher start puts no from extra, so the default -1 comes back.
        assertEquals(-1, main.getIntExtra("from", -1))

        val fromPush = launch(Intent(launcher).putExtra("data", "{\"id\":1}"))
        assertEquals(3, fromPush.getIntExtra("from", -1))
    }
}
