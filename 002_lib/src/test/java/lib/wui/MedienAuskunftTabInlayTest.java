/*
 * Opens the inquiry tab through the rebuilt main menu and posts the barcode of a lent copy. It
 * then checks that the session's current reader became the borrower. The current reader is reset
 * before the menu is disposed.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.WinContr;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import lib.common.JobsTestDatabase;
import lib.common.R;

import org.junit.jupiter.api.Test;

class MedienAuskunftTabInlayTest {

	@Test
	void aCopyScannedInTheMenusInquiryTabShowsTheAccountOfTheReaderWhoHasIt() throws Exception {
		JobsTestDatabase.ensure();
		int leserNi = JobsTestDatabase.newReader("MA-1", "");
		JobsTestDatabase.lentCopy(JobsTestDatabase.newTitle("Titel"), "MA-A", leserNi, 3);
		int[] currentReader = new int[1];

		SwingUtilities.invokeAndWait(() -> {
			// WinContr.create is called before rebuildMainMenu, which needs it.
			WinContr.create(null);
			Main.rebuildMainMenu();
			// Index 1 is the second menu on the bar; the inquiry item is looked up in it by its
			// text.
			JMenu counter = Main.getMainMenu().getJMenuBar().getMenu(1);
			for (int i = 0; i < counter.getItemCount(); i++) {
				JMenuItem item = counter.getItem(i);
				if (item != null && R.getString("Medienauskunft").equals(item.getText())) {
					item.doClick();
				}
			}
			// The first MustTextField in the tab instance serves as the barcode field.
			MustTextField barcode = JobsTestDatabase.find(MedienAuskunftTabInlay.getInstance(), MustTextField.class);
			barcode.setText("MA-A");
			barcode.postActionEvent();
			// The value is captured on the event thread and asserted afterwards outside it.
			currentReader[0] = GlobalInWui.getInstance().getCurrentReader().getIdentifyValueInt();
			// Resetting to 0 keeps this reader from staying current in the shared session that
			// later tests use.
			GlobalInWui.getInstance().getCurrentReader().setIdentityValue(0);
			Main.getMainMenu().dispose();
		});

		assertEquals(leserNi, currentReader[0]);
	}
}
