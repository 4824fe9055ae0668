package priveria.crush.utilities.helpers

import android.content.Context
import javax.inject.Inject

/**
 * Built by NetworkUtil_Factory and AppModule from a Context; it keeps that Context.
 */
class NetworkUtil @Inject constructor(private val mContext: Context)
