/*
 * Flattens a LocationDetails into a stored record tagged with the id of its trigger, and converts
 * it back.
 */
package au.com.melmeren.point.data.dbmodel

import au.com.melmeren.point.model.LocationDetails
import org.threeten.bp.Instant

/**
 * LocationDetailsEntity holds the values of a [LocationDetails] together with the id of its trigger.
 */
data class LocationDetailsEntity(
    val correspondingTriggerId: Long,
    val longitude: Double,
    val latitude: Double,
    val horizontalAccuracy: Float,
    val time: Instant,
    val altitude: Double?,
    val verticalAccuracy: Float?,
    val bearing: Float?,
    val speed: Float?
) {

    /**
     * Declared in the body, so it is left out of equals, hashCode, copy and toString. No
     * constructor sets it, so it is 0 until assigned.
     */
    var correspondingNotificationId: Long = 0

    /**
     * Copies all eight location fields in order, and the nullable altitude, vertical accuracy,
     * bearing and speed pass through as null when absent.
     */
    internal constructor(correspondingTriggerId: Long, location: LocationDetails) :
            this(
                correspondingTriggerId,
                location.longitude,
                location.latitude,
                location.horizontalAccuracy,
                location.time,
                location.altitude,
                location.verticalAccuracy,
                location.bearing,
                location.speed
            )

    /**
     * Drops both ids and passes the same eight values back into LocationDetails.
     */
    internal fun toLocationDetails(): LocationDetails =
        LocationDetails(
            longitude,
            latitude,
            horizontalAccuracy,
            time,
            altitude,
            verticalAccuracy,
            bearing,
            speed
        )
}
