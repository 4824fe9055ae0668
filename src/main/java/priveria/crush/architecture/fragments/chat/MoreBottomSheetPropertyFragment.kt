/*
 * Shows a bottom sheet of chat actions for one user and reports which action was tapped. The host
 * creates it with newInstace, then passes the user's name through setUserName and a Listener
 * through fragmentListener, both before the view is built. onViewCreated writes the name into the
 * report and block labels and wires each row to call the listener with one of the companion's
 * codes. The listener is cleared on detach, so later taps reach no one.
 */
package priveria.crush.architecture.fragments.chat

import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import priveria.crush.R

class MoreBottomSheetPropertyFragment : BottomSheetDialogFragment() {

    private var mListener: Listener? = null

    private var mode: Int? = null

    private var userName = ""

    companion object {
        fun newInstace(): MoreBottomSheetPropertyFragment {
            val fragment = MoreBottomSheetPropertyFragment()
            return  fragment
        }

        /**
         * Codes handed to Listener.onBottomSheetClicked: 0 view profile, 1 clear history, 2
         * report, 3 block, 4 close.
         */
        val VIEW_PROFILE = 0
        var CLEAN_HISTORY = 1
        var REPORT = 2
        var BLOCK = 3
        var CANCEL = 4
    }

    interface Listener {
        fun onBottomSheetClicked(position: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.more_button_message_activity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // userName is read only here, so a name set after the view is created does not change
        // these labels.
        this.view!!.findViewById<TextView>(R.id.reportLabel).apply {
            text = "Report $userName"
        }

        this.view!!.findViewById<TextView>(R.id.blockLabel).apply {
            text = "Block $userName"
        }

        this.view!!.findViewById<RelativeLayout>(R.id.viewProfile).setOnClickListener {
            mListener?.onBottomSheetClicked(VIEW_PROFILE)
        }

        this.view!!.findViewById<RelativeLayout>(R.id.clearHistory).setOnClickListener {
            mListener?.onBottomSheetClicked(CLEAN_HISTORY)
        }

        this.view!!.findViewById<RelativeLayout>(R.id.reportButton).setOnClickListener {
            mListener?.onBottomSheetClicked(REPORT)
        }

        this.view!!.findViewById<RelativeLayout>(R.id.blockButton).setOnClickListener {
            mListener?.onBottomSheetClicked(BLOCK)
        }

        // Closing only reports CANCEL; nothing here dismisses the sheet, so the listener has to do
        // it.
        this.view!!.findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            mListener?.onBottomSheetClicked(CANCEL)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        // Cleared before super, so the sheet stops referring to its host; the mListener?. calls
        // then do nothing.
        mListener = null
        super.onDetach()
    }

    /**
     * The listener is held only in this field and is not saved in any Bundle.
     */
    fun fragmentListener(listener: Listener) {
        mListener = listener
    }

    fun setUserName(name: String) {
        this.userName = name
    }

}
