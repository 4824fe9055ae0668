/*
 * Runs the main screen, which is a three-page ViewPager (ProfileFragment, KolodaFragment,
 * ChatFragment) kept in step with a TabLayout whose tab indices sit one above the page indices,
 * plus left and right buttons that move one page at a time. On creation it starts REST calls for
 * the user's profile, stickers and last activity, and stores the profile it gets back in
 * AFAccountManager. The location permission check, the EasyPermissions callbacks and the return
 * from the settings screen each show or hide the locationEnable banner and report the outcome to
 * the registered LocationListener.
 */
package priveria.crush.architecture.activities.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlinx.android.synthetic.main.activity_main.*
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import priveria.crush.R
import priveria.crush.architecture.activities.base.BaseActivity
import priveria.crush.architecture.adapters.viewpager.ViewPageFragments
import priveria.crush.architecture.fragments.main.ChatFragment
import priveria.crush.architecture.fragments.main.KolodaFragment
import priveria.crush.architecture.fragments.main.ProfileFragment
import priveria.crush.architecture.views.MainNonSwipeViewPager
import priveria.crush.rest.services.SticersREST
import priveria.crush.rest.services.UserREST
import priveria.crush.utilities.extensions.gone
import priveria.crush.utilities.extensions.visible
import priveria.crush.utilities.helpers.AFHelper
import priveria.crush.utilities.helpers.Screen
import priveria.crush.utilities.managers.AFAccountManager

