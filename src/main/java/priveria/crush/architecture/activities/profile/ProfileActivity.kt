/*
 * Shows a chat partner's profile: a photo pager with two tab indicators, a bottom sheet of
 * details, social links and a report action. onCreate wires the views and calls setValue, which
 * finds the partner by a conversation ID extra or from a JSON conversation extra and fills `user`
 * and `images`. The indicator and pager setup reads `images`, so it must come after setValue.
 * Social buttons open the stored link in a web view. Reporting opens ReportUserDialog, whose
 * onReportClicked callback sends the report through UserREST and shows the outcome as toasts.
 */
package priveria.crush.architecture.activities.profile

import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.TabLayout
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.annotation.NonNull

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_profile.*

import priveria.crush.R
import priveria.crush.architecture.adapters.viewpager.ImageViewPagerAdapter
import priveria.crush.architecture.dialogs.OptionType
import priveria.crush.architecture.dialogs.ReportUserDialog
import priveria.crush.architecture.models.Conversation
import priveria.crush.architecture.models.Resource
import priveria.crush.architecture.models.User
import priveria.crush.architecture.models.conversation.RealmManager
import priveria.crush.rest.services.UserREST
import priveria.crush.utilities.extensions.isnotNull
import priveria.crush.utilities.extensions.visible
import priveria.crush.utilities.helpers.AFHelper
import priveria.crush.utilities.helpers.StringsHelper
import priveria.crush.utilities.managers.AFAccountManager

/**
 * Implements ReportListener so that the report dialog built below can call back into
 * onReportClicked.
 */
class ProfileActivity : AppCompatActivity(), ReportUserDialog.ReportListener {
	
