package au.com.melmeren.model.geo

/**
 * The `objectType` label of each spatial object in JSON.
 */
enum class ObjectType(val obName: String) {
    FENCE("Fence")
}
