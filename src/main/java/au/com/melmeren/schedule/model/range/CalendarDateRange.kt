package au.com.melmeren.schedule.model.range

import au.com.melmeren.schedule.model.value.CalendarDate
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date

/**
 * A class which defines a specific date interval, bound to the calendar
 *
 * @param start         Date to start from
 * @param interval      Number of days to be included as calculated from the @param start
 *
 */
@JsonClass(generateAdapter = true)
data class CalendarDateRange(
        val start: CalendarDate,
        val interval: Int = 1
) : Serializable {

    /**
     * The end day is inclusive: interval 1 makes end equal start, and interval 7 makes it six days
     * after start.
     */
    val end: CalendarDate = start.plusDays(interval - 1)

    /**
     * Prints start and end as day\month\year, with the interval in brackets between them.
     */
    override fun toString(): String {
        return "(${start.day}\\${start.month}\\${start.year})--[$interval]->(${end.day}\\${end.month}\\${end.year})"
    }

    /**
     * Both bounds are inclusive.
     */
    operator fun contains(calendarDate:CalendarDate): Boolean = calendarDate.isOnOrAfter(start) && calendarDate.isOnOrBefore(end)

    operator fun contains(date: Date): Boolean = contains(CalendarDate(date))

    // Equality looks only at the start and end dates
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CalendarDateRange) return false

        // The dates are compared by order with compareTo, not by equals.
        if (start.compareTo(other.start) != 0) return false
        if (end.compareTo(other.end) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = start.hashCode()
        result = 31 * result + interval
        result = 31 * result + end.hashCode()
        return result
    }
}
