/*
 * Checks how DateString formats and parses dates under a German default locale, plus one date
 * formatted with an explicit US locale.
 */
package de.lorvatra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DateStringTest {
	private Locale saved;

	@BeforeEach
	void german() {
		// The default locale is shared by the whole JVM, so it is saved here and put back after
		// each test so that other tests are not affected.
		saved = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
	}

	@AfterEach
	void restore() {
		Locale.setDefault(saved);
	}

	@Test
	void formatsLongAndShortGermanDates() {
		DateString date = new DateString(java.sql.Date.valueOf("2024-03-07"));
		assertEquals("07.03.2024", date.getEditableDateString());
		assertEquals("07.03.24", date.getEditableDateStringShort());
		assertEquals(2024, date.getYearAsInt());
	}

	@Test
	void parsesLongAndShortFormsAndRefusesNonsense() {
		// Single-digit day and month are accepted, a two-digit year such as 24 becomes 2024, and
		// an impossible day such as 31 February gives a null SQL date.
		assertEquals(java.sql.Date.valueOf("2024-03-07"), new DateString("7.3.2024").getSqlDate());
		assertEquals(java.sql.Date.valueOf("2024-12-31"), new DateString("31.12.24").getSqlDate());
		assertNull(new DateString("31.02.2024").getSqlDate());
		assertEquals("", new DateString("").getEditableDateString());
	}

	@Test
	void englishUsesTheLocalesOrder() {
		assertEquals("3/7/2024", new DateString(Locale.US, java.sql.Date.valueOf("2024-03-07")).getEditableDateString());
	}
}
