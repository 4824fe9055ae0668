/*
 * Tests chat rules that sit below the screens: which view type and day header a message row gets,
 * how a conversation row labels its last message, what RealmManager keeps after a delete and how
 * it lists conversations, how a sent message's stored status ends, and how dates are formatted.
 * Helpers build Message and Conversation objects in memory with a chosen type, sender, time,
 * partner and status. Most tests read the results back through the adapters or RealmManager. The
 * test that talks to the backend waits for its callbacks with waitUntil.
 */
package priveria.crush.chat

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import priveria.crush.R
import priveria.crush.architecture.adapters.recyclerview.ChatAdapter
import priveria.crush.architecture.adapters.recyclerview.MessageAdapter
import priveria.crush.architecture.models.Conversation
import priveria.crush.architecture.models.Message
import priveria.crush.architecture.models.User
import priveria.crush.architecture.models.conversation.RealmManager
import priveria.crush.architecture.models.conversation.SendMessage
import priveria.crush.utilities.extensions.formatedDate
import priveria.crush.utilities.extensions.formatedDateConversation
import priveria.crush.utilities.extensions.formatedDateMessage
import priveria.crush.utilities.helpers.AFHelper
import priveria.crush.utilities.managers.AFAccountManager
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

class ChatRulesTest : ChatTestBase() {

    /**
     * Text is "<type> <sender>" and reference joins type, sender, time and partner, so
     * message("text", 1) reads "text 1" when a conversation row shows it later; the defaults are
     * the current time, partner 2 and status 0.
     */
    private fun message(type: String, from: Int, at: String = AFHelper.getDataAndTimeNow(), partner: Int = 2, status: Int = 0) =
            Message().apply { this.type = type; userId = from; createdAt = at; partnerId = partner; messageStatus = status; text = "$type $from"; reference = "$type-$from-$at-$partner" }

    /**
     * A retry listener that does nothing, for adapters whose retry buttons are never pressed here.
     */
    private val noRetry = object : MessageAdapter.ReloadMessage { override fun ReloadClicked(position: Int, from: Int) {} }

    /**
     * partnerId is set equal to id, and a null type leaves lastMessage null; the last message's
     * sender defaults to user 2, the other side when the owner is user 1.
     */
    private fun conversation(id: Int, owner: Int, at: String, last: String?, from: Int = 2) = Conversation().apply {
        this.id = id; ownerId = owner; partnerId = id; updatedAt = at
        partner = User().apply { firstName = "P$id"; mediaUrl = "p.png" }
        lastMessage = last?.let { message(it, from) }
    }

