/*
 * Works out the next moment at which the set of active fences may change and reports when that
 * moment has passed. evaluateTimestamp walks every rule from GeofenceEngine, flattens each rule's
 * filter into calendar-date and time-of-day ranges, turns those into candidate instants, and keeps
 * the earliest one after now, also folding in the zone expiry times. isExpired compares now
 * against the cached result and re-evaluates when it is unset or already passed.
 * fenceChangeTimestamp uses two sentinels: Long.MAX_VALUE means not evaluated and Long.MAX_VALUE -
 * 1 means no change expected.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;

import au.com.melmeren.ruleEngine.model.filter.Filter;
import au.com.melmeren.ruleEngine.model.filter.impl.CalendarDateRangeFilter;
import au.com.melmeren.ruleEngine.model.filter.impl.CompositeFilter;
import au.com.melmeren.ruleEngine.model.filter.impl.TimeOfDayRangeFilter;
import au.com.melmeren.ruleEngine.model.rule.Rule;
import au.com.melmeren.schedule.model.range.CalendarDateRange;
import au.com.melmeren.schedule.model.range.TimeOfDayRange;
import au.com.melmeren.schedule.model.value.CalendarDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * One process-wide instance holds the cached timestamp, so every caller shares the same
 * evaluation.
 */
class FenceChangeTracker {

  private Context appContext;
  /**
   * Starts at the not-evaluated sentinel, so the first isExpired call triggers an evaluation.
   */
  private long fenceChangeTimestamp = Long.MAX_VALUE;

  private static FenceChangeTracker instance;

  /**
   * Formats in the device's default time zone and locale; it is used only for the log line in
   * evaluateTimestamp.
   */
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

  /**
   * Returns the earlier of the two timestamps that lie after {@code now}, or Long.MAX_VALUE if none does.
   */
  private long minTimestamp(final long now, final long start, final long end) {
    // Also serves as a running minimum: passing the current minimum as start keeps it while it is
    // still ahead of now, and any candidate at or before now is ignored. Example: now=100,
    // start=Long.MAX_VALUE, end=150 gives 150; with end=90 it gives Long.MAX_VALUE.
    return Math.min(
      start > now ? start : Long.MAX_VALUE,
      end > now ? end : Long.MAX_VALUE);
  }

  private Calendar toStartCalendar(CalendarDateRange calendarDateRange) {
    Calendar startCalendar = Calendar.getInstance();
    CalendarDate dateSetStart = calendarDateRange.getStart();
    // Calendar months count from zero, so the range's month is shifted down by one; the time is
    // set to the midnight that starts the day.
    startCalendar.set(
            dateSetStart.getYear(),
            dateSetStart.getMonth() - 1,
            dateSetStart.getDay(),
            0, 0, 0);

    return startCalendar;
  }

