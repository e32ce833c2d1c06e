/*
 * Models a latitude/longitude rectangle stored as two mutable corner Points, northEast and
 * southWest. The north, east, south and west properties read and write those corners directly. The
 * other two corners and the vertex list are built fresh on every access. Vertices always come in
 * the order NW, NE, SE, SW, and setGeoJSONCoordinates reads corners back from a GeoJSON ring by
 * that same order. Only the two corners are serialised; the edge properties are excluded from
 * JSON.
 */
package au.com.melmeren.model.geo

import android.os.Parcelable
import au.com.melmeren.lang.ValueHolder
import au.com.melmeren.model.geo.json.IGeoJSONGeometry
import au.com.melmeren.process.geo.json.GeoJsonParser
import au.com.melmeren.process.geo.json.GeoJsonType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class BoundingBox(
    var northEast: Point?,
    var southWest: Point?
) : Geometry, Cloneable, IGeoJSONGeometry, Parcelable {

    /**
     * With no arguments this builds a box whose corners are both at 0,0. The Point arguments are
     * given latitude first.
     */
    @JvmOverloads
    constructor(north: Double = 0.0, east: Double = 0.0, south: Double = 0.0, west: Double = 0.0) :
            this(
                Point(north, east),
                Point(south, west)
            )

    /**
     * These accessors throw NullPointerException if the corner or its coordinate is null.
     */
    @Json(ignore = true)
    var east: Double
        get() = northEast!!.longitude!!
        set(longitude) {
            northEast!!.longitude = longitude
        }

    @Json(ignore = true)
    var north: Double
        get() = northEast!!.latitude!!
        set(latitude) {
            northEast!!.latitude = latitude
        }

    @Json(ignore = true)
    var south: Double
        get() = southWest!!.latitude!!
        set(latitude) {
            southWest!!.latitude = latitude
        }

    @Json(ignore = true)
    var west: Double
        get() = southWest!!.longitude!!
        set(longitude) {
            southWest!!.longitude = longitude
        }

    /**
     * Each call creates a new Point, so changing the result does not change the box.
     */
    val northWest: Point
        get() = Point(northEast!!.latitude, southWest!!.longitude)

    val southEast: Point
        get() = Point(southWest!!.latitude, northEast!!.longitude)

    /**
     * The result is a new list on each access.
     */
    val vertices: List<Point?>
        get() = arrayListOf(northWest, northEast, southEast, southWest)

    public override fun clone(): Any {
        // The corners are cloned, so changing the copy does not affect the original.
        return BoundingBox(northEast!!.clone() as Point, southWest!!.clone() as Point)
    }

    fun enumerateVertices(handler: IPolygonal.IVertexHandler) {
        // The handler sets this holder's value to true to stop after the current vertex.
        var stopRef = ValueHolder(false)
        for (vertex in vertices) {
            handler.handleVertex(vertex, stopRef)
            if (stopRef.value as Boolean) break
        }
    }

    override fun getGeoJSONCoordinates(geoJsonParser: GeoJsonParser): List<Any> {
        throw NullPointerException()
    }

    override fun getGeoJSONMetadata(geoJsonParser: GeoJsonParser): Map<String, String> {
        return emptyMap()
    }

    override fun getGeoJSONType(): GeoJsonType {
        return GeoJsonType.Polygon
    }

    override val geometryType: String
        get() = GeometryType.BOUNDING_BOX.typeName

    override fun describeContents(): Int {
        return 0
    }

    override fun setGeoJSONCoordinates(geoJSONGeometryObject: List<Any>) {
        val geoJSONPoints = geoJSONGeometryObject[0] as List<*>
        // Index 1 is NE and index 3 is SW, matching the vertex order NW, NE, SE, SW.
        northEast = GeoJsonParser.parsePoint(geoJSONPoints[1] as List<Any>)
        southWest = GeoJsonParser.parsePoint(geoJSONPoints[3] as List<Any>)
    }

    override fun setGeoJSONMetadata(metaData: Map<String, Any>) {
        // No metadata for bounding box
    }

    override fun toString(): String {
        return "BoundingBox{" +
                "northEast=" + northEast +
                ", southWest=" + southWest +
                '}'
    }
}
