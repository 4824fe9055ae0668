/*
 * Shows the signed-in user's main image and a carousel of their resource images. From here the
 * user can replace the main image, add resources, view them, promote one to main image or delete
 * one. Taps open a bottom sheet whose button choice is routed through onBottomSheetClicked, or the
 * camera/gallery dialog for the add slot. A picked or captured photo passes through permission
 * checks, then onActivityResult sends its path to the filter screen and uploads the filtered file
 * as AFMedia. The isProfile flag decides whether the uploaded resource becomes the main image or
 * is appended to the resources, and each successful server update refreshes user and redraws via
 * setvalue.
 */
package priveria.crush.architecture.activities.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageButton
import android.widget.TextView

import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ReturnMode

import kotlinx.android.synthetic.main.activity_image_profile.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import priveria.crush.R
import priveria.crush.architecture.activities.chat.ViewImageActivity
import priveria.crush.architecture.activities.filter.FilterPictureActivity
import priveria.crush.architecture.activities.main.AFCrushActivity
import priveria.crush.architecture.adapters.recyclerview.WebBannerAdapter
import priveria.crush.architecture.fragments.profile.ProfilImagesBottomSheetFragment
import priveria.crush.architecture.fragments.profile.ProfilImagesBottomSheetFragment.Companion.BUTTON_ONE
import priveria.crush.architecture.fragments.profile.ProfilImagesBottomSheetFragment.Companion.BUTTON_THREE
import priveria.crush.architecture.fragments.profile.ProfilImagesBottomSheetFragment.Companion.BUTTON_TWO
import priveria.crush.architecture.fragments.profile.ProfilImagesBottomSheetFragment.Companion.PROFILE
import priveria.crush.architecture.fragments.profile.ProfilImagesBottomSheetFragment.Companion.RESOURCES
import priveria.crush.architecture.models.AFMedia
import priveria.crush.architecture.models.Resource
import priveria.crush.architecture.models.User
import priveria.crush.rest.services.UserREST
import priveria.crush.utilities.extensions.loadUrl
import priveria.crush.utilities.helpers.AFAlerts
import priveria.crush.utilities.helpers.AFCameraManager
import priveria.crush.utilities.helpers.AFHelper
import priveria.crush.utilities.helpers.StringsHelper.IMAGE
import priveria.crush.utilities.helpers.StringsHelper.IMAGES_USER
import priveria.crush.utilities.library.banner.BannerLayout
import priveria.crush.utilities.managers.AFAccountManager

class ImageProfileActivity : AFCrushActivity(), EasyPermissions.PermissionCallbacks, BannerLayout.OnBannerItemClickListener , ProfilImagesBottomSheetFragment.Listener {

