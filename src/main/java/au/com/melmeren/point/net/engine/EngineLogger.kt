/*
 * Declares one method for implementers. log is a default method that forwards all three arguments
 * unchanged, so calling either name behaves alike.
 */
package au.com.melmeren.point.net.engine

/**
 * The SDK's logger. By default a message goes to the debug output and to the session log file.
 */
interface EngineLogger {

    fun logMessage(message: String, debug: Boolean = true, writeToFile: Boolean = true)

    fun log(message: String, debug: Boolean = true, writeToFile: Boolean = true) =
        logMessage(message, debug, writeToFile)
}
