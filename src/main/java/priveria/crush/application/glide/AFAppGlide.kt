/*
 * An empty AppGlideModule subclass, so Glide keeps its default settings.
 */
package priveria.crush.application.glide

import com.bumptech.glide.module.AppGlideModule

class AFAppGlide : AppGlideModule() {}
