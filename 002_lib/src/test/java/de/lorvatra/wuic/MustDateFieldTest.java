/*
 * Checks MustDateField: typed text becomes a java.sql.Date at local midnight, invalid text is
 * refused and gives null, and isInRange compares the date with today.
 */
package de.lorvatra.wuic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class MustDateFieldTest {

	private static long midnight(int year, int month, int day) {
		// GregorianCalendar counts months from 0, hence month - 1; the time fields stay at
		// midnight in the default time zone.
		return new GregorianCalendar(year, month - 1, day).getTimeInMillis();
	}

	private static MustDateField typed(String text) {
		MustDateField field = new MustDateField();
		field.setText(text);
		return field;
	}

	@Test
	void readsTypedDateAsLocalMidnight() {
		assertEquals(midnight(2006, 12, 17), typed("17.12.2006").getSqlDate().getTime());
		// Also accepted are a single-digit day and month with a two-digit year, eight digits
		// without separators, and dashes instead of dots.
		assertEquals(midnight(2006, 2, 1), typed("1.2.06").getSqlDate().getTime());
		assertEquals(midnight(2006, 12, 17), typed("17122006").getSqlDate().getTime());
		assertEquals(midnight(1999, 3, 4), typed("04-03-1999").getSqlDate().getTime());
	}

	@Test
	void refusesWhatIsNoDate() {
		// Refused: 31 February, 29 February in a non-leap year, month 13, day 0, a three-digit
		// year, a missing year, letters and trailing characters. 2008 is a leap year, so its 29
		// February passes.
		for (String text : new String[] { "31.02.2006", "29.02.2007", "17.13.2006", "0.12.2006", "17.12.206", "17.12",
				"abc", "17.12.2006x" }) {
			MustDateField field = typed(text);
			assertFalse(field.isContentValid(), text);
			assertNull(field.getSqlDate(), text);
		}
		assertTrue(typed("29.02.2008").isContentValid());
		// Empty text is valid but has no date.
		assertTrue(typed("").isContentValid());
		assertNull(typed("").getSqlDate());
	}

	@Test
	void checksRangeAroundToday() {
		MustDateField field = new MustDateField();
		field.setTodayValue();
		assertTrue(field.isInRange(0, 10));
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, -1);
		field.setDate(date.getTime());
		// The first bound reaches into the past and the second into the future. Yesterday lies
		// outside (0, 10) but inside (0.01, 10), and a date eleven years ahead lies outside. The
		// invalid 31 February is out of range even with wide bounds.
		assertFalse(field.isInRange(0, 10));
		assertTrue(field.isInRange(0.01, 10));
		date.add(Calendar.YEAR, 11);
		field.setDate(date.getTime());
		assertFalse(field.isInRange(0.01, 10));
		assertFalse(typed("31.02.2006").isInRange(100, 100));
	}

}
