/*
 * The rules response arrives as a raw string, and handling it suspends, so callers must be in a
 * coroutine.
 */
package au.com.melmeren.point.background

/**
 * Runs rule downloads in the background: started and stopped with the engine, switched to a
 * download mode, and handed each downloaded rules response.
 */
interface BackgroundController {
    fun start()

    fun stop()

    suspend fun handleRulesResponse(rulesResponse: String)

    fun startMode(mode: BackgroundMode)
}
