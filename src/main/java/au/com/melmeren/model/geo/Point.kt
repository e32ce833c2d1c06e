/*
 * Holds a mutable latitude/longitude pair in degrees and provides spherical geometry on it. It
 * computes the haversine distance to another point and a point moved a given number of metres east
 * and north, both with a radius of 6,371,000 m. The same point is exposed in GeoJSON order
 * (longitude first) through geoJsonCoordinates and setGeoJSONCoordinates, while toString and the
 * JSON adapter put latitude first. Equality and hashing use the exact double bit patterns of both
 * coordinates.
 */
package au.com.melmeren.model.geo

import android.os.Parcel
import android.os.Parcelable
import au.com.melmeren.model.geo.json.IGeoJSONGeometry
import au.com.melmeren.process.geo.json.GeoJsonParser
import au.com.melmeren.process.geo.json.GeoJsonType
import com.squareup.moshi.JsonClass
import kotlin.jvm.JvmName
import kotlin.jvm.JvmOverloads
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class Point @JvmOverloads constructor(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0
) : Geometry, Cloneable, IGeoJSONGeometry, Parcelable {

    /**
     * Reads latitude and then longitude, the order of the primary-constructor properties, so
     * swapping the reads would swap the coordinates.
     */
    constructor(parcel: Parcel) : this() {
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
    }

    public override fun clone(): Any {
        return Point(latitude, longitude)
    }

    // Haversine distance in metres, using the Earth's mean radius.
    fun getDistanceTo(to: Point): Double {
        val deltaLatitude = Math.toRadians(latitude - to.latitude)
        val deltaLongitude = Math.toRadians(longitude - to.longitude)

        val squaredHalfChord = sin(deltaLatitude / 2) * sin(deltaLatitude / 2) +
                cos(Math.toRadians(latitude)) * cos(Math.toRadians(to.latitude)) *
                sin(deltaLongitude / 2) * sin(deltaLongitude / 2)
        // Worked number: two points one degree of latitude apart on one meridian give an angle of
        // about 0.01745 rad, so about 111,195 m.
        val angularDistanceRadians = 2 * asin(sqrt(squaredHalfChord))
        return 6371000.0 * angularDistanceRadians
    }

    override val geometryType: String
        get() = GeometryType.POINT.typeName

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Point) return false

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the doubleToLongBits values used by hashCode.
        if (java.lang.Double.compare(other.latitude, latitude) != 0) return false
        return if (java.lang.Double.compare(other.longitude, longitude) != 0) false else true
    }

    override fun hashCode(): Int {
        var result: Int
        var temp: Long
        temp = java.lang.Double.doubleToLongBits(longitude)
        result = (temp xor (temp ushr 32)).toInt()
        temp = java.lang.Double.doubleToLongBits(latitude)
        result = 31 * result + (temp xor (temp ushr 32)).toInt()
        return result
    }

    override fun toString(): String {
        return "$latitude,$longitude"
    }

    fun getPointAtMetersOffset(eastOffset: Float, northOffset: Float): Point {
        // Dividing by the radius scaled by cos(latitude) accounts for the smaller circle of
        // longitude. For example, 1000 m east is about 0.00899 degrees at the equator and about
        // 0.01799 degrees at latitude 60.
        val longitudeOffsetInDegrees =
            Math.toDegrees(
                eastOffset /
                        (Math.cos(latitude * PI / 180.0) * 6371000.0)
            )

        val latitudeOffsetInDegrees = Math.toDegrees(northOffset / 6371000.0)

        return Point(
            latitude + latitudeOffsetInDegrees,
            longitude + longitudeOffsetInDegrees
        )
    }

    val geoJsonCoordinates: DoubleArray
        get() = doubleArrayOf(this.longitude, this.latitude)

    // Keeps the longitude within (-360, 360), leaving exactly 360 as it is.
    @JvmName("setLongitude1")
    fun setLongitude(longitude: Double) {
        // Kotlin's % keeps the sign of the dividend, so 370 becomes 10, -370 becomes -10 and 720
        // becomes 0.
        this.longitude = if (longitude == 360.0) 360.0 else longitude % 360
    }

    override fun getGeoJSONType(): GeoJsonType {
        return GeoJsonType.Point
    }

    override fun getGeoJSONCoordinates(geoJsonParser: GeoJsonParser): List<Any> {
        throw NullPointerException()
    }

    override fun setGeoJSONCoordinates(geoJSONGeometryObject: List<Any>) {
        // Index 0 is longitude and index 1 is latitude, mirroring geoJsonCoordinates, and a
        // non-Double element fails the cast.
        this.longitude = geoJSONGeometryObject[0] as Double
        this.latitude = geoJSONGeometryObject[1] as Double
    }

    override fun getGeoJSONMetadata(geoJsonParser: GeoJsonParser): Map<String, String> {
        return emptyMap()
    }

    override fun setGeoJSONMetadata(metaData: Map<String, Any>) {

    }

    override fun describeContents() = 0
}
