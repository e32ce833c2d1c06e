/*
 * Refreshes the global configuration from background work. A config service is built from the
 * stored global config URL, and GlobalConfigRefresher runs with the stored API key, preferences,
 * error reporter and logger on the IO dispatcher.
 */
package au.com.melmeren.point.background

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import au.com.melmeren.point.ContextErrorReporter
import au.com.melmeren.point.api.ApiClient
import au.com.melmeren.point.net.engine.ContextLogger
import au.com.melmeren.point.net.engine.SdkPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GlobalConfigRefreshWorker (context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val logger = ContextLogger(applicationContext)
        logger.logMessage("Refreshing GlobalConfig endpoints")
        val prefs = SdkPreferences.obtain(applicationContext)
        val configService = ApiClient.createConfigService(prefs.getGlobalConfigUrl())
        val errorReporter = ContextErrorReporter(applicationContext)

        // Only the refresh call moves to Dispatchers.IO; building the service and helpers above
        // runs on the worker's own dispatcher.
        withContext(Dispatchers.IO) {
            GlobalConfigRefresher.refreshGlobalConfig(prefs.getApiKey(), configService, prefs, errorReporter, logger)
        }

        // Success does not depend on the outcome of the refresh; only an exception thrown out of
        // refreshGlobalConfig ends the work otherwise.
        return Result.success()
    }
}
