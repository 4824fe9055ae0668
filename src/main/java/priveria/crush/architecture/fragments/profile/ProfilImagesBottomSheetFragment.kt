/*
 * Shows a bottom sheet with three action rows and a cancel row. Clicks go to a listener as the
 * button index, the current mode and the item position. Callers set the listener and the mode
 * before the sheet is shown. The mode is read once in onViewCreated to pick one of two label sets,
 * and it is read again on each click.
 */
package priveria.crush.architecture.fragments.profile

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import priveria.crush.R

class ProfilImagesBottomSheetFragment : BottomSheetDialogFragment() {
    private var mListener:Listener? = null
    /**
     * Defaults to PROFILE; any other value, such as RESOURCES, selects the second label set and is
     * forwarded as is.
     */
    private var mode:Int? = PROFILE
    /**
     * Not interpreted here; it is passed through to the listener and defaults to 0.
     */
    private var itemPosition:Int? = 0
    /**
     * BUTTON_* values are the button indexes 0 to 2, while PROFILE and RESOURCES are mode values 3
     * and 4, so the two groups never overlap.
     */
    companion object {
        val BUTTON_ONE = 0
        val BUTTON_TWO = 1
        val BUTTON_THREE = 2
        val PROFILE = 3
        val RESOURCES = 4
        fun newInstace()= ProfilImagesBottomSheetFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.morebutton_profileimg_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With PROFILE the rows are take, choose and view; in any other mode they become
        // make-profile, view and delete, so the same button index means a different action.
        if (mode != null && mode == PROFILE) {
            this.view!!.findViewById<TextView>(R.id.label1).text = "Take a new one"
            this.view!!.findViewById<TextView>(R.id.label2).text = "Choose from gallery"
            this.view!!.findViewById<TextView>(R.id.label3).text = "View Image"
        } else {
            this.view!!.findViewById<TextView>(R.id.label1).text = "Make a profile Image"
            this.view!!.findViewById<TextView>(R.id.label2).text = "View Image"
            this.view!!.findViewById<TextView>(R.id.label3).text = "Delete"
        }
        this.view!!.findViewById<RelativeLayout>(R.id.button1).setOnClickListener {
            // The mode and position are read at click time, so a later setModeAndItemPostioton
            // call still changes what is reported.
            mListener?.onBottomSheetClicked(BUTTON_ONE,mode!!, itemPosition!!)
        }
        this.view!!.findViewById<RelativeLayout>(R.id.button2).setOnClickListener {
            mListener?.onBottomSheetClicked(BUTTON_TWO,mode!!, itemPosition!!)
        }
        this.view!!.findViewById<RelativeLayout>(R.id.button3).setOnClickListener {
            mListener?.onBottomSheetClicked(BUTTON_THREE,mode!!, itemPosition!!)
        }
        this.view!!.findViewById<ConstraintLayout>(R.id.cancelButton).setOnClickListener {
            dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }
    override fun onDetach() {
        // Dropping the listener here keeps clicks after detach from reaching the old host.
        mListener = null
        super.onDetach()
    }
    fun fragmentListener(listener: Listener){
        mListener = listener
    }
    /**
     * Call this before the view is created, since the labels are set only once in onViewCreated.
     */
    fun setModeAndItemPostioton(mode:Int ,itemPosition:Int? =0){
        this.mode = mode
        this.itemPosition = itemPosition
    }
    interface Listener {
        fun onBottomSheetClicked(position:Int,mode:Int,itemPosition:Int )
    }
}
