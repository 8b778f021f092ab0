/*
 * Plain unit checks of DateTimeHelper in the default time zone. They cover its stored date text
 * read back and forth, its hour and minute parsing, and getNextTimeToTick's next alarm instant.
 * Expected instants are built from Calendar.getInstance at test time, so they follow the current
 * date and weekday.
 */
package com.zallerex.littlereader.help_classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zallerex.littlereader.entities.helpers.Common;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;

/**
 * The stored date form the settings read back, the "H:mm" reminder times, and the next reminder
 * alarm the reminder helpers schedule.
 */
public class DateTimeHelperTest
{
	@Test
	public void datesRoundTripAndAbsentDatesReadAsNull()
	{
		Calendar calendar = Calendar.getInstance();
		// The milliseconds are cleared below because the stored form, as asserted, keeps seconds
		// but no milliseconds; leftover milliseconds would make the round-tripped Date unequal.
		calendar.set(2020, Calendar.JANUARY, 31, 14, 5, 9);
		calendar.set(Calendar.MILLISECOND, 0);
		Date date = calendar.getTime();

		assertEquals("2020-01-31 14:05:09", DateTimeHelper.dateToString(date));
		assertEquals(date, DateTimeHelper.stringToDate(DateTimeHelper.dateToString(date)));
		assertEquals("2020-01-31", DateTimeHelper.dateToString(date, "yyyy-MM-dd"));

		// SettingsUtils reads a missing key as "", and a null date is saved as "".
		assertNull(DateTimeHelper.stringToDate(""));
		assertNull(DateTimeHelper.stringToDate(null));
		// Unparsable text also reads as null rather than throwing.
		assertNull(DateTimeHelper.stringToDate("not a date"));
		assertNull(DateTimeHelper.stringToDate(DateTimeHelper.dateToString(null)));

		// AdvancedTimePreference sends "7:05"; SettingsReminder's defaults are "10:00" and "18:00".
		assertEquals(7, DateTimeHelper.getHour("7:05"));
		assertEquals(5, DateTimeHelper.getMinute("7:05"));
		assertEquals(18, DateTimeHelper.getHour("18:30"));
		assertEquals(30, DateTimeHelper.getMinute("18:30"));
	}

	@Test
	public void nextTickFallsOnAChosenDayAfterNow()
	{
		Calendar today = Calendar.getInstance();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);

		// Midnight today has passed: a set holding only today's weekday waits a week.
		assertMidnight(7, DateTimeHelper.getNextTimeToTick(0, 0, days(today)));
		// A set holding tomorrow's weekday gives tomorrow's midnight, one day ahead.
		assertMidnight(1, DateTimeHelper.getNextTimeToTick(0, 0, days(tomorrow)));
		// The set from fromInt(127) is also expected at tomorrow's midnight.
		assertMidnight(1, DateTimeHelper.getNextTimeToTick(0, 0, Common.EDays.fromInt(127)));

		// The reminder screen always keeps NONE in the set; with no weekday there is no tick.
		assertEquals(0, DateTimeHelper.getNextTimeToTick(10, 0, EnumSet.of(Common.EDays.NONE)));
	}

	private static EnumSet<Common.EDays> days(Calendar day)
	{
		Common.EDays[] byCalendar = { Common.EDays.SUNDAY, Common.EDays.MONDAY, Common.EDays.TUESDAY,
				Common.EDays.WEDNESDAY, Common.EDays.THURSDAY, Common.EDays.FRIDAY, Common.EDays.SATURDAY };
		// DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), so subtracting 1 indexes the array.
		return EnumSet.of(Common.EDays.NONE, byCalendar[day.get(Calendar.DAY_OF_WEEK) - 1]);
	}

	private static void assertMidnight(int daysAhead, long tick)
	{
		// Midnight daysAhead days from now in the default zone; daysAhead 7 on a Monday gives next
		// Monday at 00:00:00.000.
		Calendar expected = Calendar.getInstance();
		expected.add(Calendar.DAY_OF_MONTH, daysAhead);
		expected.set(Calendar.HOUR_OF_DAY, 0);
		expected.set(Calendar.MINUTE, 0);
		expected.set(Calendar.SECOND, 0);
		expected.set(Calendar.MILLISECOND, 0);
		assertEquals(expected.getTimeInMillis(), tick);
	}
}
