/*
 * Inflates fragment_loader in a full-screen dialog. newInstance writes the isBlack flag into the
 * arguments, onViewCreated reads it back to paint the dim colour, and onStart strips the window's
 * own background and size, so only the layout decides what covers the screen.
 */
package priveria.crush.architecture.fragments.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import priveria.crush.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Full-screen spinner shown while a request runs; it cannot be cancelled, only dismissed by its
 * Loader. isBlack dims the screen behind it, otherwise the screen stays visible.
 */
class LoaderFragment : DialogFragment() {

    companion object {
        private const val IS_BLACK = "isBlack"

        /**
         * The flag lives in the arguments bundle, so it survives when the framework recreates the
         * fragment through its no-argument constructor.
         */
        fun newInstance(isBlack: Boolean): LoaderFragment {
            val fragment = LoaderFragment()
            val arguments = Bundle()
            arguments.putBoolean(IS_BLACK, isBlack)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_loader, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Comparing with true makes missing arguments or a missing flag count as false, leaving
        // the background unpainted.
        if (arguments?.getBoolean(IS_BLACK) == true) {
            view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.screens_loader_dim))
        }
    }

    override fun onStart() {
        super.onStart()
        // Clearing the window background means only the layout's own colour, when set, covers the
        // screen behind it.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
