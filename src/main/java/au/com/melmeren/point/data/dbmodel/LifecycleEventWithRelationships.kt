/*
 * Pairs a stored lifecycle event with the app state recorded for it.
 */
package au.com.melmeren.point.data.dbmodel

data class LifecycleEventWithRelationships(
    val eventEntity: LifecycleEventEntity,
    val appStateEntity: AppStateEntity
)
