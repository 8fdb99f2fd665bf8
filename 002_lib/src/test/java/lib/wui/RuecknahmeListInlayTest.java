/*
 * Tests the return list inlay by building it on the event thread with a minimal owner and posting
 * barcodes into its text field, one after another. Afterwards it checks the loan and damage rows
 * in the database. The first case scans a lent copy and then a damage code's barcode. The second
 * uses a variant whose isIndividualReturn is true with a current reader loaded.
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

import javax.swing.SwingUtilities;

import lib.common.JobsTestDatabase;
import lib.data.DoAusl;
import lib.data.DoBeschaed;
import lib.data.DoSchadCodes;

import org.junit.jupiter.api.Test;

class RuecknahmeListInlayTest {

	@Test
	void aScannedCopyIsReturnedAndADamageCodeScannedAfterItIsRecordedForItsReader() throws Exception {
		JobsTestDatabase.ensure();
		int leserNi = JobsTestDatabase.newReader("RN-1", "");
		int medienNi = JobsTestDatabase.lentCopy(JobsTestDatabase.newTitle("Titel"), "RN-A", leserNi, 3);
		// The damage code's barcode is what gets scanned after the copy. Its SchdCdBz text is
		// expected in the damage row.
		DoSchadCodes code = new DoSchadCodes();
		code.newRowWithNextIdentifierAllocation();
		code.setText("SchdCdBz", "Wasserschaden");
		code.setText("SchdCdBar", "RN-SCHADEN");
		code.setBoolean("SchdIsClos", true);
		code.save();

		scan(new RuecknahmeListInlay.Variant(), "RN-A", "RN-SCHADEN");

		// load returns false once the loan row of the copy is gone.
		assertFalse(new DoAusl().load(medienNi));
		DoBeschaed doBeschaed = new DoBeschaed();
		// The damage is recorded against both the copy and the reader who had it.
		assertTrue(doBeschaed.load(medienNi, leserNi));
		assertEquals("Wasserschaden", doBeschaed.getText("BeschaedBz"));
	}

	@Test
	void theIndividualReturnTakesBackOnlyTheCopiesOfTheReaderShown() throws Exception {
		JobsTestDatabase.ensure();
		int katalogNi = JobsTestDatabase.newTitle("Titel");
		int leserNi = JobsTestDatabase.newReader("RI-1", "");
		int own = JobsTestDatabase.lentCopy(katalogNi, "RI-A", leserNi, 3);
		int others = JobsTestDatabase.lentCopy(katalogNi, "RI-B", JobsTestDatabase.newReader("RI-2", ""), 3);
		// The current reader is loaded before the scan. The other reader's copy RI-B is scanned
		// first and must stay lent.
		GlobalInWui.getInstance().getCurrentReader().load(leserNi);

		scan(new RuecknahmeListInlay.Variant() {
			public boolean isIndividualReturn() {
				return true;
			}
		}, "RI-B", "RI-A");

		assertTrue(new DoAusl().load(others));
		assertFalse(new DoAusl().load(own));
	}

	/** opens the return list as FrRunaSl does and scans the barcodes into its field */
	private static void scan(RuecknahmeListInlay.Variant variant, String... barcodes) throws Exception {
		// For each barcode, setText then postActionEvent fires the field's action listeners in
		// order, as a scan would. The inlay and frame are destroyed on the event thread before
		// invokeAndWait returns.
		SwingUtilities.invokeAndWait(() -> {
			MustFrameWithStatusLabel frame = new MustFrameWithStatusLabel();
			RuecknahmeListInlay inlay = new RuecknahmeListInlay(new AbstractDataListInlay.Owner() {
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
			}, variant, GlobalInWui.getInstance());
			MustTextField field = JobsTestDatabase.find(inlay, MustTextField.class);
			for (String barcode : barcodes) {
				field.setText(barcode);
				field.postActionEvent();
			}
			inlay.destroy();
			frame.closeInstance();
		});
	}
}
