/*
 * Deletes copies by posting their barcodes in FrMedienLoeschung. A copy that is not lent
 * disappears, together with its title when it was that title's last copy. A lent copy stays.
 * FrMedienAbgSl then lists the deleted copy by its barcode, and restoring it brings back both the
 * copy and its title. The list fills asynchronously, which is why the test polls.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.wuic.MustTextField;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import lib.common.JobsTestDatabase;
import lib.common.R;
import lib.data.DoKata;
import lib.data.DoMedien;

import org.junit.jupiter.api.Test;

/** Deleting copies by scanning their barcodes, and taking them back out of the media trash. */
class MediaDeletionTest {

	@Test
	void aScannedCopyGoesToTheTrashWithItsLastTitleAndComesBackFromThere() throws Exception {
		JobsTestDatabase.ensure();
		GlobalInWui.getInstance();
		int katalogNi = JobsTestDatabase.newTitle("Papierkorbtitel");
		JobsTestDatabase.newMedium(katalogNi, "ML-1");
		// This copy is lent for 5 days to a reader in group 0, so its deletion must be refused.
		int lent = JobsTestDatabase.lentCopy(JobsTestDatabase.newTitle("Verliehen"), "ML-2", JobsTestDatabase.newReader("ML-L", 0), 5);

		SwingUtilities.invokeAndWait(() -> {
			FrMedienLoeschung frame = FrMedienLoeschung.getOrCreateMainInstance((java.awt.Frame) null);
			// The first MustTextField in the content pane is taken as the barcode field.
			MustTextField barcode = JobsTestDatabase.find(frame.getContentPane(), MustTextField.class);
			for (String scanned : new String[] { "ML-1", "ML-2" }) {
				barcode.setText(scanned);
				// postActionEvent fires the field's action listeners as Enter would, one scanned
				// barcode at a time.
				barcode.postActionEvent();
			}
			frame.closeInstance();
		});
		DoMedien doMedien = new DoMedien();
		assertFalse(doMedien.loadByBarcode("ML-1"));
		// The title is gone as well, because ML-1 was its only copy.
		assertFalse(new DoKata().load(katalogNi));
		assertTrue(doMedien.load(lent), "a lent copy is not deleted");

		FrMedienAbgSl[] trash = new FrMedienAbgSl[1];
		SwingUtilities.invokeAndWait(() -> {
			trash[0] = new FrMedienAbgSl();
			JobsTestDatabase.find(trash[0].getContentPane(), MustTextField.class).setText("ML-1");
			// The filter text ML-1 is set before refreshList, so the list should hold just this
			// copy.
			trash[0].refreshList();
		});
		JTable[] table = new JTable[1];
		// Checks again every 100 ms, up to 10 seconds, until the table exists and has a row. The
		// lookup runs on the event thread.
		for (int i = 0; i < 100 && (table[0] == null || table[0].getRowCount() == 0); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> table[0] = JobsTestDatabase.find(trash[0].getContentPane(), JTable.class));
		}
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(1, table[0].getRowCount());
			table[0].setRowSelectionInterval(0, 0);
			// Restores the selected row. Restoring requires the first row to be selected.
			button(trash[0].getContentPane(), R.getString("Wiederherstellen")).doClick();
			trash[0].dispose();
		});
		assertTrue(doMedien.loadByBarcode("ML-1"));
		// The restored copy points at the original katalogNi again, and that title is readable
		// once more.
		assertEquals(katalogNi, doMedien.getInt("KatalogNi"));
		DoKata doKata = new DoKata();
		assertTrue(doKata.load(katalogNi));
		assertEquals("Papierkorbtitel", doKata.getText("Titel"));
	}

	/**
	 * The same depth-first search as GruppenausleiheInlayTest.button, but for any AbstractButton.
	 * It returns null when no text matches.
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
