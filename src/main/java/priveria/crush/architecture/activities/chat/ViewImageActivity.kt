package priveria.crush.architecture.activities.chat

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import kotlinx.android.synthetic.main.activity_view_image.*
import priveria.crush.R
import priveria.crush.architecture.adapters.viewpager.ImageViewPagerAdapter
import priveria.crush.architecture.models.Resource
import priveria.crush.utilities.helpers.StringsHelper
import priveria.crush.utilities.managers.AFAccountManager

/**
 * Full-screen image viewer. With an IMAGE extra it shows that one image (none when the extra is
 * null); without it, the signed-in user's images, opened at the IMAGES_USER position.
 */
class ViewImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_image)

        val images = ArrayList<Resource>()
        if (intent.hasExtra(StringsHelper.IMAGE)) {
            intent.getStringExtra(StringsHelper.IMAGE)?.let { url ->
                val resource = Resource()
                resource.url = url
                images.add(resource)
            }
        } else {
            AFAccountManager.user?.resources?.let { images.addAll(it) }
        }

        viewImagePager.adapter = ImageViewPagerAdapter(this, images, ImageView.ScaleType.FIT_CENTER)
        viewImagePager.currentItem = intent.getIntExtra(StringsHelper.IMAGES_USER, 0)

        viewImageCloseButton.setOnClickListener { finish() }
    }
}
