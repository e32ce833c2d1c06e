/*
 * Tests when FenceChangeTracker reports expiry for a rule whose filters are time windows.
 * trackerFor installs one rule that ANDs the given filters into the GeofenceEngine singleton, and
 * clears the tracker's stored timestamp. So the first isExpired call returns true and records the
 * next moment the rule's result changes. Later calls return false up to that moment and true after
 * it, which the tests probe one second either side.
 */
package au.com.melmeren.point.net.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import au.com.melmeren.ruleEngine.model.filter.Filter;
import au.com.melmeren.ruleEngine.model.filter.impl.CalendarDateRangeFilter;
import au.com.melmeren.ruleEngine.model.filter.impl.CompositeFilter;
import au.com.melmeren.ruleEngine.model.filter.impl.TimeOfDayRangeFilter;
import au.com.melmeren.ruleEngine.model.rule.Rule;
import au.com.melmeren.schedule.model.range.CalendarDateRange;
import au.com.melmeren.schedule.model.range.TimeOfDayRange;
import au.com.melmeren.schedule.model.value.CalendarDate;
import au.com.melmeren.schedule.model.value.TimeOfDay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: the next moment the set of active fences changes, for rules with time windows. */
@RunWith(RobolectricTestRunner.class)
public class FenceChangeTrackerTest {

    private static long at(int day, int hour, int minute, int second) {
        // GregorianCalendar months start at 0, so month 5 is June 2024; the time is taken in the
        // default time zone.
        return new GregorianCalendar(2024, 5, day, hour, minute, second).getTimeInMillis();
    }

    /** The tracker, cleared, with one rule whose filters must all pass. */
    private static FenceChangeTracker trackerFor(Filter... filters) {
        Context context = RuntimeEnvironment.getApplication();
        Rule rule = new Rule("rule", new ArrayList<>(),
                new CompositeFilter(CompositeFilter.Operator.AND, "", "", Arrays.asList(filters)), null);
        GeofenceEngine.Companion.getInstance(context).setRules(Collections.singleton(rule));
        FenceChangeTracker tracker = FenceChangeTracker.getInstance(context);
        tracker.clearTimestamp();
        return tracker;
    }

    @Test
    public void trackerExpiresAtEachEdgeOfANightWindow() {
        FenceChangeTracker tracker = trackerFor(new TimeOfDayRangeFilter(
                new TimeOfDayRange(new TimeOfDay(22, 0, 0), 4 * 3600), "timeOfDayRange", "Time"));

        // first call after a clear evaluates: inside the window, the next change is its end
        assertTrue(tracker.isExpired(at(1, 23, 0, 0)));
        // 01:59:59 on the 2nd is still before the 02:00 end recorded at 23:00 on the 1st.
        assertFalse(tracker.isExpired(at(2, 1, 59, 59)));
        assertTrue(tracker.isExpired(at(2, 2, 0, 1)));
        // then the next start
        assertFalse(tracker.isExpired(at(2, 21, 59, 59)));
        // This call also records the next change, the 02:00 end that follows this start.
        assertTrue(tracker.isExpired(at(2, 22, 0, 1)));
    }

    @Test
    public void trackerExpiresWhenADateRangeAfterTomorrowBegins() {
        FenceChangeTracker tracker = trackerFor(
                new TimeOfDayRangeFilter(new TimeOfDayRange(new TimeOfDay(9, 0, 0), 8 * 3600), "timeOfDayRange", "Time"),
                new CalendarDateRangeFilter(new CalendarDateRange(new CalendarDate(10, 6, 2024), 5), "calendarDateRange", "Time"));

        // At noon on 1 June the hours pass but the date range does not. The next change is
        // therefore the range's start, not 09:00 on the 2nd.
        assertTrue(tracker.isExpired(at(1, 12, 0, 0)));
        assertFalse(tracker.isExpired(at(9, 23, 59, 59)));
        // This is one second past midnight at the start of the 10th.
        assertTrue(tracker.isExpired(at(10, 0, 0, 1)));
        // from there on the office hours inside the range
        assertFalse(tracker.isExpired(at(10, 8, 59, 59)));
        assertTrue(tracker.isExpired(at(10, 9, 0, 1)));
    }
}
