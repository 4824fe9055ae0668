/*
 * Collects a text message and, when opened as a bug report, an optional photo, then submits both
 * through UserREST.leaveFeedback. The IS_REPORT extra decides the title, whether the photo area is
 * shown, and whether the payload type is "bug" or "feedback". A photo passes through a storage
 * permission check, the image picker and FilterPictureActivity, and the path that comes back is
 * stored in media. On send, the message is checked first; if media is set it is uploaded and its
 * resource id is handed to callFeedbackService, otherwise feedback is sent straight away. The send
 * button stays disabled while either request is running.
 */
package priveria.crush.architecture.activities.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ReturnMode

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import priveria.crush.R
import priveria.crush.architecture.activities.filter.FilterPictureActivity
import priveria.crush.architecture.activities.main.AFCrushActivity
import priveria.crush.architecture.models.AFMedia
import priveria.crush.architecture.models.Feedback
import priveria.crush.rest.services.UserREST
import priveria.crush.utilities.extensions.gone
import priveria.crush.utilities.extensions.isnotNull
import priveria.crush.utilities.extensions.loadUrl
import priveria.crush.utilities.extensions.visible
import priveria.crush.utilities.helpers.AFAlerts
import priveria.crush.utilities.helpers.StringsHelper
import priveria.crush.utilities.helpers.delay

class FeedbackActivity : AFCrushActivity(), EasyPermissions.PermissionCallbacks {

	/**
	 * Request code for FilterPictureActivity; onActivityResult tells the filter result apart from
	 * the picker result by comparing against this and galleryRequestCode.
	 */
	private val FILTER_REQUEST_CODE = 8003

	// Media
	private var galleryRequestCode = 1002
	private val requestCodePermissions = 1003

	/**
	 * Set only when the filter screen returns RESULT_OK; null means no photo. It decides what a
	 * tap on the gallery area does and whether an upload runs before sending.
	 */
	private var media: AFMedia? = null

