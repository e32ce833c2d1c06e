/*
 * Rebuilds a TriggerEventNotification from a stored notification record plus its zone, app, device
 * and fence event records. toTriggerEventNotification converts each entered and exited record into
 * its TriggerEvent and merges both lists into one ordered by event time. The notification-level
 * fields pass through unchanged.
 */
package au.com.melmeren.point.data.dbmodel

import au.com.melmeren.point.net.engine.event.TriggerEvent
import au.com.melmeren.point.net.engine.event.TriggerEventNotification

data class NotificationWithRelationships(
    val notificationEventEntity: NotificationEventEntity,
    val zoneInfo: ZoneInfoEntity,
    val appInfo: AppInfoEntity,
    val deviceInfo: DeviceInfoEntity,
    val fenceEnteredEvents: List<FenceEnteredWithRelationships>,
    val fenceExitedEvents: List<FenceExitedWithRelationships>

) {
    fun toTriggerEventNotification(): TriggerEventNotification {

        // Each entered record's locations and crossed fences are converted one by one. Crossed
        // fences are then put in their natural order, which needs the converted type to be
        // Comparable.
        val enteredEvents = fenceEnteredEvents.map {
            TriggerEvent.FenceEnteredEvent(
                it.fenceEnteredEntity.fenceId,
                it.fenceEnteredEntity.fenceName,
                it.locations.map { it.toLocationDetails() },
                it.crossedFences.map { it.toCrossedFence() }.sorted(),
                it.appStateEntity.toAppState(),
                it.fenceEnteredEntity.eventTime,
                it.fenceEnteredEntity.localEventTime
            )
        }

        // Exited events carry distance, required distance and dwell time, but no crossed fences.
        val exitedEvents = fenceExitedEvents.map {
            TriggerEvent.FenceExitedEvent(
                it.fenceExitedEntity.fenceId,
                it.fenceExitedEntity.fenceName,
                it.fenceExitedEntity.distance,
                it.fenceExitedEntity.distanceRequired,
                it.fenceExitedEntity.dwellTime,
                it.locations.map { it.toLocationDetails() },
                it.appStateEntity.toAppState(),
                it.fenceExitedEntity.eventTime,
                it.fenceExitedEntity.localEventTime
            )
        }

        // sortedBy is stable, so events with equal times keep entered-before-exited order: an
        // entry at t=5 stays ahead of an exit at t=5.
        val events = (enteredEvents + exitedEvents).sortedBy { it.eventTime }

        return TriggerEventNotification(
            this.notificationEventEntity.notificationType,
            this.appInfo.toAppInfo(),
            events,
            this.notificationEventEntity.installRef,
            this.notificationEventEntity.projectId,
            this.deviceInfo.toDeviceInfo(),
            this.notificationEventEntity.submissionTime,
            this.notificationEventEntity.triggerChainId,
            this.zoneInfo.toNotificationZoneInfo(),
            this.notificationEventEntity.retryCount
        )
    }
}
