/*
 * Shows a chat conversation in a RecyclerView, picking one of seven row layouts for each message
 * from its type string and whether its userId matches the user read from AFAccountManager.
 * getItemViewType chooses the type code, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder passes the message to that holder's bind. Text, image and sticker
 * holders show a day header when their day sorts after the next message's day, or when they are
 * the last item. Sent rows show a retry button when messageStatus is 2, and a click on it reports
 * the row's position and a kind code through ReloadMessage.
 */
package priveria.crush.architecture.adapters.recyclerview

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import priveria.crush.R
import priveria.crush.architecture.activities.chat.ViewImageActivity
import priveria.crush.architecture.models.Message
import priveria.crush.utilities.extensions.formatedDateMessage
import priveria.crush.utilities.extensions.gone
import priveria.crush.utilities.extensions.loadUrl
import priveria.crush.utilities.extensions.visible
import priveria.crush.utilities.helpers.AFHelper
import priveria.crush.utilities.helpers.StringsHelper
import priveria.crush.utilities.managers.AFAccountManager

/**
 * context must be non-null, because the init block dereferences it with !! and would throw at
 * construction. messages is read by index on every call and is not copied here, so the list passed
 * in is the one shown, and changes to it need a RecyclerView notify call. All holders are inner
 * classes so they can read messages, lastDate and clickReloadMessage.
 */
class MessageAdapter(val context: Context?, val messages: List<Message>, var clickReloadMessage: ReloadMessage) : RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {

    /**
     * position is the holder's adapterPosition at the time of the click; from is 1 for a sent text
     * row and 2 for a sent image or sticker row.
     */
    interface ReloadMessage {
        fun ReloadClicked(position: Int, from: Int)
    }

    /**
     * getItemViewType returns these codes and onCreateViewHolder matches on them; 0 is used for no
     * match. Each of text, image and sticker has a sent and a received code, while match has a
     * single code.
     */
    private val VIEW_TYPE_MESSAGE_SENT = 1
    private val VIEW_TYPE_MESSAGE_RECEIVED = 2
    private val VIEW_TYPE_IMAGE_SENT = 3
    private val VIEW_TYPE_IMAGE_RECEIVED = 4
    private val VIEW_TYPE_STICKER_SENT = 5
    private val VIEW_TYPE_STICKER_RECEIVED = 6
    private val VIEW_TYPE_MATCH = 7


    private var lastDate: String? = ""
    /**
     * Read once when the adapter is built, so every sender check in getItemViewType uses this
     * snapshot and not a later account.
     */
    private val user = AFAccountManager.getUser()
    internal var absulutPath: String? = null

    override fun getItemCount(): Int {
        return messages.size
    }


