/*
 * Turns each send attempt into a NotificationResult and ties it to storage. The notification is
 * stored before posting, then either kept for the retry work or deleted. EventSender.send chooses
 * between that path and a bare post, then runs the caller's procedure.
 */
package au.com.melmeren.point.data

import au.com.melmeren.point.Procedure
import au.com.melmeren.point.api.NotificationService
import au.com.melmeren.point.background.RetryManager
import au.com.melmeren.point.background.shouldRetry
import au.com.melmeren.point.net.engine.EngineLogger
import au.com.melmeren.point.net.engine.event.EventNotification
import au.com.melmeren.point.net.engine.event.LifecycleNotification
import au.com.melmeren.point.net.engine.event.TempoEventNotification
import au.com.melmeren.point.net.engine.event.TriggerEventNotification
import java.io.IOException

/**
 * Posts a trigger or lifecycle notification. A 2xx answer is Sent, any other status an
 * ErrorResult with its code, and a request that fails to complete is Rejected.
 */
internal suspend fun sendNotification(
    notification: EventNotification,
    notificationService: NotificationService,
    logger: EngineLogger
): NotificationResult = try {
    // A Tempo notification reaching this point throws IllegalArgumentException, which the
    // IOException handler does not catch, so it reaches the caller.
    val response = when (notification) {
        is TriggerEventNotification -> notificationService.sendTriggerEvent(notification)
        is LifecycleNotification -> notificationService.sendLifecycleNotification(notification)
        else -> throw IllegalArgumentException("Invalid notification type")
    }
    logger.log("Response code ${response.code()} for $notification")
    // For example, a 201 becomes Sent with no update, and a 503 becomes ErrorResult with code
    // "503".
    if (response.isSuccessful) NotificationResult.Sent() else NotificationResult.ErrorResult(response.code().toString())
} catch (e: IOException) {
    // Only IOException, such as a timeout or a dropped connection, becomes Rejected; any other
    // exception propagates.
    logger.log("Notification not sent: $e")
    NotificationResult.Rejected
}

/**
 * Stores the notification, then posts it. A failure worth retrying leaves it stored and schedules
 * the retry work; otherwise it is deleted.
 */
internal suspend fun attemptNotification(
    notification: EventNotification,
    eventDao: EventDao,
    notificationService: NotificationService,
    retryManager: RetryManager,
    logger: EngineLogger
) {
    // The notification is stored before the post, so a copy exists if the send fails or the
    // process dies partway.
    eventDao.insertNotification(notification)
    // Whatever result shouldRetry turns down takes the else branch, where the stored copy is
    // deleted and never retried.
    if (shouldRetry(sendNotification(notification, notificationService, logger))) {
        retryManager.enqueue()
    } else {
        // This runs for failures not worth retrying as well, and it deletes the notification with
        // all of its rows.
        eventDao.markNotificationSent(notification)
    }
}

/**
 * Posts a Tempo notification; a Sent result carries the ETA update from the answer.
 */
internal suspend fun postTempoEvent(
    notification: TempoEventNotification,
    notificationService: NotificationService,
    logger: EngineLogger
): NotificationResult = try {
    val response = notificationService.postTempoEventForUpdate(notification)
    logger.log("Response code ${response.code()} for $notification")
    // A 2xx answer with no body gives Sent with a null update.
    if (response.isSuccessful) NotificationResult.Sent(response.body()) else NotificationResult.ErrorResult(response.code().toString())
} catch (e: IOException) {
    logger.log("Tempo event not sent: $e")
    NotificationResult.Rejected
}

internal object EventSender {
    /**
     * Without shouldSyncData (on reset, which clears the store) the notification is only posted,
     * never stored or retried. The procedure runs once the sending is done.
     */
    suspend fun send(
        event: EventNotification,
        eventRepository: EventDao,
        notificationService: NotificationService,
        notificationRetryScheduler: RetryManager,
        logger: EngineLogger,
        procedure: Procedure? = null,
        shouldSyncData: Boolean = true
    ) {
        if (shouldSyncData) {
            attemptNotification(event, eventRepository, notificationService, notificationRetryScheduler, logger)
        } else {
            sendNotification(event, notificationService, logger)
        }
        // Runs after either path, even when the send failed, but not if a non-IO exception
        // escapes.
        procedure?.invoke()
    }
}
