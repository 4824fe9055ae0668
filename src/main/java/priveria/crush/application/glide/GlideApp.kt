package priveria.crush.application.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Entry point the Glide annotation processor would generate from AFAppGlide. No processor runs
 * here, and AFAppGlide changes no options, so this hands out Glide's own RequestManager.
 */
object GlideApp {

    fun with(context: Context): RequestManager = Glide.with(context)
}
