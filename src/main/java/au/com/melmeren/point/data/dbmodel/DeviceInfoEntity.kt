/*
 * Stores the os, osVersion and deviceType reported with a notification event as a Room row, and
 * converts them back. The secondary constructor pairs a DeviceInfo with its parent notification
 * id. toDeviceInfo rebuilds a DeviceInfo from the three text columns only.
 */
package au.com.melmeren.point.data.dbmodel

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import au.com.melmeren.point.net.engine.event.DeviceInfo

/**
 * Device rows hang off a NotificationEventEntity and are deleted with it. The index serves that
 * cascade.
 */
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
data class DeviceInfoEntity(
    val correspondingNotificationId: Long,
    val os: String,
    val osVersion: String,
    val deviceType: String
) {

    /**
     * Room generates this key on insert while it is 0. Because it lives in the body, copy() yields
     * an instance with rowId 0, which Room treats as a new row on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var rowId: Long = 0

    constructor(notificationId: Long, deviceInfo: DeviceInfo) : this(
        notificationId,
        deviceInfo.os,
        deviceInfo.osVersion,
        deviceInfo.deviceType
    )

    /**
     * Equality ignores rowId, so two entries for the same notification and device compare equal
     * whatever their keys are.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceInfoEntity) return false

        if (correspondingNotificationId != other.correspondingNotificationId) return false
        if (os != other.os) return false
        if (osVersion != other.osVersion) return false
        if (deviceType != other.deviceType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = correspondingNotificationId.hashCode()
        result = 31 * result + os.hashCode()
        result = 31 * result + osVersion.hashCode()
        result = 31 * result + deviceType.hashCode()
        return result
    }

    fun toDeviceInfo(): DeviceInfo =
        DeviceInfo(
            os,
            osVersion,
            deviceType
        )
}
