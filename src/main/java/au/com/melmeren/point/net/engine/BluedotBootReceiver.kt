/*
 * Restarts the point service once the device finishes booting, passing an extra that marks the
 * start as background mode.
 */
package au.com.melmeren.point.net.engine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Enabled only while geo-triggering runs in background mode, so after a reboot the service is
 * started again as sticky. Periodic geo work needs no restart: WorkManager keeps it.
 */
class BluedotBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Other broadcasts are ignored, so only a completed boot starts the service.
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        SessionLog.log("Restarting geo-triggering after boot", context, true, true)
        val serviceIntent = Intent(context, BlueDotPointService::class.java)
        serviceIntent.putExtra("background_mode", true)
        context.startService(serviceIntent)
    }
}
