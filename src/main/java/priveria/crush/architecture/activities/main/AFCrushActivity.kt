/*
 * Provides a base activity that builds a Loader when created, and a shared helper that picks the
 * app's first screen from the login state and the user's profile. Subclasses get the loader and a
 * status-bar colour setter. Any activity can call switchToRoot to replace the whole task with the
 * chosen screen.
 */
package priveria.crush.architecture.activities.main

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import priveria.crush.R
import priveria.crush.architecture.activities.auth.SetupProfileActivity
import priveria.crush.architecture.activities.auth.StartActivity
import priveria.crush.architecture.models.User
import priveria.crush.utilities.helpers.Loader
import priveria.crush.utilities.managers.AFAccountManager

@SuppressLint("Registered")
open class AFCrushActivity : AppCompatActivity() {

    lateinit var loader : Loader

    /**
     * This is read only once, when onCreate builds the loader. A subclass must set it before
     * calling super.onCreate for the value to reach the Loader.
     */
    var isBlack : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loader = Loader(supportFragmentManager, isBlack)
    }

    companion object {
        /**
         * A logged-out user goes to StartActivity. A logged-in user goes to MainActivity if the
         * profile is set up, otherwise to SetupProfileActivity. Every branch clears the task,
         * fades in and finishes the caller.
         */
        fun switchToRoot(activity : Activity, user: User?, isFromNotifications : Boolean) {
            val options = ActivityOptions.makeCustomAnimation(activity.applicationContext, R.anim.abc_fade_in, R.anim.abc_fade_out)
            if (AFAccountManager.isLogged()) {
                if (user != null) {
                    if (user.isProfileSetup) {
                        val intent = Intent(activity, MainActivity::class.java)
                        if (isFromNotifications) {
                            // Extra "from" = 3 is added only for launches that came from a
                            // notification.
                            intent.putExtra("from", 3)
                        }
                        // NEW_TASK with CLEAR_TASK removes every earlier activity, so the new
                        // screen becomes the only one in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        activity.startActivity(intent, options.toBundle())
                        activity.finish()
                    } else {
                        val intent = Intent(activity, SetupProfileActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        activity.startActivity(intent, options.toBundle())
                        activity.finish()
                    }
                } else {
                    // Being logged in with no user object ends in this exception rather than any
                    // navigation.
                    throw NullPointerException()
                }
            } else {
                val intent = Intent(activity, StartActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent, options.toBundle())
                activity.finish()
            }
        }
    }

    fun updateStatusBarColor(color: Int) {
        // statusBarColor exists from API 21 on, so older devices keep their default bar. The color
        // argument is a resource id, resolved by ContextCompat.
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, color)
        }
    }

}
