/*
 * Defines a single kind, whose label Fence differs in case from its constant name.
 */
package au.com.melmeren.model.geo

/**
 * The `objectType` label of each spatial object in JSON.
 */
enum class ObjectType(val typeName: String) {
    FENCE("Fence")
}
