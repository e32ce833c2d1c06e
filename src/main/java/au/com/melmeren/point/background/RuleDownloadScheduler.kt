/*
 * Enqueuing returns a UUID for the request; cancelDownloads takes no id and cancels them all.
 */
package au.com.melmeren.point.background

import java.util.UUID

/**
 * Schedules rule downloads; each request carries its mode as the reason.
 */
interface RuleDownloadScheduler {
    fun enqueueDownload(reason: BackgroundMode, delaySeconds: Long): UUID

    fun cancelDownloads()
}
