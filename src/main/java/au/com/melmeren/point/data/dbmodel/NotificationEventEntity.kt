/*
 * Flat record of the notification-level fields of a TriggerEventNotification; the secondary
 * constructor copies them across, while events, app, device and zone details are kept in separate
 * records.
 */
package au.com.melmeren.point.data.dbmodel

import au.com.melmeren.point.net.engine.event.NotificationType
import au.com.melmeren.point.net.engine.event.TriggerEventNotification
import org.threeten.bp.Instant
import java.util.UUID

data class NotificationEventEntity(
    val triggerChainId: UUID,
    val notificationType: NotificationType,
    val installRef: UUID,
    val projectId: UUID,
    val retryCount: Int,
    val submissionTime: Instant
) {
    constructor(notificationEvent: TriggerEventNotification) : this(
        notificationEvent.triggerChainId,
        notificationEvent.notificationType,
        notificationEvent.installRef,
        notificationEvent.projectId,
        notificationEvent.retryCount,
        notificationEvent.submissionTime
    )

    /**
     * Declared in the class body, so equals, hashCode, copy and toString ignore it; it starts at
     * 0.
     */
    var databaseId: Long = 0
}
