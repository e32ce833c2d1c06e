/*
 * A static facade: each call looks up the ServiceManagerWorker instance for the given context and
 * delegates to it. @JvmStatic lets Java callers skip INSTANCE.
 */
package au.com.melmeren.point.net.engine

import android.app.Notification
import android.content.Context

/**
 * Public entry to geo-triggering. Without a notification on Android 8+ it runs as periodic work,
 * otherwise as BlueDotPointService in the foreground.
 */
object GeoTriggeringService {

    @JvmStatic
    fun start(context: Context, notificationId: Int, notification: Notification?, listener: GeoTriggeringStatusListener) {
        // The boolean passed on is just notification != null; for example, a null notification
        // sends false.
        ServiceManagerWorker.obtainInstance(context).startGeoTriggering(notificationId, notification, notification != null, listener)
    }

    @JvmStatic
    fun stop(context: Context, listener: GeoTriggeringStatusListener) {
        ServiceManagerWorker.obtainInstance(context).stopGeoTriggering(listener)
    }

    /**
     * True while the session is active or its periodic work is enqueued.
     */
    @JvmStatic
    fun isRunning(context: Context): Boolean {
        // Either condition alone counts, so enqueued work reports running before its first run
        // resumes the session.
        return SessionManager.serviceActive || ServiceManagerWorker.obtainInstance(context).isGeoTriggeringEnqueued()
    }
}
