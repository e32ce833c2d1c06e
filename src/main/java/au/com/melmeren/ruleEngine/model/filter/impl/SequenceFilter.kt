/*
 * checkSequence is the whole evaluation. It drops expired crossings and restarts the sequence if a
 * counted crossing is gone. It then tries every child against the fix, advancing lastCrossedFilter
 * through markCrossed. Finally, it compares the share of the sequence reached with percentage.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import android.content.Context

import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.filter.Filter.FilterType

import com.squareup.moshi.JsonClass

import java.util.Date

/**
 * Passes when its [filters] are crossed in their order, each crossing within [timeOutSeconds], up
 * to [percentage] of the sequence. A crossing out of order is not counted.
 */
@JsonClass(generateAdapter = true)
data class SequenceFilter(override val percentage: Double, override val timeOutSeconds: Long,
        override val filters: List<Filter>,
        override val filterType: String = FilterType.SEQUENCE.jsonName):
        FenceCrossingFilter(percentage, timeOutSeconds, filters = filters, filterType = filterType) {

    /**
     * The child crossed last in the sequence, null before the first one.
     */
    var lastCrossedFilter: Filter? = null

    /**
     * Marks child as crossed when it is the next one of the sequence; returns whether it was.
     */
    fun markCrossed(child: Filter): Boolean {
        // While lastCrossedFilter is null, indexOf returns -1, so next is 0 and only the first
        // child can be marked. After the last child, next equals the size and nothing more is
        // marked.
        val next = filters.indexOf(lastCrossedFilter) + 1
        if (next < filters.size && filters[next] == child) {
            lastCrossedFilter = child
            return true
        }
        return false
    }

    fun checkSequence(context: Context?, criterion: Date, location: FilteredLocation): Boolean {
        removeExpired(context, criterion)
        // Once a crossing of the sequence has expired, the sequence starts again.
        val crossedCount = filters.indexOf(lastCrossedFilter) + 1
        // Example: with lastCrossedFilter at index 1, crossedCount is 2, so children 0 and 1 must
        // both still be keys in crossedFences.
        if (filters.take(crossedCount).any { !crossedFences.containsKey(it) }) {
            clearCrossedFences(context)
            lastCrossedFilter = null
        }

        filters.forEach {
            // Children are tried in list order, and each mark moves the expected index forward. If
            // children 0 and 1 both evaluate true on one fix, both are marked. Without a context,
            // a null store is passed.
            if (it.evaluate(context, location) && markCrossed(it)) {
                recordCrossing(context, context?.let { c -> newStore(c) }, it, location)
            }
        }
        // Example: 2 of 4 children reached gives 0.5, which passes for percentage 50 but not 60.
        // With no children the ratio is 0.0/0.0, NaN, which never passes.
        val crossedRatio = (filters.indexOf(lastCrossedFilter) + 1).toDouble() / filters.size.toDouble()
        return crossedRatio >= (percentage / 100)
    }

    override fun evaluateInternal(context: Context?, criterion: Any?, location: FilteredLocation): Boolean {
        return checkSequence(context, criterion as Date, location)
    }
}
