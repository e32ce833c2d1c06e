/*
 * Carries one ETA update for a trigger chain, with all four fields nullable, so it can be passed
 * between Android components as a Parcelable and serialised to JSON through the shared Moshi
 * instance.
 */
package au.com.melmeren.point.net.engine.event

import android.os.Parcelable
import au.com.melmeren.point.data.MoshiProvider
import au.com.melmeren.ruleEngine.model.rule.Destination
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class TempoTrackingUpdate(
    val triggerChainId: String?,
    val eta: Int?,
    val etaDirection: String?,
    val destination: Destination?
) : Parcelable {

    fun toJson(): String {
        val tempoTrackingUpdateAdapter =
                MoshiProvider.moshi.adapter(TempoTrackingUpdate::class.java)

        return tempoTrackingUpdateAdapter.toJson(this)
    }

    /**
     * Printing or logging an update therefore yields its JSON, not the usual data-class field
     * list.
     */
    override fun toString(): String = toJson()
}
