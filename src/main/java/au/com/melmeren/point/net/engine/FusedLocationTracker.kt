/*
 * Runs high-accuracy fused location updates on a dedicated HandlerThread, and tears the tracking
 * setup down again. requestLocationUpdates checks the fine-location permission, replaces any
 * earlier thread, builds the request and delivers callbacks on the new thread's looper. Failures
 * become broadcast errors rather than thrown exceptions. removeLocationUpdates should get the same
 * callback object that was registered, because the client unregisters by callback.
 */
package au.com.melmeren.point.net.engine

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.HandlerThread
import androidx.core.content.ContextCompat
import au.com.melmeren.point.LocationPermissionNotGrantedError
import au.com.melmeren.point.LocationServiceNotEnabledError
import au.com.melmeren.point.SdkUtils
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

/**
 * The permission is checked at runtime in requestLocationUpdates, which returns early with a
 * broadcast error when fine location isn't granted.
 */
@SuppressLint("MissingPermission")
class FusedLocationTracker(private val context: Context): LocationUpdater {

    private val locationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    // The thread of the current request, quit when the request is replaced or removed.
    private var locationThread: HandlerThread? = null

    override fun requestLocationUpdates(callback: LocationCallback, intervalSeconds: Long) {
        try {
            SessionLog.log(
                "TempoTracker startTracking every: $intervalSeconds secs",
                context,
                true,
                true
            )
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                SdkUtils.broadcastError(LocationPermissionNotGrantedError(), context)
                return
            }
            this.locationThread?.quitSafely()
            val locationThread = HandlerThread("Tempo location thread")
            this.locationThread = locationThread
            locationThread.start()
            // The interval arrives in seconds and is converted to milliseconds. The fastest
            // interval divides by two before converting, using integer division, so 5 seconds
            // gives a 5000 ms interval and a 2000 ms minimum.
            val request = LocationRequest.Builder(
                Priority.PRIORITY_HIGH_ACCURACY,
                intervalSeconds * 1000
            )
                .setMinUpdateIntervalMillis(intervalSeconds / 2 * 1000).build()
            locationClient.requestLocationUpdates(request, callback, locationThread.looper)
        } catch (e: Exception) {
            // Any exception, including one from the permission check or the client call, is
            // reported as a location service error, and the current thread is quit.
            locationThread?.quitSafely()
            SdkUtils.broadcastError(LocationServiceNotEnabledError("Location provider error", true), context)
        }
    }

    /**
     * Stops updates and their thread, clears the tempo manager and stops the tracking service. The
     * foreground notification is refreshed last, after those changes.
     */
    override fun removeLocationUpdates(callback: LocationCallback) {
        locationClient.removeLocationUpdates(callback)
        locationThread?.quitSafely()
        ServiceManagerWorker.obtainInstance(context)
            .setTempoManager(null)
        val tempoIntent = Intent(context, TempoTrackingService::class.java)
        context.stopService(tempoIntent)
        ServiceManagerWorker.obtainInstance(context).updateForegroundNotification()
    }

}
