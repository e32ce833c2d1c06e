/*
 * Tracks location through fused location callbacks on the main looper and hands each
 * LocationResult to the base tracker's processLocationResult. Start and stop flip the tracker's
 * active flag before registering or removing updates.
 */
package au.com.melmeren.point.background

import android.annotation.SuppressLint
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult

@SuppressLint("MissingPermission")
class CallbackLocationRequester(
    private val client: FusedLocationProviderClient,
    locationUpdateCallback: LocationUpdateCallback
) : AbstractLocationTracker(locationUpdateCallback) {

    /**
     * Held in a field because removal must pass this same instance to match the registration made
     * in startTracking.
     */
    private val locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            processLocationResult(locationResult)
        }
    }

    override fun startTracking(locationRequest: LocationRequest.Builder) {
        setActive(true)
        client.requestLocationUpdates(
            locationRequest.build(),
            locationCallback,
            Looper.getMainLooper()
        )
    }

    override fun stopTracking(onComplete: (() -> Unit)?) {
        setActive(false)
        client.removeLocationUpdates(locationCallback)
            .addOnCompleteListener {
                // Runs once removal finishes, whether it succeeded or not.
                onComplete?.invoke()
            }
    }
}
