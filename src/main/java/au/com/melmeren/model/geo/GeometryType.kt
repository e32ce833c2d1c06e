/*
 * Labels are in capitalised camel case, such as BoundingBox for BOUNDING_BOX, unlike the constant
 * names.
 */
package au.com.melmeren.model.geo

/**
 * The `geometryType` label of each geometry in JSON.
 */
enum class GeometryType(val typeName: String) {
    POINT("Point"),
    CIRCLE("Circle"),
    BOUNDING_BOX("BoundingBox"),
    POLYGON("Polygon"),
    LINE_STRING("LineString")
}
