package au.com.melmeren.point.data.dbmodel

/**
 * FenceExitedWithRelationships groups a [FenceExitedEntity] with its related entities.
 *
 * @property fenceExitedEntity The FenceExitedEntity
 * @property locations The list of LocationDetailsEntity that are linked with this fenceExitedEntity
 * @property appStateEntity The AppStateEntity linked with this fenceExitedEntity
 */
data class FenceExitedWithRelationships(
    val fenceExitedEntity: FenceExitedEntity,
    val locations: List<LocationDetailsEntity>,
    val appStateEntity: AppStateEntity
)
