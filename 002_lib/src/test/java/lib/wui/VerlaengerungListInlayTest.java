/*
 * Scans a lent copy's barcode into the prolongation inlay on the event thread. It expects three
 * outcomes: the due date moves past tomorrow, the global current reader becomes the borrower, and
 * the inlay's title names that reader.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;
import de.lorvatra.wuic.MustTextField;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import lib.common.JobsTestDatabase;

class VerlaengerungListInlayTest {

	@Test
	void scanningALentCopyProlongsItsLoanWhoeverBorrowedIt() throws Exception {
		JobsTestDatabase.ensure();
		int leserNi = JobsTestDatabase.newReader("VL-1", 0);
		// Lent with 1 as the last argument, so a due date after day(1) means the loan was
		// prolonged.
		int medienNi = JobsTestDatabase.lentCopy(JobsTestDatabase.newTitle("Titel"), "VL-A", leserNi, 1);
		String[] title = new String[1];
		int[] currentReader = new int[1];

		SwingUtilities.invokeAndWait(() -> {
			MustFrameWithStatusLabel frame = new MustFrameWithStatusLabel();
			VerlaengerungListInlay inlay = new VerlaengerungListInlay(new AbstractDataListInlay.Owner() {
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
			MustTextField barcode = JobsTestDatabase.find(inlay, MustTextField.class);
			barcode.setText("VL-A");
			barcode.postActionEvent();
			// The lambda can only write into arrays, so title and reader are copied out before the
			// inlay is destroyed.
			title[0] = inlay.getTitle();
			currentReader[0] = GlobalInWui.getInstance().getCurrentReader().getIdentifyValueInt();
			inlay.destroy();
			frame.closeInstance();
		});

		assertTrue(JobsTestDatabase.dueDate(medienNi).after(JobsTestDatabase.day(1)));
		assertEquals(leserNi, currentReader[0]);
		assertTrue(title[0].contains("Leser VL-1"), title[0]);
	}
}
