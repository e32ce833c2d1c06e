/*
 * Groups a pending fence record with its zone and fence entry records.
 */
package au.com.melmeren.point.data.dbmodel

data class PendingFenceWithRelationships(
    val pendingFenceEntity: PendingFenceEntity,
    val zoneInfo: ZoneInfoEntity,
    val fenceEntryEvents: List<FenceEnteredWithRelationships>
)
