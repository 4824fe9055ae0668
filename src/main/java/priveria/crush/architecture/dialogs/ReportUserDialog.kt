/*
 * One layout with five reason rows serves both reporting and blocking a user; state changes only
 * the title and travels with the callback. The dialog is itself the click handler for all five
 * rows. Tapping a row sends that row's label text as the reason to the listener and closes the
 * dialog.
 */
package priveria.crush.architecture.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.TextView

import priveria.crush.R

class ReportUserDialog(mcontect: Context, var listener: ReportListener, val userName: String, val state: OptionType) : Dialog(mcontect), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_report_user)
        findViewById<ConstraintLayout>(R.id.report1).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.report2).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.report3).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.report4).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.report5).setOnClickListener(this)
        // The when covers both OptionType values, so the title is always set.
        when (state) {
            OptionType.REPORT -> {
                findViewById<TextView>(R.id.titleLabel).text = "Report $userName"
            }
            OptionType.BLOCK -> {
                findViewById<TextView>(R.id.titleLabel).text = "Block $userName"
            }
        }
        findViewById<TextView>(R.id.closeButton).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Each row id reads its own label; a null view or an unknown id does nothing and leaves the
     * dialog open.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.report1 -> {
                val reason = findViewById<TextView>(R.id.report1Label).text
                listener.onReportClicked(reason.toString(), state)
                dismiss()
            }
            R.id.report2 -> {
                val reason = findViewById<TextView>(R.id.report2Label).text
                listener.onReportClicked(reason.toString(), state)
                dismiss()
            }
            R.id.report3 -> {
                val reason = findViewById<TextView>(R.id.report3Label).text
                listener.onReportClicked(reason.toString(), state)
                dismiss()
            }
            R.id.report4 -> {
                val reason = findViewById<TextView>(R.id.report4Label).text
                listener.onReportClicked(reason.toString(), state)
                dismiss()
            }
            R.id.report5 -> {
                val reason = findViewById<TextView>(R.id.report5Label).text
                listener.onReportClicked(reason.toString(), state)
                dismiss()
            }

        }
    }

    /**
     * The reason is the label text exactly as shown on screen, and state tells the implementer
     * whether to report or to block.
     */
    interface ReportListener {
        fun onReportClicked(reason: String, state: OptionType)
    }

}
