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
        // Each call builds a new fragment, so a loader still shown from an earlier call is
        // dismissed first; hide() dismisses the most recently shown one.
        if (this::bottomDialogFragment.isInitialized) {
            bottomDialogFragment.dismiss()
        }
        bottomDialogFragment = LoaderFragment.newInstance(isBlackBackground)
        bottomDialogFragment.show(supportFragmentManager, "txn_tag")
    }

    fun hide(){
        bottomDialogFragment.dismiss()
    }

}
