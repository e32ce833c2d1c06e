/*
 * Sealed base whose subclasses must expose zoneInfo and triggerChainId; the base does not store
 * its constructor arguments itself. The nested fence variant adds a spatial object and a list of
 * fence-entered events, and it gets a Moshi adapter.
 */
package au.com.melmeren.point.model

import au.com.melmeren.model.geo.ISpatialObject
import au.com.melmeren.point.net.engine.event.NotificationZoneInfo
import au.com.melmeren.point.net.engine.event.TriggerEvent
import com.squareup.moshi.JsonClass
import java.util.UUID

sealed class PendingEvent(
    zoneInfo: NotificationZoneInfo,
    triggerChainId: UUID,
    spatialObject: ISpatialObject
) {

    abstract val zoneInfo: NotificationZoneInfo

    abstract val triggerChainId: UUID

    @JsonClass(generateAdapter = true)
    data class PendingFenceEvent(
        override val zoneInfo: NotificationZoneInfo,
        override val triggerChainId: UUID,
        val spatialObject: ISpatialObject,
        val fenceEntryEvents: List<TriggerEvent.FenceEnteredEvent>
    ) : PendingEvent(zoneInfo, triggerChainId, spatialObject)
}
