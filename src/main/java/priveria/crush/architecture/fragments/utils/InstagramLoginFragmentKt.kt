package priveria.crush.architecture.fragments.utils

/**
 * Private to this file, so these names do not clash with the same names in the same package.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
