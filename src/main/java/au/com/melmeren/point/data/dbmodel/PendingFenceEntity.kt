/*
 * Pending fence event record built from a PendingFenceEvent.
 */
package au.com.melmeren.point.data.dbmodel

import au.com.melmeren.model.geo.ISpatialObject
import au.com.melmeren.point.model.PendingEvent
import java.util.UUID

data class PendingFenceEntity(
        val triggerChainId: UUID,
        val spatialObject: ISpatialObject,
        val eventId: Long = UUID.randomUUID().leastSignificantBits
) {

    /**
     * Leaves eventId to its default, so each call gets a new random id from the low 64 bits of a
     * fresh UUID.
     */
    constructor(event: PendingEvent.PendingFenceEvent) : this(
            event.triggerChainId,
            event.spatialObject
    )
}
