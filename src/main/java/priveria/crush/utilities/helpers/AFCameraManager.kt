package priveria.crush.utilities.helpers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object AFCameraManager {

    /**
     * Asks the camera app to write a new photo into the app's SINGLE_IMAGE_CRUSH folder and
     * returns that file's Uri; the caller reads it in onActivityResult for requestCode.
     */
    fun openDefaultCamera(activity: Activity, requestCode: Int): Uri {
        val folder = AFHelper.dataFolder(activity, StringsHelper.SINGLE_IMAGE_CRUSH)
        folder.mkdirs()
        val file = File(folder, "IMG_${System.currentTimeMillis()}.jpg")
        val uri = Uri.fromFile(file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        activity.startActivityForResult(intent, requestCode)
        return uri
    }
}