    private var webBannerAdapter: WebBannerAdapter? = null
    private lateinit var bottomDialogFragment: ProfilImagesBottomSheetFragment
    /**
     * Read once when the activity is constructed, then replaced with the stored user after every
     * successful server update.
     */
    var user:User? = AFAccountManager.getUser()
    /**
     * Set by takeNewPhoto and read back when the camera result arrives; it stays null if the
     * camera was never opened.
     */
    private var capturedImageUri: Uri? = null
    private var cameraRequestCode: Int = 1001
    private var galleryRequestCode: Int = 1002
    private val requestCodePermissions = 1003
    private val requestCodePermissionsCamera = 1004
    private val FILTER_REQUEST_CODE: Int = 8003
    private var media: AFMedia? = null
    /**
     * Only the PROFILE bottom-sheet choices set this to true; callUploadImageService reads it and
     * resets it to false.
     */
    var isProfile: Boolean = false
    /**
     * Data behind the carousel; setvalue either fills this list in place or swaps in a new list
     * with a new adapter.
     */
    private var images: ArrayList<Resource> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_profile)
        profilImages.findViewById<TextView>(R.id.titleBar).text = "Images"

        // The adapter starts on the empty list, so the setvalue call below takes its fill-in-place
        // branch.
        webBannerAdapter = WebBannerAdapter(this, images ,this)
        recycler.setAdapter(webBannerAdapter)
        setvalue()

        mainImage.setOnClickListener({
            showBottomSheetFragment(PROFILE)
        })

        profilImages.findViewById<ImageButton>(R.id.backButton).setOnClickListener({
            finish()
        })


    }

    /**
     * Requires user, its mediaUrl and its resources to be non-null, or the !! throws. While images
     * is empty, the resources are appended and the adapter is notified. Otherwise a fresh list and
     * adapter are built and the carousel scrolls to the last item. For example, with 3 resources
     * the first call adds 3; after an upload returns 4, the next call rebuilds with 4 and scrolls
     * to index 3.
     */
    fun setvalue(){
        mainImage.loadUrl(user?.mediaUrl!!)
        if (images.size > 0){
            images.clear()

            images = ArrayList<Resource>()
            for (resource in user?.resources!!) {
                images.add(resource)
            }
            webBannerAdapter = null
            webBannerAdapter = WebBannerAdapter(this, images ,this)
            recycler.setAdapter(webBannerAdapter)
            recycler.smoothScrollToPosition(images.size -1)
        }else{
            for (resource in user?.resources!!)
                images.add(resource)
            webBannerAdapter?.notifyDataSetChanged()
        }


    }

    private fun showProfileImageAlert() {

        // Item index 0 starts the camera path and index 1 the gallery path; each checks its
        // permissions first.
        val builder = android.support.v7.app.AlertDialog.Builder(this)
                .setItems(arrayOf<CharSequence>("Take a new one", "Choose from gallery"), { _, i ->
                    when (i) {
                        0 -> checkForPermissionsCamera()
                        1 -> checkForPermissionsGallery()
                    }
                })
        builder.setCancelable(true)
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
        builder.setOnCancelListener { dialog -> dialog.dismiss() }
        builder.create()
        builder.show()
    }

    private fun takeNewPhoto() {
        // The returned Uri is where the capture should land, and it is kept for onActivityResult.
        capturedImageUri = AFCameraManager.openDefaultCamera(this, cameraRequestCode)
    }

    /**
     * A new sheet is created on every call and assigned to the lateinit field, which
     * onBottomSheetClicked later dismisses. In PROFILE mode itemPosition stays at its default of
     * 0.
     */
    private fun showBottomSheetFragment(mode:Int,itemPosition:Int? = 0) {
        bottomDialogFragment = ProfilImagesBottomSheetFragment.newInstace()
        bottomDialogFragment.fragmentListener(this)
        bottomDialogFragment.setModeAndItemPostioton(mode,itemPosition)
        bottomDialogFragment.show(supportFragmentManager, "")
    }

    /**
     * After a grant, EasyPermissions calls this again through the annotation, and the gallery then
     * opens.
     */
    @AfterPermissionGranted(1003)
    fun checkForPermissionsGallery() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            chooseGallery()
        else
            EasyPermissions.requestPermissions(this, "Crush needs permission to access gallery for getting photo you want to post!", requestCodePermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Both camera and storage permission must be held; otherwise both are requested together under
     * code 1004.
     */
    @AfterPermissionGranted(1004)
    fun checkForPermissionsCamera() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            takeNewPhoto()
        else
            EasyPermissions.requestPermissions(this, "Crush needs permission to access camera for take photo you want to post!", requestCodePermissionsCamera, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun chooseGallery() {
        // Single-image picker with its camera button hidden; the choice comes back to
        // onActivityResult under galleryRequestCode.
        ImagePicker.create(this)
                .returnMode(ReturnMode.ALL) // set whether pick and / or camera action should return immediate result or not.
                .folderMode(true) // folder mode
                .single() // single mode
                .showCamera(false)
                .imageDirectory("Camera") // directory name for captured image
                .imageFullDirectory(Environment.getExternalStorageDirectory().path) // can be full path
                .start(galleryRequestCode)

    }

    private fun callUploadImageService(media: AFMedia) {

        // The loader stays visible until the upload callback runs, whatever its outcome.
        loader.show()

        // The callback's UI work is posted with runOnUiThread because it touches views.
        media.upload { resource, success, error ->
            runOnUiThread {
                loader.hide()

                if(resource != null && success) {

                    // The flag is cleared before the server call, so the next upload goes to the
                    // resources unless a PROFILE choice sets it again.
                    if (isProfile){
                        isProfile = false
                        uploadProfilImage(resource.id!!)

                    }else{
                        uploadImages(resource.id!!,false)
                    }


                }
                // Checked separately from success, so an error is shown even if a resource was
                // also returned.
                if (error != null)
                    AFAlerts.showErrorFromTop(this, error.localizedMessage)
            }


        }
    }

    /**
     * Builds the full id list the server should keep. In delete mode every id except resourceId
     * stays; otherwise all ids stay and resourceId is appended. With resources [a, b, c], ("b",
     * true) sends [a, c] and ("d", false) sends [a, b, c, d].
     */
    fun uploadImages(resourceId:String,isDelete: Boolean){
        val resourceIds = ArrayList<String>()
        for (resource in user?.resources!!){
            if(isDelete){
                if(resourceId != resource.id)
                    resourceIds.add(resource.id!!)
            }else {
                resourceIds.add(resource.id!!)
            }

        }

        if(!isDelete)
            resourceIds.add(resourceId)

        // On success the returned user is set in memory, saved, read back into user and the screen
        // is redrawn.
        UserREST.updateUserImages(applicationContext,resourceIds){user, error ->
            runOnUiThread {
                if(user != null) {
                    AFAccountManager.setUser(user)
                    AFAccountManager.save(this, user)
                    this.user = AFAccountManager.getUser()
                    setvalue()
                }
                if (error != null)
                    AFAlerts.showErrorFromTop(this, error.localizedMessage)
            }

        }
    }

    /**
     * Makes an existing resource id the main image, with the same refresh steps as uploadImages.
     */
    fun uploadProfilImage(resourceId: String){
        UserREST.updateProfileImages(applicationContext,resourceId){user,error ->
            runOnUiThread {
                if(user != null) {
                    AFAccountManager.setUser(user)
                    AFAccountManager.save(this, user)
                    this.user = AFAccountManager.getUser()
                    setvalue()
                }

                if (error != null)
                    AFAlerts.showErrorFromTop(this, error.localizedMessage)

            }
        }

    }

    /**
     * Positions below images.size are real images and open the resource sheet; any higher position
     * is treated as the add action.
     */
    override fun onItemClick(position: Int) {
        if (position < images.size){
            showBottomSheetFragment(RESOURCES,position)

        }else{
            // The new image goes to the resources, even after a cancelled main-image choice.
            isProfile = false
            showProfileImageAlert()

        }
    }

    /**
     * In PROFILE mode the buttons mean camera, gallery and view the main image. In resource mode
     * they mean make it the main image, view it, and delete it. itemPosition indexes images as
     * passed from onItemClick.
     */
    override fun onBottomSheetClicked(position: Int,mode: Int,itemPosition: Int) {
        if(mode == PROFILE) {
            if (position == BUTTON_ONE) {
                isProfile = true
                // The sheet is dismissed after the permission check starts, whether it opens the
                // camera at once or asks for permission.
                checkForPermissionsCamera()
                bottomDialogFragment.dismiss()

            } else if (position == BUTTON_TWO) {
                isProfile = true
                checkForPermissionsGallery()
                bottomDialogFragment.dismiss()
            } else if (position == BUTTON_THREE) {
                bottomDialogFragment.dismiss()
                startActivity(Intent(this,ViewImageActivity::class.java).putExtra(IMAGE, user?.mediaUrl))

            }
        }else{
            if (position == BUTTON_ONE) {
                // Valid only while images still matches the list the sheet was opened for, since
                // the index is read now.
                val id = images.get(itemPosition).id
                uploadProfilImage(id!!)
                bottomDialogFragment.dismiss()
            }else if (position == BUTTON_TWO) {
                bottomDialogFragment.dismiss()
                startActivity(Intent(this,ViewImageActivity::class.java).putExtra(IMAGES_USER, itemPosition))
            }else if (position == BUTTON_THREE) {
                val id = images.get(itemPosition).id
                uploadImages(id!!,true)
                bottomDialogFragment.dismiss()
            }
        }

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

        // Only a permanent denial leads to the settings dialog; any other denial leaves the screen
        // as it is.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms))
            AppSettingsDialog.Builder(this).build().show()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // The @AfterPermissionGranted methods open the camera or gallery once all are granted.
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result is what lets EasyPermissions fire the callbacks and rerun the
        // annotated check methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera branch needs RESULT_OK, the gallery branch only needs non-null data, and the
        // filter branch needs both.
        if (requestCode == cameraRequestCode) {

            if (resultCode == Activity.RESULT_OK) {

                // A null capturedImageUri or a failed read throws inside this try. The error is
                // printed and shown, and the filter screen never opens.
                try {
                    val mImageBitmap = MediaStore.Images.Media.getBitmap(contentResolver, capturedImageUri)

                    val filePath = AFHelper.getRealPathFromURI(this, capturedImageUri!!)

                    val intent = Intent(this, FilterPictureActivity::class.java)
                    intent.putExtra(IMAGE, filePath)
                    startActivityForResult(intent, FILTER_REQUEST_CODE)

                } catch (e: Exception) {
                    e.printStackTrace()
                    AFAlerts.showErrorFromTop(this, "The photo could not be read!")
                }

            }
        } else if (requestCode == galleryRequestCode && data != null) {
            // The picker runs in single mode, so the first image is the only one chosen.
            val image = ImagePicker.getFirstImageOrNull(data)

            val intent = Intent(this, FilterPictureActivity::class.java)
            intent.putExtra(IMAGE, image.path)
            startActivityForResult(intent, FILTER_REQUEST_CODE)
        } else if (requestCode == FILTER_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {

            val imagePath = data.getStringExtra(IMAGE)
            // Kept in the field and uploaded; isProfile, set before picking, decides where the
            // resulting resource goes.
            media = AFMedia.createImage(imagePath)
            callUploadImageService(media!!)
        }
    }
}
