/*
 * Forwards each EngineLogger message and both of its flags to SessionLog, along with the Context
 * held since construction.
 */
package au.com.melmeren.point.net.engine

import android.content.Context

class ContextLogger(
    private val context: Context
) : EngineLogger {

    override fun logMessage(message: String, debug: Boolean, writeToFile: Boolean) {
        SessionLog.log(message, context, debug, writeToFile)
    }

}
