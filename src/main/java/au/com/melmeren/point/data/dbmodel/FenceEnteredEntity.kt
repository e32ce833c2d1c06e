/*
 * Stores a fence-entered event as a Room row linked to a parent notification, and exposes it
 * through the FenceEntered interface. The secondary constructor takes fenceId, fenceName and both
 * times from a TriggerEvent.FenceEnteredEvent and lets triggerId take its default. Locations,
 * crossings and app state are kept in other tables and joined back through triggerId.
 */
package au.com.melmeren.point.data.dbmodel

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import au.com.melmeren.point.net.engine.event.FenceEntered
import au.com.melmeren.point.net.engine.event.TriggerEvent
import org.threeten.bp.Instant
import java.util.UUID

@Entity(
    foreignKeys = [
        ForeignKey(
            entity = NotificationEventEntity::class,
            parentColumns = ["rowId"],
            childColumns = ["correspondingNotificationId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(value = ["correspondingNotificationId"])
    ]
)
/**
 * The key defaults to the low 64 bits of a fresh random UUID, which can be negative. Room
 * generates a key only when the value is 0, so a row built with the default keeps this random id.
 */
data class FenceEnteredEntity(
    val correspondingNotificationId: Long,
    override val fenceId: UUID,
    override val fenceName: String,
    override val eventTime: Instant,
    override val localEventTime: String,
    @PrimaryKey(autoGenerate = true)
    val triggerId: Long = UUID.randomUUID().leastSignificantBits
) : FenceEntered {

    constructor(notificationId: Long, event: TriggerEvent.FenceEnteredEvent) : this(
        notificationId,
        event.fenceId,
        event.fenceName,
        event.eventTime,
        event.localEventTime
    )

    /**
     * Unlike the other entities here, triggerId takes part in equality. Two instances built from
     * the same event therefore get different random ids and are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FenceEnteredEntity) return false

        if (correspondingNotificationId != other.correspondingNotificationId) return false
        if (fenceId != other.fenceId) return false
        if (fenceName != other.fenceName) return false
        if (eventTime != other.eventTime) return false
        if (localEventTime != other.localEventTime) return false
        if (triggerId != other.triggerId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = correspondingNotificationId.hashCode()
        result = 31 * result + fenceId.hashCode()
        result = 31 * result + fenceName.hashCode()
        result = 31 * result + eventTime.hashCode()
        result = 31 * result + localEventTime.hashCode()
        result = 31 * result + triggerId.hashCode()
        return result
    }
}
