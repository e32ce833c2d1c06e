/*
 * Base broadcast receiver that unpacks Tempo broadcasts and routes them to two abstract callbacks
 * a subclass implements. onReceive ignores any action other than ACTION_TEMPO, then hands either a
 * tracking update or an error to the matching callback.
 */
package au.com.melmeren.point.net.engine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import au.com.melmeren.point.net.engine.event.TempoTrackingUpdate

abstract class TempoTrackingReceiver : BroadcastReceiver() {

    companion object {
        // Intent extra for a tempo tracking update
        const val EXTRA_TEMPO_TRACKING = "tempoTracking"

        /**
         * Intent extra for the BDError sent when Tempo stops with an error.
         */
        const val EXTRA_TEMPO_ERROR = "tempoError"

        const val ACTION_TEMPO = "io.bluedot.point.TEMPO"
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_TEMPO){
            return
        }
        // The tracking extra wins when both extras are present, and a parcel that reads as null is
        // dropped without any callback.
        if (intent.hasExtra(EXTRA_TEMPO_TRACKING)) {
            val tempoTrackingUpdate = intent.getParcelableExtra<TempoTrackingUpdate>(
                    EXTRA_TEMPO_TRACKING)
            tempoTrackingUpdate?.let{
                onTempoTrackingUpdate(it,context)
            }
        } else if (intent.hasExtra(EXTRA_TEMPO_ERROR)) {
            val error = intent.getParcelableExtra<BDError>(EXTRA_TEMPO_ERROR)
            error?.let{
                tempoStoppedWithError(it,context)
            }
        }
    }

    abstract fun onTempoTrackingUpdate(tempoTrackingUpdate: TempoTrackingUpdate,context: Context):Unit

    abstract fun tempoStoppedWithError(error: BDError,context: Context):Unit

}
