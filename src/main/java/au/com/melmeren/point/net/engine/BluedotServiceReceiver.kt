package au.com.melmeren.point.net.engine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Class for receiving Error messages from the SDK service.
 *
 * Implementors of this class receive [BDError]s broadcast with the
 * [ACTION_BLUEDOT_SERVICE] action through [onBluedotServiceError].
 */
abstract class BluedotServiceReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Intents with any other action are ignored, so the callback only runs for service errors.
        if(intent.action != ACTION_BLUEDOT_SERVICE) return

        // The untyped getParcelableExtra is deprecated from API 33. An intent without a BDError
        // extra returns silently, without calling the callback.
        @Suppress("DEPRECATION")
        val bluedotServiceError: BDError =
            intent.getParcelableExtra(EXTRA_SERVICE_ERROR) ?: return
        onBluedotServiceError(bluedotServiceError, context)
    }

    abstract fun onBluedotServiceError(error: BDError, context: Context)

    companion object {
        const val ACTION_BLUEDOT_SERVICE = "io.bluedot.point.SERVICE"
        const val EXTRA_SERVICE_ERROR = "serviceError"
    }
}
