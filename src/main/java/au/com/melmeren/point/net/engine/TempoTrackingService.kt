/*
 * Foreground service that keeps Tempo running under the notification passed in the start intent's
 * "Notification" extra; binding is not supported.
 */
package au.com.melmeren.point.net.engine

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder

import au.com.melmeren.point.BDTempoError
import au.com.melmeren.point.SdkUtils

class TempoTrackingService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        SessionLog.log("TempoTrackingService: onStart ", this, true, true)

        val notification =
            intent.getParcelableExtra<Notification>("Notification")

        // Without a notification the service cannot go foreground, so it broadcasts an error,
        // stops and asks not to be restarted.
        if (notification == null) {
            SdkUtils.broadcastError(
                BDTempoError("No notification for Tempo service"),
                this
            )
            stopSelf()
            return START_NOT_STICKY
        }

        // The id comes from ServiceManagerWorker, the same source
        // TempoService.foregroundNotificationId reads.
        startForeground(
            ServiceManagerWorker.obtainInstance(this).getTempoNotificationId(),
            notification
        )

        // START_REDELIVER_INTENT has the system restart the service with the same intent, so the
        // notification extra is present again.
        return START_REDELIVER_INTENT
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        SessionLog.log("TempoTrackingService: onTaskRemoved ", this, true, true)
    }
}
