/*
 * Takes the Android platform Location, not the SDK's own geo Location model.
 */
package au.com.melmeren.point.background

import android.location.Location

/**
 * Receives each location fix that a location requester delivers, oldest first.
 */
interface LocationUpdateCallback {
    fun onLocationUpdate(location: Location)
}