  /**
   * Returns the earliest candidate instant after now at which the filter's ranges begin or end, or
   * Long.MAX_VALUE - 1 when there is none, so the caller can tell nothing upcoming from not
   * evaluated.
   */
  private long computeNextTimestamp(final long now, final Filter filter) {
    ArrayList<CalendarDateRange> dateRanges = new ArrayList<>();
    ArrayList<TimeOfDayRange> timeOfDayRanges = new ArrayList<>();
    collectRanges(filter, dateRanges, timeOfDayRanges);
    // if there are no time ranges, generate time points from dates
    ArrayList<Calendar> timepoints = new ArrayList<>();
    // When time-of-day ranges exist they supply the points, and date ranges filter them and add
    // their own edges. Date ranges alone supply day-boundary points.
    if (dateRanges.isEmpty() || !timeOfDayRanges.isEmpty()) {
        // Add our start and stop time points from the time of day ranges
      for (TimeOfDayRange timeOfDayRange : timeOfDayRanges) {
        // Example: at 10:00 with a 09:00–17:00 range this loop yields today 17:00, tomorrow 09:00
        // and tomorrow 17:00; today 09:00 is skipped, and the minimum taken below is today 17:00.
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(new Date(now));
        Calendar startTimeOfDayCalendar = timeOfDayStart(timeOfDayRange, now);
        Calendar endTimeOfDayCalendar = timeOfDayEnd(timeOfDayRange, now);
        Calendar startTimeOfDayCalendarNextDay = timeOfDayStartNextDay(timeOfDayRange, now);

        if (startTimeOfDayCalendar.after(nowCalendar)) {
          timepoints.add(startTimeOfDayCalendar);
        }
        if (endTimeOfDayCalendar.after(nowCalendar)) {
          timepoints.add(endTimeOfDayCalendar);
        }
        if (startTimeOfDayCalendarNextDay.after(nowCalendar)) {
          timepoints.add(startTimeOfDayCalendarNextDay);
        }
        // Tomorrow's end covers a window past midnight that began today: at 23:00, 22:00–02:00
        // ends tomorrow 02:00.
        Calendar endTimeOfDayCalendarNextDay = timeOfDayEnd(timeOfDayRange, now);
        endTimeOfDayCalendarNextDay.add(Calendar.DATE, 1);
        // Tomorrow's end is added without the after-now check because it already lies in tomorrow.
        timepoints.add(endTimeOfDayCalendarNextDay);
      }
      // Keep only the time points that fall inside one of the date ranges
      if (!dateRanges.isEmpty()) {
        Iterator<Calendar> iterator = timepoints.iterator();
        // A point survives when any date range contains it; the labelled continue skips the
        // removal as soon as one range matches.
        outer:
        while(iterator.hasNext()) {
          Calendar timepoint = iterator.next();
          for (CalendarDateRange calendarDateRange : dateRanges) {
            if (calendarDateRange.contains(timepoint.getTime())) {
              continue outer;
            }
          }
          iterator.remove();
        }
        // The date ranges' own edges count too: a range that starts after tomorrow holds none of
        // the points above.
        for (CalendarDateRange calendarDateRange : dateRanges) {
          // Edges that are already past are not filtered here; minTimestamp discards them when the
          // minimum is taken.
          timepoints.add(toStartCalendar(calendarDateRange));
          timepoints.add(toEndCalendar(calendarDateRange));
        }
      }
    } else {
        // Add our start and stop time points from the date ranges
      for (CalendarDateRange calendarDateRange : dateRanges) {
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(new Date(now));
        Calendar startCalendar = toStartCalendar(calendarDateRange);
        Calendar endCalendar = toEndCalendar(calendarDateRange);

        if (startCalendar.after(nowCalendar)) {
          timepoints.add(startCalendar);
        }
        if (endCalendar.after(nowCalendar)) {
          timepoints.add(endCalendar);
        }
      }
    }
    long result = Long.MAX_VALUE;
    for (Calendar c : timepoints) {
      result = minTimestamp(now, result, c.getTimeInMillis());
    }

    // When every candidate was at or before now, result stays Long.MAX_VALUE and is turned into
    // the no-change sentinel Long.MAX_VALUE - 1.
    return (result == Long.MAX_VALUE) ? Long.MAX_VALUE - 1 : result;
  }

  /**
   * Builds today's date, taken from now, at the range's start time; milliseconds keep the value
   * they had in now.
   */
  private Calendar timeOfDayStart(TimeOfDayRange timeOfDayRange, long now) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(now);

    calendar.set(Calendar.HOUR_OF_DAY, timeOfDayRange.getStart().getHour());
    calendar.set(Calendar.MINUTE, timeOfDayRange.getStart().getMinute());
    calendar.set(Calendar.SECOND, timeOfDayRange.getStart().getSeconds());

