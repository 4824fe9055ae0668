/*
 * Drives MessageActivity against the test server: opening a chat from a notification, paging older
 * messages, sending, failing and retrying texts, stickers and images, receiving messages by local
 * broadcast, and the partner menu's actions. Failures are made by setting AFAccountManager.token
 * to "expired" and undone by restoring server.tokenFor(1) before the retry. Checks read the
 * server's record of requests through server.last and posted(), and read chat.messages, whose
 * first entry is the newest message. The long test depends on its steps' order, since each step
 * finds its message at position 0 and some steps reuse what earlier ones sent.
 */
package priveria.crush.chat

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.app.DialogFragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import priveria.crush.R
import priveria.crush.architecture.activities.chat.MessageActivity
import priveria.crush.architecture.activities.profile.ProfileActivity
import priveria.crush.architecture.models.Conversation
import priveria.crush.architecture.models.conversation.RealmManager
import priveria.crush.rest.services.ChatREST
import priveria.crush.rest.services.SticersREST
import priveria.crush.utilities.helpers.StringsHelper
import priveria.crush.utilities.managers.AFAccountManager
import priveria.crush.utilities.managers.AFStickers
import java.io.File

class MessageTest : ChatTestBase() {

    /**
     * The last POST to conversation 2's messages; `!!` fails the test if none was recorded.
     */
    private fun posted() = server.last("POST", "chat/conversations/2/messages")!!

    private fun Activity.v(id: Int): View = findViewById(id)

    /** The notification host opens the chat by the partner's id alone; nothing is cached yet. */
    @Test
    fun notificationChatSendsBeforeItsFirstPageAndShowsUnknownTypesEmpty() {
        signIn("ana@example.com", "ana12345")
        // Start, typing, send and the first row check all run inside a block synchronized on the
        // server object.
        val chat = synchronized(server) {
            // The chat is opened by the partner's id alone, under the notification extra.
            start(MessageActivity::class.java, Intent(context, MessageActivity::class.java).putExtra(StringsHelper.CONVERSATION_Notification, 2)).also {
                it.findViewById<EditText>(R.id.chatBox).setText("Hi from the notification")
                it.v(R.id.button_chatbox_send).performClick()
                idleFor(100)
                // The one row is the message just typed, since no page has been loaded.
                assertEquals(1, it.findViewById<RecyclerView>(R.id.reyclerviewMessage).adapter!!.itemCount) // shown at once
            }
        }
        val list = chat.findViewById<RecyclerView>(R.id.reyclerviewMessage)
        // Both the send and the first page have to come back with status 200.
        waitUntil("sent and first page") {
            server.last("POST", "chat/conversations/2/messages")?.status == 200 && server.last("GET", "chat/conversations/2/messages")?.status == 200
        }
        assertEquals("Hi from the notification", posted().param("text"))
        waitUntil("page shown") { texts(chat, list).contains("Coffee tomorrow?") }

        // A newer app on the partner's phone pushes a type this one does not know, then a text.
        val unknown = server.sendMessage(2, 1, "-").apply { addProperty("type", "audio"); remove("text") }
        val broadcasts = LocalBroadcastManager.getInstance(context)
        // Delivered as the "MyMessages" broadcast with the JSON in the "message" extra.
        broadcasts.sendBroadcast(Intent("MyMessages").putExtra("message", unknown.toString()))
        idleFor(100)
        broadcasts.sendBroadcast(Intent("MyMessages").putExtra("message", server.sendMessage(2, 1, "Hello?").toString()))
        idleFor(100)
        // The newest text sits above the unknown type, which stays in the list.
        assertEquals(listOf("text", "audio"), chat.messages.take(2).map { it.type })
        assertTrue(texts(chat, list.findViewHolderForAdapterPosition(0).itemView).contains("Hello?"))
        assertEquals(listOf<String>(), texts(chat, list.findViewHolderForAdapterPosition(1).itemView)) // an empty row
        // The unknown type's row has no message body view at all.
        assertNull(list.findViewHolderForAdapterPosition(1).itemView.findViewById<View>(R.id.text_message_body_SentMessage))
    }

