/*
 * Records one fence crossing that belongs to a notification event as a Room row, and maps it back
 * to a CrossedFence. The secondary constructor copies fenceId, fenceName, crossTime and location
 * next to the parent id. toCrossedFence returns those four values and drops the parent id and
 * rowId.
 */
package au.com.melmeren.point.data.dbmodel

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import au.com.melmeren.point.model.LocationDetails
import au.com.melmeren.point.net.engine.event.CrossedFence
import org.threeten.bp.Instant

/**
 * Crossing rows are deleted together with their parent NotificationEventEntity.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = NotificationEventEntity::class,
            parentColumns = ["rowId"],
            childColumns = ["correspondingTriggerId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(value = ["correspondingTriggerId"])
    ]
)
data class CrossedFenceEntity(
    val correspondingTriggerId: Long,
    val fenceId: String,
    val fenceName: String,
    val crossTime: Instant,
    val location: LocationDetails
) {

    /**
     * Room assigns this key on insert while it is 0. It is left out of equals and hashCode below.
     */
    @PrimaryKey(autoGenerate = true)
    var rowId: Long = 0

    constructor(notificationId: Long, crossedFence: CrossedFence) : this(
        notificationId,
        crossedFence.fenceId,
        crossedFence.fenceName,
        crossedFence.crossTime,
        crossedFence.location
    )

    /**
     * Two crossings with the same parent, fence, time and location are equal even when stored
     * under different keys. They therefore collapse to a single entry in a set.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CrossedFenceEntity) return false

        if (correspondingTriggerId != other.correspondingTriggerId) return false
        if (fenceId != other.fenceId) return false
        if (fenceName != other.fenceName) return false
        if (crossTime != other.crossTime) return false
        if (location != other.location) return false

        return true
    }

    override fun hashCode(): Int {
        var result = correspondingTriggerId.hashCode()
        result = 31 * result + fenceId.hashCode()
        result = 31 * result + fenceName.hashCode()
        result = 31 * result + crossTime.hashCode()
        result = 31 * result + location.hashCode()
        return result
    }

    fun toCrossedFence() =
        CrossedFence(
            fenceId,
            fenceName,
            crossTime,
            location
        )
}
