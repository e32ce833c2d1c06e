/*
 * Has one method, which takes any BDError subclass, such as DiskFullError.
 */
package au.com.melmeren.point

import au.com.melmeren.point.net.engine.BDError

/**
 * Hands an SDK error on to the app.
 */
interface ServiceErrorReporter {
    fun reportServiceError(error: BDError)
}
