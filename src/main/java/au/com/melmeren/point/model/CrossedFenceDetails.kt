/*
 * Records a fence crossing as a location snapshot plus the instant of crossing, sent through JSON.
 */
package au.com.melmeren.point.model

import au.com.melmeren.point.net.engine.lufilter.FilteredLocation

import com.squareup.moshi.JsonClass

import org.threeten.bp.Instant

@JsonClass(generateAdapter = true)
data class CrossedFenceDetails(
    val location: LocationDetails,
    val crossTime: Instant
) {
    /**
     * Stamps crossTime with the current clock when built, not with the location's own fix time.
     */
    constructor(location: FilteredLocation) : this(
        location = LocationDetails(location),
        crossTime = Instant.now()
    )
}
