/*
 * Stores a plan with two titles, one at quantity 3 and one at quantity 0, opens the plan frame and
 * selects that plan. The test clicks Bestellen, waits for the order list HTML and checks that only
 * the first title appears, priced 3 times 12.50, and that the plan status went from 0 to 1.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.middle.GlobalStd;
import de.lorvatra.util.Browser;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import lib.common.Global;
import lib.common.JobsTestDatabase;
import lib.data.DoBedarfPl;
import lib.data.DoBestellP;
import lib.data.DoKata;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Demand planning: ordering a plan lists its titles with a quantity and marks the plan ordered. */
class BedarfsplanungTest {

	@TempDir
	Path home;

	@Test
	void orderingListsTheTitlesWithAQuantityAndMarksThePlan() throws Exception {
		JobsTestDatabase.ensure();
		GlobalInWui.getInstance();
		// The home directory is moved to the temporary folder, so the order list is written there
		// rather than into the user's data.
		GlobalStd.setHomeDir(home.toString());
		new File(Global.getPerpustakaanUserDataDir()).mkdirs();
		// The browser command true exits at once, so opening the HTML shows nothing.
		Browser.setBrowserPath("true");
		try {
			int plan = ReportsMenuTest.row(new DoBedarfPl(), "BedarfPlBz", "Plan BP", "BestliTit", "Bestellung BP", "BearStatus", "0");
			int atlas = ReportsMenuTest.row(new DoKata(), "Titel", "Weltatlas BP", "MedArtKb", "Buc");
			DoKata doKata = new DoKata();
			doKata.load(atlas);
			doKata.setDouble("NormPreis", 12.5);
			doKata.save();
			int fibel = ReportsMenuTest.row(new DoKata(), "Titel", "Fibel BP", "MedArtKb", "Buc");
			// The atlas is ordered 3 times at 12.50, which gives the 37.50 matched below; the
			// primer has quantity 0 and must not be listed.
			ReportsMenuTest.row(new DoBestellP(), "BedarfPlNi", plan, "KatalogNi", atlas, "Menge", 3);
			ReportsMenuTest.row(new DoBestellP(), "BedarfPlNi", plan, "KatalogNi", fibel, "Menge", 0);
			FrBedarfPlSl[] frame = new FrBedarfPlSl[1];
			SwingUtilities.invokeAndWait(() -> {
				frame[0] = FrBedarfPlSl.getOrCreateMainInstance((java.awt.Frame) null);
				frame[0].open();
			});
			JTable table = JobsTestDatabase.find(frame[0].getContentPane(), JTable.class);
			boolean selected = false;
			// Polls up to 50 times at 100 ms for the plan row, matched by its name in column 2,
			// and selects it on the event thread.
			for (int i = 0; i < 50 && !selected; i++) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> {
					for (int row = 0; row < table.getRowCount(); row++) {
						if ("Plan BP".equals(table.getValueAt(row, 2))) {
							table.setRowSelectionInterval(row, row);
						}
					}
				});
				selected = table.getSelectedRow() >= 0;
			}
			SwingUtilities.invokeAndWait(() -> {
				CatalogueToolsTest.button(frame[0].getContentPane(), "Bestellen").doClick();
				frame[0].closeInstance();
			});
			// Waits until the file holds the closing HTML tag, so the whole list has been written
			// before it is read.
			String html = ReportsMenuTest.awaitFile(Path.of(Global.getPerpustakaanUserDataDir(), "Bestellliste.html"), "</HTML>");
			assertTrue(html.contains("Weltatlas BP") && html.matches("(?s).*>37[.,]50<.*"), html);
			assertFalse(html.contains("Fibel BP"));
			DoBedarfPl doBedarfPl = new DoBedarfPl();
			doBedarfPl.load(plan);
			assertEquals("1", doBedarfPl.getText("BearStatus"));
		}
		finally {
			GlobalStd.setHomeDir(System.getProperty("user.home"));
			Browser.setBrowserPath(null);
		}
	}
}
