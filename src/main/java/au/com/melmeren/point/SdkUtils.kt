/*
 * Gathers the static helpers the SDK calls from elsewhere. It reports location and notification
 * permission state as the engine's enums, and it builds PendingIntent flags and WorkManager
 * network constraints suited to the running Android level. It also reads the battery percentage
 * and sends error Intents over the in-process broadcast bus. The object holds no mutable state;
 * its only property is the version parsed when the object is first loaded. Every other method
 * reads fresh system state on each call, so calls can come in any order.
 */
package au.com.melmeren.point

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Constraints
import androidx.work.NetworkType
import au.com.melmeren.point.net.engine.AuthorizationStatus
import au.com.melmeren.point.net.engine.BDError
import au.com.melmeren.point.net.engine.LocationPermission
import au.com.melmeren.util.Version

internal object SdkUtils {
    // SDK version, parsed once from its "major.minor.patch" form
    val version: Version = run {
        // Each dot-separated part must parse as an integer and there must be at least three parts,
        // or object initialisation throws; any parts past the third are ignored.
        val versionParts = "16.1.0".split('.').map { it.toInt() }
        Version(versionParts[0], versionParts[1], versionParts[2])
    }

    /**
     * Before Android 12 (S) only FLAG_UPDATE_CURRENT is returned and `mutable` is ignored. From S
     * on, every PendingIntent must state its mutability explicitly, beside FLAG_UPDATE_CURRENT.
     */
    @JvmStatic
    fun pendingIntentFlags(mutable: Boolean): Int {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT or
                // The whole if-expression is OR-ed in, so mutable = true gives FLAG_UPDATE_CURRENT
                // | FLAG_MUTABLE.
                if (mutable) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_IMMUTABLE
        }
    }

    /**
     * Returns a new Constraints on each call that lets WorkManager run work only while some
     * network is connected, metered or not.
     */
    internal fun connectedNetworkConstraints(): Constraints {
        return Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
    }

    /**
     * Checks run in a fixed order, and the first that fails decides the result: location services
     * off, then fine permission, then background permission. For example, Android 11 with fine
     * granted but background not gives WHILE_USING, and Android 9 with fine granted gives ALWAYS.
     */
    internal fun getLocationPermissionStatus(context: Context): LocationPermission {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val sdkVersion = Build.VERSION.SDK_INT
        // The permission is read before the services check but used only after it, so a device
        // with location off reports RESTRICTED even when permission is also denied.
        val fineLocationPermission =
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            )

        if(!LocationManagerCompat.isLocationEnabled(locationManager)){
            return LocationPermission.RESTRICTED
        }

        // Only fine location counts, so an app holding just coarse location is reported as DENIED.
        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            return LocationPermission.DENIED
        }

        return when {
            // Before Android 10 (Q), background location was not a separate permission, so fine
            // permission alone yields ALWAYS.
            sdkVersion < Build.VERSION_CODES.Q -> {
                LocationPermission.ALWAYS
            }
            else -> {
                val backgroundPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                if (backgroundPermission == PackageManager.PERMISSION_GRANTED) LocationPermission.ALWAYS else LocationPermission.WHILE_USING
            }
        }
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU). Below that,
     * AUTHORIZED is returned without any check of whether notifications are turned off in
     * settings.
     */
    internal fun getNotificationPermissionStatus(context: Context): AuthorizationStatus {
        return if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            AuthorizationStatus.AUTHORIZED
        } else {
            val notificationPermission =
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                )
            if (notificationPermission != PackageManager.PERMISSION_GRANTED) {
                AuthorizationStatus.DENIED
            } else {
                AuthorizationStatus.AUTHORIZED
            }
        }
    }

    internal fun getVersion() : Version {
        return version
    }

    /**
     * Builds "Error - No <item> found" (for example, item "projectId" gives "Error - No projectId
     * found"). It sends the text wrapped in a BDAuthenticationError under the same action and
     * extra key as broadcastError, and also returns it to the caller.
     */
    internal fun broadcastMissingItemError(item: String, context: Context): String {
        val message = "Error - No $item found"
        val intent = Intent("bluedot_point_service_error")
        val error = BDAuthenticationError(message)
        intent.putExtra("bluedot_error", error)
        // LocalBroadcastManager delivers only to receivers registered in this process, and
        // sendBroadcast returns without waiting for them to run.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        return message
    }

    @JvmStatic
    fun broadcastError(error: BDError, context: Context) {
        val intent = Intent("bluedot_point_service_error")
        intent.putExtra("bluedot_error", error)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    @JvmStatic
    fun getBatteryLevel(context: Context): Int  {
        // Passing a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its last
        // Intent without subscribing, so nothing needs unregistering. A null Intent yields -1.
        val batteryIntent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        return batteryIntent?.let { intent ->
            val level: Int = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            // The percentage is level / scale × 100, truncated toward zero; for example, level 37
            // and scale 50 give 74.
            val scale: Int = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            (level.toFloat() / scale.toFloat() * 100.0f).toInt()
        } ?: -1
    }
}
