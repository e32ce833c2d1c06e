/*
 * Constant names keep GeoJSON's exact capitalization.
 */
package au.com.melmeren.process.geo.json

/**
 * GeoJSON geometry types, named as GeoJSON writes them.
 */
enum class GeoJsonType {
    Point,
    Polygon,
    LineString,
    MultiLineString
}
