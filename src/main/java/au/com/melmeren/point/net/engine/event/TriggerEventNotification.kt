/*
 * Describes one submission of trigger events for a trigger chain and zone, carrying the
 * EventNotification fields plus a retry count. submissionTime defaults to the moment the object is
 * constructed unless it is given.
 */
package au.com.melmeren.point.net.engine.event

import com.squareup.moshi.JsonClass
import org.threeten.bp.Instant
import java.util.UUID

@JsonClass(generateAdapter = true)
data class TriggerEventNotification(
    override val notificationType: NotificationType,
    override val appInfo: AppInfo,
    override val triggerEvents: List<TriggerEvent>,
    override val installRef: UUID,
    override val projectId: UUID,
    override val deviceInfo: DeviceInfo,
    override val submissionTime: Instant = Instant.now(),
    val triggerChainId: UUID,
    val zoneInfo: NotificationZoneInfo,
    val retryCount: Int
) : EventNotification
