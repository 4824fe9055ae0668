/*
 * Shows one chat with a partner. The conversation comes from the launching intent, the list is
 * first filled from messages stored through RealmManager, and then the first page fetched from
 * ChatREST replaces both the list and the stored copy. Older pages are appended as the user
 * scrolls up the reversed list, and new messages from the partner arrive through a local broadcast
 * registered between onStart and onStop. Sending puts a message at index 0 of the shared messages
 * list before SendMessage runs, and every network callback switches to the UI thread before it
 * touches the list or adapter. Photos from the camera or gallery go through permission checks
 * first, and a bottom sheet offers profile, history clearing, report and block.
 */
package priveria.crush.architecture.activities.chat

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ReturnMode
import com.google.gson.Gson

import java.io.IOException

import kotlinx.android.synthetic.main.activity_message.*
import kotlinx.android.synthetic.main.activity_message.view.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import priveria.crush.R
import priveria.crush.architecture.activities.base.BaseActivity
import priveria.crush.architecture.activities.profile.ProfileActivity
import priveria.crush.architecture.adapters.recyclerview.MessageAdapter
import priveria.crush.architecture.adapters.recyclerview.TabEmoijsAdapter
import priveria.crush.architecture.adapters.viewpager.EmoijsViewPagerAdapter
import priveria.crush.architecture.dialogs.OptionType
import priveria.crush.architecture.dialogs.ReportUserDialog
import priveria.crush.architecture.fragments.chat.MoreBottomSheetPropertyFragment
import priveria.crush.architecture.models.AFMedia
import priveria.crush.architecture.models.Conversation
import priveria.crush.architecture.models.Message
import priveria.crush.architecture.models.Pagination
import priveria.crush.architecture.models.Sticker
import priveria.crush.architecture.models.Stickers
import priveria.crush.architecture.models.conversation.RealmManager
import priveria.crush.architecture.models.conversation.SendMessage
import priveria.crush.rest.services.ChatREST
import priveria.crush.rest.services.UserREST
import priveria.crush.utilities.extensions.gone
import priveria.crush.utilities.extensions.hideKeyboard
import priveria.crush.utilities.extensions.isnotNull
import priveria.crush.utilities.extensions.loadUrl
import priveria.crush.utilities.extensions.toJson
import priveria.crush.utilities.extensions.visible
import priveria.crush.utilities.helpers.AFAlerts
import priveria.crush.utilities.helpers.AFCameraManager
import priveria.crush.utilities.helpers.AFHelper
import priveria.crush.utilities.helpers.EqualSpacingItemDecoration
import priveria.crush.utilities.helpers.StringsHelper
import priveria.crush.utilities.helpers.dpToPx
import priveria.crush.utilities.managers.AFStickers

/**
 * Serves as the listener for the message adapter's retry taps, both sticker adapters, the bottom
 * sheet, the report dialog and EasyPermissions results, so each of those hands its events back to
 * methods in this class.
 */
class MessageActivity : BaseActivity(), MessageAdapter.ReloadMessage, EmoijsViewPagerAdapter.EmojiListener, TabEmoijsAdapter.Listener, MoreBottomSheetPropertyFragment.Listener, ReportUserDialog.ReportListener, EasyPermissions.PermissionCallbacks {

    /**
     * The last image picked or captured. onActivityResult builds it and passes it to sendMessage,
     * which hands it to SendMessage with the new message.
     */
    private var media: AFMedia? = null

    /**
     * The Uri that AFCameraManager returns when it opens the camera. onActivityResult reads it
     * back to find the photo the camera wrote.
     */
    private var capturedImageUri: Uri? = null
    /**
     * onActivityResult compares against this and galleryRequestCode to tell a camera result from a
     * gallery result.
     */
    private var cameraRequestCode = 1001
    private var galleryRequestCode = 1002
    private val requestCodePermissions = 1003
    private val requestCodePermissionsCamera = 1004

    /**
     * isMessage is set true while a chat screen is shown and false when it is left by back or
     * finish. idLive holds the partner id of the chat last loaded or last receiving a broadcast
     * message, and stays -1 until one of those happens.
     */
    companion object {
        var isMessage: Boolean = false
        var idLive = -1
    }

