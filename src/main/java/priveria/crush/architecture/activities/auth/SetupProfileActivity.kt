/*
 * Collects the profile details the stored account user still lacks (email, photo, gender and
 * birthday), shows only those fields, and sends them to the server. A photo comes from the camera
 * or the gallery after an EasyPermissions check and always passes through FilterPictureActivity,
 * whose returned path becomes `media`. The gender group, the date picker and the filter result
 * each set activity fields that are read only when the setup button is pressed. On submit,
 * `fieldsAreFilledCorrect` runs first; a user without an image has `media` uploaded and the
 * resulting id passed to `setupProfile`. On success the returned user is stored and the app
 * restarts at MainActivity in a cleared task.
 */
package priveria.crush.architecture.activities.auth

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.RadioGroup
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ReturnMode
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_setup_profile.*
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import priveria.crush.R
import priveria.crush.architecture.activities.filter.FilterPictureActivity
import priveria.crush.architecture.activities.main.AFCrushActivity
import priveria.crush.architecture.activities.main.MainActivity
import priveria.crush.architecture.models.AFMedia
import priveria.crush.architecture.models.UserGender
import priveria.crush.rest.services.UserREST
import priveria.crush.utilities.data.Constants
import priveria.crush.utilities.extensions.formatedBirthday
import priveria.crush.utilities.extensions.gone
import priveria.crush.utilities.extensions.loadUrl
import priveria.crush.utilities.extensions.shake
import priveria.crush.utilities.extensions.visible
import priveria.crush.utilities.extensions.isEmail
import priveria.crush.utilities.helpers.AFAlerts
import priveria.crush.utilities.helpers.AFCameraManager
import priveria.crush.utilities.helpers.AFHelper
import priveria.crush.utilities.helpers.StringsHelper
import priveria.crush.utilities.managers.AFAccountManager

/**
 * Registers itself as the EasyPermissions callback receiver, to learn about denials, and as the
 * gender RadioGroup listener.
 */
