package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorvatra.wuic.MustFrameWithStatusLabel;
import de.lorvatra.wuic.MustTextField;

import javax.swing.SwingUtilities;

import lib.common.JobsTestDatabase;

import org.junit.jupiter.api.Test;

class MedienAuskunftTabInlayTest {

	@Test
	void aScannedCopyShowsTheAccountOfTheReaderWhoHasIt() throws Exception {
		JobsTestDatabase.ensure();
		int leserNi = JobsTestDatabase.newReader("MA-1", "");
		JobsTestDatabase.lentCopy(JobsTestDatabase.newTitle("Titel"), "MA-A", leserNi, 3);
		int[] currentReader = new int[1];

		SwingUtilities.invokeAndWait(() -> {
			MustFrameWithStatusLabel frame = new MustFrameWithStatusLabel();
			MedienAuskunftTabInlay inlay = new MedienAuskunftTabInlay(() -> frame);
			MustTextField barcode = JobsTestDatabase.find(inlay, MustTextField.class);
			barcode.setText("MA-A");
			barcode.postActionEvent();
			currentReader[0] = GlobalInWui.getInstance().getCurrentReader().getIdentifyValueInt();
			GlobalInWui.getInstance().getCurrentReader().setIdentityValue(0);
			inlay.destroy();
			frame.closeInstance();
		});

		assertEquals(leserNi, currentReader[0]);
	}
}
