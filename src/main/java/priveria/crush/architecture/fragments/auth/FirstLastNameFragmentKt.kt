package priveria.crush.architecture.fragments.auth

import android.support.v4.app.Fragment
import android.view.View

/**
 * Private to this file, so they don't clash with constants of the same name elsewhere in the
 * package.
 */
private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"

/**
 * The support library served here (27.0.2) has no Fragment.requireView(); the register fragments
 * of this package call it between onViewCreated and onDestroyView, when the view exists.
 */
internal fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