class MainActivity : BaseActivity(),
    EasyPermissions.PermissionCallbacks {


    /**
     * Callback a page can register through locationListener to learn whether location can be used,
     * as decided by the permission handlers below.
     */
    interface LocationListener {
        fun isLocationAllowed(isAllowedLocation: Boolean)
    }

    private val requestCodePermissionsLocation = 1005
    private lateinit var adapter: ViewPageFragments
    public var locationListener: LocationListener? = null
    public var isLocationAllowed = false
    /**
     * Holds the permissions from the most recent denial callback.
     */
    private var permissionsDenied: List<String> = mutableListOf()
    var from: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Is -1 when the launching intent carries no "from" extra. Only the value 3 changes the
        // start page.
        from = intent.getIntExtra("from", -1)

        printhashkey()
        getMyProfile()
        getStickers()
        setUserLastActivity()

        val pages = arrayListOf<Fragment>(
            ProfileFragment(),
            KolodaFragment(),
            ChatFragment()
        )

        adapter = ViewPageFragments(supportFragmentManager, pages)

        viewPager.adapter = adapter
        // With three pages, a limit of 3 keeps every fragment alive instead of rebuilding it when
        // it scrolls out of view.
        viewPager.offscreenPageLimit = 3
        viewPager.currentItem = 1
        viewPager.newActivity(this)
        if(from == 3){
            Log.e("from", from.toString())
            viewPager.setCurrentItem(2, true)
        }

        tabLayout.setNestedScrollingEnabled(false)
        // Returning true consumes every touch, so the tab strip cannot be used directly and only
        // reacts to the pager and buttons.
        tabLayout.setOnTouchListener { v, event -> true }
        // For example, a 1080-px-wide screen gives 180 px of horizontal padding on each side of
        // every tab.
        val padding = Screen.width/6
        Log.e("ScreenWidth1",Screen.width.toString() )

        for (i in 0 until tabLayout.tabCount) {
            // Child 0 of the TabLayout is the strip that holds the individual tab views, so child
            // i of that strip is tab i.
            val tab = (tabLayout.getChildAt(0) as ViewGroup).getChildAt(i)
            tab.setPadding(padding, 0, padding, 0)
            tab.requestLayout()
        }

        //Set the view pager page change listener
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if(position == 0 || position == 1 || position == 2) {
                    // Tabs are numbered one above pages, so page 0 drives tab 1 and page 2 drives
                    // tab 3 during the scroll.
                    val correctPosition = position + 1
                    tabLayout.setScrollPosition(correctPosition, positionOffset, true)
                }
            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        //Set the tab layout page change listener
        tabLayout.addOnTabSelectedListener(object :
            TabLayout.ViewPagerOnTabSelectedListener(viewPager){

            override fun onTabSelected(tab: TabLayout.Tab?) {
                super.onTabSelected(tab)
                if(tab!=null){
                    // Tabs 0 and 4 have no page. Any other tab maps back down by one, so tab 3
                    // selects page 2, without animation.
                    if (tab.position != 0 && tab.position != 4){
                        viewPager.setCurrentItem(tab.position - 1, false)
                    }
                }
            }
        })


        leftButton.setOnClickListener {
            setOnTabLayoutItemClick(leftButton, viewPager.currentItem)
        }
        rightButton.setOnClickListener {
            setOnTabLayoutItemClick(rightButton, viewPager.currentItem)
        }


        var view = findViewById<View>(R.id.locationEnable)

        view.findViewById<Button>(R.id.enableLocationButton).setOnClickListener {
            AppSettingsDialog.Builder(this).build().show()
        }

    }

    private fun setUserLastActivity() {
        // Neither argument of the callback is used, so the request's result and any failure are
        // ignored here.
        UserREST.lastActivity(this.applicationContext, {
            _, _ ->

        })
    }

    /**
     * Steps one page left or right from currentItem and stops at the ends. For example, the left
     * button does nothing on page 0, and the right button moves page 1 to page 2.
     */
    private fun setOnTabLayoutItemClick(selectedButton: Button, currentItem: Int){
        if(currentItem == 0) {
            if (selectedButton == rightButton) {
                viewPager.setCurrentItem(1 , true)
            }
        }
        else if(currentItem == 1) {
            if(selectedButton == leftButton){
                viewPager.setCurrentItem(0 , true)
            } else if (selectedButton == rightButton) {
                viewPager.setCurrentItem(2 , true)
            }
        }
        else if(currentItem == 2) {
            if(selectedButton == leftButton){
                viewPager.setCurrentItem(1 , true)
            }
        }
    }

    fun getCurrentItem() : Int{
        return viewPager.currentItem
    }

    private fun getMyProfile(){
        // The callback result is applied on the UI thread. A null user leaves the stored account
        // unchanged, and a non-null user is set in memory and then saved.
        UserREST.getMyProfile(applicationContext, {
            user, _ ->

            runOnUiThread {
                user?.let {
                    AFAccountManager.setUser(it)
                    AFAccountManager.save(this@MainActivity, it)
                }
            }
        })
    }

    @AfterPermissionGranted(1005)
    public fun checkForPermissionsLocation() {

        // There are three outcomes. Permission held with location on hides the banner and reports
        // true. Permission held with location off shows the banner and reports false. No
        // permission asks for it and shows the banner until a callback settles the result.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

            if (AFHelper.isLocationEnabled(this)) {

                val view = findViewById<View>(R.id.locationEnable)

                view.gone()

                locationListener?.isLocationAllowed(true)
            } else {
                locationListener?.isLocationAllowed(false)

                val view = findViewById<View>(R.id.locationEnable)

                view.visible()
            }
        } else {

            EasyPermissions.requestPermissions(this, "Crush needs permission to access Location", requestCodePermissionsLocation, Manifest.permission.ACCESS_FINE_LOCATION)
            val view = findViewById<View>(R.id.locationEnable)

            view.visible()
        }
    }


    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        val view = findViewById<View>(R.id.locationEnable)
        view.visible()
        // Only this handler sets isLocationAllowed. It sets the field to false here, and no other
        // code shown sets it back to true.
        permissionsDenied = perms
        isLocationAllowed = false
        locationListener?.isLocationAllowed(false)

    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {

        // If location services are off, this branch only shows the banner and does not call the
        // listener.
        if (AFHelper.isLocationEnabled(this)) {
            val view = findViewById<View>(R.id.locationEnable)

            view.gone()
            locationListener?.isLocationAllowed(true)
        } else {

            val view = findViewById<View>(R.id.locationEnable)

            view.visible()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the settings screen that the banner's button opens: the location may be allowed now.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) checkForPermissionsLocation()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and re-invokes the @AfterPermissionGranted(1005) method when the
        // request code matches.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)

    }



    /**
     * Computes a "SHA" MessageDigest of each signing certificate of the package and logs it in
     * Base64. A missing package or algorithm is silently ignored.
     */
    private fun printhashkey(){
        try {
            val info = packageManager.getPackageInfo(
                "priveria.crush", PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT)
                Log.e("KeyHash:",keyHash)
            }
        } catch ( e: PackageManager.NameNotFoundException) {
        } catch ( e: NoSuchAlgorithmException) {
        }
    }
    fun init(){

        if(intent.extras == null) {

        }else if(intent.extras!!.get("data")!=null){
            val go = intent.extras!!.get("data")!=""
            if(go){

            }

        }

    }

    /**
     * Jumps to page 2, which is ChatFragment, with animation.
     */
    fun setCurrentPositionToMessages(){
        viewPager.setCurrentItem(2, true)
    }

    private fun getStickers() {
        // The callback ignores both arguments, so nothing from this response is stored by this
        // activity.
        SticersREST.getAllSticers(applicationContext, {
            _, _ ->
        })
    }
}
