/*
 * Checks that the group return in GruppenruecknahmeInlay takes back loans of the scanned copy's
 * title only for the group picked in auslGru. Two copies of one title are lent to readers in
 * different groups. The barcode of the other group's copy is entered, then the "Auflisten" and
 * "Buchen" buttons are clicked in that order. Afterwards the loan in the chosen group is gone and
 * the other one remains.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import javax.swing.SwingUtilities;

import lib.common.JobsTestDatabase;
import lib.common.R;
import lib.data.DoAusl;

import org.junit.jupiter.api.Test;

class GruppenruecknahmeInlayTest {

	@Test
	void takesBackTheTitlesCopiesLentInTheChosenGroupOnly() throws Exception {
		JobsTestDatabase.ensure();
		int group = JobsTestDatabase.newLoanGroup("GR 8c");
		int katalogNi = JobsTestDatabase.newTitle("Titel");
		int inGroup = JobsTestDatabase.lentCopy(katalogNi, "GR-A", JobsTestDatabase.newReader("GR-1", group), 3);
		int otherGroup = JobsTestDatabase.lentCopy(katalogNi, "GR-B",
				JobsTestDatabase.newReader("GR-2", JobsTestDatabase.newLoanGroup("GR 9c")), 3);

		SwingUtilities.invokeAndWait(() -> {
			MustFrameWithStatusLabel frame = new MustFrameWithStatusLabel();
			GruppenruecknahmeInlay inlay = new GruppenruecknahmeInlay(() -> frame, GlobalInWui.getInstance());
			inlay.auslGru.setSelectedIdentifier(new Identifier(group));
			// The barcode belongs to the other group's copy. It only names the title, and the
			// group selection decides which loans get listed.
			inlay.medienId.setText("GR-B");
			GruppenausleiheInlayTest.button(inlay, R.getString("Auflisten")).doClick();
			GruppenausleiheInlayTest.button(inlay, R.getString("Buchen")).doClick();
			frame.closeInstance();
		});

		// load returns false here because no loan row is left for the copy lent in the chosen
		// group.
		assertFalse(new DoAusl().load(inGroup));
		assertTrue(new DoAusl().load(otherGroup));
	}
}