    @Test
    fun messageRowsTakeTheirViewTypeFromTypeAndSenderAndShowDayHeaders() {
        signIn("ana@example.com", "ana12345")
        val typed = listOf(message("text", 1), message("text", 2), message("image", 1), message("image", 2),
                message("sticker", 1), message("sticker", 2), message("match", 2))
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val adapter = MessageAdapter(host, typed, noRetry)
        // Each type and sender pair gets its own view type, in list order: sent text 1, received
        // text 2, sent image 3, received image 4, sent sticker 5, received sticker 6, match 7.
        assertEquals((1..7).toList(), typed.indices.map { adapter.getItemViewType(it) })

        val today = AFHelper.getDataAndTimeNow()
        val list = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host) }
        host.setContentView(list)
        // Two rows from today and one older row, so exactly one change of day lies between rows 1
        // and 2.
        list.adapter = MessageAdapter(host, listOf(message("text", 1, today), message("text", 2, today), message("text", 1, "2020-03-05 10:00:00")), noRetry)
        idleFor(100)
        // Rows 0 and 2 are sent by user 1 and use the sent row's header view; row 1 is received. A
        // hidden header is read as "-".
        val headers = listOf(R.id.dataSentMessage, R.id.dateReceivedMessage, R.id.dataSentMessage).mapIndexed { i, id ->
            list.findViewHolderForAdapterPosition(i).itemView.findViewById<TextView>(id).let { if (it.isShown) it.text else "-" }
        }
        assertEquals(listOf("-", "Today", "05 March 2020"), headers.map { it.toString() }) // newest first: a header where the day changes
    }

    @Test
    fun conversationRowLabelsItsLastMessageByType() {
        // The current user is set directly instead of signing in; every conversation here is owned
        // by user 1.
        AFAccountManager.user = User().apply { id = 1 }
        val types = listOf("text", "image", "sticker", "match", null)
        // Ids 0 to 4 get one last-message type each, with null meaning no message; id 5 has a text
        // written by user 1 itself.
        val adapter = ChatAdapter(context, ArrayList(types.mapIndexed { i, type -> conversation(i, 1, "2020-03-05 10:00:00", type) }
                + conversation(5, 1, "2020-03-05 10:00:00", "text", from = 1)))
        val labels = (0..5).map { i ->
            adapter.onCreateViewHolder(FrameLayout(context), 0).also { adapter.onBindViewHolder(it, i) }.view.findViewById<TextView>(R.id.lastMessageLabel).text.toString()
        }
        // A partner's text shows as is, images, stickers and matches get fixed labels, no message
        // gets its own label, and the user's own text gets the "You: " prefix.
        assertEquals(listOf("text 2", "📸 Picture", "👻 Sticker", "💖 New Crush \n❄️Don't be scared, break the ice.", "💌 No messages", "You: text 1"), labels)
    }

    @Test
    fun realmKeepsUnsentMessagesAndListsOwnConversationsNewestFirst() {
        RealmManager.saveMessage(arrayListOf(message("text", 1, status = 0), message("text", 2, status = 0),
                message("image", 1, status = 1), message("sticker", 1, status = 2), message("text", 1, partner = 3)))
        // Of the four messages with partner 2, only the one with status 0 is removed; statuses 1
        // and 2 stay, and partner 3's message is untouched.
        RealmManager.deleteMessages(2)
        assertEquals(listOf(1, 2), RealmManager.getMessagesByConversationId(2).map { it.messageStatus }.sorted())
        assertEquals(1, RealmManager.getMessagesByConversationId(3).size)

        RealmManager.saveConversation(arrayListOf(conversation(1, 1, "2020-01-01 10:00:00", null),
                conversation(2, 1, "2021-06-01 10:00:00", null), conversation(3, 2, "2022-01-01 10:00:00", null)))
        // Only conversations owned by user 1 come back, newest updatedAt first: id 2 (2021) before
        // id 1 (2020); id 3 is newer but belongs to user 2.
        assertEquals(listOf(2, 1), RealmManager.getConversations(1).map { it.id })
    }

    @Test
    fun sentMessageIsStoredAsSentOrFailed() {
        signIn("ana@example.com", "ana12345")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // SendMessage gets the host's lifecycle before any message is sent.
        SendMessage.setLifeCycle(host.lifecycle)
        val errors = HashMap<Int, Exception?>()
        for (partner in listOf(2, 3)) { // Marko is a match, Ivana is not
            val sent = Message().newMessage("text", "ref-$partner", partner, "Hello", null, null, null)
            SendMessage.sendMessage(host, sent) { _, e -> errors[partner] = e }
            // The message is stored with status 1 as soon as sendMessage is called, before the
            // server answers.
            assertEquals(1, RealmManager.getMessagesByConversationId(partner)[0].messageStatus) // sending
        }
        waitUntil("both answers") { errors.size == 2 }
        assertEquals(listOf(null, "You can only write to your matches."), listOf(errors[2], errors[3]?.message))
        // After the answers, the accepted message is stored with status 0 and the refused one with
        // status 2.
        assertEquals(listOf(0, 2), listOf(2, 3).map { RealmManager.getMessagesByConversationId(it)[0].messageStatus })
    }

    @Test
    fun datesShowAsTodayThisYearOrOlder() {
        // Applies the three formatters in the same order to one date string.
        fun all(date: String) = listOf(date.formatedDate(), date.formatedDateMessage(), date.formatedDateConversation())
        val now = LocalDate.now()
        assertEquals(listOf("Today", "Today", "09:30"), all("$now 08:30:00")) // the time shown an hour on
        // 23:15 today becomes 00:15, so the hour added wraps past midnight.
        assertEquals("00:15", "$now 23:15:00".formatedDateConversation())
        // The 15th of January, or of February when now is January, is this year but never this
        // month.
        val thisYear = LocalDate.of(now.year, if (now.monthValue == 1) 2 else 1, 15) // not this month
        val month = thisYear.month.getDisplayName(TextStyle.FULL, Locale.US)
        // This year's date drops the year in the message and conversation formats: for January
        // they read "January 15" and "Jan 15".
        assertEquals(listOf("15 $month ${now.year}", "$month 15", "${month.take(3)} 15"), all("$thisYear 10:00:00"))
        assertEquals(listOf("05 March 2020", "05 March 2020", "05 Mar 2020"), all("2020-03-05 10:00:00"))
    }
}
