/*
 * Tests of MainActivity's startup, location handling and page navigation. The first test covers
 * the opening calls and stickers stored in Realm. It then follows a denied location request that
 * shows a banner, and the round trip through app settings that hides it. Next, a first fix from a
 * location listener starts the deck search. Finally, the left and right buttons move the pager,
 * with frames drawing the window so that smooth scrolls advance. The second test checks that a
 * network-provider listener is registered on setup and removed when the screen is destroyed.
 */
package priveria.crush.discover

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.support.design.widget.TabLayout
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.yalantis.library.Koloda
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import priveria.crush.AppTest
import priveria.crush.R
import priveria.crush.architecture.activities.main.MainActivity
import priveria.crush.architecture.models.SearchFilter
import priveria.crush.architecture.models.Stickers
import priveria.crush.architecture.views.MainNonSwipeViewPager
import priveria.crush.utilities.managers.AFLocationManager

class MainScreenTest : AppTest() {

    /** The display drawing the window for a second (a smooth page scroll advances as it is drawn). */
    private fun frames(activity: Activity) {
        // A 1×1 bitmap is enough because only the side effects of drawing matter, not the pixels.
        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // 60 draws 16 ms apart is about one second of simulated time.
        repeat(60) { idleFor(16); activity.window.decorView.draw(canvas) }
    }

    @Test
    fun pagesLocationBannerAndOpeningCalls() {
        signIn("ana@example.com", "ana12345")
        SearchFilter().apply { maxAge = 40 }.save(context)
        val locations = context.getSystemService(LocationManager::class.java)
        // GPS is on, but the location permission is not granted yet, so the activity has to ask
        // for it.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val main = start(MainActivity::class.java)
        // Every one of the three paths must have at least one 200 answer among the received
        // requests, in any order.
        waitUntil("opening calls") {
            listOf("profile/my", "stickers", "profile/my/last_activity").all { p -> server.received().any { it.path == p && it.status == 200 } }
        }
        assertTrue(Realm.getDefaultInstance().where(Stickers::class.java).findAll().size > 0)

        // No permission yet: the user denies the request and the banner shows.
        val banner = main.findViewById<View>(R.id.locationEnable)
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0])
        // Denial is simulated by calling the permission callback directly with PERMISSION_DENIED.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(View.VISIBLE, banner.visibility)

        // Its button offers the settings screen; location is allowed there, and on return the banner goes.
        main.findViewById<Button>(R.id.enableLocationButton).performClick()
        // The dialog's positive button opens the app details screen for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
        val settings = shadowOf(main).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The permission is granted and the result comes back as RESULT_CANCELED, yet the banner
        // still hides. So the check on return does not depend on the result code.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        idleFor(100)
        assertEquals(View.GONE, banner.visibility)

        // No last fix: the first one comes through the location listener, then the deck is searched
        // and each card tells its distance from there.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // The fix arrives only through the listener, because no last known location was set.
        shadowOf(locations).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 45.0; longitude = 19.8 })
        val koloda = main.findViewById<Koloda>(R.id.koloda)
        waitUntil("deck") { server.last("GET", "users/1/matches/search") != null && koloda.childCount > 0 }
        assertEquals("1.6 km away", koloda.getChildAt(koloda.childCount - 1).findViewById<TextView>(R.id.locationLabel).text.toString())

        // Left/right buttons move one page at a time; the tab indicator (tabs 1..3) follows.
        val pager = main.findViewById<MainNonSwipeViewPager>(R.id.viewPager)
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        // A TabLayout's first child holds the tab views. single() fails unless exactly one of them
        // is selected.
        fun selectedTab() = (0 until tabs.tabCount).single { (tabs.getChildAt(0) as ViewGroup).getChildAt(it).isSelected }
        assertEquals(1, pager.currentItem)
        // Left twice from page 1 stops at page 0, then right goes to 1 and 2 and stops there. The
        // selected tab index is always the page plus one.
        for ((button, page) in listOf(R.id.leftButton to 0, R.id.leftButton to 0, R.id.rightButton to 1, R.id.rightButton to 2, R.id.rightButton to 2)) {
            main.findViewById<Button>(button).performClick()
            // Smooth page scrolls only move forward as the window is drawn, so frames runs before
            // the page is read.
            frames(main)
            assertEquals(page, pager.currentItem)
            assertEquals(page + 1, selectedTab())
        }
    }

    @Test
    fun screenClosedBeforeAnyFixStopsAskingForIt() {
        signIn("ana@example.com", "ana12345")
        // Clearing the cached location leaves the activity with no fix, so it registers for
        // updates.
        AFLocationManager.currentLocation = null
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(context.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true) // on, but no fix yet
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Exactly one update listener is registered on the network provider, even though only GPS
        // was enabled.
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size)
        screen.pause().stop().destroy()
        // After pause, stop and destroy, no listener remains on that provider.
        assertTrue(locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty())
    }
}
