/*
 * Immutable EventNotification value for Moshi JSON conversion that adds a trigger chain id and
 * defaults submissionTime to the moment of construction when no time is passed.
 */
package au.com.melmeren.point.net.engine.event

import com.squareup.moshi.JsonClass
import org.threeten.bp.Instant
import java.util.UUID

@JsonClass(generateAdapter = true)
data class TempoEventNotification (
    override val notificationType: NotificationType,
    override val appInfo: AppInfo,
    override val triggerEvents: List<TriggerEvent>,
    override val installRef: UUID,
    override val deviceInfo: DeviceInfo,
    override val projectId: UUID,
    override val submissionTime: Instant = Instant.now(),
    val triggerChainId: UUID
) : EventNotification
