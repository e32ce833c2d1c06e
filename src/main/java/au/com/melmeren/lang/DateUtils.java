/*
 * Compares two dates as Calendars in the default time zone after clearing milliseconds, so
 * 10:00:00.100 and 10:00:00.900 give 0 while different seconds still order normally.
 */
package au.com.melmeren.lang;

import java.util.Calendar;
import java.util.Date;

public abstract class DateUtils
{
    public static int compareIgnoringMillis(Date first, Date second)
    {
        Calendar firstCalendar = Calendar.getInstance();
        Calendar secondCalendar = Calendar.getInstance();
        firstCalendar.setTime(first);
        secondCalendar.setTime(second);
        firstCalendar.clear(Calendar.MILLISECOND);
        secondCalendar.clear(Calendar.MILLISECOND);
        return firstCalendar.compareTo(secondCalendar);
    }
}
