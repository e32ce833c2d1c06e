package au.com.melmeren.point.net.engine.event

import android.os.Parcelable

import au.com.melmeren.point.data.MoshiProvider
import au.com.melmeren.point.model.LocationDetails

import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

import org.threeten.bp.Instant

/**
 * Data type to hold details about a fence that a device has crossed.
 *
 * @property [fenceId] The fence Id of the crossed fence.
 * @property [fenceName] The name of the fence that was crossed.
 * @property [crossTime] Time fence was crossed.
 * @property [location] A [LocationDetails] holding details about the device at the time of crossing
 * the fence.
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class CrossedFence(
    val fenceId: String,
    val fenceName: String,
    val crossTime: Instant,
    val location: LocationDetails
    ) : Parcelable, Comparable<CrossedFence> {

    /**
     * Comparator to automatically sort by the [crossTime] of two objects.
     */
    override fun compareTo(other: CrossedFence): Int {
        // Orders by crossing time only. Two different fences crossed at the same instant compare
        // as 0, even though equals tells them apart.
        return this.crossTime.compareTo(other.crossTime)
    }

    override fun toString(): String {
        return "CrossedFence(fenceId=$fenceId, fenceName=$fenceName, crossTime=$crossTime, " +
                "location=$location)"
    }

    /**
     * Equality and hashCode use fenceId alone, so crossings of the same fence at different times
     * or places are equal and collapse in a HashSet.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CrossedFence) return false

        if (this.fenceId != other.fenceId) return false
        return true
    }

    override fun hashCode(): Int {
        return this.fenceId.hashCode()
    }

    fun toJson(): String {
        val adapter = MoshiProvider.moshi.adapter(CrossedFence::class.java)
        return adapter.toJson(this)
    }
}
