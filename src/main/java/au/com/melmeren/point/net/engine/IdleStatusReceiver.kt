/*
 * Ignores the intent's contents and reads the current idle state from PowerManager instead. Any
 * broadcast it receives therefore logs the state at that moment.
 */
package au.com.melmeren.point.net.engine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager

/**
 * Registered while the geo-triggering service runs; writes each device idle (Doze) change to the
 * session log.
 */
internal class IdleStatusReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        SessionLog.log("Device idle mode: ${powerManager.isDeviceIdleMode}", context, true, true)
    }
}
