/*
 * Binds conversations to chat rows in a RecyclerView, showing the partner's picture, first name
 * and age, the last update date and a preview of the last message. Tapping a row opens
 * MessageActivity. If RealmManager reports the partner id as stored, only that id is passed;
 * otherwise the whole conversation is sent as JSON. Binding and the click handler both index the
 * same conversations list, so it must stay in step with what the RecyclerView has been told.
 */
package priveria.crush.architecture.adapters.recyclerview

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.io.Serializable
import kotlinx.android.synthetic.main.recyclerview_chat.view.*
import priveria.crush.R
import priveria.crush.architecture.activities.chat.MessageActivity
import priveria.crush.architecture.models.Conversation
import priveria.crush.architecture.models.conversation.RealmManager
import priveria.crush.utilities.extensions.formatedDateConversation
import priveria.crush.utilities.extensions.loadUrl
import priveria.crush.utilities.extensions.toJson
import priveria.crush.utilities.helpers.AFHelper
import priveria.crush.utilities.helpers.StringsHelper
import priveria.crush.utilities.managers.AFAccountManager

class ChatAdapter(val context: Context?, var conversations: ArrayList<Conversation>) : RecyclerView.Adapter<ChatAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return conversations.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_chat, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val conversation = conversations[position]

        // Every conversation needs a partner with a non-null mediaUrl, or binding throws.
        loadUrl(holder.view.profileImage, conversation.partner?.mediaUrl!!)
        // A missing profile or birthday passes an empty string to getAge rather than null.
        holder.view.titleLabel.text = "${conversation.partner!!.firstName}, ${AFHelper.getAge(conversation.partner!!.profile?.birthday ?: "")}"
        holder.view.dateLabel.text = conversation.updatedAt?.formatedDateConversation()

        // The type checks have no else and the types are distinct, so at most one branch sets the
        // label. Any other non-null type leaves the text from the row's previous binding.
        if (conversation.lastMessage?.type.equals("sticker")) {
            holder.view.lastMessageLabel.text = "👻 Sticker"
        }

        if (conversation.lastMessage?.type.equals("image")) {
            holder.view.lastMessageLabel.text = "📸 Picture"
        }

        if (conversation.lastMessage?.type.equals("text")) {
            // Adds "You: " only when the last message's userId equals the id of
            // AFAccountManager.user.
            holder.view.lastMessageLabel.text = if (conversation.lastMessage?.userId == AFAccountManager.user?.id) "You: ${conversation.lastMessage?.text}" else "${conversation.lastMessage?.text}"
        }

        // equals on a nullable String is true here both when lastMessage is absent and when its
        // type is null, so both cases show the empty-chat text.
        if (conversation.lastMessage?.type.equals(null)) {
            holder.view.lastMessageLabel.text = "💌 No messages"
        }

        if (conversation.lastMessage?.type.equals("match")) {
            holder.view.lastMessageLabel.text = "💖 New Crush \n❄️Don't be scared, break the ice."
        }

    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        init {
            view.setOnClickListener {
                val intent = Intent(context, MessageActivity::class.java)

                // adapterPosition is read when the row is tapped, so the id comes from the row's
                // current place in the list.
                val id = conversations[adapterPosition].partnerId
                // A conversation already stored locally is opened by id alone. Any other
                // conversation is serialised so MessageActivity receives its full data.
                if (RealmManager.isInRealm(id)) {
                    intent.putExtra(StringsHelper.CONVERSATION_ID, id as Serializable)
                } else {
                    intent.putExtra(StringsHelper.CONVERSATION, conversations[adapterPosition].toJson())
                }

                context?.startActivity(intent)
            }
        }

    }

}