class SetupProfileActivity : AFCrushActivity(), EasyPermissions.PermissionCallbacks, RadioGroup.OnCheckedChangeListener {
    /**
     * Set by `takeNewPhoto` before the camera opens and read back in the camera branch of
     * `onActivityResult`, so it must still hold the capture target when that result arrives.
     */
    private var capturedImageUri: Uri? = null
    /**
     * Request codes 1001, 1002 and 8003 let `onActivityResult` tell the camera, gallery and filter
     * results apart.
     */
    private var cameraRequestCode = 1001
    private var galleryRequestCode = 1002
    private val requestCodePermissions = 1003
    private val FILTER_REQUEST_CODE = 8003
    private val requestCodePermissionsCamera = 1004
    /**
     * Holds the birthday string sent to the server, built from a one-based month; `selectedDate`
     * is only checked for null during validation.
     */
    private var selectedBirthday: String? = null
    private var selectedDate: Date? = null
    private val currentDate = Calendar.getInstance().time
    /**
     * Set only when the filter screen returns an image path, and required before submitting when
     * the user has no image yet.
     */
    private var media: AFMedia? = null
    /**
     * Stays FEMALE unless the gender group is changed, so that value is what gets sent if the user
     * never touches it.
     */
    private var gender = UserGender.FEMALE
    /**
     * Read once when the activity is created; a user saved later elsewhere is not seen here.
     */
    private var user = AFAccountManager.getUser();
    private var calendar:Calendar? = null
    private var date: DatePickerDialog.OnDateSetListener? = null
    var fDate : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_profile)

        // Lets the layout extend behind the status bar while keeping its insets stable.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        setViews()


        backButton.setOnClickListener {

            finish()
        }
        segmentedGroup.setOnCheckedChangeListener(this)
        birthdayButton.setOnClickListener {
            setupBirthdayPicker()
        }
        profileImageView.setOnClickListener {
            showProfileImageAlert()
        }
        // Nothing happens when there is no user. `media!!` is reached only after validation, which
        // fails when the user has no image and `media` is null.
        setupButton.setOnClickListener {
            user?.run {
                if (!this.hasImage()) {
                    if (fieldsAreFilledCorrect()) callUploadImageService(media!!)
                } else {
                    if (fieldsAreFilledCorrect()) setupProfile(null)
                }

            }
        }
    }

    /**
     * Each field shows only when the user or profile lacks that value. If `profile` is null, the
     * gender and birthday layouts keep their layout-file visibility.
     */
    private fun setViews() {
        user?.run {
            if (this.hasEmail()) {
               emailLayout.gone()
            } else {
               emailLayout.visible()
            }
            if (this.hasImage()) {
               profileImageView.gone()
                photoLabel.gone()
            } else {
                profileImageView.visible()
                photoLabel.visible()
            }
            this.profile?.run {
                if (this.hasGender()) {
                   genderLayout.gone()
                } else {
                    genderLayout.visible()
                }
                if (this.hasBirthday()) {
                   birthdayLayout.gone()
                } else {
                   birthdayLayout.visible()
                }
            }
        }
    }

    /**
     * The dialog opens on today's date. After the dialog is built, `c` is moved back
     * `Constants.minimumYearsInApp` years and used as the latest date the user can pick.
     */
    private fun setupBirthdayPicker() {
        val c = Calendar.getInstance()
        var day = c.get(Calendar.DAY_OF_MONTH)
        var month = c.get(Calendar.MONTH)
        var year = c.get(Calendar.YEAR)
        val dpd = DatePickerDialog(this, android.R.style.Theme_Holo_Dialog, DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
            selectedDate = AFHelper.getDate(year, month, dayOfMonth)
            var fDate = "${year}-${month}-${dayOfMonth}"
            selectedBirthday = AFHelper.convertDateToString(year, month + 1, dayOfMonth)
            Log.e("selBirthday", selectedBirthday)
            birthdayField.setText(fDate.formatedBirthday())
        }, year, month, day)
        c.add(Calendar.YEAR, -Constants.minimumYearsInApp)
        dpd.datePicker.maxDate = c.timeInMillis
        dpd.show()
    }

    private fun showProfileImageAlert() {
        val array = arrayOf("Take a new one", "Choose from gallery")
        // Item index 0 is the camera and index 1 is the gallery; each first checks its
        // permissions.
        val builder = AlertDialog.Builder(this).setItems(array) { dialog, which ->
            when (which) {
                0 -> checkForPermissionsCamera()
                1 -> checkForPermissionsGallery()
            }
        }
        builder.setCancelable(true).setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
        builder.setOnCancelListener { dialog -> dialog.dismiss() }
        builder.create()
        builder.show()
    }

    private fun takeNewPhoto() {
        // The camera helper returns the URI it will write to, and that URI is kept for the result
        // handler.
        capturedImageUri = AFCameraManager.openDefaultCamera(this, cameraRequestCode)
    }

    /**
     * When the storage permission is granted, EasyPermissions calls this again with request code
     * 1003, and this time the check passes.
     */
    @AfterPermissionGranted(1003)
    fun checkForPermissionsGallery() {
        var perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            chooseGallery()
        } else {
            EasyPermissions.requestPermissions(this, "Crush needs permission to access gallery for getting photo you want to post!",
                    requestCodePermissions, *perms)
        }
    }

    @AfterPermissionGranted(1004)
    fun checkForPermissionsCamera() {
        // Taking a photo needs both the camera and storage permissions before the camera is
        // opened.
        var perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            takeNewPhoto()
        } else {
            EasyPermissions.requestPermissions(this, "Crush needs permission to access camera for taking photos you want to post!",
                    requestCodePermissionsCamera, *perms)
        }
    }

    private fun chooseGallery() {
        // Picks a single image in folder mode, hides the picker's own camera tile and returns to
        // `galleryRequestCode`.
        ImagePicker.create(this).returnMode(ReturnMode.ALL).folderMode(true).single()
                .showCamera(false)
                .imageDirectory("Camera").imageFullDirectory(Environment.getExternalStorageDirectory().path).start(galleryRequestCode)
    }

    /**
     * `mediaId` is null when the user already has an image. The loader is shown here and hidden in
     * the server callback.
     */
    internal fun setupProfile(mediaId: String?) {
        loader.show()
        user?.run {
            // Stays null, so no gender is passed, when the profile already has one.
            var newGender : String?= null
            // The opposite of the chosen or stored gender
            val otherGender : String
            // Gender is sent only when the profile (or the user) has none; otherGender is always
            // sent, taken from the picked gender or the stored one, with NONE sent as "null".
            if (this.profile?.hasGender() != true) {
                newGender = this@SetupProfileActivity.gender.toString()
                otherGender = when (this@SetupProfileActivity.gender) {
                    UserGender.NONE -> "null"
                    UserGender.MALE -> UserGender.FEMALE.toString()
                    UserGender.FEMALE -> UserGender.MALE.toString()
                }
            } else {
                otherGender = when (this.profile!!.userGender) {
                    UserGender.NONE -> "null"
                    UserGender.MALE -> UserGender.FEMALE.toString()
                    UserGender.FEMALE -> UserGender.MALE.toString()
                }
            }
            // Taken from the field only when the user has no email; validation has already checked
            // its format.
            var email : String?= null
            if (!this.hasEmail()) {
                email = emailField.text.toString()
            }
            // A birthday is sent only when the profile (or the user) has none; otherwise null.
            val dateBirth : String? = if (this.profile?.hasBirthday() != true) selectedBirthday else null

            // The callback's result is handled through `runOnUiThread` because it changes views
            // and starts activities.
            UserREST.setupProfile(applicationContext, newGender, otherGender, email, dateBirth, mediaId) { user, exception ->
                runOnUiThread {
                    loader.hide()
                    // The returned user is kept in memory and saved. MainActivity then starts with
                    // NEW_TASK|CLEAR_TASK, which removes this and earlier screens from the back
                    // stack.
                    user?.run {
                        AFAccountManager.setUser(user)
                        AFAccountManager.save(this@SetupProfileActivity, user)
                        var intent = Intent(this@SetupProfileActivity, MainActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                        finish()
                    }
                    // On failure the error is shown and the screen stays open, so the user can try
                    // again.
                    exception?.run {
                        AFAlerts.showErrorFromTop(this@SetupProfileActivity, exception.localizedMessage)
                    }
                }
            }
        }
    }

    /**
     * The button is disabled while the upload runs, so a second tap cannot start another upload,
     * and it is re-enabled when the callback arrives.
     */
    private fun callUploadImageService(media: AFMedia) {
        loader.show()
        setupButton.isEnabled = false
        media.upload { resource, success, error ->
            runOnUiThread {
                setupButton.isEnabled = true
                loader.hide()
                // The profile is sent only after a successful upload that returned a resource,
                // using that resource's id.
                if (resource != null && success) {
                    setupProfile(resource.id!!)
                }
                error?.run {
                    AFAlerts.showErrorFromTop(this@SetupProfileActivity, error.localizedMessage)
                }
            }
        }
    }

    /**
     * Checks photo, then email, then birthday, and stops at the first failure with a shake and an
     * alert. A birthday is required whenever the profile is null or has none, which matches when
     * `setupProfile` sends one.
     */
    private fun fieldsAreFilledCorrect() : Boolean {
        if (user == null) return false
        user?.apply {
            if (!this.hasImage() && media == null) {
                AFAlerts.showErrorFromTop(this@SetupProfileActivity, "Please take a photo or choose from gallery!")
                return false
            }
            if (!this.hasEmail()) {
                if (emailField.text.length == 0) {
                    emailField.shake()
                    AFAlerts.showErrorFromTop(this@SetupProfileActivity, "Please fill your Email!")
                    return false
                } else if (!emailField.text.toString().isEmail()) {
                    emailField.shake()
                    AFAlerts.showErrorFromTop(this@SetupProfileActivity, "Your email is not correct!")
                    return false
                }
            }
            if (this.profile != null) {
                this.profile?.run {
                    if (!this.hasBirthday() && (selectedDate == null || selectedBirthday == null)) {
                        birthdayField.shake()
                        AFAlerts.showErrorFromTop(this@SetupProfileActivity, "Please fill your Birthday!")
                        return false
                    }
                }
            } else if (selectedDate == null || selectedBirthday == null) {
                birthdayField.shake()
                AFAlerts.showErrorFromTop(this@SetupProfileActivity, "Please fill your Birthday!")
                return false
            }
        }
        return true
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Checked ids other than these two leave `gender` unchanged.
        when (checkedId) {
            R.id.radioButton2 -> {
                gender = UserGender.FEMALE
            }
            R.id.radioButton3 -> {
                gender = UserGender.MALE
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Only a permanent denial opens the app-settings dialog; after an ordinary denial the user
        // can tap the photo again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // The @AfterPermissionGranted methods open the camera or gallery once all are granted.
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to EasyPermissions, which calls
        // `onPermissionsGranted`/`onPermissionsDenied` and re-runs the matching
        // `@AfterPermissionGranted` method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == cameraRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The bitmap is discarded; if the captured file cannot be read this throws,
                    // the filter screen is not opened and the user is told.
                    MediaStore.Images.Media.getBitmap(this.contentResolver, capturedImageUri)
                    // The filter screen takes a file path extra, so the content URI is resolved to
                    // a real path first.
                    val path = AFHelper.getRealPathFromURI(this, capturedImageUri!!)
                    val intent = Intent(this, FilterPictureActivity::class.java)
                    intent.putExtra(StringsHelper.IMAGE, path)
                    startActivityForResult(intent, FILTER_REQUEST_CODE)
                } catch (e: Exception) {
                    e.printStackTrace()
                    AFAlerts.showErrorFromTop(this, "The photo could not be read!")
                }
            }
        } else if (requestCode == galleryRequestCode && data != null) {
            // In single mode the picker returns one image, whose path is passed to the filter
            // screen.
            var image = ImagePicker.getFirstImageOrNull(data)
            val intent = Intent(this, FilterPictureActivity::class.java)
            intent.putExtra(StringsHelper.IMAGE, image.path)
            startActivityForResult(intent, FILTER_REQUEST_CODE)
        } else if (requestCode == FILTER_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The filtered image's path replaces any earlier `media`, which is uploaded on submit,
            // and the path is also shown as the preview.
            val path = data.getStringExtra(StringsHelper.IMAGE)
            media = AFMedia.createImage(path)
            profileImageView.loadUrl(path)
        }
    }
}
