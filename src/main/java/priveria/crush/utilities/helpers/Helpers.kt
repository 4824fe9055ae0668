package priveria.crush.utilities.helpers

import android.content.res.Resources
import android.os.Handler
import android.os.Looper

/**
 * Density pixels to screen pixels.
 */
fun dpToPx(dp: Int): Int {
    return (dp * Resources.getSystem().displayMetrics.density).toInt()
}

/**
 * Runs block on the main thread after ms milliseconds.
 */
fun delay(ms: Long, block: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(block, ms)
}