	var isReport = false


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_feedback)

		// Uses extras!!, so starting this activity without an extras bundle throws
		// NullPointerException.
		isReport = intent.extras!!.getBoolean(StringsHelper.IS_REPORT)

		if (isReport) {
			findViewById<TextView>(R.id.titleLabel).text = getString(R.string.report_bug)
			findViewById<ConstraintLayout>(R.id.galleryContent).visible()

		} else {
			findViewById<TextView>(R.id.titleLabel).text = getString(R.string.leave_feedback)
			findViewById<ConstraintLayout>(R.id.galleryContent).gone()
		}

		findViewById<View>(R.id.feedback).findViewById<ImageButton>(R.id.backButton).setOnClickListener {
			finish()
		}

		findViewById<View>(R.id.feedback).findViewById<Button>(R.id.rightNavigationButton).visible()
		findViewById<View>(R.id.feedback).findViewById<Button>(R.id.rightNavigationButton).text = getString(R.string.send)
		findViewById<View>(R.id.feedback).findViewById<Button>(R.id.rightNavigationButton).setOnClickListener {
			checkAllFieldsAndCallFeedbackService()
		}

		// The tap toggles: with a photo it clears media and restores the placeholder; without one
		// it starts the permission and gallery flow.
		findViewById<ConstraintLayout>(R.id.galleryContent).setOnClickListener {

			if (media != null) {
				this.media = null
				findViewById<ImageView>(R.id.bugImage).setImageResource(R.drawable.report_photo_icon)
				findViewById<TextView>(R.id.addButton).text = "Add Photo"

			} else {
				checkForPermissionsGallery()
			}
		}
	}


	// Private
	private fun checkAllFieldsAndCallFeedbackService() {

		if (allFieldsAreFilledCorrect()) {

			// With a photo, leaveFeedback is called later from the upload callback with the
			// uploaded id, so each tap sends the feedback only once.
			if (this.media.isnotNull()) {

				callUploadImageService(this.media!!)

			} else {

				callFeedbackService()
			}
		}
	}

	/**
	 * The only check is a non-empty message, so whitespace passes; for example " " has length 1
	 * and returns true.
	 */
	private fun allFieldsAreFilledCorrect(): Boolean {

		var alertTitle = ""
		var alertText = ""

		if (findViewById<EditText>(R.id.feedbackField).text.length == 0) {
			alertTitle = "Message required"
			alertText = "You must write something first!"
		}

		// Both strings are set together, so this branch is hit exactly when the message is empty.
		if (alertTitle.isNotEmpty() && alertText.isNotEmpty()) {
			AFAlerts.showInfoFromTop(this, alertTitle, alertText)
			return false
		}

		return true
	}

	/**
	 * The optional mediaId lets the upload callback pass the uploaded resource id; null sends the
	 * feedback without a photo.
	 */
	fun callFeedbackService(mediaId: String? = null) {

		// Disabled so repeated taps cannot start duplicate requests; the callback enables it again
		// on the UI thread.
		findViewById<View>(R.id.feedback).findViewById<Button>(R.id.rightNavigationButton).isEnabled = false

		UserREST.leaveFeedback(applicationContext, feedback(mediaId)) { success, error ->

			runOnUiThread {

				findViewById<View>(R.id.feedback).findViewById<Button>(R.id.rightNavigationButton).isEnabled = true

				if (success) {

					if (isReport) {

						AFAlerts.showSuccessFromTop(this, "Reported", "Thank you for your report")

					} else {

						AFAlerts.showSuccessFromTop(this, "Sent", "Thank you for your feedback")
					}

					// Waits 1700 ms so the success alert can be seen before the screen closes.
					delay(1700L) {
						finish()
					}

				} else if (error != null) {

					// If success is false and error is null, nothing is shown and the user stays
					// on the screen.
					AFAlerts.showErrorFromTop(this, error.localizedMessage)
				}
			}
		}
	}

	private fun callUploadImageService(media: AFMedia) {

		loader.show()

		findViewById<View>(R.id.feedback).findViewById<Button>(R.id.rightNavigationButton).isEnabled = false

		media.upload { resource, success, error ->

			runOnUiThread {

				findViewById<View>(R.id.feedback).findViewById<Button>(R.id.rightNavigationButton).isEnabled = true

				loader.hide()

				// Both conditions are required: success with a null resource neither sends the
				// feedback nor shows an error.
				if (resource != null && success) {

					callFeedbackService(resource.id)
				}
				if (error != null) {

					AFAlerts.showErrorFromTop(this, error.localizedMessage)
				}
			}
		}
	}

	/**
	 * The photo is set only when an id is given; otherwise it keeps whatever default Feedback has.
	 */
	private fun feedback(mediaId: String? = null): Feedback {

		val feedback = Feedback()

		if (isReport) {

			feedback.type = "bug"

		} else {

			feedback.type = "feedback"
		}

		if (mediaId != null) {

			feedback.photo = mediaId
		}

		feedback.message = findViewById<EditText>(R.id.feedbackField).text.toString()

		return feedback
	}

	private fun chooseGallery() {

		// Picks a single image with folder browsing and no camera option; the result arrives in
		// onActivityResult under galleryRequestCode.
		ImagePicker.create(this)

			.returnMode(ReturnMode.ALL)
			.folderMode(true)
			.single()
			.showCamera(false)
			.imageDirectory("Camera")

			.imageFullDirectory(Environment.getExternalStorageDirectory().path)
			.start(galleryRequestCode)
	}

	@AfterPermissionGranted(1003)
	fun checkForPermissionsGallery() {

		val permissions = android.Manifest.permission.WRITE_EXTERNAL_STORAGE

		if (EasyPermissions.hasPermissions(this, permissions)) {

			chooseGallery()

		} else {

			EasyPermissions.requestPermissions(this, "Crush needs permission to access gallery for getting photo you want to post!", requestCodePermissions, permissions)
		}
	}

	override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
		// The @AfterPermissionGranted method opens the gallery once it is granted.
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// Hands the result to EasyPermissions, which then calls onPermissionsGranted or
		// onPermissionsDenied and the annotated method.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
	}

	override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

		// Only a permanent denial opens the app-settings dialog; after an ordinary denial the next
		// tap asks again.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			AppSettingsDialog.Builder(this).build().show()
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		// The picked image is not used directly: its path is sent to FilterPictureActivity, and
		// only the filtered result becomes media.
		if (requestCode == galleryRequestCode && data != null) {

			val result = ImagePicker.getFirstImageOrNull(data)

			val launchIntent = Intent(this, FilterPictureActivity::class.java)
			launchIntent.putExtra(StringsHelper.IMAGE, result.path)
			startActivityForResult(launchIntent, FILTER_REQUEST_CODE)

		} else if (requestCode == FILTER_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {

			// The filter screen returns the edited file path in the IMAGE extra; the path becomes
			// the media to upload, the preview and the button label switch to the remove state.
			val imagePath = data.getStringExtra(StringsHelper.IMAGE)!!
			this.media = AFMedia.createImage(imagePath)

			findViewById<ImageView>(R.id.bugImage).loadUrl(imagePath)

			findViewById<TextView>(R.id.addButton).text = "Remove photo"
		}
	}
}
