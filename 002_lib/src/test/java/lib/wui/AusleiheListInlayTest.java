/*
 * Gives a title a lending period of 10 days and creates a reader and one copy. The test identifies
 * the reader by card, scans the copy barcode in the lending list and checks the result. It expects
 * the loan in the protocol table and in the database, with a return date no earlier than ten days
 * from today.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;
import de.lorvatra.wuic.MustTextField;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import lib.common.JobsTestDatabase;
import lib.data.DoAusl;
import lib.data.DoKata;

import org.junit.jupiter.api.Test;

class AusleiheListInlayTest {

	@Test
	void theCardIdentifiesTheReaderAndTheScannedCopyIsLentForTheTitlesPeriod() throws Exception {
		JobsTestDatabase.ensure();
		int leserNi = JobsTestDatabase.newReader("AL-1", "");
		int katalogNi = JobsTestDatabase.newTitle("Titel");
		DoKata doKata = new DoKata();
		doKata.load(katalogNi);
		// Frist on the title is the lending period the return date is later checked against.
		doKata.setInt("Frist", 10);
		doKata.save();
		int medienNi = JobsTestDatabase.newMedium(katalogNi, "AL-A");

		MustFrameWithStatusLabel frame = new MustFrameWithStatusLabel();
		AusleiheListInlay[] inlay = new AusleiheListInlay[1];
		SwingUtilities.invokeAndWait(() -> {
			inlay[0] = new AusleiheListInlay(new AbstractDataListInlay.Owner() {
				public MustFrameWithStatusLabel getFrame() {
					return frame;
				}

				public DataPropertyAdministrationInlay getPropertyAdministrationInlay() {
					return null;
				}

				public void recover(MustContainer inlay) {
				}

				public void detailClosed() {
				}
			}, GlobalInWui.getInstance());
			// Checking card AL-1 makes that reader the identified reader that the scanned copy is
			// lent to.
			new DlAusweis(frame, GlobalInWui.getInstance().getIdentifiedReader()).checkAusweisIdAndAsk("AL-1");
			MustTextField barcode = JobsTestDatabase.find(inlay[0], MustTextField.class);
			barcode.setText("AL-A");
			barcode.postActionEvent();
		});
		// The lending may complete after the scan returns, so the test waits half a second before
		// reading the table.
		Thread.sleep(500);
		JTable protocol = JobsTestDatabase.find(inlay[0], JTable.class);
		SwingUtilities.invokeAndWait(() -> {
			// the row of the loan stays in the list of this session's loans
			assertEquals("AL-A", protocol.getRowCount() == 1 ? protocol.getValueAt(0, 2) : protocol.getRowCount());
			inlay[0].deactivate();
			inlay[0].destroy();
			frame.closeInstance();
		});

		DoAusl doAusl = new DoAusl();
		assertTrue(doAusl.load(medienNi));
		assertEquals(leserNi, doAusl.getInt("LeserNi"));
		// The return date must be on or after ten days from today, matching the title's period.
		assertFalse(doAusl.getDate("Rueckgabe").before(JobsTestDatabase.day(10)));
	}
}
