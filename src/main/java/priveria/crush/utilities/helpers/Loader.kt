package priveria.crush.utilities.helpers

import android.support.v4.app.FragmentManager
import priveria.crush.architecture.fragments.utils.LoaderFragment

class Loader(private val supportFragmentManager: android.support.v4.app.FragmentManager, private val isBlackBackground: Boolean) {

    /**
     * Set only by show(). Calling hide() before any show() throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bottomDialogFragment: LoaderFragment

    fun show(){
        // Each call builds a new fragment, so hide() dismisses only the most recently shown one.
        bottomDialogFragment = LoaderFragment.newInstance(isBlackBackground)
        if (bottomDialogFragment.isAdded) {
            bottomDialogFragment.dismiss()
        }
        bottomDialogFragment.show(supportFragmentManager, "txn_tag")
    }

    fun hide(){
        bottomDialogFragment.dismiss()
    }

}
