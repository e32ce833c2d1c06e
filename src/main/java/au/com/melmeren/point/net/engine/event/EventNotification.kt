/*
 * Declares only read-only properties, so implementing bodies choose their own storage. Times are
 * threeten Instants, and ids are UUIDs rather than strings.
 */
package au.com.melmeren.point.net.engine.event

import org.threeten.bp.Instant
import java.util.UUID

/**
 * Fields shared by the trigger, lifecycle and Tempo notification bodies.
 */
interface EventNotification {
    val notificationType: NotificationType
    val appInfo: AppInfo
    val triggerEvents: List<TriggerEvent>
    val installRef: UUID
    val projectId: UUID
    val deviceInfo: DeviceInfo
    val submissionTime: Instant
}
