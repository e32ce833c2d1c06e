/*
 * Retries stored notifications in the background: it reads the saved notification URL, builds a
 * notification service and the notification DAO, then hands both to retryNotifications on the IO
 * dispatcher.
 */
package au.com.melmeren.point.background

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import au.com.melmeren.point.api.ApiClient
import au.com.melmeren.point.data.RainbowNotificationsDb
import au.com.melmeren.point.net.engine.ContextLogger
import au.com.melmeren.point.net.engine.SdkPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotificationRetryWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // With no saved URL there is nowhere to send, so the work fails and is not retried.
        val notificationUrl = SdkPreferences.obtain(applicationContext).getNotificationUrl() ?: return@withContext Result.failure()
        val notificationService = ApiClient.createNotificationService(notificationUrl)
        val notificationDao = RainbowNotificationsDb.getDatabase(applicationContext).notificationDao()
        val logger = ContextLogger(applicationContext)
        // The Result from retryNotifications is the worker's result.
        retryNotifications(notificationDao, notificationService, logger)
    }
}
