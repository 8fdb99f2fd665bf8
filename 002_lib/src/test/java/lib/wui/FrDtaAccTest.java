/*
 * Opens the data-access frame on the main connection and picks the Zweig table in its combo box.
 * It checks that a freshly inserted branch row is shown in the grid.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import lib.common.Global;
import lib.data.DoZweig;

import org.junit.jupiter.api.Test;
import lib.common.JobsTestDatabase;

class FrDtaAccTest {

	@Test
	void showsTheRowsOfTheChosenTable() throws Exception {
		JobsTestDatabase.ensure();
		DoZweig doZweig = new DoZweig();
		// A branch row is inserted with id DA and the name Datenzugriff.
		doZweig.newRow();
		doZweig.setText("ZweigId", "DA");
		doZweig.setText("ZweigBz", "Datenzugriff");
		doZweig.insert();

		SwingUtilities.invokeAndWait(() -> {
			FrDtaAcc frame = new FrDtaAcc(Global.getInstance().getMainConnection());
			JComboBox<?> tables = JobsTestDatabase.find(frame.getContentPane(), JComboBox.class);
			for (int i = 0; i < tables.getItemCount(); i++) {
				// The table is chosen by name, ignoring case.
				if ("Zweig".equalsIgnoreCase((String) tables.getItemAt(i))) {
					tables.setSelectedIndex(i);
				}
			}
			JTable table = JobsTestDatabase.find(frame.getContentPane(), JTable.class);
			boolean shown = false;
			for (int row = 0; row < table.getRowCount(); row++) {
				// Column 1 of the grid is expected to hold the branch's name.
				shown |= "Datenzugriff".equals(table.getValueAt(row, 1));
			}
			assertTrue(shown);
			frame.dispose();
		});
	}
}
