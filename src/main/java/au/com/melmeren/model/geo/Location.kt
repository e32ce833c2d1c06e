/*
 * Every field is mutable with a zero or null default, and equals and hashCode both cover all five,
 * so two fixes match only when each value agrees.
 */
package au.com.melmeren.model.geo

/**
 * A located fix: its point, horizontal accuracy and altitude in metres, and bearing in degrees.
 */
open class Location {
    var point: Point = Point()
    var accuracy: Float = 0f
    var altitude: Double = 0.0
    var altitudeAccuracy: Float = 0f
    var bearing: Float? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Location) return false
        // The floating fields are compared with compareTo rather than ==, so NaN matches NaN and
        // 0.0 differs from -0.0, consistent with their hash codes.
        return point == other.point && accuracy.compareTo(other.accuracy) == 0 &&
                altitude.compareTo(other.altitude) == 0 &&
                altitudeAccuracy.compareTo(other.altitudeAccuracy) == 0 && bearing == other.bearing
    }

    override fun hashCode(): Int {
        var result = point.hashCode()
        result = 31 * result + accuracy.hashCode()
        result = 31 * result + altitude.hashCode()
        result = 31 * result + altitudeAccuracy.hashCode()
        // A null bearing hashes to 0.
        result = 31 * result + bearing.hashCode()
        return result
    }
}