    return calendar;
  }

  private Calendar timeOfDayEnd(TimeOfDayRange timeOfDayRange, long now) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(now);

    calendar.set(Calendar.HOUR_OF_DAY, timeOfDayRange.getEnd().getHour());
    calendar.set(Calendar.MINUTE, timeOfDayRange.getEnd().getMinute());
    calendar.set(Calendar.SECOND, timeOfDayRange.getEnd().getSeconds());

    return calendar;
  }

  /**
   * Same instant as timeOfDayStart one calendar day later, which supplies the next window once
   * today's start has passed.
   */
  private Calendar timeOfDayStartNextDay(TimeOfDayRange timeOfDayRange, long now) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(now);

    calendar.set(Calendar.HOUR_OF_DAY, timeOfDayRange.getStart().getHour());
    calendar.set(Calendar.MINUTE, timeOfDayRange.getStart().getMinute());
    calendar.set(Calendar.SECOND, timeOfDayRange.getStart().getSeconds());
    calendar.add(Calendar.DATE, 1);

    return calendar;
  }

  /**
   * Lazily creates the instance; the context passed on any later call is ignored.
   */
  public static FenceChangeTracker getInstance(Context context) {
    if (instance == null) {
      instance = new FenceChangeTracker(context);
    }

    return instance;
  }

  /**
   * Clears the shared static instance, so the next getInstance builds a new one with an
   * unevaluated timestamp.
   */
  public void resetInstance() {
    instance = null;
  }

  /**
   * @return true if {@code this.fenceChangeTimestamp} is expired
   */
  public boolean isExpired(final long now) {
    // if the timestamp is expired it is in the past
    boolean expired;
    // Not evaluated yet: computes the timestamp from now and reports expired.
    if (fenceChangeTimestamp == Long.MAX_VALUE) {
      // not currently evaluated
      SessionLog.log("TT isFencesSetChangeTimestampExpired(): not currently evaluated", appContext, false, false);
      evaluateTimestamp(now);
      expired = true;
    } else if (fenceChangeTimestamp == Long.MAX_VALUE - 1) {
      // no fence set change expected
      expired = false;
      SessionLog.log("TT isFencesSetChangeTimestampExpired(): not expired yet", appContext, false, false);
    } else if ((fenceChangeTimestamp > 0) && (now) > fenceChangeTimestamp) {
      // timestamp has been expired
      SessionLog.log("TT isFencesSetChangeTimestampExpired(): has been expired", appContext, false, false);
      // Already passed: re-evaluates from now before reporting expired, so the next call compares
      // against a fresh timestamp.
      evaluateTimestamp(now);
      expired = true;
    } else {
      // not yet expired
      expired = false;
    }
    // Logs the value left after any re-evaluation above.
    SessionLog.log("TT isFencesSetChangeTimestampExpired(): " + expired + " > " + new Date(fenceChangeTimestamp), appContext, false, false);
    return expired;
  }

  /**
   * TT: helper method to clear the timestamp
   */
  public void clearTimestamp() {
    // Back to the not-evaluated sentinel, so the next isExpired call re-evaluates and returns
    // true.
    this.fenceChangeTimestamp = Long.MAX_VALUE;
  }

  /**
   * TT: evaluate the timestamp and update {@code fenceChangeTimestamp}
   */
  public void evaluateTimestamp(final long now) {
    // With no rules and no zone expiries the field stays Long.MAX_VALUE, so the next isExpired
    // evaluates again. A rule with no upcoming instant contributes Long.MAX_VALUE - 1, which wins
    // in minTimestamp and marks a change as not expected.
    fenceChangeTimestamp = Long.MAX_VALUE;
    for (Rule rule : GeofenceEngine.Companion.getInstance(appContext).getRules()) {
      final long timestamp = computeNextTimestamp(now, rule.getFilter());
      fenceChangeTimestamp = minTimestamp(now, fenceChangeTimestamp, timestamp);
    }
    // Zone expiry times at or before now are ignored by minTimestamp.
    for (Map.Entry<String, Long> zoneExpiry : GeofenceEngine.Companion.getInstance(appContext).getZoneExpiries().entrySet()) {
      long timeMillis = zoneExpiry.getValue();
      fenceChangeTimestamp = minTimestamp(now, fenceChangeTimestamp, timeMillis);
    }

    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(fenceChangeTimestamp);

    String gmtDate;
    if (fenceChangeTimestamp == Long.MAX_VALUE - 1) {
      gmtDate = "FENCES_SET_CHANGE_NOT_EXPECTED";
    } else if (fenceChangeTimestamp == Long.MAX_VALUE) {
      gmtDate = "FENCES_SET_CHANGE_NOT_EVALUATED";
    } else if (fenceChangeTimestamp > 0) {
      gmtDate = dateFormat.format(calendar.getTime());
    } else {
      gmtDate = "";
    }

    SessionLog.log("TT evaluateFencesChangeSetTimestamp(): result: " + gmtDate, appContext, false, false);
  }

  /**
   * Flattens nested composite filters depth-first into the two lists; any other filter type
   * contributes nothing.
   */
  private void collectRanges(final Filter filter, ArrayList<CalendarDateRange> dateRanges, ArrayList<TimeOfDayRange> timeOfDayRanges) {
    if (filter instanceof CompositeFilter) {
      for (Filter child : ((CompositeFilter) filter).getFilters()) {
        collectRanges(child, dateRanges, timeOfDayRanges);
      }
    } else if (filter instanceof CalendarDateRangeFilter) {
      dateRanges.add(((CalendarDateRangeFilter) filter).getCalendarDateRange());
    } else if (filter instanceof TimeOfDayRangeFilter) {
      timeOfDayRanges.add(((TimeOfDayRangeFilter) filter).getTimeOfDayRange());
    }
  }

  /**
   * Keeps the application context rather than the caller's; a null context leaves appContext null.
   */
  private FenceChangeTracker(Context context) {
    if (context != null) {
      appContext = context.getApplicationContext();
    }
  }

  private Calendar toEndCalendar(CalendarDateRange calendarDateRange) {
    Calendar endCalendar = Calendar.getInstance();
    CalendarDate dateSetEnd = calendarDateRange.getEnd();
    // Sets the last second of the range's end day, so the end instant falls inside the final day.
    endCalendar.set(
            dateSetEnd.getYear(),
            dateSetEnd.getMonth() - 1,
            dateSetEnd.getDay(),
            23, 59, 59);

    return endCalendar;
  }
}
