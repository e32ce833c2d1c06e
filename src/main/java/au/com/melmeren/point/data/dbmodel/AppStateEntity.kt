/*
 * Persists an AppState snapshot as a Room row tied to a notification, and turns it back into an
 * AppState. The secondary constructor copies all six AppState fields beside the parent id.
 * toAppState copies them back and drops the parent id and rowId. equals and hashCode compare the
 * parent id and the six state fields but not rowId, so entities that differ only in their
 * generated key compare equal.
 */
package au.com.melmeren.point.data.dbmodel

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import au.com.melmeren.point.net.engine.AppRunState
import au.com.melmeren.point.net.engine.AppState
import au.com.melmeren.point.net.engine.AuthorizationStatus
import au.com.melmeren.point.net.engine.LocationPermission
import org.threeten.bp.Instant

/**
 * The foreign key points at NotificationEventEntity.rowId, so deleting that notification removes its
 * app state rows.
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
data class AppStateEntity(
    val correspondingTriggerId: Long,
    val locationPermission: LocationPermission,
    val notificationPermission: AuthorizationStatus,
    val batteryLevel: Int,
    val lastRuleUpdate: Instant?,
    val viewState: AppRunState,
    val foregroundServiceEnabled: Boolean
) {

    /**
     * Stays 0 until Room assigns a key on insert. Because it sits in the body, it is not among the
     * data class's constructor-based members.
     */
    @PrimaryKey(autoGenerate = true)
    var rowId: Long = 0

    constructor(notificationId: Long, appState: AppState): this(
        notificationId,
        appState.locationPermission,
        appState.notificationPermission,
        appState.batteryLevel,
        appState.lastRuleUpdate,
        appState.viewState,
        appState.foregroundServiceEnabled
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppStateEntity) return false

        if (correspondingTriggerId != other.correspondingTriggerId) return false
        if (locationPermission != other.locationPermission) return false
        if (notificationPermission != other.notificationPermission) return false
        if (batteryLevel != other.batteryLevel) return false
        if (lastRuleUpdate != other.lastRuleUpdate) return false
        if (viewState != other.viewState) return false
        if (foregroundServiceEnabled != other.foregroundServiceEnabled) return false

        return true
    }

    /**
     * A 31-multiplier chain over exactly the fields that equals checks, so equal entities hash
     * alike. A null lastRuleUpdate adds 0, batteryLevel is added as its raw value, and the flag
     * adds 1 or 0. For example, flipping only foregroundServiceEnabled from false to true raises
     * the result by exactly 1.
     */
    override fun hashCode(): Int {
        var result = correspondingTriggerId.hashCode()
        result = 31 * result + locationPermission.hashCode()
        result = 31 * result + notificationPermission.hashCode()
        result = 31 * result + batteryLevel
        result = 31 * result + (lastRuleUpdate?.hashCode() ?: 0)
        result = 31 * result + viewState.hashCode()
        result = 31 * result + if (foregroundServiceEnabled) 1 else 0
        return result
    }

    fun toAppState() = AppState(
        locationPermission,
        notificationPermission,
        batteryLevel,
        lastRuleUpdate,
        viewState,
        foregroundServiceEnabled
    )
}
