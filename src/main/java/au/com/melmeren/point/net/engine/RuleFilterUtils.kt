/*
 * Walks a rule's filter tree and action list to pull out the parts the engine needs. These are
 * fence and date-time filters, fence-crossing filters to reset or count, crossed fences with their
 * times and locations, and the zone check-in/out settings. Each traversal recurses depth-first
 * through CompositeFilter children and ignores leaf types it doesn't handle. Null rules or filters
 * give empty results or fallback values rather than errors.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import au.com.melmeren.application.model.filter.impl.FenceFilter
import au.com.melmeren.point.model.LocationDetails
import au.com.melmeren.point.net.engine.event.CrossedFence
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.action.ApplicationNotificationAction
import au.com.melmeren.ruleEngine.model.action.ZoneCheckInOutAction
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.filter.impl.CalendarDateRangeFilter
import au.com.melmeren.ruleEngine.model.filter.impl.CompositeFilter
import au.com.melmeren.ruleEngine.model.filter.impl.FenceCrossingFilter
import au.com.melmeren.ruleEngine.model.filter.impl.TimeOfDayRangeFilter
import au.com.melmeren.ruleEngine.model.rule.Rule
import org.threeten.bp.Instant

internal object RuleFilterUtils {

    @JvmStatic
    fun findApplicationNotificationAction(rule: Rule?): ApplicationNotificationAction? {
        // Returns the first ApplicationNotificationAction in list order, or null when the rule,
        // its actions or a match is absent.
        return rule?.actions?.find { action ->
            action is ApplicationNotificationAction
        } as? ApplicationNotificationAction
    }

    @JvmStatic
    fun collectFenceFilters(rule: Rule?): Set<Any> {
        // Filters land in a hash set, so equal filters reached through different composites appear
        // only once.
        val fenceFilters = hashSetOf<Any>()
        rule?.filter?.let {
            collectFenceFiltersInto(it, fenceFilters = fenceFilters)
        }
        return fenceFilters
    }

    private fun collectFenceFiltersInto(filter: Filter, fenceFilters: MutableSet<Any>) {
        if (filter is FenceFilter) {
            fenceFilters.add(filter)
        } else if (filter is CompositeFilter) {
            filter.filters.forEach { collectFenceFiltersInto(it, fenceFilters) }
        }
    }

    @JvmStatic
    fun collectDateTimeFilters(rule: Rule?): Set<Any> {
        val dateTimeFilters = hashSetOf<Any>()
        rule?.filter?.let {
            collectDateTimeFiltersInto(it, dateTimeFilters)
        }
        return dateTimeFilters
    }

    private fun collectDateTimeFiltersInto(filter: Filter, dateTimeFilters: MutableSet<Any>) {
        if (filter is TimeOfDayRangeFilter || filter is CalendarDateRangeFilter) {
            dateTimeFilters.add(filter)
        } else if (filter is CompositeFilter) {
            filter.filters.forEach { collectDateTimeFiltersInto(it, dateTimeFilters = dateTimeFilters) }
        }
    }

    @JvmStatic
    fun activateFilters(context: Context?, filter: Filter?) {
        // Clears the recorded crossings of every FenceCrossingFilter in the tree; a null context
        // is passed through unchanged.
        when (filter) {
            is FenceCrossingFilter -> filter.clearCrossedFences(context)
            is CompositeFilter -> filter.filters.forEach {
                activateFilters(context, it)
            }
        }
    }

    @JvmStatic
    fun collectCountableFilters(filter: Filter?, countableFilters: MutableSet<in FenceCrossingFilter>) {
        // The caller supplies the set, so repeated calls accumulate into it. A FenceCrossingFilter
        // is added without descending into it.
        if (filter is FenceCrossingFilter) {
            countableFilters.add(filter)
        } else if (filter is CompositeFilter) {
            filter.filters.forEach {
                collectCountableFilters(it, countableFilters)
            }
        }
    }

    private fun recordFenceCrossing(
        filter: Filter?,
        crossedFences: MutableSet<Any>,
        locationDetails: LocationDetails,
        crossTime: Instant
    ) {
        // Only fence filters whose last evaluation matched are recorded. A fence id that is
        // already present is left as it is, so the first crossing reached in traversal order keeps
        // its time and location.
        if (filter is FenceFilter && filter.lastEvaluation) {
            val alreadyCrossed = crossedFences.any { (it as CrossedFence).fenceId == filter.fence.id }
            if (!alreadyCrossed) {
                crossedFences.add(
                    CrossedFence(filter.fence.id, filter.fence.name, crossTime, locationDetails)
                )
            }
        }
    }

    private fun addCrossedFencesFromLocation(
        filter: Filter?,
        crossedFences: MutableSet<Any>,
        location: FilteredLocation,
        time: Long
    ) {
        // Composites recurse. A FenceCrossingFilter contributes the crossings it stored, each with
        // its own time and location. Any other filter is checked against the current location and
        // time.
        when (filter) {
            is CompositeFilter -> filter.filters.forEach {
                addCrossedFencesFromLocation(it, crossedFences, location, time)
            }
            is FenceCrossingFilter -> filter.crossedFences.forEach { crossedFenceEntry ->
                recordFenceCrossing(crossedFenceEntry.key, crossedFences, crossedFenceEntry.value.location, crossedFenceEntry.value.crossTime)
            }
            else -> recordFenceCrossing(filter, crossedFences, LocationDetails(location), Instant.ofEpochMilli(time))
        }
    }

    @JvmStatic
    fun collectSortedCrossedFences(filter: Filter?, location: FilteredLocation, time: Long): List<CrossedFence> {
        // The set only ever receives CrossedFence values, so filterIsInstance drops nothing;
        // sorting uses CrossedFence's own Comparable order.
        val evaluatedFences = hashSetOf<Any>()
        addCrossedFencesFromLocation(filter, evaluatedFences, location, time)
        return evaluatedFences.filterIsInstance<CrossedFence>().sorted()
    }

    @JvmStatic
    fun findZoneCheckInOutAction(rule: Rule?): ZoneCheckInOutAction? {
        return rule?.actions?.find { action -> action is ZoneCheckInOutAction } as? ZoneCheckInOutAction
    }

    /**
     * Each zone getter from here on looks up the first ZoneCheckInOutAction again. When the rule
     * has none, it falls back to false, 0.0 or an empty string.
     */
    @JvmStatic
    fun isCheckOut(rule: Rule?): Boolean {
        return findZoneCheckInOutAction(rule)?.checkOut?: false
    }

    @JvmStatic
    fun getSuppressionSeconds(rule: Rule?): Double {
        return findZoneCheckInOutAction(rule)?.suppressionSeconds?: 0.0
    }

    @JvmStatic
    fun getZoneId(rule: Rule?): String {
        return findZoneCheckInOutAction(rule)?.zoneId?: ""
    }

    @JvmStatic
    fun getZoneName(rule: Rule?): String {
        return findZoneCheckInOutAction(rule)?.zoneName?: ""
    }

    @JvmStatic
    fun getZoneDescription(rule: Rule?): String {
        return findZoneCheckInOutAction(rule)?.zoneDescription?: ""
    }

}
