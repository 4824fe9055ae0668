/*
 * Drives a two-page sign-up flow in a ViewPager: the first page passes back the first and last
 * name, and the second passes back the email and password, which starts the register request. The
 * name page must report before the email page, because the request force-unwraps the stored names.
 * When an account comes back, its user and token are saved, the device token is registered, and
 * the app switches to its root screen. The back button and the header arrow both step one page
 * back, or close the activity from the first page.
 */
package priveria.crush.architecture.activities.auth

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import kotlinx.android.synthetic.main.activity_register.*

import priveria.crush.R
import priveria.crush.architecture.activities.main.AFCrushActivity
import priveria.crush.architecture.adapters.viewpager.ViewPageFragments
import priveria.crush.architecture.fragments.auth.EmailPasswordFragment
import priveria.crush.architecture.fragments.auth.FirstLastNameFragment
import priveria.crush.rest.services.UserREST
import priveria.crush.utilities.data.AppPreferences
import priveria.crush.utilities.extensions.gone
import priveria.crush.utilities.helpers.AFAlerts
import priveria.crush.utilities.managers.AFAccountManager

class RegisterActivity : AFCrushActivity() {

    /**
     * Holds the fragments in page order: index 0 is the name page and index 1 is the
     * email/password page.
     */
    lateinit var adapter: ViewPageFragments

    /**
     * These stay null until the pages call back; firstName and lastName are force-unwrapped when
     * registering.
     */
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var password: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        window.statusBarColor = ContextCompat.getColor(this, R.color.cl_CB356B)
        this.adapter = ViewPageFragments(supportFragmentManager, arrayListOf<Fragment>(
           FirstLastNameFragment(),
           EmailPasswordFragment()))
        
        viewPager.adapter = adapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // onPageScrolled fires many times during a swipe, so the fragment at the left-hand
                // position is resumed repeatedly, not once per page change.
                adapter.fragments.get(position).onResume()
            }

            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })

        register.findViewById<View>(R.id.view).gone()
        // Mirrors onBackPressed so the header arrow behaves like the system back key.
        register.findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            if( viewPager.currentItem == 0) {
                finish()
            } else {
                viewPager.setCurrentItem( viewPager.currentItem - 1, true)
            }
        }

    }

    override fun onBackPressed() {
        if( viewPager.currentItem == 0) {
            finish()
        } else {
            viewPager.setCurrentItem( viewPager.currentItem - 1, true)
        }
    }

    fun changeFragmentPosition(position: Int) {
        viewPager.setCurrentItem( position, true)
    }

    fun getFirstAndLastName(firstName: String, lastName: String) {
        this.firstName = firstName
        this.lastName = lastName
    }

    fun getEmailAndPassword(sender: Button, email: String, password: String) {
        this.email = email
        this.password = password
        loader.show()
        // Disabling the sender blocks a second request while one is in flight; the callback
        // re-enables it whether the request succeeds or fails.
        sender.isEnabled = false
        UserREST.register(applicationContext, firstName!!, lastName!!, email, password) { account, error ->
            runOnUiThread {
                sender.isEnabled = true
                loader.hide()
                // Account and error are checked separately, so if both are non-null, the user is
                // logged in and the alert is also shown.
                if(account != null) {
                    AFAccountManager.create(account.user, account.token, this)
                    registerDevice()
                    AFCrushActivity.switchToRoot(this, account.user, false)
                }
                error?.let {
                    AFAlerts.showErrorFromTop(this, it.localizedMessage)
                }
            }
        }

    }

    private fun registerDevice() {
        UserREST.registerDevice(applicationContext, AFAccountManager.getDeviceToken(this)!!,
                AppPreferences.getDeviceId(applicationContext), "android", AppPreferences.getAppVersion(applicationContext), AppPreferences.systemVersion, AppPreferences.deviceName
        ) { success, error ->
            if (success) {
                // The outcome is only logged; a failed device registration does not stop the
                // switch to the root screen.
                Log.e("newToken", "token was registered")
            }
            error?.let {
                Log.e("newToken", it.localizedMessage)
            }
        }
    }

}
