/*
 * Static conversions between Date and the "yyyy-MM-dd HH:mm:ss" text in local time, where null and
 * "" stand for no date. Also parses "H:mm" reminder strings into hour and minute and formats them
 * for display. getNextTimeToTick walks forward day by day from today, starting at the reminder's
 * time, until it reaches a chosen weekday that is still in the future.
 */
package com.zallerex.littlereader.help_classes;

import com.zallerex.littlereader.entities.helpers.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;

/**
 * Converts dates to and from the strings kept in preferences and saved state, reads the "H:mm"
 * reminder times and finds the next reminder alarm.
 */
public class DateTimeHelper
{
	/**
	 * Form of every date stored by the settings, e.g. 2020-01-31 14:05:00 (device local time).
	 */
	private static final String DATE_MASK = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Returns "" for a null date, which stringToDate reads back as null.
	 */
	public static String dateToString(Date date)
	{
		return dateToString(date, DATE_MASK);
	}

	public static String dateToString(Date date, String mask)
	{
		if (date == null)
			return "";
		// A new formatter on each call, so no SimpleDateFormat instance, which is not thread-safe,
		// is shared between threads. Locale.US keeps the digits ASCII whatever the device
		// language.
		return new SimpleDateFormat(mask, Locale.US).format(date);
	}

	/**
	 * Returns null for null, "" or a string not in the stored form, so callers can tell "no date".
	 */
	public static Date stringToDate(String value)
	{
		if (value == null || value.isEmpty())
			return null;
		try
		{
			return new SimpleDateFormat(DATE_MASK, Locale.US).parse(value);
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	/**
	 * Hour of a reminder time in the "H:mm" form, e.g. 7 for "7:05".
	 */
	public static int getHour(String time)
	{
		// A string without a ":" still gives the hour here, e.g. 7 for "7", but getMinute then
		// throws ArrayIndexOutOfBoundsException. Non-digits throw NumberFormatException.
		return Integer.parseInt(time.split(":")[0].trim());
	}

	/**
	 * Minute of a reminder time in the "H:mm" form, e.g. 5 for "7:05".
	 */
	public static int getMinute(String time)
	{
		return Integer.parseInt(time.split(":")[1].trim());
	}

	/**
	 * A reminder time in the device's own time format, e.g. "6:30 PM" or "18:30" for "18:30".
	 */
	public static String prepareTimeToShow(String time)
	{
		// Only the hour and minute are set; the date stays today's, which the time format does not
		// show.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, getHour(time));
		calendar.set(Calendar.MINUTE, getMinute(time));
		return android.text.format.DateFormat.getTimeFormat(ContextHelper.getApplicationContext())
				.format(calendar.getTime());
	}

	/**
	 * Wall-clock time in milliseconds (as AlarmManager.RTC takes it) of the next hour:minute that
	 * is later than now and falls on one of the days; today counts when the time is still ahead.
	 * Returns 0 when the set holds no weekday.
	 */
	public static long getNextTimeToTick(int hour, int minute, EnumSet<Common.EDays> days)
	{
		// A null set counts as no weekday.
		if (days == null)
			return 0;

		// now keeps its seconds and milliseconds while tick has them zeroed, so a reminder in the
		// current minute counts as already past. For example, at 18:30:20 the time 18:30 moves to
		// a later day.
		Calendar now = Calendar.getInstance();
		Calendar tick = Calendar.getInstance();
		tick.set(Calendar.HOUR_OF_DAY, hour);
		tick.set(Calendar.MINUTE, minute);
		tick.set(Calendar.SECOND, 0);
		tick.set(Calendar.MILLISECOND, 0);

		// Eight steps: today's day comes round again a week later when its time has passed.
		for (int i = 0; i < 8; i++)
		{
			// Example: on Wednesday at 10:00 with hour 9 and only WEDNESDAY set, i=0 is Wednesday
			// 9:00, which is not after now, and i=1..6 fall on other days. So i=7, next Wednesday
			// at 9:00, is returned.
			if (tick.after(now) && days.contains(toDay(tick.get(Calendar.DAY_OF_WEEK))))
				return tick.getTimeInMillis();
			tick.add(Calendar.DAY_OF_MONTH, 1);
		}

		return 0;
	}

	private static Common.EDays toDay(int calendarDay)
	{
		// Maps Calendar's numbering (SUNDAY 1 to SATURDAY 7) onto EDays; any other value falls to
		// SUNDAY.
		switch (calendarDay)
		{
			case Calendar.MONDAY:
				return Common.EDays.MONDAY;
			case Calendar.TUESDAY:
				return Common.EDays.TUESDAY;
			case Calendar.WEDNESDAY:
				return Common.EDays.WEDNESDAY;
			case Calendar.THURSDAY:
				return Common.EDays.THURSDAY;
			case Calendar.FRIDAY:
				return Common.EDays.FRIDAY;
			case Calendar.SATURDAY:
				return Common.EDays.SATURDAY;
			default:
				return Common.EDays.SUNDAY;
		}
	}
}
