/*
 * Drives GruppenausleiheInlay on the event thread. A group with two readers and two copies that
 * are not lent is set up first. The group is chosen and loaded, each barcode is assigned, and the
 * inlay books. The test then checks in the database that the first copy went to the first reader
 * and the second copy to the second. The static button helper is shared with other tests in this
 * package.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import lib.common.JobsTestDatabase;
import lib.common.R;
import lib.data.DoAusl;

import org.junit.jupiter.api.Test;

class GruppenausleiheInlayTest {

	@Test
	void theScannedCopiesGoOneEachToTheReadersOfTheGroupWhenBooked() throws Exception {
		JobsTestDatabase.ensure();
		int group = JobsTestDatabase.newLoanGroup("GA 7b");
		int first = JobsTestDatabase.newReader("GA-1", group);
		int second = JobsTestDatabase.newReader("GA-2", group);
		int katalogNi = JobsTestDatabase.newTitle("Titel");
		int copyA = JobsTestDatabase.newMedium(katalogNi, "GA-A");
		int copyB = JobsTestDatabase.newMedium(katalogNi, "GA-B");

		// invokeAndWait blocks until the lambda has run on the event thread. That is why the
		// DoAusl reads below see the finished booking.
		SwingUtilities.invokeAndWait(() -> {
			MustFrameWithStatusLabel frame = new MustFrameWithStatusLabel();
			GruppenausleiheInlay inlay = new GruppenausleiheInlay(() -> frame, GlobalInWui.getInstance());
			inlay.auslGru.setSelectedIdentifier(new Identifier(group));
			inlay.load();
			// Only the last of the two assign calls passes true. The test relies on each scanned
			// copy going to the next reader of the group in turn.
			inlay.assign("GA-A", false);
			inlay.assign("GA-B", true);
			JobsTestDatabase.find(inlay, JCheckBox.class).setSelected(false); // no loan protocol
			button(inlay, R.getString("Buchen")).doClick();
			frame.closeInstance();
		});

		DoAusl doAusl = new DoAusl();
		doAusl.load(copyA);
		assertEquals(first, doAusl.getInt("LeserNi"));
		doAusl.load(copyB);
		assertEquals(second, doAusl.getInt("LeserNi"));
	}

	/**
	 * Searches depth-first through the container tree for the first MustButton whose text equals
	 * the given text exactly. It returns null when none matches. Other tests in this package use
	 * it with an inlay or a detail panel as the root.
	 */
	static MustButton button(Container container, String text) {
		for (Component component : container.getComponents()) {
			// A MustButton whose text differs is still searched into, because it is also a
			// Container. A plain component that is not a Container yields null, and the search
			// moves on.
			MustButton found = component instanceof MustButton && text.equals(((MustButton) component).getText())
					? (MustButton) component : component instanceof Container ? button((Container) component, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
