/*
 * Persists notifications and pending fence events as trees of rows. A parent row's generated id
 * keys its zone, app and device rows, and each event row's own id, the triggerId, keys its
 * locations, crossed fences and app state. Saving walks each tree top-down through the open
 * @Transaction methods, so every row of a bundle commits together. Loading reads whole bundles and
 * maps them back to models, and deleting first fetches a bundle so that every child list is in
 * hand.
 */
package au.com.melmeren.point.data

import androidx.room.Dao
import androidx.room.Transaction
import au.com.melmeren.point.data.dbmodel.AppInfoEntity
import au.com.melmeren.point.data.dbmodel.AppStateEntity
import au.com.melmeren.point.data.dbmodel.CrossedFenceEntity
import au.com.melmeren.point.data.dbmodel.DeviceInfoEntity
import au.com.melmeren.point.data.dbmodel.FenceEnteredEntity
import au.com.melmeren.point.data.dbmodel.FenceEnteredWithRelationships
import au.com.melmeren.point.data.dbmodel.FenceExitedEntity
import au.com.melmeren.point.data.dbmodel.FenceExitedWithRelationships
import au.com.melmeren.point.data.dbmodel.LifecycleEventEntity
import au.com.melmeren.point.data.dbmodel.LifecycleEventWithRelationships
import au.com.melmeren.point.data.dbmodel.LifecycleNotificationEventEntity
import au.com.melmeren.point.data.dbmodel.LifecycleNotificationWithRelationships
import au.com.melmeren.point.data.dbmodel.LocationDetailsEntity
import au.com.melmeren.point.data.dbmodel.NotificationEventEntity
import au.com.melmeren.point.data.dbmodel.NotificationWithRelationships
import au.com.melmeren.point.data.dbmodel.PendingFenceEntity
import au.com.melmeren.point.data.dbmodel.PendingFenceWithRelationships
import au.com.melmeren.point.data.dbmodel.ZoneInfoEntity
import au.com.melmeren.point.model.PendingEvent
import au.com.melmeren.point.net.engine.event.EventNotification
import au.com.melmeren.point.net.engine.event.LifecycleNotification
import au.com.melmeren.point.net.engine.event.NotificationType
import au.com.melmeren.point.net.engine.event.TriggerEvent
import au.com.melmeren.point.net.engine.event.TriggerEventNotification
import org.threeten.bp.Instant
import java.util.UUID

/**
 * Stores notifications and pending fence events. EventDaoImpl holds the queries; the methods with
 * a body build on them. The schema has no foreign keys, so every delete of a notification or
 * pending event removes its child rows itself.
 */
@Dao
abstract class EventDao {

    /**
     * Declared without suspend, so Room runs this insert on the caller's thread; in this class it
     * is called only from inside the suspending save paths.
     */
    abstract fun insertApplicationState(appState: AppStateEntity)

    abstract fun findFencesExitedBefore(timestamp: Instant): List<FenceExitedWithRelationships>

    abstract suspend fun insertAppInfo(appInfoEntity: AppInfoEntity)

    abstract suspend fun insertDeviceInfo(deviceInfoEntity: DeviceInfoEntity)

    abstract suspend fun insertZoneInfo(zoneInfoEntity: ZoneInfoEntity)

    abstract suspend fun insertLocation(item: LocationDetailsEntity)

    abstract suspend fun insertCrossedFence(item: CrossedFenceEntity)

    /**
     * Returns the generated row id, which saveNotificationEventInternal passes to every child row
     * of the notification as its parent key.
     */
    abstract suspend fun insertNotificationEvent(entity: NotificationEventEntity): Long

    abstract suspend fun insertLifecycleNotification(entity: LifecycleNotificationEventEntity): Long

    /**
     * Returns the triggerId under which saveFenceEntered files the entry's locations, crossings
     * and app state.
     */
    abstract suspend fun insertFenceEntered(entity: FenceEnteredEntity): Long

    abstract suspend fun insertFenceExited(item: FenceExitedEntity): Long

    /**
     * Returns the eventId that keys the pending fence's zone info and fence entries.
     */
    abstract suspend fun insertPendingFence(entity: PendingFenceEntity): Long

