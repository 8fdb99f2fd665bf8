/*
 * Checks MustDecimalField under a German default locale, which is saved and restored around each
 * test. It covers parsing with a comma or a dot as decimal separator, formatting with grouping and
 * two decimals, and refusing malformed text.
 */
package de.lorvatra.wuic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MustDecimalFieldTest {

	private Locale locale;

	@BeforeEach
	void german() {
		locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
	}

	@AfterEach
	void restore() {
		Locale.setDefault(locale);
	}

	private static MustDecimalField typed(String text) {
		MustDecimalField field = new MustDecimalField();
		field.setText(text);
		return field;
	}

	@Test
	void readsPriceWithEitherSeparator() throws ParseException {
		// Either separator works as the decimal mark and the other as grouping. Several dots are
		// read as grouping, a missing leading zero is allowed, and empty text reads as 0.
		assertEquals(12.5, typed("12,50").getDoubleValue());
		assertEquals(12.5, typed("12.5").getDoubleValue());
		assertEquals(1234.56, typed("1.234,56").getDoubleValue());
		assertEquals(1234.56, typed("1,234.56").getDoubleValue());
		assertEquals(1000000, typed("1.000.000").getDoubleValue());
		assertEquals(-0.5, typed("-,5").getDoubleValue());
		assertEquals(0, typed("").getDoubleValue());
		MustDecimalField field = new MustDecimalField();
		field.setDoubleValue(1234.5);
		// setDoubleValue writes the German form with a grouping dot and two decimals, and that
		// text reads back unchanged.
		assertEquals("1.234,50", field.getText());
		assertEquals(1234.5, field.getDoubleValue());
	}

	@Test
	void refusesWhatItChecks() {
		// For each of these texts getDoubleValue throws ParseException, while
		// getDoubleValueOrZeroIfInvalid returns 0; a single blank counts as valid.
		for (String text : new String[] { "1,234", "12,5,0", "1.23.456", "12a", "-", "1,2.3.4" }) {
			MustDecimalField field = typed(text);
			assertFalse(field.isContentValid(), text);
			assertThrows(ParseException.class, field::getDoubleValue, text);
			assertEquals(0, field.getDoubleValueOrZeroIfInvalid(), text);
		}
		assertTrue(typed(" ").isContentValid());
	}

}
