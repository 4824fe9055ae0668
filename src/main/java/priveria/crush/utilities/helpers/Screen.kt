/*
 * Caches the system display's pixel height and width on first access.
 */
package priveria.crush.utilities.helpers

import android.content.res.Resources

object Screen {
    val height = Resources.getSystem().displayMetrics.heightPixels
    val width = Resources.getSystem().displayMetrics.widthPixels
}