    abstract suspend fun insertEventLifecycle(lifecycleEventEntity: LifecycleEventEntity): Long

    abstract suspend fun updateNotificationEvent(entity: NotificationEventEntity)

    abstract suspend fun updateLifecycleNotification(entity: LifecycleNotificationEventEntity)

    abstract suspend fun deleteAppInfo(appInfoEntity: AppInfoEntity)

    abstract suspend fun deleteDeviceInfo(deviceInfoEntity: DeviceInfoEntity)

    abstract suspend fun deleteZoneInfo(zoneInfoEntity: ZoneInfoEntity)

    abstract suspend fun deleteAppState(appState: AppStateEntity)

    abstract suspend fun deleteEventLifecycle(eventLifecycleEntity: LifecycleEventEntity)

    abstract suspend fun deleteNotificationEvent(entity: NotificationEventEntity)

    abstract suspend fun deleteLifecycleNotification(entity: LifecycleNotificationEventEntity)

    abstract suspend fun deletePendingFence(fence: PendingFenceEntity)

    abstract suspend fun deleteLocations(locations: List<LocationDetailsEntity>)

    abstract suspend fun deleteCrossedFences(fences: List<CrossedFenceEntity>)

    abstract suspend fun deleteEventFencesEntered(fences: List<FenceEnteredEntity>)

    abstract suspend fun deleteEventFencesExited(fences: List<FenceExitedEntity>)

    abstract suspend fun deleteAppStates(appStates: List<AppStateEntity>)

    abstract suspend fun findNotificationBundle(notificationId: Long): NotificationWithRelationships?

    abstract suspend fun findNotificationBundleByTriggerChain(
        triggerChainId: UUID,
        notificationType: NotificationType
    ): NotificationWithRelationships?

    abstract suspend fun findByNotification(
        triggerChainId: UUID,
        notificationType: NotificationType
    ): NotificationEventEntity?

    abstract suspend fun findLifecycleNotificationBundle(id: Long): LifecycleNotificationWithRelationships?

    abstract suspend fun findLifecycleNotificationBundleByLifecycleId(lifecycleId: UUID): LifecycleNotificationWithRelationships?

    abstract suspend fun findLifecycleNotification(lifecycleId: UUID): LifecycleNotificationEventEntity?

    abstract suspend fun findPendingFenceByEventId(eventId: Long): PendingFenceWithRelationships?

    abstract suspend fun findPendingFenceByTriggerChain(triggerChainId: String): PendingFenceWithRelationships?

    abstract suspend fun findFencesEnteredBefore(timestamp: Instant): List<FenceEnteredWithRelationships>

    abstract suspend fun findLifecycleEventsBefore(timestamp: Instant): List<LifecycleEventWithRelationships>

    abstract suspend fun loadNotificationBundles(): List<NotificationWithRelationships>

    abstract suspend fun loadLifecycleNotificationBundles(): List<LifecycleNotificationWithRelationships>

    /**
     * Each bundle pairs a pending fence row with its zone info and its fence entries, and each
     * entry carries its own locations, crossings and app state.
     */
    abstract suspend fun loadPendingFenceBundles(): List<PendingFenceWithRelationships>

    /**
     * The pending fence row's eventId keys its zone info and its fence entries.
     */
    @Transaction
    open suspend fun savePendingEventInternal(pendingEvent: PendingEvent) {
        when (pendingEvent) {
            is PendingEvent.PendingFenceEvent -> {
                // The pending fence row is inserted first because its generated eventId is the
                // parent key that every later row stores.
                val eventId = insertPendingFence(PendingFenceEntity(pendingEvent))
                // Zone info is written once per pending event, not once per fence entry.
                insertZoneInfo(ZoneInfoEntity(eventId, pendingEvent.zoneInfo))
                // Entries go through saveFenceEntered, the same path that notifications use, so a
                // pending event with three entries writes three entry rows, each with its own
                // locations, crossings and app state filed under the eventId.
                pendingEvent.fenceEntryEvents.forEach { saveFenceEntered(eventId, it) }
            }
        }
    }

