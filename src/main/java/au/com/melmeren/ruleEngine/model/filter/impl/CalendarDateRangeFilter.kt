/*
 * Filter that passes when the criterion, taken as a Date, lies inside calendarDateRange. Its
 * equality and hashing add a deep, content-based comparison of that range on top of the
 * superclass's own check.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import android.content.Context

import au.com.melmeren.application.model.filter.CriterionKeys
import au.com.melmeren.lang.DeepEquals
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.filter.ProviderFilter
import au.com.melmeren.schedule.model.range.CalendarDateRange
import au.com.melmeren.schedule.model.value.CalendarDate
import au.com.melmeren.util.HashUtils

import com.squareup.moshi.JsonClass

import java.util.Date

/**
 * Representation of Current DateTime [Filter], where DateTime is within the provided
 * [calendarDateRange].  This filter is implemented as [ProviderFilter].
 *
 * @property calendarDateRange The [CalendarDateRange] used in comparison with current DateTime
 */
@JsonClass(generateAdapter = true)
class CalendarDateRangeFilter(
    val calendarDateRange: CalendarDateRange = CalendarDateRange(CalendarDate(), 1),
    override val filterType: String = Filter.FilterType.CALENDER_DATE_RANGE.jsonName,
    override val criterionProviderKey: String = CriterionKeys.Time.toString()
) : ProviderFilter(
    filterType = filterType,
    criterionProviderKey = criterionProviderKey
){
    /**
     * The criterion must be a Date. Any other value, or null, makes the cast throw instead of
     * returning false.
     */
    override fun evaluateInternal(context: Context?, criterion: Any?, location: FilteredLocation): Boolean {
        return calendarDateRange.contains(criterion as Date)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CalendarDateRangeFilter) return false
        // The superclass check must pass before the range is compared deeply, so two filters are
        // equal only when both checks agree.
        if (!super.equals(other)) return false
        return DeepEquals.deepEquals(calendarDateRange, other.calendarDateRange)
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // The range's deep hash pairs with the deep comparison in equals, so equal filters also
        // produce equal hash codes.
        result = 31 * result + HashUtils.deepHashCode(calendarDateRange)
        return result
    }
}
