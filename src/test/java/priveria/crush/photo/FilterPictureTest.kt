/*
 * Tests of FilterPictureActivity opened on a 48×32 solid JPEG. Results are judged by sampling
 * pixel (10, 10) of the preview bitmap. The first test checks that the preview keeps its size,
 * that tapping a filter changes the preview, that Done returns RESULT_OK with a file matching the
 * preview, and that Back returns RESULT_CANCELED. The second test checks every filter in the
 * strip: each is applied to the original photo, not stacked on the last one, and each gives a
 * different pixel.
 */
package priveria.crush.photo

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_filter_picture.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import priveria.crush.R
import priveria.crush.architecture.activities.filter.FilterPictureActivity
import priveria.crush.utilities.helpers.StringsHelper
import java.io.File

class FilterPictureTest : PhotoHost() {

    private fun open(): FilterPictureActivity {
        val photo = jpeg(File(context.cacheDir, "picked.jpg"))
        return start(FilterPictureActivity::class.java,
                Intent(context, FilterPictureActivity::class.java).putExtra(StringsHelper.IMAGE, photo.path))
    }

    /**
     * Samples one pixel of the preview. The test photo is one solid colour, so one pixel stands
     * for the whole image.
     */
    private fun shown(f: FilterPictureActivity) = bitmap(f.filterPreviewImage.drawable).getPixel(10, 10)

    /**
     * Compares blue, green and red (shifts 0, 8 and 16) and ignores alpha, allowing a difference
     * under 8 per channel to absorb JPEG re-encoding. For example, 0x3C78C8 and 0x3D77C5 differ by
     * 1, 1 and 3, so they count as close.
     */
    private fun close(a: Int, b: Int) = (0..16 step 8).all { Math.abs((a shr it and 255) - (b shr it and 255)) < 8 }

    @Test
    fun tappedFilterIsShownAndDoneReturnsTheFilteredFile() {
        val f = open()
        val original = shown(f)
        // A preview width of 48 shows the photo is shown at its own size, not scaled.
        assertEquals(48, bitmap(f.filterPreviewImage.drawable).width)
        val normal = thumbnail(f, 0)
        assertEquals("Normal", (normal.parent as android.view.View).findViewById<TextView>(R.id.filterName).text)
        assertTrue(f.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount > 1)

        thumbnail(f, 2).performClick()
        val filtered = shown(f)
        assertNotEquals(original, filtered)
        f.filterDoneButton.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(f).resultCode)
        val saved = BitmapFactory.decodeFile(shadowOf(f).resultIntent.getStringExtra(StringsHelper.IMAGE))
        // The saved file is decoded again after JPEG compression, so it is compared with a
        // tolerance, not for equality.
        assertTrue(close(filtered, saved.getPixel(10, 10)))
        assertTrue(f.isFinishing)

        val back = open()
        back.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).resultCode)
        assertTrue(back.isFinishing)
    }

    /** Every filter of the strip changes the photo's pixels, in its thumbnail and when tapped; each starts from the photo. */
    @Test
    fun everyFilterChangesPixelsFromTheOriginal() {
        val f = open()
        val original = shown(f)
        // Calling thumbnail first waits for the strip's adapter to be filled, so itemCount is read
        // after the strip is built.
        val count = f.findViewById<RecyclerView>(R.id.recyclerView).also { thumbnail(f, 0) }.adapter!!.itemCount
        // The Normal thumbnail's pixel is the baseline that every other thumbnail must differ
        // from.
        val normalThumb = bitmap((thumbnail(f, 0) as ImageView).drawable).getPixel(5, 5)
        val seen = HashSet<Int>()
        for (i in 0 until count) {
            val thumb = thumbnail(f, i)
            thumb.performClick()
            val once = shown(f)
            // A second tap on the same filter must give the same pixel, which shows that filters
            // are not stacked.
            thumb.performClick()
            assertEquals("filter $i starts from the photo", once, shown(f))
            if (i == 0) {
                assertTrue(close(original, once))
            } else {
                assertNotEquals("filter $i", original, once)
                assertNotEquals("thumbnail $i", normalThumb, bitmap((thumb as ImageView).drawable).getPixel(5, 5))
            }
            seen.add(once)
        }
        // Each filter must give a different pixel, so no two filters in the strip match.
        assertEquals(count, seen.size)
    }
}
