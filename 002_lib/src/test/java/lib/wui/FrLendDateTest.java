/*
 * Fixes a return date through the lend-date dialog and lends a copy. It checks that the loan's due
 * date equals the fixed date, then clears the date again.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.WinContr;

import javax.swing.SwingUtilities;

import lib.common.Global;
import lib.common.JobsTestDatabase;
import lib.common.LendTransaction;
import lib.data.DoLeser;

import org.junit.jupiter.api.Test;

class FrLendDateTest {

	@Test
	void theFixedReturnDateIsTheDueDateOfTheNextLoan() throws Exception {
		JobsTestDatabase.ensure();
		DoLeser doLeser = new DoLeser();
		doLeser.load(JobsTestDatabase.newReader("FD-1", ""));
		int medienNi = JobsTestDatabase.newMedium(JobsTestDatabase.newTitle("Titel"), "FD-A");
		SwingUtilities.invokeAndWait(() -> {
			WinContr.create(null);
			FrLendDate dialog = new FrLendDate(null);
			// The date 20 days ahead is set, and the default button confirms it.
			JobsTestDatabase.find(dialog, MustDateField.class).setDate(JobsTestDatabase.day(20));
			dialog.getRootPane().getDefaultButton().doClick();
		});
		try {
			// The callback answers every question with true.
			new LendTransaction(JobsTestDatabase.esr()).lend(doLeser, "FD-A", null, matter -> true);

			assertEquals(JobsTestDatabase.day(20), JobsTestDatabase.dueDate(medienNi));
		} finally {
			// The special lend date is cleared so later loans are not given the fixed date.
			Global.getInstance().setSpecialLendDate(null);
		}
	}
}
