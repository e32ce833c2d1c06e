package au.com.melmeren.point.background

import androidx.work.BackoffPolicy
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import au.com.melmeren.point.SdkUtils
import java.util.Random
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * WorkManager-backed implementation of [RuleDownloadScheduler].
 * Handles randomized exponential backoff and unique work policy to prevent simultaneous
 * downloads
 *
 * @param workerClass The worker class to use for rule downloads
 */
internal class WorkManagerRuleDownloadScheduler @JvmOverloads constructor(
    private val workManager: WorkManager,
    private val workerClass: Class<out ListenableWorker>
) : RuleDownloadScheduler {

    /**
     * Returns this request's id. Under KEEP, a pending paging request wins, so this id may never
     * run.
     */
    override fun enqueueDownload(reason: BackgroundMode, delaySeconds: Long): UUID {
        // Randomize backoff initial delay between 2 and 4 minutes
        val randomBackoff = (Random().nextInt(120) + 120).toLong()

        val workData = Data.Builder()
            .putString("reason", reason.name.lowercase())
            .build()

        val workRequest = OneTimeWorkRequest.Builder(workerClass)
            .setConstraints(SdkUtils.connectedNetworkConstraints())
            .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                randomBackoff,
                TimeUnit.SECONDS
            )
            .addTag("rule_download")
            .setInputData(workData)
            .build()

        // Use different work names and policies for paging vs other downloads
        val workName: String
        val existingWorkPolicy: ExistingWorkPolicy
        // Paging has its own unique name, so it never replaces other downloads and is never
        // replaced by them.
        if (reason == BackgroundMode.PAGING) {
            workName = "PAGING_DOWNLOAD_WORK"
            existingWorkPolicy = ExistingWorkPolicy.KEEP // Don't replace pending paging work
        } else {
            workName = "RULE_DOWNLOAD_WORK"
            // REPLACE cancels any pending or running RULE_DOWNLOAD_WORK and enqueues this request
            // instead.
            existingWorkPolicy = ExistingWorkPolicy.REPLACE
        }

        workManager.enqueueUniqueWork(workName, existingWorkPolicy, workRequest)

        return workRequest.id
    }

    override fun cancelDownloads() {
        // Every request carries this tag, so this cancels work under both unique names.
        workManager.cancelAllWorkByTag("rule_download")
    }
}
