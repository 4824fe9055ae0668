package priveria.crush.architecture.fragments.utils

/**
 * Private to this file, so the same names can be declared elsewhere in this package.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
