/*
 * Builds lifecycle trigger events from cached app state and sends them as notifications.
 * dispatchTriggerEvent only returns the event. notifyLifecycle wraps one event with app and device
 * info, the install reference and the project id at retry count zero. It then hands the result to
 * EventSender together with the notifications DAO, a notification service for the given URL and a
 * retry scheduler. Only SDK_INIT, SDK_RESET, GEO_TRIGGER_START and GEO_TRIGGER_STOP are accepted,
 * and any other type throws IllegalStateException.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import au.com.melmeren.point.Procedure
import au.com.melmeren.point.api.ApiClient
import au.com.melmeren.point.background.NotificationRetryScheduler
import au.com.melmeren.point.data.EventSender
import au.com.melmeren.point.data.RainbowNotificationsDb
import au.com.melmeren.point.net.engine.event.LifecycleNotification
import au.com.melmeren.point.net.engine.event.TriggerEvent
import java.util.UUID

/**
 * Builds the [TriggerEvent] for a simple lifecycle type, like SDK_INIT or SDK_RESET.
 */
internal suspend fun Context.dispatchTriggerEvent(type: TriggerEvent.Type): TriggerEvent = buildTriggerEvent(type)


/**
 * installRef must parse as a UUID; otherwise UUID.fromString throws IllegalArgumentException
 * before anything is sent.
 */
internal suspend fun Context.notifyLifecycle(
    type: TriggerEvent.Type,
    installRef: String,
    projectId: UUID,
    notificationUrl: String,
    procedure: Procedure?
) {
    val engineInfoProvider = EngineInfoProvider(this)
    val event = buildTriggerEvent(type)
    val notification = LifecycleNotification(
        appInfo = engineInfoProvider.getAppInfo(),
        triggerEvents = listOf(event),
        installRef = UUID.fromString(installRef),
        deviceInfo = engineInfoProvider.getDeviceInfo(),
        projectId = projectId,
        retryCount = 0
    )

    EventSender.send(
        event = notification,
        eventRepository = RainbowNotificationsDb.getDatabase(this).notificationDao(),
        notificationService = ApiClient.createNotificationService(notificationUrl),
        notificationRetryScheduler = NotificationRetryScheduler(this),
        logger = ContextLogger(this),
        procedure = procedure,
        shouldSyncData = type != TriggerEvent.Type.SDK_RESET
    )
}

private suspend fun Context.buildTriggerEvent(type: TriggerEvent.Type): TriggerEvent {
    val engineInfoProvider = EngineInfoProvider(this)
    val appState = engineInfoProvider.loadCachedAppState()

    // Inside with, this is the cached app state, so each event is built from app state rather than
    // the Context.
    return with(appState) {
        when (type) {
           TriggerEvent.Type.SDK_INIT -> TriggerEvent.SdkInitEvent(this)
           TriggerEvent.Type.SDK_RESET -> TriggerEvent.SdkResetEvent(this)
           TriggerEvent.Type.GEO_TRIGGER_START -> TriggerEvent.GeoTriggerStartEvent(this)
           TriggerEvent.Type.GEO_TRIGGER_STOP -> TriggerEvent.GeoTriggerStopEvent(this)

            else -> throw IllegalStateException("Invalid Lifecycle Event type")
        }
    }
}
