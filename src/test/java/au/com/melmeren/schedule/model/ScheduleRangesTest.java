/*
 * Checks the active windows behind time-of-day and calendar-date rules. A time-of-day range is a
 * start plus a number of seconds and may run past midnight. A calendar-date range is a start date
 * plus a count of whole days. A date range compares only to the whole second, and both ends of
 * each window count as inside it.
 */
package au.com.melmeren.schedule.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import au.com.melmeren.schedule.model.range.CalendarDateRange;
import au.com.melmeren.schedule.model.range.DateRange;
import au.com.melmeren.schedule.model.range.TimeOfDayRange;
import au.com.melmeren.schedule.model.value.CalendarDate;
import au.com.melmeren.schedule.model.value.TimeOfDay;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The windows that time-of-day and calendar-date rules are active in. */
public class ScheduleRangesTest {

    @Test
    public void timeOfDayRangeRunsPastMidnight() {
        // 22:00 plus 4 × 3600 seconds ends at 02:00 the next morning, so the range wraps midnight
        // and contains times on both sides of it.
        TimeOfDayRange night = new TimeOfDayRange(new TimeOfDay(22, 0, 0), 4 * 3600);
        assertTrue(night.contains(new TimeOfDay(22, 0, 0)));
        assertTrue(night.contains(new TimeOfDay(23, 30, 0)));
        assertTrue(night.contains(new TimeOfDay(1, 0, 0)));
        assertTrue(night.contains(new TimeOfDay(2, 0, 0)));
        // One second past the end is out, as is one second before the start.
        assertFalse(night.contains(new TimeOfDay(2, 0, 1)));
        assertFalse(night.contains(new TimeOfDay(21, 59, 59)));
    }

    @Test
    public void timeOfDayRangeEndsToTheSecondOnTheClock() {
        // 9:00:00 plus 90 seconds is 9:01:30, and 22:00:15 plus four hours is 2:00:15. Seconds
        // carry through, and the end wraps past 24 hours.
        assertEquals(new TimeOfDay(9, 1, 30), new TimeOfDayRange(new TimeOfDay(9, 0, 0), 90).getEnd());
        assertEquals(new TimeOfDay(2, 0, 15), new TimeOfDayRange(new TimeOfDay(22, 0, 15), 4 * 3600).getEnd());
    }

    @Test
    public void timeOfDayRangeWithinADayLeavesEarlierTimesOut() {
        // 9:00 plus eight hours ends at 17:00. Since this range does not wrap, midnight and times
        // before 9:00 are out.
        TimeOfDayRange office = new TimeOfDayRange(new TimeOfDay(9, 0, 0), 8 * 3600);
        assertTrue(office.contains(new TimeOfDay(17, 0, 0)));
        assertFalse(office.contains(new TimeOfDay(17, 0, 1)));
        assertFalse(office.contains(new TimeOfDay(8, 59, 59)));
        assertFalse(office.contains(new TimeOfDay(0, 0, 0)));
    }

    @Test
    public void calendarDateRangeCountsWholeDaysOverMonthAndYearEnds() {
        // Three days counting the start: the 30th, the 31st and the 1st. So the end is the first
        // day of the next year, and the count crosses both a month end and a year end.
        CalendarDateRange range = new CalendarDateRange(new CalendarDate(30, 12, 2020), 3);
        assertEquals(new CalendarDate(1, 1, 2021), range.getEnd());
        assertTrue(range.contains(new CalendarDate(30, 12, 2020)));
        assertTrue(range.contains(new CalendarDate(1, 1, 2021)));
        assertFalse(range.contains(new CalendarDate(29, 12, 2020)));
        assertFalse(range.contains(new CalendarDate(2, 1, 2021)));
        // a Date is read in the device's zone, months from 1
        assertTrue(range.contains(new GregorianCalendar(2021, 0, 1, 23, 59, 59).getTime()));
        assertFalse(range.contains(new GregorianCalendar(2021, 0, 2, 0, 0, 0).getTime()));
        // Adding a day to the 28th of February in a leap year gives the 29th, not the 1st of
        // March.
        assertTrue(new CalendarDate(28, 2, 2020).plusDays(1).equals(new CalendarDate(29, 2, 2020)));
    }

    @Test
    public void dateRangesEqualToTheSecond() {
        // Dates 100 ms and 900 ms past the same second compare equal and hash alike. Adding 1000
        // ms moves into the next second and breaks equality.
        assertEquals(new DateRange(new Date(1_600_000_000_100L), 60), new DateRange(new Date(1_600_000_000_900L), 60));
        assertEquals(new DateRange(new Date(1_600_000_000_100L), 60).hashCode(), new DateRange(new Date(1_600_000_000_900L), 60).hashCode());
        assertNotEquals(new DateRange(new Date(1_600_000_000_100L), 60), new DateRange(new Date(1_600_000_001_100L), 60));
    }
}
