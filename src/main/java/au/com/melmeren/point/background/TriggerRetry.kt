package au.com.melmeren.point.background

import androidx.work.ListenableWorker
import au.com.melmeren.point.api.NotificationService
import au.com.melmeren.point.data.EventDao
import au.com.melmeren.point.data.NotificationResult
import au.com.melmeren.point.data.sendNotification
import au.com.melmeren.point.net.engine.EngineLogger
import au.com.melmeren.point.net.engine.event.EventNotification
import au.com.melmeren.point.net.engine.event.LifecycleNotification
import au.com.melmeren.point.net.engine.event.TriggerEventNotification
import org.threeten.bp.Instant

/**
 * Handles retries of unsent [EventNotification]s if notifications already exist, else terminates.
 */
internal suspend fun retryNotifications(
  eventDao: EventDao,
  notificationService: NotificationService,
  logger: EngineLogger
): ListenableWorker.Result {
  // Captured once, so every event in the batch is aged against the same instant.
  val nowMillis = Instant.now().toEpochMilli()

  val events = eventDao.loadNotifications() + eventDao.loadLifecycleNotifications()

  for (event in events) {
    // An event with no trigger events throws here and aborts the whole run, including events after
    // it.
    val newestEventInBatch = event.triggerEvents
      .map { it.eventTime.toEpochMilli() }
      .maxOrNull()
      ?: error("Notification must contain at least one TriggerEvent")

    // Notifications whose newest trigger event is older than 7 days are dropped without sending.
    if (nowMillis - newestEventInBatch <= 604_800_000L) {

      // Each attempt increments retryCount and restamps the submission time; any other
      // notification type throws.
      val newEvent = when (event) {
        is TriggerEventNotification -> event.copy(
          retryCount = event.retryCount + 1,
          submissionTime = Instant.now()
        )
        is LifecycleNotification -> event.copy(
          retryCount = event.retryCount + 1,
          submissionTime = Instant.now()
        )
        else -> throw IllegalArgumentException("Invalid notification type")
      }

      // The first retryable failure ends the run; events later in the list are not attempted until
      // the next retry.
      if (shouldRetry(sendNotification(newEvent, notificationService, logger))) {
        eventDao.updateNotification(newEvent)
        return ListenableWorker.Result.retry()
      }
    }

    // Reached for events that were sent, failed without a retry, or were older than 7 days and
    // skipped.
    eventDao.markNotificationSent(event)
  }

  return ListenableWorker.Result.success()
}

/**
 * Whether a send result warrants a retry. Client errors (4xx) other than 429 are not retried.
 */
fun shouldRetry(result: NotificationResult): Boolean = when (result) {
  is NotificationResult.Sent -> false
  is NotificationResult.Rejected -> true
  is NotificationResult.ErrorResult ->
    !(result.code.startsWith("4") && !result.code.endsWith("29"))
}
