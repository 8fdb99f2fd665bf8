/*
 * Lends one copy to a new reader, opens that reader's account tab on the Swing thread, and waits
 * for the loan table to fill. The test then selects every row, clicks the prolongation button and
 * tears the tab down. It checks that the due date now lies after tomorrow.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.MustFrameWithStatusLabel;
import de.lorvatra.wuic.WinContr;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import lib.common.JobsTestDatabase;
import lib.common.R;

import org.junit.jupiter.api.Test;

class AccountTabInlayTest {

	@Test
	void theMarkedLoansOfTheAccountAreProlonged() throws Exception {
		JobsTestDatabase.ensure();
		int leserNi = JobsTestDatabase.newReader("KO-1", "");
		int medienNi = JobsTestDatabase.lentCopy(JobsTestDatabase.newTitle("Titel"), "KO-A", leserNi, 1);
		// A one-element array carries the tab out of the lambda run on the event thread.
		AccountTabInlay[] tab = new AccountTabInlay[1];
		SwingUtilities.invokeAndWait(() -> {
			WinContr.create(null);
			Main.rebuildMainMenu();
			MustFrameWithStatusLabel frame = new MustFrameWithStatusLabel();
			tab[0] = new AccountTabInlay(() -> frame, GlobalInWui.getInstance());
			tab[0].preDefineReader(new Identifier(leserNi));
			tab[0].reactivate(1);
		});
		JTable table = JobsTestDatabase.find(tab[0], JTable.class);
		// Polls up to 100 times at 100 ms, about ten seconds, for the table to show the loan.
		for (int i = 0; i < 100 && table.getRowCount() == 0; i++) {
			Thread.sleep(100);
		}

		SwingUtilities.invokeAndWait(() -> {
			table.selectAll();
			button(tab[0], R.getString("Verlaengerung")).doClick();
			tab[0].deactivate();
			tab[0].destroy();
			// The current reader is global state, so it is reset to 0 for later tests.
			GlobalInWui.getInstance().getCurrentReader().setIdentityValue(0);
			Main.getMainMenu().dispose();
		});

		assertTrue(JobsTestDatabase.dueDate(medienNi).after(JobsTestDatabase.day(1)));
	}

	/**
	 * Searches the component tree depth first and returns the first button whose text matches, or
	 * null if none does.
	 */
	private static AbstractButton button(Container container, String text) {
		for (Component component : container.getComponents()) {
			AbstractButton found = component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())
					? (AbstractButton) component : component instanceof Container ? button((Container) component, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
