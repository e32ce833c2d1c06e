/*
 * Each run reads SessionManager.serviceActive and acts only when the session is not already in the
 * wanted state. A stop request stops an active session, and any other run resumes an inactive one.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Periodic work that keeps the geo-triggering session running when no foreground notification is
 * given; the one-time run with input stopGeoTriggering=true ends the session.
 */
internal class GeoTriggeringWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        if (inputData.getBoolean("stopGeoTriggering", false)) {
            if (SessionManager.serviceActive) {
                SessionManager.getInstance(applicationContext).stopSession()
            }
        } else if (!SessionManager.serviceActive) {
            SessionManager.getInstance(applicationContext).resumeSession()
        }
        // Success is returned in every case, so a run is never retried.
        return Result.success()
    }
}
