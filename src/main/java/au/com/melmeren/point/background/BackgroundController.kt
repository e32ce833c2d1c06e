package au.com.melmeren.point.background

/**
 * Runs rule downloads in the background: started and stopped with the engine, switched to a
 * download mode, and handed each downloaded rules response.
 */
interface BackgroundController {
    fun start()

    fun stop()

    suspend fun handleEvent(event: String)

    fun startMode(mode: BackgroundMode)
}
