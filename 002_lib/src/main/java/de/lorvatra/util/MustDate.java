/*
 * Two dates count as the same day when their year and day of year match in the default time zone;
 * a null gives false.
 */
package de.lorvatra.util;

import java.util.Calendar;
import java.util.Date;

public class MustDate {

	public static boolean isEqualDayRegardlessTime(Date d1, Date d2) {
		if (d1 == null || d2 == null) {
			return false;
		}
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}
}
