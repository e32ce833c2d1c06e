/*
 * Sends a trigger event notification to the background by serialising it to JSON with Moshi and
 * enqueuing it as one-time WorkManager work for BackgroundNotificationWorker, which runs only with
 * a connected network. Each queued request carries a shared tag, so cancelNotificationWork stops
 * all such work at once, queued or running.
 */
package au.com.melmeren.point.background

import android.content.Context
import android.os.Build
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import au.com.melmeren.point.SdkUtils
import au.com.melmeren.point.data.MoshiProvider
import au.com.melmeren.point.net.engine.ContextLogger
import au.com.melmeren.point.net.engine.event.TriggerEventNotification

class BackgroundNotificationManager(private val context: Context) {
    /**
     * This builder is kept as a field and reused by every enqueueNotification call, so settings
     * put on it stay for later requests.
     */
    private val requestBuilder = OneTimeWorkRequest.Builder(BackgroundNotificationWorker::class.java)
        .setConstraints(SdkUtils.connectedNetworkConstraints())

    fun cancelNotificationWork() {
        WorkManager.getInstance(context).cancelAllWorkByTag("BG_NOTIFICATION_WORK")
    }

    fun enqueueNotification(notification: TriggerEventNotification) {
        ContextLogger(context).log("Sending Notification from BackgroundNotificationManager")
        val adapter = MoshiProvider.moshi.adapter(TriggerEventNotification::class.java)
        val notificationJSON = adapter.toJson(notification)
        // On Android 12 and later, the request is expedited; if the expedited quota is spent, it
        // runs as ordinary work rather than being dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestBuilder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
        }

        val inputData = with(Data.Builder()) {
            // Data cannot hold objects, so the notification is sent as a JSON string under the
            // "event" key.
            putString("event", notificationJSON)
            build()
        }

        val request = with(requestBuilder) {
            setInputData(inputData)
            // This tag is the one cancelNotificationWork cancels by.
            addTag("BG_NOTIFICATION_WORK")
            build()
        }
        with(WorkManager.getInstance(context)) {
            enqueue(request)
        }
    }

}
