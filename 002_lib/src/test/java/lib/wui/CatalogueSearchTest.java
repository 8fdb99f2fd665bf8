/*
 * Opens the catalogue search and the catalogue overview through the main menu, as their menu
 * entries do. It then checks that a newly created title shows up in the inlay's table. Building
 * the menu, filling the search field and refreshing happen on the event thread. Afterwards listed
 * polls the tables from the test thread until the text appears or 10 s pass.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.wuic.ColumnDataListInlay;
import de.lorvatra.wuic.MustTextField;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import lib.common.JobsTestDatabase;

import org.junit.jupiter.api.Test;

/** The catalogue's search and overview, opened as their menu entries do. */
class CatalogueSearchTest {

	@Test
	void theSearchFindsATitleByAWordOfIt() throws Exception {
		JobsTestDatabase.ensure();
		JobsTestDatabase.newTitle("Der Zauberbergwerker");
		// A one-element array lets the event-thread lambda hand the inlay back to the test thread.
		ColumnDataListInlay[] inlay = new ColumnDataListInlay[1];
		SwingUtilities.invokeAndWait(() -> {
			menu().openRecherche();
			// The search inlay is looked up in the main menu's content pane after openRecherche
			// has placed it there.
			inlay[0] = JobsTestDatabase.find(Main.getMainMenu().getContentPane(), KareSearchListInlay.class);
			JobsTestDatabase.find(inlay[0], MustTextField.class).setText("Zauberbergwerker");
			// The list is refreshed only after the search word is set, so the query uses it.
			inlay[0].refreshList();
		});
		assertTrue(listed(inlay[0], "Der Zauberbergwerker"));
	}

	@Test
	void theOverviewListsTheTitles() throws Exception {
		JobsTestDatabase.ensure();
		JobsTestDatabase.newTitle("Uebersichtstitel");
		ColumnDataListInlay[] inlay = new ColumnDataListInlay[1];
		SwingUtilities.invokeAndWait(() -> {
			menu().openKata();
			inlay[0] = JobsTestDatabase.find(Main.getMainMenu().getContentPane(), KataSearchListInlay.class);
			inlay[0].refreshList();
		});
		assertTrue(listed(inlay[0], "Uebersichtstitel"));
	}

	/**
	 * The main menu is rebuilt only when none exists, so both tests can share one menu.
	 */
	private static MainMenu menu() {
		if (Main.getMainMenu() == null) {
			Main.rebuildMainMenu();
		}
		return Main.getMainMenu();
	}

	/** waits up to 10 s for a row of the inlay's lists that shows the text */
	private static boolean listed(Container inlay, String text) throws Exception {
		boolean[] found = new boolean[1];
		// Makes at most 100 tries, 100 ms apart (10 s in all), and stops at the first match.
		for (int i = 0; i < 100 && !found[0]; i++) {
			Thread.sleep(100);
			// The tables are read on the event thread, and the result is written into the array.
			SwingUtilities.invokeAndWait(() -> found[0] = shows(inlay, text));
		}
		return found[0];
	}

	/**
	 * ORs together a substring check of every cell of every JTable at any depth. String.valueOf
	 * turns a null cell into "null". A JTable is not searched into.
	 */
	private static boolean shows(Container container, String text) {
		boolean found = false;
		for (Component component : container.getComponents()) {
			if (component instanceof JTable) {
				JTable table = (JTable) component;
				for (int row = 0; row < table.getRowCount(); row++) {
					for (int column = 0; column < table.getColumnCount(); column++) {
						found |= String.valueOf(table.getValueAt(row, column)).contains(text);
					}
				}
			}
			else if (component instanceof Container) {
				found |= shows((Container) component, text);
			}
		}
		return found;
	}
}
