package au.com.melmeren.model.geo

import android.os.Parcelable

import au.com.melmeren.process.geo.json.GeoJsonParser
import au.com.melmeren.process.geo.json.GeoJsonType

import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

/**
 * Defines a LineString geometry, which is a collection of points.
 *
 * @param vertices Collection of points
 */
@Parcelize
@Suppress("DataClassPrivateConstructor")
@JsonClass(generateAdapter = true)
data class LineString(override var vertices: List<Point>) : Polygonal(vertices, doubleArrayOf()), Parcelable {

    /**
     * Start and end are derived from vertices, so they are not parcelled. They are read from the
     * current vertices, so new coordinates move them too.
     */
    val start: Point
        get() = vertices[0]
    val end: Point
        get() = vertices[verticesSize - 1]

    init {

        // At least one vertex is required. With exactly one vertex, start and end are the same
        // point.
        if (vertices.size == 0) {
            throw IllegalArgumentException("Linestring can't have 0 vertices")
        }
        this.verticesSize = vertices.size
    }

    override val geometryType: String
        get() = GeometryType.LINE_STRING.typeName

    /******************************************************************************
     *                  Interface IGeoJSONGeometry
     */

    @Suppress("UNCHECKED_CAST")
    override fun getGeoJSONCoordinates(geoJsonParser: GeoJsonParser): MutableList<Any> {
        // The returned list is a copy, so changes made by the caller do not alter vertices.
        return vertices.toMutableList() as MutableList<Any>
    }

    @Suppress("UNCHECKED_CAST")
    override fun setGeoJSONCoordinates(geoJSONGeometryObject: List<Any>) {
        val pointsList = mutableListOf<Point>()
        geoJSONGeometryObject.forEach { coordinate ->
            val points = coordinate as List<Any>
            // Each coordinate must be exactly a two-item pair. A third value such as altitude is
            // rejected.
            require(points.size == 2) { "coordinates must contain exactly 2 items" }
            pointsList.add(GeoJsonParser.parsePoint(points))
        }
        vertices = pointsList
        verticesSize = pointsList.size
    }

    override fun getGeoJSONType(): GeoJsonType {
        return GeoJsonType.LineString
    }

    override fun toString(): String {
        return "LineString{" + "vertices=" + vertices + '}'
    }

    override fun describeContents(): Int {
        return 0
    }


}
