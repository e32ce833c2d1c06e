/*
 * Queues a network-gated notification retry job in WorkManager under one unique name, with
 * exponential backoff starting at 10 seconds. Enqueueing while that chain is pending appends a new
 * request after it, or replaces it if it failed or was cancelled; cancel drops the whole chain.
 */
package au.com.melmeren.point.background

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import au.com.melmeren.point.SdkUtils
import java.util.concurrent.TimeUnit

class NotificationRetryScheduler(private val context: Context) : RetryManager {

    /**
     * Built anew for each enqueue: WorkManager ignores a request whose id it already holds.
     */
    private val retryWork get() = OneTimeWorkRequest.Builder(NotificationRetryWorker::class.java)
        .setConstraints(SdkUtils.connectedNetworkConstraints())
        .setBackoffCriteria(
            BackoffPolicy.EXPONENTIAL,
            // First retry after 10 seconds, growing exponentially afterwards
            10L,
            TimeUnit.SECONDS
        ).build()

    override fun enqueue() {
        // The unique name must match the one in cancel, or cancel would miss this chain.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "NOTIFICATION_RETRY_WORK",
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            retryWork
        )
    }

    fun cancel() {
        WorkManager.getInstance(context).cancelUniqueWork("NOTIFICATION_RETRY_WORK")
    }
}
