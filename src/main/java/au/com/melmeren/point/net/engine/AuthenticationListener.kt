/*
 * An invalid project id has its own callback, apart from other authentication failures, though
 * both pass a BDAuthenticationError.
 */
package au.com.melmeren.point.net.engine

import au.com.melmeren.point.BDAuthenticationError

/**
 * Answers a global config fetch; every callback runs on the main dispatcher.
 */
interface AuthenticationListener {
    fun onAuthenticated()

    fun onAuthenticationFailed(error: BDAuthenticationError)

    fun onInvalidProjectId(error: BDAuthenticationError)
}