    @Test
    fun chatWithPartnerSendsReceivesAndActsOnPartner() {
        repeat(43) { server.sendMessage(2, 1, "Note $it") } // 47 messages with the match: three pages
        signIn("ana@example.com", "ana12345")
        // Cleared so the sticker packs come only from this test's load.
        AFStickers.stickers.clear()
        var marko: Conversation? = null
        var stickers = false
        SticersREST.getAllSticers(context) { _, _ -> stickers = true } // stored as MainActivity does on opening
        ChatREST.getConversations(context) { list, _, _ -> marko = list!![0] }
        waitUntil("conversation and stickers") { marko != null && stickers }
        RealmManager.saveConversation(marko!!) // cached as the chat list does
        val open = Intent(context, MessageActivity::class.java).putExtra(StringsHelper.CONVERSATION_ID, 2)
        val chat = start(MessageActivity::class.java, open)
        val list = chat.findViewById<RecyclerView>(R.id.reyclerviewMessage)
        // The first page holds 20 of the 47 messages.
        waitUntil("first page") { list.adapter?.itemCount == 20 }
        assertEquals("Marko", chat.findViewById<TextView>(R.id.titleBar).text)
        assertTrue(texts(chat, list).contains("Note 42"))
        list.scrollBy(0, -100000) // up to the oldest
        // Scrolling to the top loads a second page of 20.
        waitUntil("older page") { list.adapter.itemCount == 40 }
        idleFor(100)
        list.scrollBy(0, 500) // the list shows the oldest at the top: down a little and up again
        list.scrollBy(0, -100000)
        // The third page brings the last 7: 20 + 20 + 7 = 47.
        waitUntil("oldest page") { list.adapter.itemCount == 47 }

        chat.findViewById<EditText>(R.id.chatBox).setText("See you at 5")
        chat.v(R.id.button_chatbox_send).performClick()
        // Right after the click the message is at position 0 with status 1.
        assertEquals(listOf("See you at 5", "1"), chat.messages[0].let { listOf(it.text, "${it.messageStatus}") }) // sending
        waitUntil("sent") { chat.messages[0].messageStatus == 0 }
        // The server receives the same reference the local message carries.
        assertEquals(chat.messages[0].reference, posted().param("reference"))

        AFAccountManager.token = "expired"
        chat.findViewById<EditText>(R.id.chatBox).setText("Still there?")
        chat.v(R.id.button_chatbox_send).performClick()
        // With the expired token the send fails and the message's status becomes 2.
        waitUntil("failed") { chat.messages[0].messageStatus == 2 }
        val retry = list.findViewHolderForAdapterPosition(0).itemView.findViewById<View>(R.id.btn_retry_SentMessage)
        assertEquals(View.VISIBLE, retry.visibility)
        AFAccountManager.token = server.tokenFor(1)
        retry.performClick()
        waitUntil("resent") { chat.messages[0].messageStatus == 0 }
        // The retry resends under the same reference and succeeds.
        assertEquals(listOf(chat.messages[0].reference, 200), listOf(posted().param("reference"), posted().status))
        idleFor(100)
        // Once sent, the retry button is hidden but keeps its space.
        assertEquals(View.INVISIBLE, retry.visibility)

        chat.v(R.id.buttonEmoji).performClick()
        idleFor(100)
        val packs = chat.findViewById<ViewPager>(R.id.stickerViewPager)
        chat.findViewById<RecyclerView>(R.id.recyclerViewSticker).findViewHolderForAdapterPosition(1).itemView.performClick() // a tab per pack
        // Tapping the second tab moves the sticker pager to pack 1.
        assertEquals(1, packs.currentItem)
        AFAccountManager.token = "expired" // the sticker fails, then its retry sends it
        (packs.getChildAt(1) as RecyclerView).findViewHolderForAdapterPosition(2).itemView.performClick()
        waitUntil("failed sticker") { chat.messages[0].messageStatus == 2 }
        AFAccountManager.token = server.tokenFor(1)
        idleFor(100)
        // The sticker row has its own retry button id.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById<View>(R.id.btn_retry_SentSticker).performClick()
        waitUntil("sticker") { chat.messages[0].messageStatus != 1 }
        // A sticker is posted with type "sticker" and the sticker's file as resource_id.
        assertEquals(listOf("sticker", "sticker-2-3.png", 200), posted().let { listOf(it.param("type"), it.param("resource_id"), it.status) })

        // The user allows the permissions asked for: the gallery or camera starts once.
        fun allowedOpensOnce(button: Int): Intent {
            // Earlier started intents are dropped so only this click's are counted.
            shadowOf(chat).clearNextStartedActivities()
            chat.v(button).performClick()
            val request = shadowOf(chat).lastRequestedPermission
            shadowOf(chat.application).grantPermissions(*request.requestedPermissions)
            // All requested permissions are granted; a zeroed IntArray reports each one as
            // PERMISSION_GRANTED.
            chat.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
            // The permission request itself is left out; exactly one other intent, the gallery or
            // camera, must remain.
            val started = generateSequence { shadowOf(chat).nextStartedActivity }.filter { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }.toList()
            assertEquals(1, started.size)
            return started[0]
        }
        // A real 40 by 30 JPEG stands as the picked file.
        val jpeg = File(context.cacheDir, "picked.jpg")
        jpeg.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        AFAccountManager.token = "expired" // the upload fails, then the retry uploads the file again and sends it
        shadowOf(chat).receiveResult(allowedOpensOnce(R.id.buttonGallery), Activity.RESULT_OK, Intent().setData(Uri.fromFile(jpeg)))
        waitUntil("failed image") { chat.messages[0].messageStatus == 2 }
        AFAccountManager.token = server.tokenFor(1)
        idleFor(100)
        list.findViewHolderForAdapterPosition(0).itemView.findViewById<View>(R.id.btn_retry_Sent).performClick()
        waitUntil("picked image") { posted().param("type") == "image" && posted().status == 200 }
        // The upload of the file also succeeded on the retry.
        assertEquals(200, server.last("POST", "uploads")!!.status)
        // Cleared so the next upload check sees the camera's upload only.
        server.clearReceived()
        val camera = allowedOpensOnce(R.id.buttonCamera)
        // The camera's part is done by copying the JPEG to the path the intent asked for; the
        // result carries no data.
        jpeg.copyTo(File(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT).path))
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null)
        waitUntil("photo") { server.last("POST", "chat/conversations/2/messages")?.status == 200 }
        assertEquals(200, server.last("POST", "uploads")!!.status)

        val broadcasts = LocalBroadcastManager.getInstance(context)
        broadcasts.sendBroadcast(Intent("MyMessages").putExtra("message", server.sendMessage(2, 1, "Are you there?").toString()))
        // The second broadcast is a message between other users.
        broadcasts.sendBroadcast(Intent("MyMessages").putExtra("message", server.sendMessage(6, 2, "Hi Marko").toString()))
        idleFor(100)
        // Only the partner's message lands above the image, which has no text so its type is
        // shown.
        assertEquals(listOf("Are you there?", "image"), chat.messages.take(2).map { it.text ?: it.type })
        AFAccountManager.token = "expired" // the server fails: the cache shows
        val reopened = start(MessageActivity::class.java, open)
        // The reopened chat's page request is refused with 401.
        waitUntil("refused") { server.last("GET", "chat/conversations/2/messages")?.status == 401 }
        reopened.v(R.id.buttonEmoji).performClick()
        assertEquals(2, reopened.findViewById<ViewPager>(R.id.stickerViewPager).adapter!!.count) // the packs once each
        // The refused load still shows messages sent earlier, read from the cache.
        assertTrue(reopened.messages.map { it.text }.containsAll(listOf("Are you there?", "See you at 5", "Still there?")))
        reopened.finish()
        AFAccountManager.token = server.tokenFor(1)

        // Opens the more menu, then clicks the given row in its dialog.
        fun more(row: Int) {
            chat.v(R.id.moreButton).performClick()
            idleFor(100)
            (chat.supportFragmentManager.findFragmentByTag("") as DialogFragment).dialog.findViewById<View>(row).performClick()
            idleFor(100)
        }
        more(R.id.viewProfile)
        val profile = shadowOf(chat).nextStartedActivity
        // The profile opens for partner 2 by CONVERSATION_ID.
        assertEquals(listOf(ProfileActivity::class.java.name, 2), listOf(profile.component!!.className, profile.getIntExtra(StringsHelper.CONVERSATION_ID, -1)))
        more(R.id.reportButton)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.report2).performClick()
        waitUntil("report") { server.last("POST", "users/2/report")?.status == 200 }
        more(R.id.closeButton)
        // Closing removes the menu dialog fragment.
        assertNull(chat.supportFragmentManager.findFragmentByTag(""))
        more(R.id.clearHistory)
        // Clearing deletes the history on the server and empties the list.
        waitUntil("cleared") { server.last("DELETE", "chat/conversations/2/messages/0") != null && list.adapter.itemCount == 0 }
        more(R.id.blockButton)
        assertEquals("Block Marko", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.titleLabel).text)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.report1).performClick()
        // Blocking posts the block and finishes the chat.
        waitUntil("blocked") { server.last("POST", "users/2/block")?.status == 200 && chat.isFinishing }
        // The block sends the chosen reason's string resource and confirms with a toast.
        assertEquals(listOf(context.getString(R.string.report_reason_1), "Marko is blocked"),
                listOf(server.last("POST", "users/2/block")!!.param("reason"), ShadowToast.getTextOfLatestToast()))
    }
}
