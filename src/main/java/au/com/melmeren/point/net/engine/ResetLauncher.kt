/*
 * Wipes stored SDK data in two cases: when the recorded SDK version is not 16.1.0, and when a
 * reset is requested. The version check blocks the caller while it clears notification tables and
 * MRT zones on an IO thread. reset runs in the background on this launcher's own Job. It clears
 * zones, notifications, the cached remote config and preferences, then reports on the main thread.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import au.com.melmeren.point.data.RainbowNotificationsDb
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * The scope's context holds only the Job, so each launch here names its dispatcher.
 */
class ResetLauncher : CoroutineScope {
    private val job: Job = Job()

    override val coroutineContext: CoroutineContext
        get() = job

    /**
     * Blocks, so that the clear ends before the new database is handed out and never wipes rows
     * stored after its first opening.
     */
    fun clearOnVersionChange(context: Context, rainbowNotificationsDb: RainbowNotificationsDb) {
        runBlocking(Dispatchers.IO) {
            val sdkPrefs = SdkPreferences.obtain(context)
            // The version is saved only after both clears succeed, so a failed clear is tried
            // again on the next call.
            if (sdkPrefs.getSdkVersion() != "16.1.0") {
                SessionLog.log("SdkVersion changed: ${sdkPrefs.getSdkVersion()} -> 16.1.0",
                    context, true, true
                )
                try {
                    rainbowNotificationsDb.clearAllTables()
                    PointDatabase.getInstance(context).clearMrtZones()
                    sdkPrefs.setSdkVersion("16.1.0")
                } catch (e: Exception) {
                    // The failure is only logged. The caller continues as if the clear had
                    // finished.
                    SessionLog.log("Error clearing db: $e", context, true, true)
                }
            }
        }
    }

    fun reset(context: Context, receiver: ResetResultReceiver) {
        launch(Dispatchers.IO) {
            PointDatabase.getInstance(context).clearDisabledZones()
            PointDatabase.getInstance(context).clearMrtZones()
            RainbowNotificationsDb.getDatabase(context).clearAll(context)
            RemoteConfigCache.clear(context)
            SdkPreferences.obtain(context).resetPreferences()

            // The receiver is called only after every clear above has returned, and it always
            // receives null.
            withContext(Dispatchers.Main) {
                receiver.onResetFinished(null)
            }
        }
    }
}
