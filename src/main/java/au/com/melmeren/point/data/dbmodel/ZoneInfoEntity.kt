/*
 * Stores a notification's zone details, tied to a notification id, and converts to and from
 * NotificationZoneInfo.
 */
package au.com.melmeren.point.data.dbmodel

import au.com.melmeren.point.net.engine.event.NotificationZoneInfo
import java.util.UUID

data class ZoneInfoEntity(
    val correspondingNotificationId: Long,
    val id: UUID,
    val name: String,
    val customData: Map<String, String>
) {
    /**
     * Outside the primary constructor, so equals, hashCode and the toString below leave it out.
     */
    var databaseId: Long = 0

    constructor(correspondingNotificationId: Long, zoneInfo: NotificationZoneInfo): this(correspondingNotificationId, zoneInfo.id, zoneInfo.name, zoneInfo.customData)

    override fun toString(): String = "ZoneInfoEntity(correspondingNotificationId=$correspondingNotificationId, id=$id, name=$name, customData=$customData)"

    /**
     * Drops correspondingNotificationId and databaseId; only id, name and customData carry over.
     */
    fun toNotificationZoneInfo(): NotificationZoneInfo {
        return NotificationZoneInfo(id, name, customData)
    }
}
