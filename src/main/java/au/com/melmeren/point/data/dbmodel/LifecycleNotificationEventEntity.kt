/*
 * Holds the scalar fields of a LifecycleNotification for storage, while its trigger events, app
 * info and device info are kept in other entities.
 */
package au.com.melmeren.point.data.dbmodel

import au.com.melmeren.point.net.engine.event.LifecycleNotification
import au.com.melmeren.point.net.engine.event.NotificationType
import java.util.UUID
import org.threeten.bp.Instant

data class LifecycleNotificationEventEntity(
    val notificationType: NotificationType,
    val installRef: UUID,
    val projectId: UUID,
    val retryCount: Int,
    val submissionTime: Instant,
    val lifecycleId: UUID
) {

    /**
     * Declared in the body, so it is left out of equals, hashCode, copy and toString, and it stays
     * 0 unless set after construction.
     */
    var correspondingTriggerId: Long = 0

    /**
     * The notification's notificationId is stored under the name lifecycleId.
     */
    internal constructor(notificationEvent: LifecycleNotification) :
            this(
                notificationEvent.notificationType,
                notificationEvent.installRef,
                notificationEvent.projectId,
                notificationEvent.retryCount,
                notificationEvent.submissionTime,
                notificationEvent.notificationId
            )
}
