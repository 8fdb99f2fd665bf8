package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.sql.Date;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class GruppenverlaengerungInlayTest {

	@Test
	void givesTheTickedLoansOfTheTitleInTheChosenGroupTheNewDate() throws Exception {
		WuiTestDatabase.ensure();
		int group = WuiTestDatabase.newLoanGroup("GV 5a");
		int katalogNi = WuiTestDatabase.newTitle();
		int inGroup = WuiTestDatabase.lentCopy(katalogNi, "GV-A", WuiTestDatabase.newReader("GV-1", group), 3);
		int otherGroup = WuiTestDatabase.lentCopy(katalogNi, "GV-B",
				WuiTestDatabase.newReader("GV-2", WuiTestDatabase.newLoanGroup("GV 6a")), 3);
		Date newDate = WuiTestDatabase.day(200);

		SwingUtilities.invokeAndWait(() -> {
			MustFrameWithStatusLabel frame = new MustFrameWithStatusLabel();
			GruppenverlaengerungInlay inlay = new GruppenverlaengerungInlay(() -> frame, GlobalInWui.getInstance());
			inlay.auslGru.setSelectedIdentifier(new Identifier(group));
			inlay.medienId.setText("GV-B");
			inlay.load();
			inlay.book(newDate);
			frame.closeInstance();
		});

		assertEquals(newDate, WuiTestDatabase.dueDate(inGroup));
		assertEquals(WuiTestDatabase.day(3), WuiTestDatabase.dueDate(otherGroup));
	}
}
