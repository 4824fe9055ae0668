package priveria.crush.photo

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import kotlinx.android.synthetic.main.activity_filter_picture.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import priveria.crush.AppTest
import priveria.crush.R
import priveria.crush.architecture.activities.filter.FilterPictureActivity
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Photo tests' hosts: the system's permission prompt, the camera, the gallery. */
abstract class PhotoHost : AppTest() {

    /** A small solid JPEG, as the camera or the gallery holds one. */
    fun jpeg(file: File, rgb: Int = 0x3C78C8): File {
        file.parentFile.mkdirs()
        val image = BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 48) for (y in 0 until 32) image.setRGB(x, y, rgb)
        ImageIO.write(image, "jpg", file)
        return file
    }

    /** The system answers the app's last permission request: the user allows all. */
    fun allowAsked(a: Activity) {
        val asked = shadowOf(a).lastRequestedPermission ?: throw AssertionError("no permission asked")
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).nextStartedActivityForResult.intent.action)
        shadowOf(a.application).grantPermissions(*asked.requestedPermissions)
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    /** Taps row [i] of the list dialog shown last. */
    fun chooseItem(i: Int) {
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
    }

    /** The camera: writes its photo to the Uri the app gave and answers RESULT_OK. */
    fun camera(a: Activity) {
        val asked = shadowOf(a).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.action)
        assertNotEquals("opened once", asked.intent.action, shadowOf(a).peekNextStartedActivityForResult()?.intent?.action)
        jpeg(File(asked.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT).path))
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, Intent())
    }

    /** The gallery: answers with a file:// Uri of a photo. */
    fun gallery(a: Activity) {
        val asked = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.action)
        assertNotEquals("opened once", asked.intent.action, shadowOf(a).peekNextStartedActivityForResult()?.intent?.action)
        val photo = jpeg(File(context.cacheDir, "gallery-${System.nanoTime()}.jpg"), 0xB45A3C)
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
    }

    /** Builds the filter screen [a] started; Done's result goes back to [a] as the system hands it. */
    fun filterAndConfirm(a: Activity) {
        val asked = shadowOf(a).nextStartedActivityForResult
        assertEquals(FilterPictureActivity::class.java.name, asked.intent.component!!.className)
        val f = Robolectric.buildActivity(FilterPictureActivity::class.java, asked.intent).setup().get()
        thumbnail(f, 1).performClick()
        f.filterDoneButton.performClick()
        shadowOf(a).receiveResult(asked.intent, shadowOf(f).resultCode, shadowOf(f).resultIntent)
    }

    /** The filter strip's thumbnail [i], scrolled into view once the strip is built. */
    fun thumbnail(f: FilterPictureActivity, i: Int): View {
        val strip = f.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("thumbnail $i") {
            idleFor(20)
            if ((strip.adapter?.itemCount ?: 0) > i) strip.scrollToPosition(i)
            strip.findViewHolderForAdapterPosition(i) != null
        }
        return strip.findViewHolderForAdapterPosition(i)!!.itemView.findViewById(R.id.thumbnail)
    }

    fun bitmap(d: Any?): Bitmap = (d as BitmapDrawable).bitmap
}
