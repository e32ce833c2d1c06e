package au.com.melmeren.schedule.model.value

import au.com.melmeren.lang.exception.NotImplemented

import com.squareup.moshi.JsonClass

/**
 * Represents a time of day specified by hour minute second
 */
@JsonClass(generateAdapter = true)
class TimeOfDay : Comparable<TimeOfDay> {
  /**Get the Hour as an Int*/
  var hour: Int
    private set
  /**Get the Minute as an Int*/
  var minute: Int
    private set
  /**Get the Seconds as an Int*/
  var seconds: Int
    private set

  /**
   * Constructor for the TimeOfDay
   * @param hour the Hour
   * @param minute the Minute
   * @param seconds the Seconds
   */
  constructor(hour: Int = 0, minute: Int = 0, seconds: Int = 0) {
    // Each field is reduced on its own with no carry. TimeOfDay(0, 90, 0) gives 0:30:00, and the
    // extra hour is dropped.
    this.hour = hour % 24
    this.minute = minute % 60
    this.seconds = seconds % 60
  }

  /**
   * Constructor for the TimeOfDay
   * @param secondsOfDay the Seconds of the day
   */
  constructor(secondsOfDay: Double) : this() {
    // 45296.0 gives 12:34:56. 90000.0 wraps to hour 1.
    val hours = (Math.floor(secondsOfDay / 3600.0).toInt() % 24)
    val minutes = (secondsOfDay.toInt() % 3600) / 60
    this.hour = hours
    this.minute = minutes
    this.seconds = secondsOfDay.toInt() % 60
  }

  /**
   * Compare the two TimeOfDay's corresponding to the different objects
   *
   * @param other the TimeOfDay
   * @suppress
   */
  override fun compareTo(other: TimeOfDay): Int {
    //TODO:Complete this method
    throw NotImplemented()
  }

  /**
   * Returns the Total of Seconds of the day
   * @suppress
   */
  fun toSecondsOfDay(): Int {
    // 12:34:56 gives 43200 + 2040 + 56 = 45296.
    return minute * 60 + hour * 3600 + seconds
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TimeOfDay) return false
    if (hour != other.hour) return false
    return if (minute != other.minute) false else seconds == other.seconds
  }

  override fun hashCode(): Int {
    var result = hour
    result = 31 * result + minute
    result = 31 * result + seconds
    return result
  }
}
