/*
 * Builds the attendance list on the Swing thread, scans the same reader card twice, and checks
 * that the database holds exactly one open attendance row for that reader.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;
import de.lorvatra.wuic.MustTextField;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.SwingUtilities;

import lib.common.Global;
import lib.common.JobsTestDatabase;

import org.junit.jupiter.api.Test;

class AnwesendListInlayTest {

	@Test
	void aScannedCardChecksTheReaderInOnceOnly() throws Exception {
		JobsTestDatabase.ensure();
		GlobalInWui.getInstance();
		int leserNi = JobsTestDatabase.newReader("CI-1", "");

		SwingUtilities.invokeAndWait(() -> {
			MustFrameWithStatusLabel frame = new MustFrameWithStatusLabel();
			// The owner is a stub: it supplies the frame and returns null for the property
			// administration inlay.
			AnwesendListInlay inlay = new AnwesendListInlay(new AbstractDataListInlay.Owner() {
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
			});
			MustTextField card = JobsTestDatabase.find(inlay, MustTextField.class);
			// Posting the card twice tests that a second scan does not open another attendance.
			for (int i = 0; i < 2; i++) {
				card.setText("CI-1");
				card.postActionEvent();
			}
			// The scan sets the global current reader, which is cleared before tearing down so
			// later tests start without one.
			GlobalInWui.getInstance().getCurrentReader().setIdentityValue(0);
			inlay.destroy();
			frame.closeInstance();
		});

		// An attendance with no end value is still open, so a count of 1 shows one check-in and no
		// duplicate.
		PreparedStatement statement = Global.getInstance().getMainConnection()
				.prepareStatement("SELECT COUNT(*) FROM Anwesend WHERE LeserNi = ? AND EndeAnwd IS NULL");
		statement.setInt(1, leserNi);
		ResultSet resultSet = statement.executeQuery();
		resultSet.next();
		assertEquals(1, resultSet.getInt(1));
	}
}
