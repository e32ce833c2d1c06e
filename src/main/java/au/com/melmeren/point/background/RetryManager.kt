/*
 * attemptNotification calls enqueue after a send fails in a way worth retrying.
 */
package au.com.melmeren.point.background

/**
 * Schedules another attempt at the stored notifications that could not be sent.
 */
interface RetryManager {
    fun enqueue()
}
