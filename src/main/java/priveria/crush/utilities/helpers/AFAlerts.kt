/*
 * Shows short-lived banner alerts at the top of an activity through the Alerter library, plus a
 * confirm dialog built with the platform AlertDialog. The error, info and success banners differ
 * only in background color and text styles, and each hides after 700 milliseconds. The action
 * banner instead has no timeout and blocks touches outside it. The disconnect helper passes
 * localized strings to the private dialog builder, which runs the caller's callback only when the
 * positive button is pressed.
 */
package priveria.crush.utilities.helpers

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.View
import com.tapadoo.alerter.Alerter
import priveria.crush.R

object AFAlerts {

    fun showErrorFromTop(activity: Activity, message: String) {
        Alerter.create(activity)
                .setTitle(message)
                .setBackgroundColorRes(R.color.cl_BD3F32)
                .setDuration(700)
                .setTitleAppearance(R.style.TopAlertTitleAppearanceWhite).apply {
                    enableIconPulse(false)
                    hideIcon()
                    enableSwipeToDismiss()
                }.show()
    }

    fun showInfoFromTop(activity: Activity,
                        title: String,
                        message: String? = null) {
        Alerter.create(activity)
                .setTitle(title)
                .setBackgroundColorRes(R.color.cl_f9e5e5e5)
                .setDuration(700)
                .setTextAppearance(R.style.TopAlertTextAppearance)
                .setTitleAppearance(R.style.TopAlertTitleAppearance).apply {
                    // When message is null no body text is set and only the title appears.
                    message?.let { setText(message) }
                    enableIconPulse(false)
                    hideIcon()
                    enableSwipeToDismiss()
                }.show()
    }

    fun showSuccessFromTop(activity: Activity,
                           title: String,
                           message: String? = null) {
        Alerter.create(activity)
                .setTitle(title)
                .setBackgroundColorRes(R.color.cl_success_f991cd4c)
                .setDuration(700)
                .setTextAppearance(R.style.TopAlertTextAppearanceWhite)
                .setTitleAppearance(R.style.TopAlertTitleAppearanceWhite).apply {
                    message?.let { setText(message) }
                    enableIconPulse(false)
                    hideIcon()
                    enableSwipeToDismiss()
                }.show()
    }

    fun showWithActionFromTop(activity: Activity, title: String,
                              message: String? = null, positiveButton: String,
                              negativeButton: String, completion: () -> Unit) {
        Alerter.create(activity)
                .setTitle(title)
                .disableOutsideTouch()
                .enableInfiniteDuration(true)
                .setBackgroundColorRes(R.color.cl_BD3F32)
                .setTextAppearance(R.style.TopAlertTextAppearanceWhite)
                .setTitleAppearance(R.style.TopAlertTitleAppearanceWhite)
                .addButton(negativeButton, R.style.AlertButtonTop,
                        View.OnClickListener { Alerter.hide() })
                .addButton(positiveButton, R.style.AlertButtonTop, View.OnClickListener { completion() })
                .apply {
                    message?.let { setText(message) }
                    enableIconPulse(false)
                    hideIcon()
                    enableSwipeToDismiss()
                }.show()
    }

    private fun showAlertWithAction(
        context: Context, title: String, message: String,
        positiveText: String, negativeText: String, setPositiveButtonCompletion: () -> Unit
    ) {

        val dialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText) {
                    dialogInterface, _ ->
                setPositiveButtonCompletion()
                dialogInterface.dismiss()
            }
            .setNegativeButton(negativeText) {
                dialogInterface, _ -> dialogInterface.dismiss()
            }
            .create()

        dialog.show()
    }

    fun showDisconnectAlert(context: Context, completion: () -> Unit) {
        showAlertWithAction(
            context, context.getString(R.string.disconnect).toUpperCase(),
            context.getString(R.string.sure_you_want_disconnect),
            context.getString(R.string.disconnect),
            context.getString(R.string.cancel)
        ) {
            completion()
        }
    }

}
