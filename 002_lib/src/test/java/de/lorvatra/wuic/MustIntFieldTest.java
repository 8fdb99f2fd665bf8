/*
 * Checks MustIntField and MustLongField: whether typed text is valid, how values are read, and the
 * maximum.
 */
package de.lorvatra.wuic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MustIntFieldTest {

	@Test
	void readsNumberAndRefusesWhatItChecks() {
		MustIntField field = new MustIntField(4);
		field.setMaxValue(9);
		// Surrounding spaces are accepted. Refused are a value above the maximum 9, letters, a
		// plus sign, a decimal point and a number too big for int.
		field.setText(" 7 ");
		assertTrue(field.isContentValid());
		assertEquals(7, field.getIntValue());
		for (String text : new String[] { "12", "1a", "+5", "7.0", "99999999999" }) {
			field.setText(text);
			assertFalse(field.isContentValid(), text);
		}
		field.setText("");
		assertTrue(field.isContentValid());
		assertEquals(0, field.getIntValue());
		// SetToOrMaxValue caps 50 at the maximum 9.
		field.SetToOrMaxValue(50);
		assertEquals(9, field.getIntValue());
	}

	@Test
	void longFieldTakesDigitsOnly() {
		MustLongField field = new MustLongField();
		field.setLongValue(12345678901L);
		assertEquals(12345678901L, field.getLongValue());
		// A minus sign is refused, and the invalid text reads as 0.
		field.setText("-3");
		assertFalse(field.isContentValid());
		assertEquals(0, field.getLongValue());
	}

}
