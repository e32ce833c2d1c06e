/*
 * Holds one position fix (coordinates, speed, bearing and timestamp) that can be passed between
 * Android components as a Parcelable, built directly or from a FilteredLocation. Speed and bearing
 * are stored raw, and the public getters turn the -1 marker into 0.0 while the has-methods report
 * whether a real value exists. Equality and hashing compare the exact bit patterns of every field,
 * including the raw speed and bearing.
 */
package au.com.melmeren.point.net.engine

import android.os.Parcelable
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import kotlinx.parcelize.Parcelize

@Parcelize
data class LocationInfo (
    val latitude : Double,
    val longitude : Double,
    private val speed: Float,
    private val bearing: Float,
    val timeStamp : Long
) : Parcelable {

    // A raw speed or bearing of -1 means the value is not known.
    fun getSpeed(): Double =
        if (this.speed == -1.0f) 0.0 else this.speed.toDouble()

    /**
     * Needed because getSpeed returns 0.0 both for a real stop and for an unknown speed; only this
     * check tells them apart.
     */
    fun hasSpeed(): Boolean =
        this.speed != -1.0f

    fun getBearing(): Double =
        if (this.bearing == -1.0f) 0.0 else this.bearing.toDouble()

    fun hasBearing(): Boolean =
        this.bearing != -1.0f

    /**
     * The GPS speed and bearing are copied unchanged, so a -1 from the filtered location still
     * reads as unknown here.
     */
    constructor(bdLocation: FilteredLocation): this (
        latitude =  bdLocation.point.latitude,
        longitude = bdLocation.point.longitude,
        speed = bdLocation.gpsSpeed,
        bearing = bdLocation.gpsBearing,
        timeStamp = bdLocation.time
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocationInfo) return false

        // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0, which
        // matches the bit-based hashCode.
        if (java.lang.Double.compare(latitude, other.latitude) != 0) return false
        if (java.lang.Double.compare(longitude, other.longitude) != 0) return false
        if (java.lang.Float.compare(speed, other.speed) != 0) return false
        if (java.lang.Float.compare(bearing, other.bearing) != 0) return false
        return timeStamp == other.timeStamp
    }

    override fun hashCode(): Int {
        var result: Int
        var temp: Long
        temp = java.lang.Double.doubleToLongBits(latitude)
        // Folds the 64-bit pattern into 32 bits by XOR-ing its high and low halves; each later
        // field is mixed in with the usual multiply-by-31 step.
        result = (temp xor temp.ushr(32)).toInt()
        temp = java.lang.Double.doubleToLongBits(longitude)
        result = 31 * result + (temp xor temp.ushr(32)).toInt()
        result = 31 * result + java.lang.Float.floatToIntBits(speed)
        result = 31 * result + java.lang.Float.floatToIntBits(bearing)
        result = 31 * result + (timeStamp xor timeStamp.ushr(32)).toInt()
        return result
    }

    /**
     * Prints the raw speed and bearing, so an unknown value appears as -1.0 rather than the 0.0
     * the getters return.
     */
    override fun toString(): String {
        return "LocationInfo{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", speed=" + speed +
                ", bearing=" + bearing +
                ", timeStamp=" + timeStamp +
                '}'
    }
}
