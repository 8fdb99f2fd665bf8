/*
 * Runs a DataTableAdministration screen on an in-memory Derby table of colours. FrColour shows
 * name and position as columns 0 and 1 and treats the row with Nr 1 as in use. press clicks a
 * button of panelButtons by its translated caption. Before the screen opens, the Colour table, an
 * id table with counter 3 and three rows are created. The edits then run on the event thread, and
 * colours reads the saved result ordered by position.
 */
package de.lorvatra.wuic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DbModifier;
import de.lorvatra.dataobj.IdManager;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A lookup table screen: an entry in use cannot be marked for deletion; OK deletes the marked
 * entries, stores changed and new ones (an empty new row is dropped) and refuses a bad number.
 */
class DataTableAdministrationTest {

	/**
	 * Read by every DoColour constructor, so it must be set before the first one is built.
	 */
	static Connection connection;

	/**
	 * Colour table with number, name and position, a unique index on the number and a second index
	 * on position and name.
	 */
	public static class DoColour extends DataObject {
		public DoColour() {
			super(connection);
		}

		public String getTableName() {
			return "Colour";
		}

		public AbstractAttribute[] getAttributes() {
			return new AbstractAttribute[] {new NumericAttribute("Nr", "ColourNi"), new VarcharAttribute("Colour", "ColourBz", 40),
					new NumericAttribute("Pos", "position")};
		}

		public Index[] getIndices() {
			return new Index[] {new Index(new IndexItem[] {new IndexItem("ColourNi")}, Index.UNIQUE),
					new Index(new IndexItem[] {new IndexItem("position"), new IndexItem("ColourBz")}, 0)};
		}
	}

	public static class FrColour extends DataTableAdministration {
		private static final long serialVersionUID = 1L;

		protected DataObject getAssignedDataObject() {
			return new DoColour();
		}

		protected String[] getColumnNames() {
			return new String[] {"ColourBz", "position"};
		}

		/**
		 * Only red, with Nr 1, counts as in use, so deleting it is refused while green can be
		 * marked.
		 */
		protected boolean isInUse(Identifier identifier) {
			return identifier.getIntIdentifier() == 1;
		}
	}

	private static void press(FrColour frame, String text) {
		for (java.awt.Component c : frame.panelButtons.getComponents()) {
			if (c instanceof JButton && text.equals(((JButton) c).getText())) {
				((JButton) c).doClick();
				return;
			}
		}
		// An unknown caption fails loudly instead of silently pressing nothing.
		throw new IllegalArgumentException(text);
	}

	private static String colours() throws Exception {
		StringBuilder sb = new StringBuilder();
		try (ResultSet rs = connection.createStatement().executeQuery("select ColourBz, position from Colour order by position")) {
			while (rs.next()) {
				sb.append('|').append(rs.getString(1)).append(rs.getInt(2));
			}
		}
		return sb.toString();
	}

	@Test
	void deletesWhatIsNotInUseAndSavesTheRest(@TempDir Path dir) throws Exception {
		GlobalInWuicStd.layoutStorageDir = dir.toString();
		// Keeps Derby's log file inside the temporary folder.
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		connection = DriverManager.getConnection("jdbc:derby:memory:dta;create=true");
		new DbModifier().createTable(connection, new DoColour());
		connection.createStatement().executeUpdate("create table " + IdManager.getIdTableName() + " ("
				+ IdManager.getEntityColumnName() + " varchar(30), " + IdManager.getCounterColumnName() + " int)");
		// The counter for Colour starts at 3, the highest Nr inserted on the next line.
		connection.createStatement().executeUpdate("insert into " + IdManager.getIdTableName() + " values ('Colour', 3)");
		connection.createStatement().executeUpdate("insert into Colour values (1, 'red', 1), (2, 'green', 2), (3, 'blue', 3)");

		SwingUtilities.invokeAndWait(() -> {
			FrColour frame = (FrColour) MustFrame.getOrCreateMainInstance(FrColour.class);
			frame.open();
			assertEquals(3, frame.mainTableModel.getRowCount());

			frame.table.setRowSelectionInterval(0, 0);
			press(frame, FormSupport.getTranslation("TEXT_BUTTON_DELETE"));
			// Row 0 is red, which is in use, so Delete leaves it unmarked; row 1, green, is marked
			// a few lines below.
			assertFalse(frame.mainTableModel.isMarkedForDeletion(0));
			assertEquals(2, frame.markNotUsed());
			frame.table.setRowSelectionInterval(1, 1);
			press(frame, FormSupport.getTranslation("TEXT_BUTTON_DELETE"));
			assertTrue(frame.mainTableModel.isMarkedForDeletion(1));

			// Row 2 is renamed from blue to navy and keeps position 3.
			frame.mainTableModel.setValueAt("navy", 2, 0);
			press(frame, FormSupport.getTranslation("TEXT_NEW_ENTRY"));
			press(frame, FormSupport.getTranslation("TEXT_NEW_ENTRY"));
			// The second new row is left empty with its editor cancelled, so OK drops it. The
			// first new row, row 3, gets the name white and the position x, which is not a number.
			frame.table.getCellEditor().cancelCellEditing();
			frame.mainTableModel.setValueAt("white", 3, 0);
			frame.mainTableModel.setValueAt("x", 3, 1);
			press(frame, FormSupport.getTranslation("TEXT_OK_BUTTON"));
			// The bad position makes OK refuse the save, so the frame stays open; with 4 the save
			// succeeds and the frame closes.
			assertTrue(frame.isDisplayable());

			frame.mainTableModel.setValueAt("4", 3, 1);
			press(frame, FormSupport.getTranslation("TEXT_OK_BUTTON"));
			assertFalse(frame.isDisplayable());
		});
		// Green is gone, red survives, blue became navy, white was added and the empty row was not
		// stored.
		assertEquals("|red1|navy3|white4", colours());
	}
}
