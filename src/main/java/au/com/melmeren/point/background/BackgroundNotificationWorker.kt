/*
 * Sends one trigger event notification from background work. The JSON event in the input data is
 * parsed with Moshi and saved through the notifications DAO. It is then posted, with a fresh
 * submission time, to the service built from the stored notification URL, and marked sent if the
 * response succeeds. An unsuccessful response, a cancellation or any other exception schedules a
 * retry through NotificationRetryScheduler instead of failing the work.
 */
package au.com.melmeren.point.background

import android.content.Context
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import au.com.melmeren.point.api.ApiClient
import au.com.melmeren.point.data.MoshiProvider
import au.com.melmeren.point.data.RainbowNotificationsDb
import au.com.melmeren.point.net.engine.ContextLogger
import au.com.melmeren.point.net.engine.SdkPreferences
import au.com.melmeren.point.net.engine.event.EventNotification
import au.com.melmeren.point.net.engine.event.TriggerEventNotification
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.Instant
import java.util.concurrent.CancellationException

class BackgroundNotificationWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            val prefs = SdkPreferences.obtain(applicationContext)
            // Without a stored notification URL no service can be built, so the work fails at once
            // and nothing is parsed, saved or retried.
            val notificationUrl = prefs.getNotificationUrl() ?: return@withContext Result.failure()
            val notificationRetry = NotificationRetryScheduler(applicationContext)
            val notificationsService = ApiClient.createNotificationService(notificationUrl)

            //Grab the notification event from the input data
            try {
                // A missing input key becomes an empty string, which Moshi cannot parse, so that
                // case ends in the generic exception handler and enqueues a retry.
                val event = inputData.getString("event") ?: ""
                val moshi = MoshiProvider.moshi

                val triggerEventNotification = moshi.adapter(TriggerEventNotification::class.java)
                    .fromJson(event)
                //Save event to database
                val notificationDao = RainbowNotificationsDb.getDatabase(applicationContext).notificationDao()
                // The cast also turns a null parse result into an exception, which the handlers
                // below catch; after it the value is treated as non-null for the copy.
                notificationDao.insertNotification(triggerEventNotification as EventNotification)
                // Only the sent copy gets a new submissionTime; the stored row and the one marked sent
                // keep the parsed value.
                val notification =
                    triggerEventNotification.copy(submissionTime = Instant.now())
                ContextLogger(applicationContext).logMessage(
                    "Sending Notification from BGWorker: $notification"
                )
                val response = notificationsService.sendTriggerEvent(notification)
                ContextLogger(applicationContext).logMessage(
                    "Response code ${response.code()} isSuccessful ${response.isSuccessful}"
                )
                if (response.isSuccessful) {
                    //Mark as sent
                    notificationDao.markNotificationSent(triggerEventNotification)
                } else {
                    ContextLogger(applicationContext).logMessage(
                        "Error code ${response.code()} message ${response.errorBody()}"
                    )
                    // Retrying is left to NotificationRetryScheduler; the work itself still
                    // reports success below.
                    notificationRetry.enqueue()
                }
            } catch (e: CancellationException) {
                ContextLogger(applicationContext).logMessage(
                    "CancellationException ${e.localizedMessage}"
                )
                notificationRetry.enqueue()
            } catch (e: Exception) {
                ContextLogger(applicationContext).logMessage(
                    "Exception ${e.localizedMessage}"
                )
                ContextLogger(applicationContext).logMessage(
                    "Exception cause ${e.cause}"
                )
                notificationRetry.enqueue()
            } finally {
                // stopReason is read only on Android 12 (API level S) and later, matching this
                // version guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ContextLogger(applicationContext).logMessage(
                        "StopReason $stopReason"
                    )
                }
            }
            // Reached after the try in every case, including parse errors and failed sends, so
            // WorkManager never reruns this work itself.
            Result.success()
        }
    }
}
