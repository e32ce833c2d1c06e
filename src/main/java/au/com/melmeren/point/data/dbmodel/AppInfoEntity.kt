/*
 * Stores the app details that go with a notification event as a Room row, and converts them back.
 * The secondary constructor copies every AppInfo field next to a parent notification id. toAppInfo
 * rebuilds an AppInfo from the stored columns and leaves out the parent id and the key.
 */
package au.com.melmeren.point.data.dbmodel

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import au.com.melmeren.point.net.engine.event.AppInfo

/**
 * Each row belongs to one NotificationEventEntity and is deleted with it. The index lets that cascade
 * and lookups by notification avoid scanning the table.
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
data class AppInfoEntity(
    val correspondingNotificationId: Long,
    val customerApplicationId: String,
    val appBuildVersion: String,
    val customEventMetaData: Map<String, String>,
    val minSdkVersion: String?,
    val compileSdkVersion: String?,
    val targetSdkVersion: String,
    val sdkVersion: String

) {

    /**
     * This key is declared in the class body rather than the primary constructor, so the generated
     * equals, hashCode and copy ignore it. The 0 default tells Room to assign the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var triggerId: Long = 0

    constructor(notificationId: Long, appInfo: AppInfo): this (
        notificationId,
        appInfo.customerApplicationId,
        appInfo.appBuildVersion,
        appInfo.customEventMetaData,
        appInfo.minSdkVersion,
        appInfo.compileSdkVersion,
        appInfo.targetSdkVersion,
        appInfo.sdkVersion
    )

    fun toAppInfo() = AppInfo(
        customerApplicationId,
        appBuildVersion,
        customEventMetaData,
        minSdkVersion,
        compileSdkVersion,
        targetSdkVersion,
        sdkVersion
    )
}