    /**
     * The notification row's id keys its zone, app, device and event rows; each event's triggerId
     * keys its locations, crossings and app state. Only trigger and lifecycle notifications are
     * stored.
     */
    @Transaction
    open suspend fun saveNotificationEventInternal(notification: EventNotification) {
        // Both branches yield the new parent row id; any other notification type throws before a
        // single row is written.
        val notificationId = when (notification) {
            is TriggerEventNotification ->
                insertNotificationEvent(NotificationEventEntity(notification)).also {
                    // Zone info is stored only for trigger notifications; lifecycle notifications
                    // have none.
                    insertZoneInfo(ZoneInfoEntity(it, notification.zoneInfo))
                }
            is LifecycleNotification ->
                insertLifecycleNotification(LifecycleNotificationEventEntity(notification))
            else -> throw IllegalArgumentException("Invalid notification type")
        }
        // App and device info are written for both kinds, keyed by whichever parent id was
        // produced.
        insertAppInfo(AppInfoEntity(notificationId, notification.appInfo))
        insertDeviceInfo(DeviceInfoEntity(notificationId, notification.deviceInfo))
        for (event in notification.triggerEvents) {
            when (event) {
                is TriggerEvent.FenceEnteredEvent -> saveFenceEntered(notificationId, event)
                is TriggerEvent.FenceExitedEvent -> {
                    // Exit events keep their locations and app state but, unlike entries, no
                    // crossed fences.
                    val triggerId = insertFenceExited(FenceExitedEntity(notificationId, event))
                    event.locations.forEach { insertLocation(LocationDetailsEntity(triggerId, it)) }
                    insertApplicationState(AppStateEntity(triggerId, event.applicationState))
                }
                else -> {
                    // Every other trigger event is stored as a lifecycle event, with its app state
                    // as its only child row.
                    val triggerId = insertEventLifecycle(LifecycleEventEntity(notificationId, event))
                    insertApplicationState(AppStateEntity(triggerId, event.applicationState))
                }
            }
        }
    }

    /**
     * Shared by both save paths: the first argument is a notification id when a notification is
     * saved and a pending fence eventId when a pending event is saved.
     */
    private suspend fun saveFenceEntered(notificationId: Long, event: TriggerEvent.FenceEnteredEvent) {
        val triggerId = insertFenceEntered(FenceEnteredEntity(notificationId, event))
        event.locations.forEach { insertLocation(LocationDetailsEntity(triggerId, it)) }
        event.crossedFences.forEach { insertCrossedFence(CrossedFenceEntity(triggerId, it)) }
        insertApplicationState(AppStateEntity(triggerId, event.applicationState))
    }

    suspend fun insertPendingEvent(pendingEvent: PendingEvent) = savePendingEventInternal(pendingEvent)

    /**
     * Routed through the transactional method for the same reason, so the parent, its info rows
     * and every event commit together.
     */
    suspend fun insertNotification(notification: EventNotification) =
        saveNotificationEventInternal(notification)

    /**
     * Entries come back oldest first, since their rows are stored in random triggerId order.
     */
    suspend fun loadAllEvents(): List<PendingEvent.PendingFenceEvent> =
        loadPendingFenceBundles().map { bundle ->
            PendingEvent.PendingFenceEvent(
                bundle.zoneInfo.toNotificationZoneInfo(),
                bundle.pendingFenceEntity.triggerChainId,
                bundle.pendingFenceEntity.spatialObject,
                bundle.fenceEntryEvents.map { it.toFenceEnteredEvent() }.sortedBy { it.eventTime }
            )
        }

    /**
     * Maps each stored trigger notification bundle back to its model, with its child rows
     * included.
     */
    suspend fun loadNotifications(): List<TriggerEventNotification> =
        loadNotificationBundles().map { it.toTriggerEventNotification() }

    suspend fun loadLifecycleNotifications(): List<LifecycleNotification> =
        loadLifecycleNotificationBundles().map { it.toLifecycleNotification() }

    /**
     * Matches by trigger chain id rather than by the object itself, and does nothing if no pending
     * fence has that chain.
     */
    suspend fun deletePendingEvent(pendingEvent: PendingEvent) {
        // The UUID is converted to its string form because that query takes the chain id as a
        // string.
        findPendingFenceByTriggerChain(pendingEvent.triggerChainId.toString())?.let { deletePendingBundle(it) }
    }

