/*
 * Stores a lifecycle TriggerEvent as a flat record tied to a notification id, keeping only the
 * event's type and its two event times, with triggerId defaulting to a random 64-bit value.
 */
package au.com.melmeren.point.data.dbmodel

import au.com.melmeren.point.net.engine.event.TriggerEvent
import java.util.UUID
import org.threeten.bp.Instant

data class LifecycleEventEntity(
    val eventType: TriggerEvent.Type,
    val correspondingNotificationId: Long,
    val eventTime: Instant,
    val localEventTime: String,
    // Random id unless one is given
    val triggerId: Long = UUID.randomUUID().leastSignificantBits
) {

    /**
     * The event's app state is not copied here, and triggerId takes a fresh random value.
     */
    internal constructor(correspondingNotificationId: Long, event: TriggerEvent) :
            this(
                event.eventType,
                correspondingNotificationId,
                event.eventTime,
                event.localEventTime
            )
}
