/*
 * Tests of ImageProfileActivity, the screen with a main image and a strip of nine slots. slot
 * waits for a slot's view holder, and sheet reads the labels of the latest bottom sheet and taps
 * one button. images and sentImages read the image ids from the stored user and from the last
 * profile PUT. The first test adds an image with the camera, makes it the profile image, opens the
 * viewer, and replaces the main image from the gallery. The second test checks that the sent list
 * keeps its order when images are added and deleted.
 */
package priveria.crush.photo

import android.Manifest
import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_image_profile.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import priveria.crush.R
import priveria.crush.architecture.activities.chat.ViewImageActivity
import priveria.crush.architecture.activities.profile.ImageProfileActivity
import priveria.crush.architecture.fragments.profile.ProfilImagesBottomSheetFragment
import priveria.crush.utilities.helpers.StringsHelper
import priveria.crush.utilities.managers.AFAccountManager

class ImageProfileTest : PhotoHost() {

    private fun slot(a: ImageProfileActivity, i: Int): View {
        val strip = a.recycler.getChildAt(0) as RecyclerView
        // Each wait round idles 50 ms first, so layout can place the holder before it is looked
        // up.
        waitUntil("slot $i") { idleFor(50); strip.findViewHolderForAdapterPosition(i) != null }
        return strip.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Taps [button] of the sheet the app shows; the sheet's three labels. */
    private fun sheet(a: ImageProfileActivity, button: Int): List<String> {
        idleFor(20)
        // The last sheet is used because earlier sheets can still be in the fragment manager.
        val view = a.supportFragmentManager.fragments.filterIsInstance<ProfilImagesBottomSheetFragment>().last().view!!
        val labels = listOf(R.id.label1, R.id.label2, R.id.label3).map { view.findViewById<TextView>(it).text.toString() }
        view.findViewById<View>(button).performClick()
        idleFor(20)
        return labels
    }

    private fun images() = AFAccountManager.user!!.resources!!.map { it.id!! }

    private fun sentImages() = server.last("PUT", "profile/my")!!.body!!.getAsJsonArray("resources").map { it.asString }

    @Test
    fun emptySlotAddsByCameraAndSheetsMakeProfileViewAndReplace() {
        signIn("ana@example.com", "ana12345")
        val a = start(ImageProfileActivity::class.java)
        val before = images()
        waitUntil("images shown") { a.mainImage.drawable != null && (slot(a, 0) as ImageView).drawable != null }
        // The strip scrolls 12 steps of 120 px one way and 12 back. After every step, slots 1 to 8
        // must have no drawable, so recycled views must not keep an image.
        val strip = a.recycler.getChildAt(0) as RecyclerView // a finger moves along the nine slots: only the first shows an image
        for (step in 1..24) {
            strip.scrollBy(if (step <= 12) 120 else -120, 0)
            idleFor(20)
            for (i in 1 until 9) assertNull((strip.findViewHolderForAdapterPosition(i)?.itemView as ImageView?)?.drawable)
        }

        slot(a, 1).performClick()
        chooseItem(0) // "Take a new one"
        allowAsked(a)
        camera(a)
        filterAndConfirm(a)
        // The wait needs both a new stored id and a drawable in slot 1, because the upload and the
        // display both finish asynchronously.
        waitUntil("image added") { images().size == before.size + 1 && (slot(a, 1) as ImageView).drawable != null }
        val added = images().last()
        // The sent list is the old list with the new id added last.
        assertEquals(before + added, sentImages())

        slot(a, 1).performClick()
        assertEquals(listOf("Make a profile Image", "View Image", "Delete"), sheet(a, R.id.button1))
        waitUntil("profile image") { AFAccountManager.user!!.mediaUrl!!.endsWith(added) }
        // Making an image the profile image sends its id as media_id.
        assertEquals(added, server.last("PUT", "profile/my")!!.param("media_id"))
        slot(a, 1).performClick()
        sheet(a, R.id.button2)
        val viewer = shadowOf(a).nextStartedActivity
        assertEquals(ViewImageActivity::class.java.name, viewer.component!!.className)
        // The viewer receives 1 under IMAGES_USER, the same value as the tapped slot's position.
        assertEquals(1, viewer.getIntExtra(StringsHelper.IMAGES_USER, -1))

        a.mainImage.performClick()
        assertEquals(listOf("Take a new one", "Choose from gallery", "View Image"), sheet(a, R.id.button3))
        // The main image's View Image passes the current media URL to the next activity.
        assertEquals(AFAccountManager.user!!.mediaUrl, shadowOf(a).nextStartedActivity.getStringExtra(StringsHelper.IMAGE))
        a.mainImage.performClick()
        sheet(a, R.id.button2) // "Choose from gallery": storage is already allowed
        gallery(a)
        filterAndConfirm(a)
        waitUntil("main image replaced") { !AFAccountManager.user!!.mediaUrl!!.endsWith(added) }
        assertNotEquals(added, server.last("PUT", "profile/my")!!.param("media_id"))
        // Replacing the main image changes media_id but leaves the resource list as it was.
        assertEquals(before + added, images())
    }

    /** The whole list is sent: a new image goes last, a deleted one leaves the rest in order. */
    @Test
    fun resourcesListKeepsOrderOnAddAndDelete() {
        signIn("ana@example.com", "ana12345")
        // Storage is granted up front, so the gallery opens without a permission prompt.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = start(ImageProfileActivity::class.java)
        val first = images().single()
        a.mainImage.performClick()
        sheet(a, R.id.button2) // a new main image from the gallery, then cancelled: adding still adds
        // The gallery result is delivered as cancelled, and after that, adding through a slot must
        // still work.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // Adds from the gallery through slot at, which only holds while the ids fill positions 0
        // to at - 1. It waits until the stored list has at + 1 ids.
        fun add(at: Int): String {
            slot(a, at).performClick()
            chooseItem(1)
            gallery(a)
            filterAndConfirm(a)
            waitUntil("image added") { images().size == at + 1 }
            return images().last()
        }
        val second = add(1)
        assertEquals(listOf(first, second), sentImages())
        val third = add(2)
        assertEquals(listOf(first, second, third), sentImages())

        slot(a, 1).performClick()
        sheet(a, R.id.button3) // "Delete"
        waitUntil("image deleted") { images().size == 2 }
        // Deleting the middle image sends the other two in their old order.
        assertEquals(listOf(first, third), sentImages())
        assertEquals(listOf(first, third), images())
    }
}
