/*
 * Year, month and day are read from a Calendar in the default time zone, and a Date goes through a
 * fresh Calendar. equals, hashCode and toString use only these three fields.
 */
package de.lorvatra.util;

import java.util.Calendar;
import java.util.Date;

/**
 * A calendar day without time, equal to every other SimpleDate of the same day.
 */
public class SimpleDate {
	private final int year;
	private final int month;
	private final int day;

	public SimpleDate(Date date) {
		this(toCalendar(date));
	}

	public SimpleDate(Calendar calendar) {
		year = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, so this stores 1 to 12.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	private static Calendar toCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	public boolean equals(Object o) {
		if (!(o instanceof SimpleDate)) {
			return false;
		}
		SimpleDate other = (SimpleDate) o;
		return year == other.year && month == other.month && day == other.day;
	}

	public int hashCode() {
		// Gives year*10000 + month*100 + day; year 3, month 4, day 5 gives 30405.
		return (year * 100 + month) * 100 + day;
	}

	public String toString() {
		return String.format("%04d-%02d-%02d", year, month, day);
	}
}
