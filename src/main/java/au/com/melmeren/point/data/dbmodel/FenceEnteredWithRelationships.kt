/*
 * Room fills this result from a FenceEnteredEntity row plus the locations, crossings and app state
 * whose correspondingTriggerId matches its triggerId. toFenceEnteredEvent turns the whole group
 * into one TriggerEvent.FenceEnteredEvent.
 */
package au.com.melmeren.point.data.dbmodel

import androidx.room.Embedded
import androidx.room.Relation
import au.com.melmeren.point.net.engine.event.TriggerEvent

/**
 * Entity representing a fence entered event with all its related data
 */
data class FenceEnteredWithRelationships(
    @Embedded
    val fenceEnteredEntity: FenceEnteredEntity,

    @Relation(
        entity = LocationDetailsEntity::class,
        parentColumn = "triggerId",
        entityColumn = "correspondingTriggerId"
    )
    val locations: List<LocationDetailsEntity>,

    @Relation(
        entity = CrossedFenceEntity::class,
        parentColumn = "triggerId",
        entityColumn = "correspondingTriggerId"
    )
    val crossedFences: List<CrossedFenceEntity>,

    @Relation(
        entity = AppStateEntity::class,
        parentColumn = "triggerId",
        entityColumn = "correspondingTriggerId"
    )
    val appStateEntity: AppStateEntity
) {

    /**
     * Locations keep the order Room returns them in, while crossings are sorted by CrossedFence's
     * natural ordering. The parent notification id and the row keys are not passed on.
     */
    fun toFenceEnteredEvent(): TriggerEvent.FenceEnteredEvent =
        TriggerEvent.FenceEnteredEvent(
            fenceEnteredEntity.fenceId,
            fenceEnteredEntity.fenceName,
            locations.map { it.toLocationDetails() },
            crossedFences.map { it.toCrossedFence() }.sorted(),
            appStateEntity.toAppState(),
            fenceEnteredEntity.eventTime,
            fenceEnteredEntity.localEventTime
        )
}
