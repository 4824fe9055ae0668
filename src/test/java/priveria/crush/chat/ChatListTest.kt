/*
 * Checks ChatFragment's conversation list in MainActivity. Seven new matches of Ana plus her
 * conversation with Marko fill a first page of seven, and scrolling fetches a second page with
 * older_than. A click opens a conversation with either the whole conversation or only the partner
 * id. A failed refresh shows one toast alongside the cached page, while a good refresh adds none.
 */
package priveria.crush.chat

import android.content.Intent
import android.support.v7.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import priveria.crush.R
import priveria.crush.architecture.activities.main.MainActivity
import priveria.crush.architecture.fragments.main.ChatFragment
import priveria.crush.architecture.models.Conversation
import priveria.crush.utilities.extensions.formatedDateConversation
import priveria.crush.utilities.helpers.StringsHelper
import priveria.crush.utilities.managers.AFAccountManager

class ChatListTest : ChatTestBase() {

    @Test
    fun chatsPageListsPagesCachesAndOpensConversations() {
        repeat(7) { newMatchOfAna(it) } // with Marko: a page of seven and one more
        signIn("ana@example.com", "ana12345")
        // Starts MainActivity with from = 3, the value LaunchActivity passes for a start that
        // carries a data extra.
        val main = start(MainActivity::class.java, Intent(context, MainActivity::class.java).putExtra("from", 3))
        val page = main.supportFragmentManager.fragments.first { it is ChatFragment }.view!!
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("first page") { list.adapter?.itemCount == 7 }
        assertTrue(texts(main, list).containsAll(listOf("Guest6, 30", "💖 New Crush \n❄️Don't be scared, break the ice.")))

        // Scrolling well past the seventh row is what makes the fragment load the next page.
        list.scrollBy(0, 5000)
        waitUntil("next page") { list.adapter.itemCount == 8 }
        assertTrue(server.last("GET", "chat/conversations")!!.query.containsKey("older_than"))
        list.scrollToPosition(7)
        idleFor(100)
        assertTrue(texts(main, list).containsAll(listOf("Marko, 27", "Coffee tomorrow?"))) // Marko wrote it

        list.findViewHolderForAdapterPosition(7).itemView.performClick() // not cached: the whole conversation
        // Conversation.create rebuilds the conversation from the string extra; its partnerId is 2.
        val marko = Conversation.create(shadowOf(main).nextStartedActivity.getStringExtra(StringsHelper.CONVERSATION))!!
        assertEquals(2, marko.partnerId)
        // The row's date is the conversation's updatedAt formatted by formatedDateConversation.
        assertTrue(texts(main, list).contains(marko.updatedAt!!.formatedDateConversation()))
        list.scrollToPosition(0)
        idleFor(100)
        list.findViewHolderForAdapterPosition(0).itemView.performClick() // cached: the partner id
        val guest6 = server.userId("guest6@example.com")
        assertEquals(guest6, shadowOf(main).nextStartedActivity.getIntExtra(StringsHelper.CONVERSATION_ID, -1))

        val token = AFAccountManager.token
        AFAccountManager.token = "expired" // the refresh fails: its error and the cached page show
        server.clearReceived()
        pullDown(page.findViewById(R.id.swipChat))
        // The refresh counts as done when the 401 has arrived and the adapter still holds the
        // seven cached rows.
        waitUntil("cached conversations") { server.last("GET", "chat/conversations")?.status == 401 && list.adapter.itemCount == 7 }
        assertTrue(texts(main, list).contains("Guest6, 30"))
        // Exactly one toast, carrying the server's message.
        assertEquals(listOf(1, "Unauthenticated: sign in first."), listOf(ShadowToast.shownToastCount(), ShadowToast.getTextOfLatestToast()))
        AFAccountManager.token = token // a good refresh shows no old error
        pullDown(page.findViewById(R.id.swipChat))
        waitUntil("refreshed") { server.last("GET", "chat/conversations")?.status == 200 && list.adapter.itemCount == 7 }
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
