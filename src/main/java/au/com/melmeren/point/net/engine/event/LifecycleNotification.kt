/*
 * Holds a lifecycle event notification that implements EventNotification, with the type defaulting
 * to LIFECYCLE and the submission time defaulting to the moment the object is built.
 */
package au.com.melmeren.point.net.engine.event

import com.squareup.moshi.JsonClass
import org.threeten.bp.Instant
import java.util.UUID

@JsonClass(generateAdapter = true)
data class LifecycleNotification(
        override val notificationType: NotificationType = NotificationType.LIFECYCLE,
        override val appInfo: AppInfo,
        override val triggerEvents: List<TriggerEvent>,
        override val installRef: UUID,
        override val deviceInfo: DeviceInfo,
        override val projectId: UUID,
        override val submissionTime: Instant = Instant.now(),
        val retryCount: Int,
        @Transient val notificationId: UUID = UUID.randomUUID()
) : EventNotification