    /**
     * Set once in onCreate. Most methods read its partnerId with !!, so they rely on onCreate
     * having left it non-null with a partnerId.
     */
    private var conversation: Conversation? = null
    /**
     * Newest first: index 0 is the latest message, which the reversed layout manager draws at the
     * bottom. fillRecyclerview and getMessagesById replace this reference outright and then build
     * a new MessageAdapter around it; loadNextPage and sendMessage change it in place and only
     * notify.
     */
    var messages: ArrayList<Message> = ArrayList()
    /**
     * Nothing in this class assigns it, so getMessagesById always sends null as the cursor for the
     * first page.
     */
    private var olderThanId: Int? = null
    /**
     * Each page response replaces it, and its hasNext() decides in the scroll listener whether
     * another page is requested.
     */
    var pagination: Pagination = Pagination()
    /**
     * Loaded once in onCreate and given to both sticker adapters each time showStickers runs.
     */
    var stickers: ArrayList<Stickers> = ArrayList()
    /**
     * A new fragment is created on every tap of the more button. onBottomSheetClicked dismisses
     * it, so it must have been shown before that callback runs.
     */
    private lateinit var bottomDialogFragment: MoreBottomSheetPropertyFragment
    /**
     * loadNextPage sets it before its request and clears it in the callback.
     */
    private var isLoading: Boolean = false
    /**
     * The reversed vertical manager for the message list. The scroll listener reads its counts to
     * decide when to page.
     */
    lateinit var layoutManager: LinearLayoutManager
    /**
     * Refers to the SendMessage object, one instance shared by any code that uses it. onCreate
     * gives it this activity's lifecycle before any send can happen.
     */
    private lateinit var sendMessage: SendMessage
    /**
     * The horizontal manager for the sticker tab strip, set up in initStickerView.
     */
    lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Reads the message from the JSON string in the "message" extra. Only a message whose userId
     * equals this conversation's partnerId is shown; any other message is dropped here without
     * being saved.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val receivedMessage: Message = Gson().fromJson(intent.getStringExtra("message"), Message::class.java)
            if (receivedMessage.userId!! == conversation!!.partnerId) {
                // Index 0 is the newest slot, so the incoming message appears at the bottom of the
                // reversed list, and scrollToPosition(0) brings it into view.
                this@MessageActivity.messages.add(0 ,receivedMessage)
                idLive = receivedMessage.userId!!
                // The conversation's partnerId is written onto the message before saving, so the
                // stored copy carries this chat's partner id.
                receivedMessage.partnerId = this@MessageActivity.conversation?.partnerId
                RealmManager.saveMessage(receivedMessage)
                this@MessageActivity.reyclerviewMessage.adapter.notifyDataSetChanged()
                this@MessageActivity.reyclerviewMessage.scrollToPosition(0)
            }
        }
    }


    /**
     * Wires the screen in order: the sticker views, the send helper, the conversation and its
     * first fetch, then the list's layout manager and every input listener. The fetch answers
     * asynchronously on the UI thread, so its callback runs after the rest of onCreate has
     * finished.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        setContentView(R.layout.activity_message)
        // Marks a chat screen as open; onStart sets it again when the screen returns from the
        // background.
        isMessage = true
        initStickerView()
        // SendMessage is referenced as an object, so this field does not create a new sender.
        sendMessage = SendMessage
        sendMessage.setLifeCycle(this.lifecycle)
        message.profileImageView.visible()
        message.moreButton.visible()

        // A missing extra reads as -1. The notification partner id wins over a conversation id,
        // and the conversation id wins over the JSON extra. In the notification case the
        // conversation holds only the partner id. An empty list shows until messages arrive.
        reyclerviewMessage.adapter = MessageAdapter(this, messages, this@MessageActivity)
        val conversationID: Int = this.intent.getIntExtra(StringsHelper.CONVERSATION_ID, -1)
        val notificationChatPartneId = this.intent.getIntExtra(StringsHelper.CONVERSATION_Notification, -1)
        when {
            notificationChatPartneId != -1 -> {
                // With only partnerId set, partner is null, so setValue skips the header and the
                // cached list and goes straight to the network fetch.
                conversation = Conversation().apply { partnerId = notificationChatPartneId }
                setValue(notificationChatPartneId)
            }
            conversationID != -1 -> {
                // When the stored conversation has a partner, setValue shows its name, its picture
                // and the cached messages before the fetch replaces them.
                conversation = RealmManager.getConversationByID(conversationID)
                setValue()
            }
            else -> {
                val gson = Gson()
                // The extra must parse to a conversation with a partnerId, because getMessagesById
                // and most later calls read partnerId with !!.
                conversation = gson.fromJson(this.intent.getStringExtra(StringsHelper.CONVERSATION), Conversation::class.java)
                setValue()
            }
        }


        stickers = AFStickers.getAllStickers()
        // reverseLayout is true, so adapter index 0, the newest message, is drawn at the bottom of
        // the screen.
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        layoutManager.stackFromEnd = true
        reyclerviewMessage.layoutManager = layoutManager
        // Focusing the text box resets the emoji button to its unfilled icon; the touch listener
        // below is what hides the sticker panel.
        chatBox.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    buttonEmoji.background = getDrawable(R.drawable.msg_emo_icon)
                }
            }
        }

        chatBox.addTextChangedListener(object : TextWatcher {

            // Any text shows the filled send icon and passes false to setOptions, which hides the
            // emoji, gallery and camera buttons behind the menu button; an empty box passes true
            // and brings them back. s is forced non-null here.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.length > 0) {
                    button_chatbox_send.background = getDrawable(R.drawable.msg_send_filled_icon)
                } else {
                    button_chatbox_send.background = getDrawable(R.drawable.msg_send_icon)
                }
                setOptions(s.isEmpty())
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

        })

        // Brings the extra buttons back even while text is typed; the next keystroke hides them
        // again through the text watcher.
        buttonMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setOptions(true)

            }
        })

        buttonGallery.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkForPermissionsGallery()
            }
        })

        buttonCamera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkForPermissionsCamera()
            }
        })

        buttonEmoji.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Toggles the sticker panel. Opening it hides the keyboard and clears focus so the
                // two do not take the screen together, then showStickers rebuilds the sticker
                // adapters.
                if (emoijView!!.visibility == View.VISIBLE) {
                    emoijView.gone()
                    buttonEmoji.background = getDrawable(R.drawable.msg_emo_icon)
                } else {
                    chatBox.hideKeyboard()
                    emoijView.visible()
                    buttonEmoji.background = getDrawable(R.drawable.msg_emo_filled_icon)
                    chatBox.clearFocus()
                    showStickers()
                }
            }
        })

        // Returning false leaves the touch unconsumed, so the text box still handles it as usual
        // after the sticker panel closes.
        chatBox.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                emoijView.gone()
                chatBox.requestFocus()
                return false
            }
        })

        // Clears the flag itself and then calls the parent's onBackPressed, bypassing this class's
        // override, which sets the same flag.
        message.backButton.setOnClickListener {
            isMessage = false
            super.onBackPressed()
        }

        // Empty text is never sent. Clearing the box after queuing the message triggers the text
        // watcher, which restores the empty-state icons and buttons.
        button_chatbox_send.setOnClickListener {
            if (chatBox.text.toString().length > 0) {
                sendMessage("text", text = chatBox.text.toString())
                chatBox.text.clear()
            }
        }

        message.moreButton.setOnClickListener {
            showBottomSheetFragment()
        }


        // The layout is reversed, so the list's highest indices are the oldest messages, and
        // reaching them is what triggers paging.
        reyclerviewMessage.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                var visibleItemCount = layoutManager.childCount
                var totalItemCount = layoutManager.itemCount
                var firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                // isLoading stops a second page request while one is already pending. The layout
                // is reversed, so scrolling up towards older messages gives a negative dy.
                if (dy < 0 && !isLoading) {
                    if (pagination.hasNext()) {
                        // Worked example: with 20 messages, 8 on screen and the first visible at
                        // index 12, 8 + 12 = 20 is at least 20, so the next page loads once the
                        // last, oldest loaded message comes into view. A position of -1 (nothing
                        // laid out) never triggers it.
                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                            loadNextPage()
                        }
                    }
                }
            }


        })

    }

    /**
     * Shows the partner's picture, the name and the cached messages only when the conversation has
     * a partner object, whose mediaUrl is then read with !!. The network fetch runs in every case,
     * and partnerid matters only when conversation is null.
     */
    private fun setValue(partnerid: Int? = null) {
        if (conversation != null) {
            if (conversation?.partner != null) {
                message.profileImageView.loadUrl(conversation?.partner?.mediaUrl!!)
                message.titleBar.text = conversation?.partner?.firstName
                fillRecyclerview()
            }
        }
        getMessagesById(partnerid)
    }

    /**
     * Swaps in the stored messages for this partner when there are any and builds a new adapter
     * around them; an empty store leaves the current list as it is. The store is queried twice,
     * once for the size test and once for the list that is kept.
     */
    private fun fillRecyclerview() {
        if (RealmManager.getMessagesByConversationId(conversation?.partnerId).size > 0) {
            messages = RealmManager.getMessagesByConversationId(conversation?.partnerId)
            reyclerviewMessage.adapter = MessageAdapter(this, messages, this@MessageActivity)
            reyclerviewMessage.adapter.notifyDataSetChanged()
            reyclerviewMessage.scrollToPosition(0)
        }
    }

    /**
     * Sets up the horizontal tab strip with 8 dp, converted to pixels, between items; showStickers
     * attaches the adapters later.
     */
    private fun initStickerView() {
        val space = dpToPx(8)
        recyclerViewSticker.setHasFixedSize(true)
        recyclerViewSticker.addItemDecoration(EqualSpacingItemDecoration(space, RecyclerView.HORIZONTAL))
        linearLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerViewSticker.layoutManager = linearLayoutManager
    }

    private fun showStickers() {
        // The adapters and the page listener are replaced each time the panel opens. Scrolling
        // between pages keeps the tab strip on the matching position.
        stickerViewPager.adapter = EmoijsViewPagerAdapter(this, stickers, this)
        recyclerViewSticker.adapter = TabEmoijsAdapter(this, stickers, this)
        stickerViewPager.clearOnPageChangeListeners()
        stickerViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // position is the page at the left edge during a swipe, so the tab strip follows
                // the drag.
                recyclerViewSticker.scrollToPosition(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {
            }

        })


    }


    /**
     * Fetches the newest page for the partner. When it arrives, the page replaces messages, the
     * stored messages for this partner are deleted and rewritten from the page, and a new adapter
     * is built around the new list.
     */
    private fun getMessagesById(pId: Int? = null) {
        // conversation takes priority over pId; when conversation is null, pId must be given or
        // the !! throws.
        val userID = if (conversation != null) conversation?.partnerId!! else pId!!
        idLive = userID
        ChatREST.getMessageByUserId(applicationContext, userID, olderThanId) { array, pagination, error ->
            runOnUiThread {

                if (array != null && pagination != null) {
                    this.pagination = pagination
                    this.messages = array

                    // Deleting first means the store holds exactly this page for the partner
                    // afterwards, not this page mixed with older stored messages.
                    RealmManager.deleteMessages(conversation?.partnerId!!)
                    RealmManager.saveMessage(messages)
                    reyclerviewMessage.adapter = MessageAdapter(this, messages, this@MessageActivity)
                    reyclerviewMessage.adapter.notifyDataSetChanged()
                    reyclerviewMessage.scrollToPosition(0)
                }

                // The error is checked separately from the result, so a response carrying both
                // data and an error updates the list and also shows a toast.
                if (error.isnotNull()) {
                    Toast.makeText(this, error?.localizedMessage, Toast.LENGTH_SHORT).show()
                }

            }
        }
    }

    /**
     * Appends the next older page at the end of messages, which the reversed layout shows at the
     * top, and then scrolls to the last index so the oldest loaded message is in view. Pages
     * loaded here are not written to storage.
     */
    private fun loadNextPage() {
        isLoading = true
        // messages must not be empty here, because last() throws on an empty list. The id of the
        // oldest loaded message is passed as the paging cursor.
        var lastMessage = messages.last()
        ChatREST.getMessageByUserId(applicationContext, conversation?.partnerId!!, lastMessage.id) { array, pagination, error ->
            runOnUiThread {
                // The flag is cleared before the result is checked, so after a failed request the
                // scroll listener can try again.
                isLoading = false
                if (array != null && pagination != null) {
                    this.pagination = pagination
                    this.messages.addAll(array)
                    reyclerviewMessage.post(Runnable {
                        reyclerviewMessage.adapter.notifyDataSetChanged()
                        reyclerviewMessage.scrollToPosition(messages.size - 1)
                    })
                }
                if (error.isnotNull()) {
                    Toast.makeText(this, error?.localizedMessage, Toast.LENGTH_SHORT).show()
                }


            }
        }
    }

    /**
     * Inserts the message at once, before the server replies. On a retry (isFailed) the message is
     * already in the list, so the resent one takes its place. failedReference ties the resend to the
     * failed entry, and each new message gets a fresh random salt string.
     */
    private fun sendMessage(type: String? = null, text: String? = null, resourceId: String? = null, url: String? = null, media: AFMedia? = null, isFailed: Boolean = false, failedReference: String? = null) {
        // type and partnerId are forced non-null. Each caller in this class passes a type
        // argument, and on a retry that type comes from the stored message.
        val newMessage = Message().newMessage(type!!, AFHelper.getSaltString(), conversation?.partnerId!!, text, resourceId, url, failedReference)
        if (!isFailed) {
            messages.add(0, newMessage)
        } else {
            // indexOfFirst gives -1 when no message has that reference, which would throw here, so
            // the failed entry must still be in the list when a retry runs.
            messages[messages.indexOfFirst { it.reference == failedReference }] = newMessage
        }
        // Posted to the view's queue, so the redraw runs on the UI thread after the work now in
        // progress.
        reyclerviewMessage.post({
            reyclerviewMessage.adapter.notifyDataSetChanged()
            reyclerviewMessage.scrollToPosition(0)
        })
        // The callback redraws the list whether the send succeeded or failed, and only an error
        // adds a toast. The message returned by the callback is not used; the list entry is what
        // stays on screen.
        sendMessage.sendMessage(this, newMessage, media, isFailed) { message, error ->
            runOnUiThread {
                if (error.isnotNull()) {
                    Toast.makeText(this, error!!.localizedMessage, Toast.LENGTH_SHORT).show()
                    reyclerviewMessage.post(Runnable {
                        reyclerviewMessage.adapter.notifyDataSetChanged()
                        reyclerviewMessage.scrollToPosition(0)
                    })
                } else {
                    reyclerviewMessage.post(Runnable {
                        reyclerviewMessage.adapter.notifyDataSetChanged()
                        reyclerviewMessage.scrollToPosition(0)
                    })
                }
            }
        }
    }

    /**
     * On success it calls getMessagesById again, which replaces both the list and the stored
     * messages with whatever the server returns after the delete.
     */
    private fun deleteMessages() {
        ChatREST.deletMessages(applicationContext, conversation?.partnerId!!) { flag, error ->
            runOnUiThread {

                if (flag) {
                    getMessagesById()
                }

                if (error.isnotNull()) {
                    Toast.makeText(this, error?.localizedMessage, Toast.LENGTH_SHORT).show()
                }

            }
        }
    }


    /**
     * Uploads first, and sends an image message carrying the returned resource id and no url only
     * when both a resource and success come back. An upload error shows an alert from the top.
     */
    private fun callUploadImageService(media: AFMedia) {
        media.upload { resource, success, error ->
            runOnUiThread {
                if (resource != null && success) {
                    sendMessage("image", resourceId = resource.id, url = null)
                }
                error?.let {
                    AFAlerts.showErrorFromTop(this@MessageActivity, it.localizedMessage)
                }
            }
        }
    }

    /**
     * Requires conversation.partner to be set, because its firstName is read with !! for the
     * sheet's title.
     */
    private fun showBottomSheetFragment() {
        bottomDialogFragment = MoreBottomSheetPropertyFragment.newInstace()
        bottomDialogFragment.fragmentListener(this)
        bottomDialogFragment.setUserName(conversation?.partner!!.firstName)
        bottomDialogFragment.show(supportFragmentManager, "")
    }

    /**
     * Keeps the returned Uri so onActivityResult can find the captured photo under
     * cameraRequestCode.
     */
    private fun takeNewPhoto() {
        capturedImageUri = AFCameraManager.openDefaultCamera(this@MessageActivity, cameraRequestCode)
    }

    /**
     * Gallery access asks only for write access to external storage; once it is held,
     * chooseGallery opens the picker.
     */
    @AfterPermissionGranted(1003)
    fun checkForPermissionsGallery() {
        if (EasyPermissions.hasPermissions(
                this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            chooseGallery()
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(
                this, "Crush needs permission to access gallery for getting photo you want to post!",
                requestCodePermissions, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * The camera needs both camera and storage access. Both must be held before takeNewPhoto runs,
     * and otherwise both are requested together.
     */
    @AfterPermissionGranted(1004)
    fun checkForPermissionsCamera() {
        if (EasyPermissions.hasPermissions(
                this,
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            takeNewPhoto()
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(
                this, "Crush needs permission to access camera for take photo you want to post!",
                requestCodePermissionsCamera, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Opens a single-image picker with folders and without its own camera button. The result comes
     * back to onActivityResult under galleryRequestCode.
     */
    private fun chooseGallery() {
        ImagePicker.create(this)
            .returnMode(ReturnMode.ALL)
            .folderMode(true)
            .single()
            .showCamera(false)
            .imageDirectory("Camera")
            .imageFullDirectory(Environment.getExternalStorageDirectory().path)
            .start(galleryRequestCode)
    }

    /**
     * Only a permanent denial opens the app settings dialog. A plain denial does nothing, and the
     * next tap asks again.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // The @AfterPermissionGranted methods open the camera or gallery once all are granted.
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * from == 1 resends a text message and from == 2 resends a media message: an image uploads its local file again, a sticker sends its resource id.
     * Any other value does nothing.
     */
    override fun ReloadClicked(position: Int, from: Int) {
        // position must be a valid index into messages; the message's reference ties the resend to
        // this entry.
        var message = messages[position]
        if (from == 1) {
            sendMessage(message.type, text = message.text, url = null, resourceId = null, isFailed = true, failedReference = message.reference)
        } else if (from == 2) {
            // For an image, resource.url must be non-null, because it is passed to
            // AFMedia.createImage with !!. For a sticker, media stays null and only the resource
            // id and url are sent again.
            sendMessage(message.type, text = null, url = message.resource?.url, resourceId = message.resourceId, media = if (message.type == "image") AFMedia.createImage(message.resource?.url!!) else null, isFailed = true, failedReference = message.reference)
        }
    }


    //------------------------------------EmoijsViewPagerAdapter.EmojiListener START--------------------------------------------//

    override fun emojiClicked(sticker: Sticker) {
        // A sticker sends its url and id directly; no upload happens.
        sendMessage("sticker", text = null, url = sticker.url, resourceId = sticker.id)
    }

    //------------------------------------EmoijsViewPagerAdapter.EmojiListener END--------------------------------------------//
    //------------------------------------TabEmoijsAdapter.Listener START--------------------------------------------//

    override fun itemClicked(position: Int) {
        // A tap on a tab moves the pager to the same index with smooth scrolling.
        stickerViewPager.setCurrentItem(position, true)
    }

    //------------------------------------TabEmoijsAdapter.Listener END--------------------------------------------//

    //-------------------BOTTOM SHEET FRAGMENT START---------------------//

    override fun onBottomSheetClicked(position: Int) {
        // The profile screen gets the partnerId under CONVERSATION_ID when RealmManager reports it
        // as stored, otherwise the whole conversation as JSON under CONVERSATION.
        if (position == MoreBottomSheetPropertyFragment.VIEW_PROFILE) {
            val intent = Intent(this, ProfileActivity::class.java)
            if (RealmManager.isInRealm(conversation?.partnerId)) {
                intent.putExtra(StringsHelper.CONVERSATION_ID, conversation?.partnerId)
            } else {
                intent.putExtra(StringsHelper.CONVERSATION, conversation?.toJson())
            }
            startActivity(intent)
            bottomDialogFragment.dismiss()
        } else if (position == MoreBottomSheetPropertyFragment.CLEAN_HISTORY) {
            bottomDialogFragment.dismiss()
            // The sheet is dismissed before the delete request goes out; the refreshed list
            // arrives later through getMessagesById.
            deleteMessages()
        } else if (position == MoreBottomSheetPropertyFragment.REPORT) {
            bottomDialogFragment.dismiss()
            // Report and block open the same dialog with a different OptionType, and the choice
            // returns through onReportClicked carrying that type.
            ReportUserDialog(this, this, conversation?.partner!!.firstName, OptionType.REPORT).show()
        } else if (position == MoreBottomSheetPropertyFragment.BLOCK) {
            bottomDialogFragment.dismiss()
            ReportUserDialog(this, this, conversation?.partner!!.firstName, OptionType.BLOCK).show()
        } else if (position == MoreBottomSheetPropertyFragment.CANCEL) {
            bottomDialogFragment.dismiss()
        }
    }

    /**
     * REPORT and BLOCK send the chosen reason for the partner.
     */
    override fun onReportClicked(reason: String, state: OptionType) {
        when (state) {
            OptionType.REPORT -> {
                reportUser(reason)
            }
            OptionType.BLOCK -> {
                blockUser(reason)
            }
        }
    }

    /**
     * true shows the emoji, gallery and camera buttons and hides the menu button; false does the
     * reverse, so only one of the two sets is visible at a time.
     */
    private fun setOptions(value: Boolean) {
        if (value) {
            buttonMenu.gone()
            buttonEmoji.visible()
            buttonGallery.visible()
            buttonCamera.visible()
        } else if (!value) {
            buttonEmoji.gone()
            buttonGallery.gone()
            buttonCamera.gone()
            buttonMenu.visible()
        }
    }

    /**
     * Sends the reason and the partnerId. A thank-you toast shows when flag is true, and any error
     * shows its own toast.
     */
    private fun reportUser(reason: String) {
        UserREST.report(applicationContext, reason, conversation?.partnerId!!) { flag, error ->
            runOnUiThread {
                if (flag) {
                    Toast.makeText(this, "Thank you for your report", Toast.LENGTH_SHORT).show()
                }
                if (error.isnotNull()) {
                    Toast.makeText(this, error?.localizedMessage, Toast.LENGTH_SHORT).show()
                }

            }
        }
    }

    /**
     * After the reply the screen closes through finish whether or not the block succeeded, and
     * finish also clears isMessage.
     */
    private fun blockUser(reason: String) {
        UserREST.block(applicationContext, reason, conversation?.partnerId!!) { flag, error ->
            runOnUiThread {
                if (flag) {
                    Toast.makeText(this, "${conversation?.partner?.firstName} is blocked", Toast.LENGTH_SHORT).show()
                }
                if (error.isnotNull()) {
                    Toast.makeText(this, error?.localizedMessage, Toast.LENGTH_SHORT).show()
                }
                finish()
            }
        }
    }

    //-------------------BOTTOM SHEET FRAGMENT END-----------------------//
    @Throws(IOException::class)
    fun setLocalImage(localId : String): Bitmap {
        // Decodes the file at the given path and rotates it by the angle its EXIF orientation maps
        // to; ExifInterface throws IOException when the file cannot be read. A file without the
        // tag reads as ORIENTATION_NORMAL rather than UNDEFINED, so it still passes through
        // createBitmap with whatever angle exifToDegrees gives for it.
        val bitmap = BitmapFactory.decodeFile(localId)
        val exif = ExifInterface(localId)
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        val angle = AFHelper.exifToDegrees(orientation)
        // When undefined the decoded bitmap is returned unrotated. Any other value rotates by the
        // angle from exifToDegrees, with filtering on.
        if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
            val matrix = Matrix()
            matrix.preRotate(angle.toFloat())
            // createBitmap applies the rotation matrix over the full width and height and returns
            // a new bitmap, with filtering on.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
        return bitmap
    }

    /**
     * A camera result needs RESULT_OK; the photo is then found through capturedImageUri and turned
     * into a file path. A gallery result only needs non-null data. In both cases the local path
     * goes as url together with the AFMedia, so the message shows the local file while SendMessage
     * receives the media.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == cameraRequestCode) {
            if (resultCode == Activity.RESULT_OK)
                try {
                    val bitmap = MediaStore.Images.Media.getBitmap(
                        contentResolver,
                        capturedImageUri
                    );

                    if (capturedImageUri == null) {
                        return
                    }
                    val realPath = AFHelper.getRealPathFromURI(this, capturedImageUri!!)

                    media = AFMedia.createImage(realPath)
                    sendMessage("image", url = realPath, media = media)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
        }
        if (requestCode == galleryRequestCode && data != null) {
            val image = ImagePicker.getFirstImageOrNull(data)
            media = AFMedia.createImage(image.path)
            sendMessage("image", url = image.path, media = media)
        }
    }

    /**
     * Clears the flag before leaving.
     */
    override fun onBackPressed() {
        isMessage = false
        super.onBackPressed()
    }

    /**
     * Every path that finishes the screen, including blockUser, clears the flag here.
     */
    override fun finish() {
        isMessage = false
        super.finish()
    }

    override fun onStart() {
        super.onStart()
        // Registered here and removed in onStop, so a broadcast that arrives while the screen is
        // stopped is not handled by this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, IntentFilter("MyMessages"))
        // Set again because onStop leaves the flag unchanged and a return from another screen
        // skips onCreate.
        isMessage = true
    }

    override fun onStop() {
        super.onStop()
        // Paired with the registration in onStart, so the receiver is never registered twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
    }

}