	/**
	 * Assigned only in setValue; every click handler reads it, so setValue must run in onCreate
	 * before any tap.
	 */
	private lateinit var user: User
	/**
	 * Holds the main photo at index 0, followed by the user's other resources.
	 */
	private var images: ArrayList<Resource> = arrayListOf()
	private var sheetBehavior: BottomSheetBehavior<*>? = null
	private var currentUser: User? = AFAccountManager.user
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_profile)
		sheetBehavior = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.bottom_sheet))
		
		sheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
			override fun onStateChanged(@NonNull bottomSheet: View, newState: Int) {
				when (newState) {
					BottomSheetBehavior.STATE_HIDDEN -> {
						Log.e("bottomSheet", "STATE_HIDDEN")
						// The sheet must not stay hidden, so bring it back
						sheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
						sheetBehavior?.setState(BottomSheetBehavior.STATE_SETTLING)
					}
					BottomSheetBehavior.STATE_SETTLING -> Log.e("bottomSheet", "STATE_SETTLING")
					BottomSheetBehavior.STATE_EXPANDED -> {
						Log.e("bottomSheet", "STATE_EXPANDED")
					}
					BottomSheetBehavior.STATE_COLLAPSED -> {
						Log.e("bottomSheet", "STATE_COLLAPSED")
					}
					BottomSheetBehavior.STATE_DRAGGING -> Log.e("bottomSheet", "STATE_DRAGGING")
				}
			}
			
			override fun onSlide(@NonNull bottomSheet: View, slideOffset: Float) {
			
			}
		})
		
		closeButton.setOnClickListener {
			this@ProfileActivity.finish()
		}
		
		sheetBehavior?.setState(BottomSheetBehavior.STATE_SETTLING)
		setValue()
		
		// Tabs are added only for two or more photos, so a single photo shows no indicator; with 3
		// photos each layout gets 3 tabs.
		if (images.size > 1) {
			images.forEach { _ ->
				tabLayout.addTab(tabLayout.newTab())
				tabLayoutHint.addTab(tabLayoutHint.newTab())
			}
		}
		
		// Keeps every page loaded; with 3 photos up to 3 pages stay alive on each side of the
		// current one.
		viewPager.offscreenPageLimit = images.size
		viewPager.adapter = ImageViewPagerAdapter(this@ProfileActivity, images)
		viewPager.setCurrentItem(0, true)
		// A swipe on the photos moves both indicators too.
		viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
		viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayoutHint))
		
		// Steps back one photo, using the tab position as the current page; position 0 stays put.
		// Returning false leaves the touch unconsumed.
		findViewById<View>(R.id.previewView).setOnTouchListener({ view, _ ->
			if (view == previewView || view == nextView) {
				if (tabLayout.selectedTabPosition != 0) {
					viewPager.setCurrentItem(tabLayout.selectedTabPosition - 1, false)
				}
			}
			false
		})
		
		// Steps forward unless on the last tab. With one photo there are no tabs, so the position
		// is -1 and tabCount - 1 is also -1, and nothing moves.
		findViewById<View>(R.id.nextView).setOnTouchListener({ _, _ ->
			if (tabLayout.selectedTabPosition != tabLayout.tabCount - 1) {
				viewPager.setCurrentItem(tabLayout.selectedTabPosition + 1, false)
			}
			false
		})
		
		// A null or empty link does nothing; the title string is passed to the web view along with
		// the link.
		facebookButton.setOnClickListener {
			user.socials?.facebook?.let {
				if (it != "") {
					AFHelper.startWebViewActivity(this@ProfileActivity, "Facebook", it)
				}
			}
		}
		
		twitterButton.setOnClickListener {
			user.socials?.twitter?.let {
				if (it != "") {
					AFHelper.startWebViewActivity(this@ProfileActivity, "Twitter", it)
				}
			}
		}
		
		instagramButton.setOnClickListener {
			user.socials?.instagram?.let {
				if (it != "") {
					AFHelper.startWebViewActivity(this@ProfileActivity, "Instagram", it)
				}
			}
		}
		
		snapchatButton.setOnClickListener {
			user.socials?.snapchat?.let {
				if (it != "") {
					AFHelper.startWebViewActivity(this@ProfileActivity, "Snapchat", it)
				}
			}
		}
		
		spotifyButton.setOnClickListener {
			user.socials?.spotify?.let {
				if (it != "") {
					AFHelper.startWebViewActivity(this@ProfileActivity, "Spotify", it)
				}
			}
		}
		
		reportLayout.setOnClickListener {
			// Passes this activity as the listener, with the REPORT option, so the choice returns
			// through onReportClicked.
			val dialog = ReportUserDialog(this, this, user.firstName, OptionType.REPORT)
			dialog.show()
		}
	}
	
	private fun setValue() {
		// -1 means the extra is absent, which selects the JSON path below.
		val conversationID = intent.getIntExtra(StringsHelper.CONVERSATION_ID, -1)
		// Both branches use !!, so a missing conversation or partner throws and ends the activity.
		user = if (conversationID != -1) {
			val conversationObject = RealmManager.getConversationByID(conversationID)
			conversationObject?.partner!!
		} else {
			val conversation = Gson().fromJson(intent.getStringExtra(StringsHelper.CONVERSATION), Conversation::class.java)
			conversation?.partner!!
		}
		
		val userResource = Resource()
		userResource.url = user.mediaUrl
		// The partner's mediaUrl becomes the first photo; with 2 resources the list ends up with 3
		// entries.
		images.add(0, userResource)
		
		if (isnotNull(user.resources)) {
			images.addAll(1, ArrayList(user.resources))
		}
		
		nameAndAgeField.text = user.nameAndAge
		reportLabel.text = "Report ${user.firstName}"
		// Education, work, location and bio are all shown only when a profile is present.
		if (isnotNull(user.profile)) {
			if (isnotNull(user.profile?.education)) {
				educationLayout.visible()
				educationLabel.text = user.profile?.education
			}
			
			if (isnotNull(user.profile?.occupation)) {
				workLayout.visible()
				workLabel.text = user.profile?.occupation
			}
			
			// The row appears only when both coordinates are set, yet the label shows the
			// profile's distance text, not the coordinates.
			if (user.profile?.longitude != null && user.profile?.latitude != null) {
				locationLayout.visible()
				locationLabel.text = user.profile?.distance
			}
			
			if (isnotNull(user.bio)) {
				descriptionLayout.visible()
				lineView.visible()
				descriptonLabel.text = user.bio
			}
		}
		
		// Each network gets the connected icon when its link passes isnotNull and the
		// not-connected icon otherwise.
		if (isnotNull(user.socials)) {
			socialNameLayout.visible()
			socialLayout.visible()
			if (isnotNull(user.socials?.facebook)) {
				facebookButton.background = getDrawable(R.drawable.fb_connected_icon)
			} else {
				facebookButton.background = getDrawable(R.drawable.fb_notconn_icon)
			}
			
			if (isnotNull(user.socials?.twitter)) {
				twitterButton.background = getDrawable(R.drawable.twt_connected_icon)
			} else {
				twitterButton.background = getDrawable(R.drawable.twt_notconn_icon)
			}
			
			if (isnotNull(user.socials?.instagram)) {
				instagramButton.background = getDrawable(R.drawable.insta_connected_icon)
			} else {
				instagramButton.background = getDrawable(R.drawable.insta_notconn_icon)
			}
			
			if (isnotNull(user.socials?.snapchat)) {
				snapchatButton.background = getDrawable(R.drawable.snap_connected_icon)
			} else {
				snapchatButton.background = getDrawable(R.drawable.snap_notconn_icon)
			}
			
			if (isnotNull(user.socials?.spotify)) {
				spotifyButton.background = getDrawable(R.drawable.sptf_connected_icon)
			} else {
				spotifyButton.background = getDrawable(R.drawable.sptf_notconn_icon)
			}
		}
	}
	
	private fun reportUser(reason: String) {
		// Toasts must be shown on the main thread, so the callback's result is handled via
		// runOnUiThread. A true response and a non-null error are checked separately, so both
		// toasts can appear.
		UserREST.report(applicationContext, reason, user.id) { response, error ->
			runOnUiThread {
				if (response) {
					Toast.makeText(this@ProfileActivity, "Thank you for your report", Toast.LENGTH_SHORT).show()
				}
				if (isnotNull(error)) {
					Toast.makeText(this@ProfileActivity, error?.localizedMessage, Toast.LENGTH_SHORT).show()
				}
			}
		}
	}
	
	/**
	 * Only REPORT sends anything; BLOCK and the other options return without action.
	 */
	override fun onReportClicked(reason: String, state: OptionType) {
		when (state) {
			OptionType.REPORT -> {
				reportUser(reason)
			}
			OptionType.BLOCK -> {
				return
			}
			else -> {
			}
		}
	}
}
