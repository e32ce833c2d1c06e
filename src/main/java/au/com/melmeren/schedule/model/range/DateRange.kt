package au.com.melmeren.schedule.model.range

import au.com.melmeren.lang.DateUtils
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date

/**
 * A class which defines a specific interval defined on a @see [Date]
 *
 * @param start         Start of the interval defined as a @see [Date]
 * @param interval      Interval in seconds before or after the @param start
 *
 */
@JsonClass(generateAdapter = true)
data class DateRange(
        val start: Date,
        val interval: Double
) : Serializable {

    /**
     * interval is in seconds, so 90.5 adds 90500 ms. A negative interval puts end before start,
     * and toLong drops any fraction of a millisecond.
     */
    private val end = Date((start.time + (intervalValue * 1000)).toLong())

    val intervalValue : Double
        get() = interval

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DateRange) return false

        if (DateUtils.compareIgnoringMillis(start, other.start) != 0) return false
        if (interval != other.interval) return false

        return true
    }

    override fun hashCode(): Int {
        // Whole seconds of start, as equals compares them; end follows from start and interval.
        var result = Math.floorDiv(start.time, 1000L).hashCode()
        result = 31 * result + interval.hashCode()
        return result
    }
}
