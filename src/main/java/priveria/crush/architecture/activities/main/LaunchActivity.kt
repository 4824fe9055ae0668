/*
 * Shows the splash screen. It starts crash reporting, deletes stored single-image data and shows a
 * full-screen layout. After one second it hands navigation to AFCrushActivity.switchToRoot,
 * passing the user loaded once the account manager has started.
 */
package priveria.crush.architecture.activities.main

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import priveria.crush.R
import priveria.crush.architecture.models.User
import priveria.crush.utilities.helpers.AFHelper
import priveria.crush.utilities.helpers.StringsHelper
import priveria.crush.utilities.helpers.delay
import priveria.crush.utilities.managers.AFAccountManager

class LaunchActivity : AppCompatActivity() {

    /**
     * This is read before the account manager has started. onCreate replaces it after start.
     */
    var user: User? = AFAccountManager.getUser()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        AFHelper.deleteData(context = this, type = StringsHelper.SINGLE_IMAGE_CRUSH)
        setContentView(R.layout.activity_launch)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // onCreate already runs on the UI thread, so this block runs at once. That gives the
        // refreshed user before the delay is scheduled.
        runOnUiThread {
            AFAccountManager.start(this.applicationContext)
            user = AFAccountManager.getUser()
        }
        // Routing waits one second and then runs on the UI thread, because it starts a new
        // activity and finishes this one.
        delay(1000) {
            runOnUiThread {
                routeToRoot()
            }
        }
    }

    internal fun routeToRoot() {
        // A non-null, non-empty "data" extra marks a launch from a notification; a plain
        // launcher start (no extras) routes too.
        if (intent.extras?.get("data") != null && intent.extras?.get("data") != "") {
            AFCrushActivity.switchToRoot(this, user, true)
        } else {
            AFCrushActivity.switchToRoot(this, user, false)
        }
    }
}
