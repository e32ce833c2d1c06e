/*
 * Models a circle on the Earth as a center point and a radius in meters, and converts it to
 * GeoJSON as a polygon. getGeoJSONCoordinates walks evenly spaced bearings around the center and
 * uses destinationPoint, a spherical great-circle formula, to place each vertex, then repeats the
 * first vertex to close the ring. setGeoJSONMetadata rebuilds center and radius from a metadata
 * map, so the circle's own values come from metadata rather than from its coordinates.
 */
package au.com.melmeren.model.geo

import android.os.Parcelable

import au.com.melmeren.model.geo.json.IGeoJSONGeometry
import au.com.melmeren.process.geo.json.GeoJsonParser
import au.com.melmeren.process.geo.json.GeoJsonType

import com.squareup.moshi.JsonClass

import java.io.Serializable

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

import kotlinx.parcelize.Parcelize

/**
 * Defines a circle geometry, with a center point and a radius in meters.
 *
 * @param center The center point
 * @param radius The radius in meters
 */
@Parcelize
@Suppress("DataClassPrivateConstructor")
@JsonClass(generateAdapter = true)
data class Circle @JvmOverloads constructor(
        var center: Point = Point(0.0, 0.0),
        var radius: Double = 0.0
) : Geometry, IGeoJSONGeometry, Serializable, Parcelable {

    override val geometryType: String
        get() = GeometryType.CIRCLE.typeName

    constructor(latitude: Double, longitude: Double, radius: Double) : this(Point(latitude, longitude), radius)

    /******************************************************************************
     *                  Interface IGeoJSONGeometry
     */

    override fun getGeoJSONCoordinates(geoJsonParser: GeoJsonParser): MutableList<Any> {
        val pointsList = mutableListOf<Any>()
        // Sixteen vertices, one every 2π/16 radians (22.5 degrees); bearing 0 points north and i =
        // 4 gives π/2, due east.
        val resolution = 16
        var firstPoint: Point? = null

        for (i in 0 until resolution) {
            val destPt = destinationPoint(center, i * (2 * Math.PI / resolution), radius)
            pointsList.add(destPt)

            if (i == 0) {
                firstPoint = destPt
            }
        }
        // Repeating the first vertex closes the ring, so the list holds 17 points; with a radius
        // of 0 all 17 equal the center.
        firstPoint?.let { pointsList.add(it) }
        return pointsList
    }

    override fun setGeoJSONCoordinates(geoJSONGeometryObject: List<Any>) {

    }

    override fun getGeoJSONType(): GeoJsonType {
        return GeoJsonType.Polygon
    }

    override fun getGeoJSONMetadata(geoJsonParser: GeoJsonParser): Map<String, String> {
        return HashMap()
    }

    override fun setGeoJSONMetadata(metaData: Map<String, Any>) {
        // A missing center falls back to (0, 0), while a missing radius makes the !! throw
        // NullPointerException.
        @Suppress("UNCHECKED_CAST")
        center = (metaData["center"] as List<Any>?)?.let { GeoJsonParser.parsePoint(it) } ?: Point(0.0, 0.0)
        radius = (metaData["radius"] as Number?)!!.toDouble()
    }

    /**
     * Provide the destination point knowing initial point, bearing and distance.
     * @param start The start point.
     * @param bearing The bearing angle in radians.
     * @param distance The distance in meters.
     * @return The destination point.
     */
    private fun destinationPoint(start: Point, bearing: Double, distance: Double): Point {
        // Mean Earth radius in meters; distance / earthRadius is the angular distance. From (0,
        // 0), 1000 m at bearing 0 gives 1000 / 6371000 ≈ 1.5696e-4 rad, so the latitude is about
        // 0.008993 degrees.
        val earthRadius = 6371000.0

        val startLatRad = Math.toRadians(start.latitude)
        val startLngRad = Math.toRadians(start.longitude)

        val latResult = asin(sin(startLatRad) * cos(distance / earthRadius) + cos(startLatRad) * sin(distance / earthRadius) * cos(bearing))
        val lngResult = startLngRad + atan2(sin(bearing) * sin(distance / earthRadius) * cos(startLatRad), cos(distance / earthRadius) - sin(startLatRad) * sin(latResult))

        return Point(Math.toDegrees(latResult), Math.toDegrees(lngResult))
    }

    override fun toString(): String {
        return "Circle{radius=" + radius + ", center=" + center + '}'
    }

    override fun describeContents(): Int {
        return 0
    }

}
