/*
 * Handles location-update broadcasts. It ignores any other action, resumes the session when the
 * service is inactive but the service manager worker is initialised, and then passes the extracted
 * LocationResult to LocationTracker.
 */
package au.com.melmeren.point.net.engine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.LocationResult

internal class LocationUpdatesReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_PROCESS_UPDATES = "au.com.melmeren.point.net.engine.PROCESS_UPDATES"
    }
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_PROCESS_UPDATES) return


        // The session is resumed before the result is checked, so this runs even for an intent
        // that carries no location result.
        if (!SessionManager.serviceActive && ServiceManagerWorker.obtainInstance(context).isInitialized()) {
            SessionManager.getInstance(context.applicationContext).resumeSession()
            SessionManager.foregroundRequested = true
        }

        val result = LocationResult.extractResult(intent) ?: return

        LocationTracker.getInstance(context.applicationContext).onLocationResult(result)
    }
}
