/*
 * Callers branch on the subtype; Rejected is a single shared object because it carries no data.
 */
package au.com.melmeren.point.data

import au.com.melmeren.point.net.engine.event.TempoTrackingUpdate

/**
 * Outcome of posting a notification. Sent carries the Tempo ETA update when the server returns
 * one; ErrorResult carries the HTTP status code; Rejected means the request did not complete.
 */
sealed class NotificationResult {
    data class Sent(val update: TempoTrackingUpdate? = null) : NotificationResult()

    object Rejected : NotificationResult()

    /**
     * The code is kept as a string, such as "404".
     */
    data class ErrorResult(val code: String) : NotificationResult()
}
