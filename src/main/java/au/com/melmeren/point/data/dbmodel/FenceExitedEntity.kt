package au.com.melmeren.point.data.dbmodel

import au.com.melmeren.point.net.engine.event.FenceExited
import au.com.melmeren.point.net.engine.event.TriggerEvent
import java.util.UUID
import org.threeten.bp.Instant

/**
 * FenceExitedEntity is a [FenceExited] linked to a notification by [correspondingNotificationId].
 *
 * @property correspondingNotificationId The id of the notification this event belongs to
 * @property triggerId Random id unless one is given
 */
data class FenceExitedEntity(
    val correspondingNotificationId: Long,
    override val fenceId: UUID,
    override val fenceName: String,
    override val distance: Double,
    override val distanceRequired: Double,
    override val dwellTime: Long,
    override val eventTime: Instant,
    override val localEventTime: String,
    val triggerId: Long = UUID.randomUUID().leastSignificantBits
): FenceExited {
    /**
     * Each call draws a new random triggerId, because the event's fields are copied but no
     * triggerId is passed. The notification id comes from the caller, not from the event.
     * Converting the same event twice gives entities that are not equal.
     */
    internal constructor(correspondingNotificationId: Long,
                         event: TriggerEvent.FenceExitedEvent) : this(correspondingNotificationId,
                                                         event.fenceId,
                                                         event.fenceName,
                                                         event.distance,
                                                         event.distanceRequired,
                                                         event.dwellTime,
                                                         event.eventTime,
                                                         event.localEventTime)

}
