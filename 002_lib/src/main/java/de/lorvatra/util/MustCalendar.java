package de.lorvatra.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

public class MustCalendar {

	private static LocalDate toLocalDate(Date date) {
		return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/**
	 * Calendar days from from to to (negative when to is earlier), times of day ignored; 0 when a
	 * date is missing (a sale or a standard item has no due date).
	 */
	public static int getDiffDays(Date from, Date to) {
		if (from == null || to == null) {
			return 0;
		}
		return (int) ChronoUnit.DAYS.between(toLocalDate(from), toLocalDate(to));
	}

	/**
	 * Completed years from from to to, as an age.
	 */
	public static int getDiffYears(Date from, Date to) {
		return Period.between(toLocalDate(from), toLocalDate(to)).getYears();
	}

	public static java.sql.Date getTodaySqlDate() {
		return java.sql.Date.valueOf(LocalDate.now());
	}

	public static java.sql.Date getSqlDate(Calendar calendar) {
		return java.sql.Date.valueOf(toLocalDate(calendar.getTime()));
	}

	public static java.sql.Date getFutureSqlDate(int days) {
		return java.sql.Date.valueOf(LocalDate.now().plusDays(days));
	}

	/**
	 * The day that lies the given number of regularly open days after today. regularOpenDays is
	 * indexed by weekday, 0 = Sunday to 6 = Saturday; with no open day the days count plainly.
	 */
	public static Calendar getFutureCalendarDate(int days, boolean[] regularOpenDays) {
		boolean anyOpen = false;
		for (boolean open : regularOpenDays) {
			anyOpen |= open;
		}
		Calendar calendar = Calendar.getInstance();
		int counted = 0;
		while (counted < days) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			if (!anyOpen || regularOpenDays[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]) {
				counted++;
			}
		}
		return calendar;
	}

	public static String getYearBeginDateAsEditableString() {
		return new DateString(java.sql.Date.valueOf(LocalDate.now().withDayOfYear(1))).getEditableDateString();
	}

	public static java.sql.Date getYearEndDate() {
		return java.sql.Date.valueOf(LocalDate.now().withMonth(12).withDayOfMonth(31));
	}

	public static String getCurrentYearAsString() {
		return Integer.toString(LocalDate.now().getYear());
	}
}
