package lib.wui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import lib.common.Global;
import lib.data.DoZweig;

import org.junit.jupiter.api.Test;

class FrDtaAccTest {

	@Test
	void showsTheRowsOfTheChosenTable() throws Exception {
		WuiTestDatabase.ensure();
		DoZweig doZweig = new DoZweig();
		doZweig.newRow();
		doZweig.setText("ZweigId", "DA");
		doZweig.setText("ZweigBz", "Datenzugriff");
		doZweig.insert();

		SwingUtilities.invokeAndWait(() -> {
			FrDtaAcc frame = new FrDtaAcc(Global.getInstance().getMainConnection());
			JComboBox<?> tables = find(frame.getContentPane(), JComboBox.class);
			for (int i = 0; i < tables.getItemCount(); i++) {
				if ("Zweig".equalsIgnoreCase((String) tables.getItemAt(i))) {
					tables.setSelectedIndex(i);
				}
			}
			JTable table = find(frame.getContentPane(), JTable.class);
			boolean shown = false;
			for (int row = 0; row < table.getRowCount(); row++) {
				shown |= "Datenzugriff".equals(table.getValueAt(row, 1));
			}
			assertTrue(shown);
			frame.dispose();
		});
	}

	private static <T> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
