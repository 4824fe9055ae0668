/*
 * Robolectric tests of the discovery deck on MainActivity, driven against the test server.
 * markosDeck must run first in each test: it signs in, fixes the device location and saves a
 * search filter, then starts MainActivity and waits for a shown card. The first test follows one
 * session from start to finish. It checks the location and search requests, the map, one card's
 * photos, details and socials, rating by button and by swipe, the match dialog, reporting, and the
 * empty-deck message that stays after reopening. The second test hands a used card back to the
 * adapter and checks that nothing of its old user remains.
 */
package priveria.crush.discover

import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.mapbox.mapboxsdk.maps.MapView
import com.yalantis.library.Koloda
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import priveria.crush.AppTest
import priveria.crush.R
import priveria.crush.architecture.activities.main.MainActivity
import priveria.crush.architecture.fragments.main.KolodaFragment
import priveria.crush.architecture.models.SearchFilter

class DiscoverTest : AppTest() {

    /**
     * Koloda stacks its cards as children, and the top card is the last child. On an empty deck
     * the index is -1, and getChildAt then returns null.
     */
    private fun topCard(koloda: Koloda) = koloda.getChildAt(koloda.childCount - 1)

    /**
     * Fakes a horizontal drag from the view's centre: one DOWN, five MOVEs 16 ms apart, each a
     * fifth further along, then UP at 96 ms. For example, dx = 400 gives MOVEs at +80, +160, +240,
     * +320 and +400.
     */
    private fun swipe(view: View, dx: Float) {
        val t = SystemClock.uptimeMillis()
        val x = view.width / 2f
        val y = view.height / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // The fifth MOVE already reaches x + dx, so the UP event adds no distance.
        for (i in 1..5) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 96, MotionEvent.ACTION_UP, x + dx, y, 0))
    }

    /** Marko opens the main screen with a filter saved earlier: both genders, 18 to 40 (Ana and Nina are his matches already). */
    private fun markosDeck(): Pair<MainActivity, Koloda> {
        signIn("marko@example.com", "marko123")
        deviceAt(45.0, 19.8)
        // The filter is saved before the activity starts so the first search carries it. The
        // search assertion below expects no gender parameter and a maximum_age of 40.
        SearchFilter().apply { gender = ""; maxAge = 40 }.save(context)
        val main = start(MainActivity::class.java)
        val koloda = main.findViewById<Koloda>(R.id.koloda)
        // Cards arrive only after the search is answered, and a child can exist before it is laid
        // out and shown, so both conditions are checked.
        waitUntil("deck") { koloda.childCount > 0 && koloda.isShown }
        return main to koloda
    }

    @Test
    fun deckRatesMatchesReportsAndEmpties() {
        val (main, koloda) = markosDeck()

        // The fix from deviceAt is first sent as the profile's location. The search then carries
        // the filter's ages, the same coordinates and a radius of 200, and no gender parameter at
        // all.
        val located = server.last("PUT", "profile/my")
        assertEquals(45.0, located.param("latitude")!!.toDouble(), 1e-9)
        assertEquals(19.8, located.param("longitude")!!.toDouble(), 1e-9)
        val search = server.last("GET", "users/2/matches/search")
        assertEquals(listOf(null, "18", "40", "45.0", "19.8", "200"),
            listOf("gender", "minimum_age", "maximum_age", "location[latitude]", "location[longitude]", "location[radius]").map { search.param(it) })

        // The map is centred on the user, with a marker there.
        val map = main.findViewById<MapView>(R.id.mapView).map
        // Markers are added only once the map is ready, so the test waits for them before reading
        // the first one.
        waitUntil("map") { map.markers.isNotEmpty() }
        assertEquals(45.0, map.markers[0].position.latitude, 1e-9)
        assertEquals(19.8, map.cameraPosition.target.longitude, 1e-9)

        // Nearest first: Luka's card with his two photos (tap zones page through), details, socials.
        var card = topCard(koloda)
        assertEquals("Luka, 31", card.findViewById<TextView>(R.id.nameLabel).text.toString())
        val photos = card.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, photos.adapter!!.count)
        // A lone DOWN event on the card's next zone is enough to page the photo pager from item 0
        // to item 1.
        val t = SystemClock.uptimeMillis()
        card.findViewById<View>(R.id.nextView).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals(1, photos.currentItem)
        card.findViewById<Button>(R.id.detailsButton).performClick()
        assertTrue(card.findViewById<View>(R.id.detailsView).isShown)
        assertEquals("Teacher", card.findViewById<TextView>(R.id.workLabel).text.toString())
        assertEquals("1.6 km away", card.findViewById<TextView>(R.id.locationLabel).text.toString())
        // Drawables loaded separately are different objects, so they are compared by
        // constantState. Twitter is expected to show as connected and Instagram as not connected.
        for ((button, icon) in listOf(R.id.twitterButton to R.drawable.twt_connected_icon, R.id.instagramButton to R.drawable.insta_notconn_icon))
            assertEquals(context.getDrawable(icon)!!.constantState, card.findViewById<ImageButton>(button).background.constantState)

        // Dislike by button, like by swipe: Ivana liked Marko before, so the match dialog shows her.
        main.findViewById<Button>(R.id.dislikeButton).performClick()
        // The rating is read only after the server has answered it, so the state parameter is that
        // of a finished request.
        waitUntil("dislike") { server.last("POST", "users/4/matches")?.status == 200 }
        assertEquals("dislike", server.last("POST", "users/4/matches").param("state"))
        // A swipe of 80% of the width to the right rates the next card (users/3) as a like.
        // Because that user liked back, a dialog opens.
        swipe(koloda, koloda.width * 0.8f)
        waitUntil("match dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("like", server.last("POST", "users/3/matches").param("state"))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Ivana, 22", dialog.findViewById<TextView>(R.id.nameLabel).text.toString())
        dialog.findViewById<Button>(R.id.sendMessageButton).performClick()
        // Send message in the match dialog moves the main pager to page 2.
        assertEquals(2, main.findViewById<ViewPager>(R.id.viewPager).currentItem)

        // Report the last card (Sara) with the first reason, then dislike it: the deck is empty.
        idleFor(500) // the swiped card flies off
        // With the swiped card gone, the top card is the last one left (users/5).
        card = topCard(koloda)
        card.findViewById<View>(R.id.reportLayout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.report1).performClick()
        waitUntil("report") { server.last("POST", "users/5/report")?.status == 200 }
        assertEquals(context.getString(R.string.report_reason_1), server.last("POST", "users/5/report").param("reason"))
        main.findViewById<Button>(R.id.dislikeButton).performClick()
        // The message stays past the loader's 3 s text change.
        val loaderPeriod = System.currentTimeMillis() + 3500
        waitUntil("loader period") { System.currentTimeMillis() > loaderPeriod }
        assertEquals("No crushes around you", main.findViewById<TextView>(R.id.text1).text.toString())

        server.clearReceived() // opened again: Marko has rated everyone, the first page is empty and the message stays
        val again = start(MainActivity::class.java)
        // The first page returns 200 but has no cards. The test then idles for 9 s, which covers
        // several loader periods, and the loader with its message must still be shown.
        waitUntil("empty page") { server.last("GET", "users/2/matches/search")?.status == 200 }
        idleFor(9000)
        assertTrue(again.findViewById<View>(R.id.loaderKoloda).isShown)
        assertEquals("No crushes around you", again.findViewById<TextView>(R.id.text1).text.toString())
    }

    /** The deck library hands a card that showed Luka back to the adapter for a nearer new user. */
    @Test
    fun recycledCardShowsOnlyItsNewUser() {
        // A new user is registered and placed at latitude 45.001, about 0.1 km from the device at
        // 45.0. That makes her nearer than the card in position 1.
        val guest = phone(null, "POST", "register", """{"first_name":"Mia","last_name":"M","email":"mia@example.com","password":"mia12345"}""")
        phone(guest["data"].asJsonObject["token"].asString, "PUT", "profile/my/setup",
            """{"gender":"female","birthday":"1995-01-01","media_id":"user-3-1.png","latitude":"45.001","longitude":"19.8"}""")
        val (main, koloda) = markosDeck()
        // The adapter is taken from the KolodaFragment, so getView can be called directly without
        // going through the deck.
        val adapter = (main.supportFragmentManager.fragments.first { it is KolodaFragment } as KolodaFragment).adapter
        // With a null convertView, position 1 gets a fresh view: the named user, two photo tabs
        // and a visible description.
        val card = adapter.getView(1, null, koloda)!!
        assertEquals(listOf("Luka, 31", 2, View.VISIBLE), listOf(card.findViewById<TextView>(R.id.nameLabel).text.toString(),
            card.findViewById<TabLayout>(R.id.tabLayout).tabCount, card.findViewById<View>(R.id.descriptionLayout).visibility))
        // Passing the used view back for position 0 must return the same instance. Its tabs must
        // be cleared, its description hidden, and the report dialog must name the new user.
        assertTrue(card === adapter.getView(0, card, koloda))
        assertEquals(listOf(0, View.GONE), listOf(card.findViewById<TabLayout>(R.id.tabLayout).tabCount, card.findViewById<View>(R.id.descriptionLayout).visibility))
        card.findViewById<View>(R.id.reportLayout).performClick()
        assertEquals("Report Mia", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.titleLabel).text.toString())
    }
}
