/*
 * Runs the Reorganisation swaps of catchword, signature and room the way each dialog does on OK.
 * It also runs the catchword-list rebuild. Each test writes rows through DoKata or DoMedien and
 * then reads them back. The ok helper builds a dialog on the event thread. It fills the dialog's
 * MustTextFields, in the order a depth-first search finds them, with the old and new value, sends
 * the dialog an "OK" action and disposes it.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import lib.common.CatchwordBuild;
import lib.common.JobsTestDatabase;
import lib.common.Parameter;
import lib.data.DoSchlagwKet;
import lib.data.DoKata;
import lib.data.DoMedien;

import org.junit.jupiter.api.Test;

/** The swaps of the Reorganisation menu, each made as its dialog does when OK is pressed. */
class CatalogueReorganisationTest {

	/**
	 * One hidden frame is shared as the owner of every dialog built here.
	 */
	static JFrame frame = new JFrame();

	@Test
	void catchwordSwapReplacesTheWordAndDropsItWhereTheNewOneIsThere() throws Exception {
		JobsTestDatabase.ensure();
		// The first title has the word to swap plus a word that must stay.
		int first = title("Schlagwort", "Tauschwort; Bleibwort");
		// The second title already holds the target word as well as the word to swap.
		int second = title("Schlagwort", "Zielwort; Tauschwort");

		// The first text field gets the word to replace and the second gets its replacement.
		ok(() -> new FrSbSchlagwortTausch(frame), "Tauschwort", "Zielwort");

		// "Tauschwort; Bleibwort" becomes "Zielwort; Bleibwort".
		assertEquals("Zielwort; Bleibwort", text(first, "Schlagwort"));
		// "Zielwort; Tauschwort" becomes just "Zielwort". Since the target is already present, the
		// swapped word is dropped rather than added a second time.
		assertEquals("Zielwort", text(second, "Schlagwort"));
	}

	@Test
	void signatureSwapMovesTheTitlesOfTheGroup() throws Exception {
		JobsTestDatabase.ensure();
		int katalogNi = title("SystemId", "SG-ALT");

		ok(() -> new FrSbSignTausch(frame), "SG-ALT", "SG-NEU");

		assertEquals("SG-NEU", text(katalogNi, "SystemId"));
	}

	@Test
	void roomSwapMovesTheCopiesOfTheRoom() throws Exception {
		JobsTestDatabase.ensure();
		DoMedien doMedien = new DoMedien();
		doMedien.load(JobsTestDatabase.newMedium(JobsTestDatabase.newTitle("Umzugsbuch"), "RT-1"));
		doMedien.setText("RaumBez", "Altbau 1");
		doMedien.save();

		ok(() -> new FrSbRaumTausch(frame), "Altbau 1", "Neubau 2");

		doMedien.load(doMedien.getIdentifyValueInt());
		assertEquals("Neubau 2", doMedien.getText("RaumBez"));
	}

	@Test
	void theCatchwordListIsRebuiltFromTheTitlesOnce() {
		JobsTestDatabase.ensure();
		// The same separator the parameter selects is used, so the catchwords are split as
		// configured.
		String separator = Parameter.getInstance().isCatchwordNewLine() ? "\n" : ";";
		title("Schlagwort", "Baumkunde" + separator + "Waldkunde");
		// Waldkunde is in both titles, yet it must be stored once.
		title("Schlagwort", "Waldkunde");
		CatchwordBuild build = new CatchwordBuild(JobsTestDatabase.esr());

		// The build runs with a condition that always returns true and a text callback that
		// ignores its messages.
		build.perform(null, () -> true, text -> { });

		DoSchlagwKet doSchlagwKet = new DoSchlagwKet();
		assertTrue(doSchlagwKet.load("Baumkunde"));
		assertTrue(doSchlagwKet.load("Waldkunde"));
		// The count of catchword rows must equal the amount the build reports.
		assertEquals(build.getAmount(), doSchlagwKet.getNbrOfFittingItems(new WhereConditionForPrepStmts(doSchlagwKet)));
	}

	/**
	 * Creates a new title, sets one text column on it and returns the title's identifier.
	 */
	private static int title(String column, String value) {
		DoKata doKata = new DoKata();
		doKata.load(JobsTestDatabase.newTitle("Reorganisation"));
		doKata.setText(column, value);
		doKata.save();
		return doKata.getIdentifyValueInt();
	}

	private static String text(int katalogNi, String column) {
		DoKata doKata = new DoKata();
		doKata.load(katalogNi);
		return doKata.getText(column);
	}

	/** makes the dialog, fills its text fields in order and presses OK */
	private static void ok(java.util.function.Supplier<ParameterDialog> maker, String... texts) throws Exception {
		// The GUI globals are created before any dialog is built.
		GlobalInWui.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			ParameterDialog dialog = maker.get();
			List<MustTextField> fields = new ArrayList<MustTextField>();
			collect(dialog.getContentPane(), fields);
			// Texts are matched to fields by position. Passing more texts than there are fields
			// makes get throw.
			for (int i = 0; i < texts.length; i++) {
				fields.get(i).setText(texts[i]);
			}
			// The action is sent straight to the dialog with the command "OK" rather than by
			// clicking a button.
			dialog.actionPerformed(new ActionEvent(dialog, 0, "OK"));
			dialog.dispose();
		});
	}

	/**
	 * Searches depth-first in component order. That order decides which text field receives which
	 * text in ok.
	 */
	private static void collect(Container container, List<MustTextField> fields) {
		for (Component component : container.getComponents()) {
			if (component instanceof MustTextField) {
				fields.add((MustTextField) component);
			}
			else if (component instanceof Container) {
				collect((Container) component, fields);
			}
		}
	}
}
