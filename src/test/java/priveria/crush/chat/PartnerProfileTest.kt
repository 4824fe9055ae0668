/*
 * Opens ProfileActivity for a partner and checks what it shows and does: details and distance,
 * photo paging by taps and swipes kept in step across the pager and two tab rows, social link
 * buttons, reporting, and opening by id from the Realm cache. The test signs in, gets the
 * conversation from the server with ChatREST, and passes it to the screen as JSON. touch sends a
 * whole touch stream through the root view, so the screen's own touch handling decides which view
 * acts. forgetLocation runs after each test and clears the static location the test sets.
 */
package priveria.crush.chat

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import priveria.crush.R
import priveria.crush.architecture.activities.profile.ProfileActivity
import priveria.crush.architecture.models.Conversation
import priveria.crush.architecture.models.conversation.RealmManager
import priveria.crush.rest.services.ChatREST
import priveria.crush.utilities.extensions.toJson
import priveria.crush.utilities.helpers.StringsHelper
import priveria.crush.utilities.managers.AFLocationManager

class PartnerProfileTest : ChatTestBase() {

    /** A finger on the screen over [view], moved by [dx] before it lifts; the views below get what it leaves. */
    private fun touch(view: View, dx: Float = 0f) = SystemClock.uptimeMillis().let { t ->
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // The touch lands at the view's horizontal middle and a quarter of its height down.
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 4f
        // Sent to the root view, so whichever view lies on top at that point receives it.
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Five moves spread dx evenly; with dx 0 the stream is a tap.
        for (i in 1..5) view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0))
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0))
    }

    @After
    fun forgetLocation() {
        // currentLocation is static, so it is cleared to keep it out of later tests.
        AFLocationManager.currentLocation = null
    }

    @Test
    fun partnerProfileShowsImagesDetailsLinksAndReports() {
        signIn("marko@example.com", "marko123")
        // This call uses the other user's token, so it edits that user's profile, not the
        // signed-in one.
        phone(server.tokenFor(1), "PUT", "profile/my", """{"resources":["user-1-2.png","user-1-1.png"]}""") // Ana adds a third photo
        var ana: Conversation? = null
        ChatREST.getConversations(context) { list, _, _ -> ana = list!![0] }
        waitUntil("conversation") { ana != null }
        AFLocationManager.currentLocation = Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.105; longitude = 19.806 } // found by the main screen
        val open = Intent(context, ProfileActivity::class.java)
        val profile = start(ProfileActivity::class.java, Intent(open).putExtra(StringsHelper.CONVERSATION, ana!!.toJson()))
        // The distance text comes from the location set just above.
        assertTrue(texts(profile).containsAll(listOf("Ana, 24", "Art school", "Designer", "11.1 km away", "Coffee first.", "Report Ana")))

        val pager = profile.findViewById<ViewPager>(R.id.viewPager)
        val tabs = profile.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf(3, 3), listOf(pager.adapter!!.count, tabs.tabCount)) // photo and two more images
        val hint = profile.findViewById<TabLayout>(R.id.tabLayoutHint)
        // Taps on the next zone go 1 then 2 and stay at 2 on the last photo; the pager and both
        // tab rows move together.
        for (at in listOf(1, 2, 2)) { // one photo a tap, up to the last
            touch(profile.findViewById(R.id.nextView))
            assertEquals(listOf(at, at, at), listOf(pager.currentItem, tabs.selectedTabPosition, hint.selectedTabPosition))
        }
        // Taps on the previous zone go back 1 then 0 and stay at 0.
        for (at in listOf(1, 0, 0)) {
            touch(profile.findViewById(R.id.previewView))
            assertEquals(listOf(at, at, at), listOf(pager.currentItem, tabs.selectedTabPosition, hint.selectedTabPosition))
        }
        // A leftward drag of 40% of the pager's width from photo 0 moves to photo 1.
        touch(profile.findViewById(R.id.previewView), -pager.width * 0.4f) // a swipe to the next photo
        assertEquals(listOf(1, 1, 1), listOf(pager.currentItem, tabs.selectedTabPosition, hint.selectedTabPosition))

        profile.findViewById<View>(R.id.facebookButton).performClick() // no link: nothing opens
        assertNull(shadowOf(profile).nextStartedActivity)
        profile.findViewById<View>(R.id.instagramButton).performClick()
        val web = shadowOf(profile).nextStartedActivity
        // The started screen gets the service's title and the profile's link as extras.
        assertEquals(listOf("Instagram", "https://www.instagram.com/ana.horvat"),
                listOf(web.getStringExtra(StringsHelper.TITLE), web.getStringExtra(StringsHelper.WEB_URL)))

        profile.findViewById<View>(R.id.reportLayout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.report3).performClick()
        waitUntil("report") { server.last("POST", "users/1/report")?.status == 200 }
        // The report carries the third reason's string resource.
        assertEquals(profile.getString(R.string.report_reason_3), server.last("POST", "users/1/report")!!.param("reason"))

        RealmManager.saveConversation(ana!!) // by id once the chat list has cached it
        // Opened by CONVERSATION_ID only, the profile is read from the cache saved just above.
        assertTrue(texts(start(ProfileActivity::class.java, Intent(open).putExtra(StringsHelper.CONVERSATION_ID, 1))).contains("Ana, 24"))
    }
}
