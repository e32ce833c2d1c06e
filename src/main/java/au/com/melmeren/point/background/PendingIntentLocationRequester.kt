package au.com.melmeren.point.background

import android.annotation.SuppressLint
import android.app.PendingIntent
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest

/**
 * Updates go to a PendingIntent, so they can arrive when no in-process callback is registered.
 */
class PendingIntentLocationRequester(
    private val client: FusedLocationProviderClient,
    private val backgroundIntent: PendingIntent,
    locationUpdateCallback: LocationUpdateCallback
) : AbstractLocationTracker(locationUpdateCallback) {

    @SuppressLint("MissingPermission")
    override fun startTracking(locationRequest: LocationRequest.Builder) {
        // The max update delay is the maximum amount of time that location updates can be delayed (batched) before they are delivered in a single batch.
        // By setting this to 5 minutes we are allowing Play Services to batch and send updates every 5 minutes.
        locationRequest.setMaxUpdateDelayMillis(5 * 60 * 1000) // 5 minutes in milliseconds

        // Marked active before the request is sent.
        setActive(true)
        client.requestLocationUpdates(locationRequest.build(), backgroundIntent)
    }

    /**
     * Removal is asynchronous.
     */
    override fun stopTracking(onComplete: (() -> Unit)?) {
        setActive(false)
        client.removeLocationUpdates(backgroundIntent)
            .addOnCompleteListener {
                // Runs on completion, including when removal failed.
                onComplete?.invoke()
            }
    }

}
