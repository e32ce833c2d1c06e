package au.com.melmeren.schedule.model.range

import au.com.melmeren.schedule.model.value.TimeOfDay
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * A class which defines a specific interval of a day expressed as maximum number of seconds
 *
 * @param start         The second of the day to start from
 * @param interval      Number of seconds to be included as calculated from the @param start
 *
 */
@JsonClass(generateAdapter = true)
class TimeOfDayRange(
        val start: TimeOfDay,
        val interval: Double = 0.0
) : Serializable {

    val intervalValue : Double
        get() = interval

    val end = TimeOfDay(start.toSecondsOfDay() + intervalValue)

    operator fun contains(timeOfDay: TimeOfDay): Boolean {
        val startSeconds = start.toSecondsOfDay()
        // The end is truncated to whole seconds and both bounds are inclusive, so start 3600 with
        // interval 1.5 matches up to 3601.
        val endSeconds = (startSeconds + intervalValue).toInt()
        // A time before the start is taken on the next day, so 22:00 plus 4 hours matches 01:00.
        val toSeconds = timeOfDay.toSecondsOfDay().let { if (it < startSeconds) it + 86400 else it }

        return startSeconds <= toSeconds && toSeconds <= endSeconds
    }
}
