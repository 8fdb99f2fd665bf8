/*
 * Checks that the statistic-update action copies a title's current StatGruppe into the statistic
 * rows of its medium. The title's group is set to "SG neu" while a statistic row for its medium
 * still holds "SG alt". The action is then built on the Swing event thread while a timer clicks
 * the first button of any shown StandardDialog. Afterwards the test polls the database for the
 * updated row.
 */
package lib.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Window;
import java.sql.Date;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import lib.common.JobsTestDatabase;
import lib.data.DoKata;
import lib.data.DoStatMedien;

import org.junit.jupiter.api.Test;

class StatAktActionTest {

	@Test
	void theCurrentCatalogueValuesAreCopiedIntoTheStatisticRowsOfTheMedium() throws Exception {
		JobsTestDatabase.ensure();
		int katalogNi = JobsTestDatabase.newTitle("Nachtrag LL");
		int medienNi = JobsTestDatabase.newMedium(katalogNi, "NT-1");
		DoKata doKata = new DoKata();
		doKata.load(katalogNi);
		doKata.setText("StatGruppe", "SG neu");
		doKata.save();
		// A statistic row for the new medium with the old group; the assertion below expects
		// exactly this row to end up with "SG neu".
		DoStatMedien doStatMedien = new DoStatMedien();
		doStatMedien.newRow();
		doStatMedien.setInt("MedienNi", medienNi);
		doStatMedien.setText("StatGruppe", "SG alt");
		doStatMedien.setDate("AuslDatum", new Date(System.currentTimeMillis()));
		doStatMedien.insert();

		// answers the confirmation with its first button, "yes"
		Timer yes = new Timer(300, e -> {
			// Each tick scans all windows, so it also catches a dialog that opens after the timer
			// has started.
			for (Window window : Window.getWindows()) {
				if (window instanceof StandardDialog && window.isShowing()) {
					JobsTestDatabase.find((StandardDialog) window, JButton.class).doClick();
				}
			}
		});
		// The Swing Timer fires on the event thread, so it runs while the constructor waits inside
		// the modal confirmation; without it invokeAndWait would never return.
		yes.start();
		SwingUtilities.invokeAndWait(() -> new StatAktAction(null));
		yes.stop();

		WhereConditionForPrepStmts updated = new WhereConditionForPrepStmts(doStatMedien);
		updated.append("MedienNi", medienNi);
		updated.append("StatGruppe", "SG neu");
		// Polls up to 50 times at 100 ms, so about 5 s, for the changed row, because the update is
		// not awaited by the constructor call.
		for (int i = 0; i < 50 && doStatMedien.getNbrOfFittingItems(updated) == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, doStatMedien.getNbrOfFittingItems(updated));
	}
}
