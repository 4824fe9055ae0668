/*
 * Checks the full-screen image pager in two modes: one image passed by URL, or the signed-in
 * user's images opened at a given page. Between the two runs, the user's image list is changed
 * directly on the test server and the user signs in again, so the second screen sees the updated
 * list.
 */
package priveria.crush.photo

import android.content.Intent
import android.widget.ImageView
import kotlinx.android.synthetic.main.activity_view_image.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import priveria.crush.architecture.activities.chat.ViewImageActivity
import priveria.crush.utilities.helpers.StringsHelper
import priveria.crush.utilities.managers.AFAccountManager
import java.net.HttpURLConnection
import java.net.URL

class ViewImageTest : PhotoHost() {

    /** Waits until every page of the pager shows its image. */
    private fun shown(a: ViewImageActivity) = waitUntil("images shown") {
        idleFor(20)
        val pager = a.viewImagePager
        pager.childCount == pager.adapter!!.count && (0 until pager.childCount).all { (pager.getChildAt(it) as ImageView).drawable != null }
    }

    @Test
    fun showsTheGivenImageOrTheUsersImagesFromAPosition() {
        signIn("ana@example.com", "ana12345")
        val one = start(ViewImageActivity::class.java, Intent(context, ViewImageActivity::class.java)
                .putExtra(StringsHelper.IMAGE, AFAccountManager.user!!.mediaUrl))
        assertEquals(1, one.viewImagePager.adapter!!.count)
        shown(one)
        one.viewImageCloseButton.performClick()
        assertTrue(one.isFinishing)

        // Ana's other phone puts her main photo into her images too; she signs in again.
        val c = URL(server.apiUrl() + "profile/my").openConnection() as HttpURLConnection
        c.requestMethod = "PUT"
        c.doOutput = true
        c.setRequestProperty("Authorization", "Bearer " + AFAccountManager.token)
        c.setRequestProperty("Content-Type", "application/json")
        // Builds a JSON array from the quoted ids. With resource 7 and media 3, List.toString
        // gives ["7", "3"], so the body is {"resources":["7", "3"]}.
        val images = AFAccountManager.user!!.resources!!.map { "\"${it.id}\"" } + "\"${AFAccountManager.user!!.mediaId}\""
        c.outputStream.use { it.write("{\"resources\":$images}".toByteArray()) }
        assertEquals(200, c.responseCode)
        // Signing in again reloads the user, so the stored images now include the main photo.
        signIn("ana@example.com", "ana12345")

        val all = start(ViewImageActivity::class.java, Intent(context, ViewImageActivity::class.java).putExtra(StringsHelper.IMAGES_USER, 1))
        // With IMAGES_USER set to 1, the pager holds two pages and opens on index 1.
        assertEquals(2, all.viewImagePager.adapter!!.count)
        assertEquals(1, all.viewImagePager.currentItem)
        shown(all)
    }
}