    // Inflates the appropriate layout according to the ViewType.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        // Every branch inflates with the parent but attachToRoot false, so the parent's layout
        // params apply while RecyclerView attaches the row itself.
        return when (viewType) {
            VIEW_TYPE_MESSAGE_SENT -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_sent,
                        parent, false)
                SentMessageHolder(view)
            }
            VIEW_TYPE_MESSAGE_RECEIVED -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_received,
                        parent, false)
                ReceivedMessageHolder(view)

            }
            VIEW_TYPE_IMAGE_SENT -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image_sent,
                        parent, false)
                SentImageHolder(view)
            }
            VIEW_TYPE_IMAGE_RECEIVED -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image_received,
                        parent, false)
                ReceivedImageHolder(view)
            }
            VIEW_TYPE_STICKER_SENT -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sticker_sent,
                        parent, false)
                SentStickerHolder(view)
            }
            VIEW_TYPE_STICKER_RECEIVED -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sticker_received,
                        parent, false)
                ReceivedStickerHolder(view)
            }
            VIEW_TYPE_MATCH -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_match,
                        parent, false)
                MatchMessageHolder(view)
            }
            else -> {
                // Reached for any type other than text, image, sticker or match: an empty row.
                val view = View(parent.context)
                MessageViewHolder(view)
            }
        }
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        // Indexing throws if position is out of range; all view work happens in the holder's bind
        // override.
        val message = messages[position]
        holder.bind(message)
    }

    // Return the view type of the item at position for the purposes of view recycling.
    override fun getItemViewType(position: Int): Int {
        // Starts as 0, no type above, so an unknown message type falls through to the else branch
        // of onCreateViewHolder.
        var viewType = 0
        val message = messages[position]
        // Worked cases: a "text" message whose userId equals the user's id gives 1, and from
        // anyone else gives 2; "match" gives 7 whoever sent it; any other string keeps 0.
        if (message.type == "text") {
            // If AFAccountManager has no user, user?.id is null, so only a message whose userId is
            // also null counts as sent.
            viewType = if (message.userId == user?.id)
                VIEW_TYPE_MESSAGE_SENT
            else
                VIEW_TYPE_MESSAGE_RECEIVED
        } else if (message.type == "image") {
            viewType = if (message.userId == user?.id)
                VIEW_TYPE_IMAGE_SENT
            else
                VIEW_TYPE_IMAGE_RECEIVED
        } else if (message.type == "sticker") {
            viewType = if (message.userId == user?.id)
                VIEW_TYPE_STICKER_SENT
            else
                VIEW_TYPE_STICKER_RECEIVED
        } else if (message.type == "match") {
            viewType = VIEW_TYPE_MATCH
        }
        return viewType
    }

    private inner class SentImageHolder(itemView: View) : MessageViewHolder(itemView) {
        private var imageSend: ImageView = itemView.findViewById(R.id.image_message_body_Sent)
        private var retryButton: ImageButton = itemView.findViewById(R.id.btn_retry_Sent)
        private var dateViewSentMessage: RelativeLayout = itemView.findViewById(R.id.dateViewSent)
        private var dataSentMessage: TextView = itemView.findViewById(R.id.dataSent)

        override fun bind(message: Message) {
            // Clips the image to the view's outline, so a shaped background also shapes the
            // picture.
            imageSend.clipToOutline = true
            // Keeps only the text before the first space, so two timestamps on the same day
            // compare equal; a value with no space is kept whole.
            val creationTime = message.createdAt?.substringBefore(" ")
            // The date header is shown when this message's day is later than the next one's.
            if (messages.size != adapterPosition + 1) {
                val creationTimeNext = messages[adapterPosition + 1].createdAt
                        ?.substringBefore(" ")
                // A null createdAt on this message or the next one throws at the !! here. Same-day
                // strings compare as 0, so the header is hidden; the header appears only when this
                // day sorts strictly after the next one.
                if (AFHelper.getDateFromString(creationTime!!).compareTo(AFHelper.getDateFromString(creationTimeNext!!)) > 0) {
                    dateViewSentMessage.visible()
                    dataSentMessage.text = formatedDateMessage(creationTime)
                    lastDate = creationTime
                } else {
                    // Hiding must be explicit because a recycled holder may still show a header
                    // from an earlier row.
                    dateViewSentMessage.gone()
                    lastDate = creationTime
                }
            } else {
                // The last item always gets a header; here a null createdAt gives null text
                // instead of throwing.
                dateViewSentMessage.visible()
                dataSentMessage.text = creationTime?.let { formatedDateMessage(it) }
                lastDate = creationTime
            }
            // Throws if resource or its url is null; image loading is left to the loadUrl
            // extension.
            imageSend.loadUrl(message.resource?.url!!)
            // The listener is set again on each bind, so it opens the viewer with the url of the
            // message now bound.
            imageSend.setOnClickListener {
                val intent = Intent(itemView.context, ViewImageActivity::class.java)
                intent.putExtra(StringsHelper.IMAGE, message.resource?.url!!)
                itemView.context.startActivity(intent)
            }
            // Statuses 0 and 1 make the button INVISIBLE, which keeps its layout space; any value
            // other than 0, 1 or 2 leaves the visibility from the row this holder showed before.
            when (message.messageStatus) {
                0 -> {
                    retryButton.visibility = View.INVISIBLE
                }
                1 -> {
                    retryButton.visibility = View.INVISIBLE
                }
                2 -> {
                    retryButton.visible()
                }
            }

            // adapterPosition is read when the click happens, not at bind time, so the reported
            // position follows later inserts and moves; 2 marks an image or sticker row.
            retryButton.setOnClickListener(View.OnClickListener {
                if (clickReloadMessage != null) {
                    clickReloadMessage?.ReloadClicked(adapterPosition, 2)
                }
            })
        }
    }

    /**
     * Same day-header rule as the sent image row, with no retry button; tapping the image opens
     * ViewImageActivity with the message's url.
     */
    private inner class ReceivedImageHolder(itemView: View) : MessageViewHolder(itemView) {
        private var imageReceived: ImageView = itemView.findViewById(R.id.img_message_body_Received)
        private var dateViewSentMessage: RelativeLayout = itemView.findViewById(R.id.dateViewReceived)
        private var dataSentMessage: TextView = itemView.findViewById(R.id.dataReceived)

        override fun bind(message: Message) {
            imageReceived.clipToOutline = true
            val creationTime = message.createdAt?.substringBefore(" ")
            if (messages.size != adapterPosition + 1) {
                val creationTimeNext = messages[adapterPosition + 1].createdAt?.substringBefore(" ")
                if (AFHelper.getDateFromString(creationTime!!).compareTo(AFHelper.getDateFromString(creationTimeNext!!)) > 0) {
                    dateViewSentMessage.visible()
                    dataSentMessage.text = formatedDateMessage(creationTime)
                    lastDate = creationTime
                } else {
                    dateViewSentMessage.gone()
                    lastDate = creationTime
                }
            } else {
                dateViewSentMessage.visible()
                dataSentMessage.text = creationTime?.let { formatedDateMessage(it) }
                lastDate = creationTime
            }
            imageReceived.loadUrl(message.resource?.url!!)
            imageReceived.setOnClickListener {
                val intent = Intent(itemView.context, ViewImageActivity::class.java)
                intent.putExtra(StringsHelper.IMAGE, message.resource?.url)
                itemView.context.startActivity(intent)
            }
        }
    }

    /**
     * Same header, loading and retry handling as the sent image row, except that tapping the
     * sticker opens nothing.
     */
    private inner class SentStickerHolder(itemView: View) : MessageViewHolder(itemView) {
        private var imageSend: ImageView = itemView.findViewById(R.id.image_message_body_StickerSent)
        private var retryButton: ImageButton = itemView.findViewById(R.id.btn_retry_SentSticker)
        private var dateViewSentMessage: RelativeLayout = itemView.findViewById(R.id.dateViewStickerSent)
        private var dataSentMessage: TextView = itemView.findViewById(R.id.dataStickerSent)

        override fun bind(message: Message) {
            imageSend.clipToOutline = true
            val creationTime = message.createdAt?.substringBefore(" ")
            if (messages.size != adapterPosition + 1) {
                val creationTimeNext = messages[adapterPosition + 1].createdAt?.substringBefore(" ")
                if (AFHelper.getDateFromString(creationTime!!).compareTo(AFHelper.getDateFromString(creationTimeNext!!)) > 0) {
                    dateViewSentMessage.visible()
                    dataSentMessage.text = formatedDateMessage(creationTime)
                    lastDate = creationTime
                } else {
                    dateViewSentMessage.gone()
                    lastDate = creationTime
                }
            } else {
                dateViewSentMessage.visible()
                dataSentMessage.text = creationTime?.let { formatedDateMessage(it) }
                lastDate = creationTime
            }
            imageSend.loadUrl(message.resource?.url!!)
            when (message.messageStatus) {
                0 -> {
                    retryButton.visibility = View.INVISIBLE
                }
                1 -> {
                    retryButton.visibility = View.INVISIBLE
                }
                2 -> {
                    retryButton.visible()
                }
            }

            // Reports kind 2, the same code as a sent image, so a listener cannot tell a sticker
            // from an image by this value.
            retryButton.setOnClickListener(View.OnClickListener {
                if (clickReloadMessage != null) {
                    clickReloadMessage?.ReloadClicked(adapterPosition, 2)
                }
            })
        }
    }

    /**
     * Shows only the day header, using the same neighbour comparison as the other rows, and the
     * sticker image.
     */
    private inner class ReceivedStickerHolder(itemView: View) : MessageViewHolder(itemView) {
        private var imageReceived: ImageView = itemView.findViewById(R.id.img_message_body_ReceivedSticker)
        private var dateViewSentMessage: RelativeLayout = itemView.findViewById(R.id.dateViewReceivedSticker)
        private var dataSentMessage: TextView = itemView.findViewById(R.id.dataReceivedSticker)

        override fun bind(message: Message) {
            imageReceived.clipToOutline = true
            val creationTime = message.createdAt?.substringBefore(" ")
            if (messages.size != adapterPosition + 1) {
                val creationTimeNext = messages[adapterPosition + 1].createdAt?.substringBefore(" ")
                if (AFHelper.getDateFromString(creationTime!!).compareTo(AFHelper.getDateFromString(creationTimeNext!!)) > 0) {
                    dateViewSentMessage.visible()
                    dataSentMessage.text = formatedDateMessage(creationTime)
                    lastDate = creationTime
                } else {
                    dateViewSentMessage.gone()
                    lastDate = creationTime
                }
            } else {
                dateViewSentMessage.visible()
                dataSentMessage.text = creationTime?.let { formatedDateMessage(it) }
                lastDate = creationTime
            }
            imageReceived.loadUrl(message.resource?.url!!)
        }
    }

    /**
     * Always shows the day header with the message's day, without comparing against the
     * neighbouring message.
     */
    private inner class MatchMessageHolder internal constructor(itemView: View) : MessageViewHolder(itemView) {
        private var image: ImageView
        private var dateViewSentMessage: RelativeLayout = itemView.findViewById(R.id.dateViewMatch)
        private var dataSentMessage: TextView = itemView.findViewById(R.id.dataMatch)

        init {
            image = itemView.findViewById(R.id.matchImage)
        }

        override fun bind(message: Message) {
            // The reset is overwritten below, so only the final value counts.
            lastDate = ""
            val creationTime = message.createdAt?.substringBefore(" ")
            dateViewSentMessage.visible()
            dataSentMessage.text = creationTime?.let { formatedDateMessage(it) }
            lastDate = creationTime
        }
    }

    /**
     * Same day-header rule as the other rows, then fills the text body from message.text.
     */
    private inner class ReceivedMessageHolder internal constructor(itemView: View) : MessageViewHolder(itemView) {
        private var messageText: TextView
        private var dateViewSentMessage: RelativeLayout = itemView.findViewById(R.id.dateViewReceivedMessage)
        private var dataSentMessage: TextView = itemView.findViewById(R.id.dateReceivedMessage)

        init {
            messageText = itemView.findViewById(R.id.text_message_body_ReceivedMessage)
        }

        override fun bind(message: Message) {
            val creationTime = message.createdAt?.substringBefore(" ")
            if (messages.size != adapterPosition + 1) {
                val creationTimeNext = messages[adapterPosition + 1].createdAt?.substringBefore(" ")
                if (AFHelper.getDateFromString(creationTime!!).compareTo(AFHelper.getDateFromString(creationTimeNext!!)) > 0) {
                    dateViewSentMessage.visible()
                    dataSentMessage.text = formatedDateMessage(creationTime)
                    lastDate = creationTime
                } else {
                    dateViewSentMessage.gone()
                    lastDate = creationTime
                }
            } else {
                dateViewSentMessage.visible()
                dataSentMessage.text = creationTime?.let { formatedDateMessage(it) }
                lastDate = creationTime
            }
            messageText.text = message.text
        }
    }

    /**
     * Applies the shared day-header rule, colours the bubble and shows the retry button according
     * to messageStatus, and reports kind 1 on a retry click.
     */
    private inner class SentMessageHolder internal constructor(itemView: View) : MessageViewHolder(itemView) {

        private var messageText: TextView = itemView.findViewById(R.id.text_message_body_SentMessage)
        private var retryButton: ImageButton = itemView.findViewById(R.id.btn_retry_SentMessage)
        private var dateViewSentMessage: RelativeLayout = itemView.findViewById(R.id.dateViewSentMessage)
        private var dataSentMessage: TextView = itemView.findViewById(R.id.dataSentMessage)


        override fun bind(message: Message) {
            val creationTime = message.createdAt?.substringBefore(" ")
            if (messages.size != adapterPosition + 1) {
                val creationTimeNext = messages[adapterPosition + 1].createdAt?.substringBefore(" ")
                if (AFHelper.getDateFromString(creationTime!!).compareTo(AFHelper.getDateFromString(creationTimeNext!!)) > 0) {
                    dateViewSentMessage.visible()
                    dataSentMessage.text = formatedDateMessage(creationTime)
                    lastDate = creationTime
                } else {
                    dateViewSentMessage.gone()
                    lastDate = creationTime
                }
            } else {
                dateViewSentMessage.visible()
                dataSentMessage.text = creationTime?.let { formatedDateMessage(it) }
                lastDate = creationTime
            }
            messageText.text = message.text
            // The bubble background must be a GradientDrawable (or a state list whose current
            // state is one), or the cast throws; status 0 uses a different colour from 1 and 2.
            // Mutated first, so the colour is this row's own and not shared by every bubble.
            messageText.background.mutate()
            // A status other than 0, 1 or 2 sets no colour and leaves the retry visibility as it
            // was, so a recycled row keeps its earlier look.
            when (message.messageStatus) {
                0 -> {
                    (messageText.background.current as GradientDrawable).setColor(Color.parseColor("#BD3F32"))
                    retryButton.visibility = View.INVISIBLE
                }
                1 -> {
                    (messageText.background.current as GradientDrawable).setColor(Color.parseColor("#CB356B"))
                    retryButton.visibility = View.INVISIBLE
                }
                2 -> {
                    (messageText.background.current as GradientDrawable).setColor(Color.parseColor("#CB356B"))
                    retryButton.visible()
                }
            }

            // Reports kind 1, telling the listener that the retry came from a text row.
            retryButton.setOnClickListener(View.OnClickListener {
                if (clickReloadMessage != null) {
                    clickReloadMessage?.ReloadClicked(adapterPosition, 1)
                }
            })
        }
    }


    /**
     * Base holder for every row. Its bind does nothing, so the empty View rows made in the else
     * branch of onCreateViewHolder display nothing. It is open so that the holders above can
     * extend it and override bind.
     */
    open class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        open fun bind(message: Message) {
        }
    }

    /**
     * Runs after the property initializers above; it throws if context is null and stores the path
     * of the app's internal files directory in absulutPath.
     */
    init {
        val filesDir = context!!.filesDir
        absulutPath = filesDir.path
    }


}
