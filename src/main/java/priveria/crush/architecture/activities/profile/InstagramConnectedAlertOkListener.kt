/*
 * A single stateless listener that dismisses its dialog on any button click, whatever the value of
 * which.
 */
package priveria.crush.architecture.activities.profile

import android.content.DialogInterface

internal object InstagramConnectedAlertOkListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
