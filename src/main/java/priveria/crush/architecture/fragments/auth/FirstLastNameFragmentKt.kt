package priveria.crush.architecture.fragments.auth

/**
 * Private to this file, so they don't clash with constants of the same name elsewhere in the
 * package.
 */
private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"
