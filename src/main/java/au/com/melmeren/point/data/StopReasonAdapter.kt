/*
 * Moshi uses the @FromJson and @ToJson methods of this object, once it is added as an adapter, to
 * map each StopReason to and from its reason string.
 */
package au.com.melmeren.point.data

import au.com.melmeren.point.net.engine.event.TriggerEvent.TempoStopEvent.StopReason
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

internal object StopReasonAdapter {
    /**
     * Written as the reason string (e.g. "stoppedByCustomerApp"), not the constant name. A string
     * matching no reason throws NoSuchElementException.
     */
    @FromJson
    fun fromJson(value: String): StopReason = StopReason.values().first { it.reason == value }

    @ToJson
    fun toJson(stopReason: StopReason): String = stopReason.reason
}
