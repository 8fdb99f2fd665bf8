/*
 * Checks that GruppenverlaengerungInlay gives the listed loans of a title the new due date, but
 * only within the chosen group. The barcode of the other group's copy picks the title. load lists
 * the group's loans and book writes the date. The copy lent outside the group keeps its due date
 * of day 3.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.sql.Date;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import lib.common.JobsTestDatabase;

class GruppenverlaengerungInlayTest {

	@Test
	void givesTheTickedLoansOfTheTitleInTheChosenGroupTheNewDate() throws Exception {
		JobsTestDatabase.ensure();
		int group = JobsTestDatabase.newLoanGroup("GV 5a");
		int katalogNi = JobsTestDatabase.newTitle("Titel");
		int inGroup = JobsTestDatabase.lentCopy(katalogNi, "GV-A", JobsTestDatabase.newReader("GV-1", group), 3);
		int otherGroup = JobsTestDatabase.lentCopy(katalogNi, "GV-B",
				JobsTestDatabase.newReader("GV-2", JobsTestDatabase.newLoanGroup("GV 6a")), 3);
		Date newDate = JobsTestDatabase.day(200);

		SwingUtilities.invokeAndWait(() -> {
			MustFrameWithStatusLabel frame = new MustFrameWithStatusLabel();
			GruppenverlaengerungInlay inlay = new GruppenverlaengerungInlay(() -> frame, GlobalInWui.getInstance());
			inlay.auslGru.setSelectedIdentifier(new Identifier(group));
			// This barcode belongs to the copy lent outside the group. It serves only to choose
			// the title; the group comes from auslGru.
			inlay.medienId.setText("GV-B");
			inlay.load();
			// Nothing is ticked or unticked here, so book works on the loans exactly as load left
			// them selected.
			inlay.book(newDate);
			frame.closeInstance();
		});

		assertEquals(newDate, JobsTestDatabase.dueDate(inGroup));
		assertEquals(JobsTestDatabase.day(3), JobsTestDatabase.dueDate(otherGroup));
	}
}
