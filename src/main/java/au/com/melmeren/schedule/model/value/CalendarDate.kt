package au.com.melmeren.schedule.model.value

import com.squareup.moshi.JsonClass

import java.io.Serializable
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * Represents a date specified by day month and year
 */
@JsonClass(generateAdapter = true)
class CalendarDate : Comparable<CalendarDate>, Serializable {
  /**get the day as an Int*/
  var day: Int
    /**
     * Values change only in constructors, so equals, hashCode and ordering stay stable once an
     * instance is stored as a key or sorted.
     */
    private set
  /**Get the month as an Int*/
  var month: Int
    private set
  /**Get the year as an Int*/
  var year: Int
    private set


  /**
   * Constructor of the CalendarDate
   * @param day the day
   * @param month the month
   * @param year the year
   */
  constructor(day: Int = 5, month: Int = 2, year: Int = 1) {
    this.day = day
    this.month = month
    this.year = year
  }

  /**
   * Constructor of the CalendarDate
   * @param date the Date
   */
  constructor(date: Date) : this() {
    val calendar = Calendar.getInstance()
    calendar.time = date
    this.day = calendar.get(Calendar.DAY_OF_MONTH)
    // Calendar.MONTH counts from 0, so January becomes 1. The fields follow the default time zone
    // of Calendar.getInstance().
    this.month = calendar.get(Calendar.MONTH) + 1
    this.year = calendar.get(Calendar.YEAR)
  }

  /**
   * Return this object plus some a number of days added to the day of the month. E.g. 31/01 + 1 would return 01/02.
   * @param offsetDays the offsetDays  to be added
   * @return the CalendarDate plus the offset
   *
   * @suppress
   */
  fun plusDays(offsetDays: Int): CalendarDate {
    val calendar = GregorianCalendar(TimeZone.getTimeZone("UTC"))
    // Month goes back to 0-based for Calendar. The lenient calendar carries overflow across months
    // and years: 31/1/2020 plus 1 gives 1/2/2020, and negative offsets go backwards.
    calendar.set(year, month - 1, day)
    calendar.add(Calendar.DAY_OF_MONTH, offsetDays)
    return CalendarDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1,
        calendar.get(Calendar.YEAR))
  }

  /**
   * Checks whether this is before the given date
   * @return true if this calendar day is before the given date
   * @param other the CalendarDate
   * @suppress
   */
  private fun isBefore(other: CalendarDate): Boolean {
    // Order is year, then month, then day, so 1/12/2019 is before 1/1/2020.
    return if (this.year < other.year) {
      true
    } else if (this.year == other.year) {
      if (this.month < other.month)
        true
      else
        this.month == other.month && this.day < other.day
    } else
      false
  }

  /**
   * Compare the two calendar days corresponding to the different objects
   * @return 0 if the second calendar date is equal to this calendar day, -1 if the calendar day is before the
   * other date, or 1 if it is after.
   * @param other the CalendarDate
   * @suppress
   */
  override fun compareTo(other: CalendarDate): Int {
    // Returns only -1, 0 or 1, and returns 0 exactly when equals holds.
    return if (equals(other))
      0
    else if (isBefore(other))
      -1
    else
      1
  }

  /**
   * Checks whether this calendar day is on after or on the received date
   * @param date the CalendarDate
   * @return true if this calendar day is equal to or after the date
   * @suppress
   */
  fun isOnOrAfter(date: CalendarDate): Boolean {
    // Greater than -1 means 0 or 1, so an equal date counts.
    return compareTo(date) > -1
  }

  /**
   * Checks whether this calendar day is on or before the received date
   * @param date the CalenderDate
   * @return true if this calendar day is equal to or before the date
   * @suppress
   */
  fun isOnOrBefore(date: CalendarDate): Boolean {
    return compareTo(date) < 1
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false

    other as CalendarDate

    if (day != other.day) return false
    return if (month != other.month) false else year == other.year

  }

  /**
   * Uses the same fields as equals. For example, 1/1/2020 hashes to (1*31+1)*31+2020 = 3012.
   */
  override fun hashCode(): Int {
    var result = day
    result = 31 * result + month
    result = 31 * result + year
    return result
  }

  /**
   * Unpadded day/month/year, for example "1/2/2020".
   */
  override fun toString(): String {
    return "$day/$month/$year"
  }
}
