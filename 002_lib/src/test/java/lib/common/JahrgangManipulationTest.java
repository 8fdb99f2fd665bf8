/*
 * Makes readers whose Jahrgang is one digit, two digits or a letter, runs JahrgangManipulation
 * over the shared database, and checks that only the single digit gets a leading zero.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import lib.data.DoLeser;

import org.junit.jupiter.api.Test;

class JahrgangManipulationTest {

	@Test
	void padsOneDigitYearsOnly() {
		JobsTestDatabase.ensure();
		int seven = JobsTestDatabase.newReader("J-1", "7");
		int ten = JobsTestDatabase.newReader("J-2", "10");
		int letter = JobsTestDatabase.newReader("J-3", "E");

		JahrgangManipulation manipulation = new JahrgangManipulation(JobsTestDatabase.esr());
		manipulation.perform(Global.getInstance(), () -> true, text -> { });

		DoLeser doLeser = new DoLeser();
		doLeser.load(seven);
		assertEquals("07", doLeser.getText("Jahrgang"));
		doLeser.load(ten);
		assertEquals("10", doLeser.getText("Jahrgang"));
		doLeser.load(letter);
		assertEquals("E", doLeser.getText("Jahrgang"));
		// Only the reader with 7 changed, so the amount is one.
		assertEquals(1, manipulation.getAmount());
	}
}
