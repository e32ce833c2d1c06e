/*
 * Rebuilds a LifecycleNotification from its stored parts. The notification entity supplies the
 * scalar fields, and the app and device info entities are converted back. The one stored lifecycle
 * event becomes the notification's only trigger event.
 */
package au.com.melmeren.point.data.dbmodel

import au.com.melmeren.point.net.engine.event.LifecycleNotification
import au.com.melmeren.point.net.engine.event.TriggerEvent

/**
 * LifecycleNotificationWithRelationships groups a [LifecycleNotificationEventEntity]
 * with its related entities.
 *
 * @property notificationEventEntity The [LifecycleNotificationEventEntity]
 * @property appInfo The [AppInfoEntity] info of the application
 * @property deviceInfo The [DeviceInfoEntity] info of the device
 * @property lifecycleEvent The lifecycle event with its app state
 */
data class LifecycleNotificationWithRelationships(
    val notificationEventEntity: LifecycleNotificationEventEntity,
    val appInfo: AppInfoEntity,
    val deviceInfo: DeviceInfoEntity,
    val lifecycleEvent: LifecycleEventWithRelationships
) {

    /**
     * Reverses the LifecycleNotificationEventEntity constructor, so lifecycleId goes back into the
     * notification id slot and the single event is wrapped with listOf.
     */
    internal fun toLifecycleNotification(): LifecycleNotification {
        // The stored type picks the TriggerEvent subclass. Each branch passes the same converted
        // app state, eventTime and localEventTime, so the branches differ only in the class they
        // build.
        val triggerEvent =
            when (lifecycleEvent.eventEntity.eventType) {
                TriggerEvent.Type.SDK_INIT ->
                    TriggerEvent.SdkInitEvent(
                        lifecycleEvent.appStateEntity.toAppState(),
                        lifecycleEvent.eventEntity.eventTime,
                        lifecycleEvent.eventEntity.localEventTime
                    )

                // Built exactly like the SDK_INIT branch, with only the subclass changed.
                TriggerEvent.Type.SDK_RESET ->
                    TriggerEvent.SdkResetEvent(
                        lifecycleEvent.appStateEntity.toAppState(),
                        lifecycleEvent.eventEntity.eventTime,
                        lifecycleEvent.eventEntity.localEventTime
                    )

                TriggerEvent.Type.GEO_TRIGGER_START ->
                    TriggerEvent.GeoTriggerStartEvent(
                        lifecycleEvent.appStateEntity.toAppState(),
                        lifecycleEvent.eventEntity.eventTime,
                        lifecycleEvent.eventEntity.localEventTime
                    )

                // Any other Type value reaches the else branch and throws IllegalStateException
                // naming that type, so a non-lifecycle event stored here makes the conversion
                // fail.
                TriggerEvent.Type.GEO_TRIGGER_STOP ->
                    TriggerEvent.GeoTriggerStopEvent(
                        lifecycleEvent.appStateEntity.toAppState(),
                        lifecycleEvent.eventEntity.eventTime,
                        lifecycleEvent.eventEntity.localEventTime
                    )

                else -> throw IllegalStateException("${lifecycleEvent.eventEntity.eventType} is not a valid Lifecycle event type")
            }

        // The arguments follow LifecycleNotification's parameter order, not the entity's field
        // order. Here submissionTime comes before retryCount, whereas the entity declares
        // retryCount first.
        return LifecycleNotification(
            notificationEventEntity.notificationType,
            appInfo.toAppInfo(),
            listOf(triggerEvent),
            notificationEventEntity.installRef,
            deviceInfo.toDeviceInfo(),
            notificationEventEntity.projectId,
            notificationEventEntity.submissionTime,
            notificationEventEntity.retryCount,
            notificationEventEntity.lifecycleId
        )
    }
}
