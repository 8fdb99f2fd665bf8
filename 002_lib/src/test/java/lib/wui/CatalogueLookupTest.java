/*
 * Checks that the language lookup list deletes only languages no title uses. Two languages are
 * created with a "-LT" suffix and one of them is set on a new title. On the Swing thread, the
 * language frame is opened, a delete is pressed for each "-LT" row, and OK is pressed. The
 * database is then asked which of the two rows is still there.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import lib.common.JobsTestDatabase;
import lib.data.DoKata;
import lib.data.DoSprache;

import org.junit.jupiter.api.Test;

/** The languages of the catalogue's lookup lists: a language a title is in stays. */
class CatalogueLookupTest {

	@Test
	void deletesOnlyTheLanguagesNoTitleIsIn() throws Exception {
		JobsTestDatabase.ensure();
		// The GUI globals are created before any frame or resource string is used.
		GlobalInWui.getInstance();
		int latein = language("Latein-LT");
		int klingonisch = language("Klingonisch-LT");
		DoKata doKata = new DoKata();
		// A new title is given the Latein language, so that language is in use and must survive
		// the delete.
		doKata.load(JobsTestDatabase.newTitle("De bello Gallico"));
		doKata.setInt("SpracheNi", latein);
		doKata.save();

		// The frame and its buttons are driven on the event thread, and the test waits until all
		// of it is done.
		SwingUtilities.invokeAndWait(() -> {
			FrSprache frame = FrSprache.getOrCreateMainInstance();
			frame.open();
			JTable table = JobsTestDatabase.find(frame.getContentPane(), JTable.class);
			for (int row = 0; row < table.getRowCount(); row++) {
				// Only the rows this test created end in "-LT", so other languages are left alone.
				if (String.valueOf(table.getValueAt(row, 0)).endsWith("-LT")) {
					table.setRowSelectionInterval(row, row);
					button(frame.getContentPane(), GlobalInWui.getInstance().getFrameworkResourceString("TEXT_BUTTON_DELETE")).doClick();
				}
			}
			button(frame.getContentPane(), GlobalInWui.getInstance().getFrameworkResourceString("TEXT_OK_BUTTON")).doClick();
		});

		// load returns whether the row exists: Latein is kept, and Klingonisch is gone.
		assertTrue(new DoSprache().load(latein));
		assertFalse(new DoSprache().load(klingonisch));
	}

	/**
	 * Allocates the next identifier, saves the name and returns the new row's identifier.
	 */
	private static int language(String name) {
		DoSprache doSprache = new DoSprache();
		doSprache.newRowWithNextIdentifierAllocation();
		doSprache.setText("SpracheBz", name);
		doSprache.save();
		return doSprache.getIdentifyValueInt();
	}

	/**
	 * Returns the first button whose text equals the given text, searching depth-first, or null if
	 * none matches. Since a button is itself a container, a button that does not match is also
	 * searched into.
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
