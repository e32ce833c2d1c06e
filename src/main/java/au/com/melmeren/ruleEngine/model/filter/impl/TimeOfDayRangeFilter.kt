package au.com.melmeren.ruleEngine.model.filter.impl

import android.content.Context

import au.com.melmeren.application.model.filter.CriterionKeys
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.filter.ProviderFilter
import au.com.melmeren.schedule.model.range.TimeOfDayRange
import au.com.melmeren.schedule.model.value.TimeOfDay
import au.com.melmeren.util.HashUtils

import com.squareup.moshi.JsonClass

import java.util.Calendar
import java.util.Date

/**
 * This model passes when the time of day of the **[CriterionKeys.Time]** criterion
 * falls within the [TimeOfDayRange].
 */
@JsonClass(generateAdapter = true)
class TimeOfDayRangeFilter(var timeOfDayRange: TimeOfDayRange = TimeOfDayRange(TimeOfDay(1, 0, 0), 0.0),
                           override val filterType: String = Filter.FilterType.TIME_OF_DAY_RANGE.jsonName,
                           override val criterionProviderKey: String = CriterionKeys.Time.toString()) :
    ProviderFilter(filterType, criterionProviderKey) {

    /**
     * Excluded from JSON. Every isInRange call on this filter reuses this one Calendar, which uses
     * the device's default time zone, so the hour read depends on that zone.
     */
    @Transient
    private val calendar: Calendar = Calendar.getInstance()

    override fun evaluateInternal(context: Context?, criterion: Any?, location: FilteredLocation): Boolean {
        // The criterion must be a Date; any other type throws ClassCastException here.
        return isInRange(context, criterion as Date, location)
    }

    /**
     * Evaluates whether a given time falls within the range defined in [timeOfDayRange].
     *
     * @param criterion the time to evaluate.
     * @param location the location being evaluated; not used for the time check.
     * @return `true` if [criterion] is in the defined range, `false` otherwise.
     */
    fun isInRange(context: Context?, criterion: Date, location: FilteredLocation): Boolean {
        // setTime replaces whatever the previous call left in the shared calendar.
        calendar.setTime(criterion);

        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val second = calendar.get(Calendar.SECOND)

        // Milliseconds are dropped, so 13:05:59.900 is checked as 13:05:59.
        val timeOfDay = TimeOfDay(hour = hour, minute = minute, seconds = second)
        return timeOfDayRange.contains(timeOfDay)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeOfDayRangeFilter) return false
        // Equal filters also need equal base-class state, not just the same range.
        if (!super.equals(other)) return false
        return timeOfDayRange == other.timeOfDayRange
    }

    override fun hashCode(): Int {
        // Combines the base hash with the range, in step with equals.
        return super.hashCode() * 31 + HashUtils.hashCodeOf(timeOfDayRange)
    }

    override fun toString(): String {
        return "TimeOfDayRangeFilter(timeOfDayRange=$timeOfDayRange, filterType=$filterType, criterionProviderKey=$criterionProviderKey)"
    }
}
