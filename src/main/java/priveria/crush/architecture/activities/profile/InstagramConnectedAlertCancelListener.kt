/*
 * A single stateless listener that dismisses whichever dialog it is attached to when that dialog
 * is cancelled.
 */
package priveria.crush.architecture.activities.profile

import android.content.DialogInterface

internal object InstagramConnectedAlertCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
