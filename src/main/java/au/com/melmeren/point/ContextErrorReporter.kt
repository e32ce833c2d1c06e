/*
 * Implements ServiceErrorReporter by passing each error and the held Context to
 * SdkUtils.broadcastError.
 */
package au.com.melmeren.point

import android.content.Context

import au.com.melmeren.point.net.engine.BDError

class ContextErrorReporter(private val context: Context) : ServiceErrorReporter {

    override fun reportServiceError(error: BDError) {
        SdkUtils.broadcastError(error, context)
    }
}
