package priveria.crush.architecture.activities.filter

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Bundle
import android.widget.Toast

import com.zomato.photofilters.imageprocessors.Filter

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.activity_filter_picture.*

import priveria.crush.R
import priveria.crush.architecture.activities.main.AFCrushActivity
import priveria.crush.architecture.fragments.filter.FiltersListFragment
import priveria.crush.utilities.helpers.AFAlerts
import priveria.crush.utilities.helpers.AFHelper
import priveria.crush.utilities.helpers.StringsHelper

/**
 * Shows the photo at the IMAGE extra with a strip of filter thumbnails. A tapped thumbnail applies
 * its filter to the photo; Done writes the shown photo as a JPEG into the cache dir and returns
 * RESULT_OK with IMAGE = its path. Cancel and back return RESULT_CANCELED.
 */
class FilterPictureActivity : AFCrushActivity(), FiltersListFragment.FiltersListFragmentListener {

    /**
     * Longest side, in px, the photo is decoded to, so camera photos stay small enough to filter.
     */
    private val maxImageSide = 1280

    /**
     * The photo as picked and upright; every filter starts from it, never from an earlier result.
     */
    private var originalImage: Bitmap? = null

    /**
     * What the preview shows and Done saves: the original until a filter is tapped.
     */
    private var filteredImage: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_picture)

        originalImage = loadImage(intent.getStringExtra(StringsHelper.IMAGE))
        if (originalImage == null) {
            Toast.makeText(this, "This image can't be opened", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        filteredImage = originalImage
        filterPreviewImage.setImageBitmap(filteredImage)

        // The listener and the bitmap must be set before the fragment's view is created, which
        // builds the thumbnails from that bitmap.
        val filtersListFragment = FiltersListFragment()
        filtersListFragment.setOriginalBitmap(originalImage)
        filtersListFragment.setMListener(this)
        supportFragmentManager.beginTransaction().replace(R.id.filterListContainer, filtersListFragment).commit()

        filterCancelButton.setOnClickListener { onBackPressed() }
        filterDoneButton.setOnClickListener { saveFilteredImage() }
    }

    override fun onFilterSelected(filter: Filter) {
        // processFilter draws into the bitmap it gets, so each filter works on a fresh copy.
        val image = originalImage ?: return
        filteredImage = filter.processFilter(image.copy(Bitmap.Config.ARGB_8888, true))
        filterPreviewImage.setImageBitmap(filteredImage)
    }

    /**
     * Decodes the file scaled down to maxImageSide and turned upright by its EXIF orientation,
     * since the JPEG written on Done carries no EXIF. Null when there is no readable image.
     */
    private fun loadImage(path: String?): Bitmap? {
        if (path == null) return null
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        options.inSampleSize = 1
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxImageSide) {
            options.inSampleSize *= 2
        }
        options.inJustDecodeBounds = false
        val bitmap = BitmapFactory.decodeFile(path, options) ?: return null

        val orientation = try {
            ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: IOException) {
            ExifInterface.ORIENTATION_NORMAL
        }
        if (orientation == ExifInterface.ORIENTATION_NORMAL || orientation == ExifInterface.ORIENTATION_UNDEFINED) {
            return bitmap
        }
        val matrix = Matrix()
        matrix.preRotate(AFHelper.exifToDegrees(orientation).toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun saveFilteredImage() {
        val image = filteredImage ?: return
        val file = File(cacheDir, "filtered_" + System.currentTimeMillis() + ".jpg")
        try {
            FileOutputStream(file).use { stream ->
                image.compress(Bitmap.CompressFormat.JPEG, 90, stream)
            }
        } catch (e: IOException) {
            AFAlerts.showErrorFromTop(this, e.localizedMessage ?: "The image can't be saved")
            return
        }
        setResult(Activity.RESULT_OK, Intent().putExtra(StringsHelper.IMAGE, file.absolutePath))
        finish()
    }
}