    /**
     * Removes every pending event; stored notifications stay.
     */
    suspend fun deleteAllEvents() {
        // Each bundle is loaded in full because deletion needs every child entity in hand; bundles
        // are then removed one after another.
        loadPendingFenceBundles().forEach { deletePendingBundle(it) }
    }

    /**
     * Removes the parent row, its zone info and every fence entry together with that entry's
     * children.
     */
    private suspend fun deletePendingBundle(bundle: PendingFenceWithRelationships) {
        deletePendingFence(bundle.pendingFenceEntity)
        deleteZoneInfo(bundle.zoneInfo)
        deleteFencesEntered(bundle.fenceEntryEvents)
    }

    private suspend fun deleteFencesEntered(fences: List<FenceEnteredWithRelationships>) {
        // Locations and crossed fences are deleted entry by entry, then app states and entry rows
        // go in two batch deletes; an empty list deletes nothing.
        fences.forEach {
            deleteLocations(it.locations)
            deleteCrossedFences(it.crossedFences)
        }
        deleteAppStates(fences.map { it.appStateEntity })
        deleteEventFencesEntered(fences.map { it.fenceEnteredEntity })
    }

    /**
     * Stores the retry count and submission time of a notification already saved.
     */
    suspend fun updateNotification(notification: EventNotification) {
        // Builds a fresh entity from the model and rewrites the stored row with it; when no stored
        // row matches, nothing is written.
        when (notification) {
            is TriggerEventNotification ->
                findByNotification(notification.triggerChainId, notification.notificationType)?.let {
                    // The stored row's databaseId is set on the new entity so that the update
                    // targets that existing row.
                    updateNotificationEvent(NotificationEventEntity(notification).apply { databaseId = it.databaseId })
                }
            is LifecycleNotification ->
                findLifecycleNotification(notification.notificationId)?.let {
                    // Lifecycle notifications carry their key over as correspondingTriggerId
                    // instead.
                    updateLifecycleNotification(LifecycleNotificationEventEntity(notification)
                        .apply { correspondingTriggerId = it.correspondingTriggerId })
                }
        }
    }

    /**
     * A sent notification is deleted with all of its rows.
     */
    suspend fun markNotificationSent(notification: EventNotification) {
        // Trigger notifications are found by trigger chain and type, lifecycle ones by
        // notificationId; if none is stored, nothing is deleted.
        when (notification) {
            is TriggerEventNotification ->
                findNotificationBundleByTriggerChain(notification.triggerChainId, notification.notificationType)?.let { bundle ->
                    deleteNotificationEvent(bundle.notificationEventEntity)
                    deleteZoneInfo(bundle.zoneInfo)
                    deleteAppInfo(bundle.appInfo)
                    deleteDeviceInfo(bundle.deviceInfo)
                    // Entries reuse the same child deletion as pending events.
                    deleteFencesEntered(bundle.fenceEnteredEvents)
                    // Exit events have no crossed fences, so only their locations, app states and
                    // exit rows are removed.
                    bundle.fenceExitedEvents.forEach { deleteLocations(it.locations) }
                    deleteAppStates(bundle.fenceExitedEvents.map { it.appStateEntity })
                    deleteEventFencesExited(bundle.fenceExitedEvents.map { it.fenceExitedEntity })
                }
            is LifecycleNotification ->
                findLifecycleNotificationBundleByLifecycleId(notification.notificationId)?.let { bundle ->
                    deleteLifecycleNotification(bundle.notificationEventEntity)
                    // No zone info is deleted here, which matches the save path, since it stores
                    // none for lifecycle notifications.
                    deleteAppInfo(bundle.appInfo)
                    deleteDeviceInfo(bundle.deviceInfo)
                    // The bundle exposes one lifecycle event, whose row and app state are deleted.
                    deleteEventLifecycle(bundle.lifecycleEvent.eventEntity)
                    deleteAppState(bundle.lifecycleEvent.appStateEntity)
                }
        }
    }
}
