package au.com.melmeren.model.geo

import com.squareup.moshi.JsonClass

import java.io.Serializable

/**
 * This class represent a point instance returned by the device.
 * This is an immutable class.
 * @constructor Creates a new DevicePoint instance
 * @param latitude The latitude of a point in degrees
 * @param longitude The longitude of a point in degrees
 */
@Suppress("DataClassPrivateConstructor")
@JsonClass(generateAdapter = true)
class DevicePoint constructor(
    val latitude: Double = 0.0,
    longitude: Double = 0.0,
    val geometryType: String = GeometryType.POINT.typeName
) : Serializable {

    // A longitude of exactly 360.0 is kept as is; any other value is reduced modulo 360
    val longitude: Double = if (longitude != 360.0) longitude % 360 else longitude

}
