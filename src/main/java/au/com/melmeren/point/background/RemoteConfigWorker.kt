/*
 * Refreshes the remote config in the background, using the remote config URL and API key from SDK
 * preferences. A successful fetch is saved to RemoteConfigCache; any other result asks WorkManager
 * to retry.
 */
package au.com.melmeren.point.background

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import au.com.melmeren.point.net.engine.RemoteConfigCache
import au.com.melmeren.point.net.engine.fetchRemoteConfig
import au.com.melmeren.point.net.engine.RemoteConfigResult
import au.com.melmeren.point.net.engine.SdkPreferences
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RemoteConfigWorker(
    context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val storage = SdkPreferences.obtain(applicationContext)
        val remoteConfigUrl = storage.getRemoteConfigUrl()
        val projectId = storage.getApiKey()

        // Both values are needed; if either is missing, the work fails without retry.
        if (remoteConfigUrl == null || projectId == null) {
            return@withContext Result.failure()
        }

        // The stored API key is used as the project ID, parsed as a UUID.
        val configResult = fetchRemoteConfig(remoteConfigUrl, UUID.fromString(projectId))
        return@withContext when (configResult) {
            is RemoteConfigResult.RemoteConfigSuccess -> {
                RemoteConfigCache.save(configResult.remoteConfig, applicationContext)
                Result.success()
            }
            else -> {
                // Every non-success result lands here, so WorkManager reschedules the work under
                // its backoff policy.
                Result.retry()
            }
        }
    }
}
