/*
 * Drives a property window end to end on an in-memory Derby database. FrFaith builds a FaithInlay
 * whose owner closes the frame when the detail is done. enter types a code and a name and presses
 * OK, and rows reads the table back. The static connection must be opened before any DoFaith is
 * built, because every DoFaith passes it to its superclass. The Swing steps run on the event
 * thread through invokeAndWait, and the database is checked afterwards.
 */
package de.lorvatra.wuic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DbModifier;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.VarcharAttribute;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A detail window like the religion one: OK saves a new entry into the table and closes, a second
 * entry with the same code is refused and stays open, a change of the existing entry is saved.
 */
class DataPropertyAdministrationInlayTest {

	static Connection connection;

	/**
	 * Data object for the Faith table: a code of 4 characters and a name of up to 40, with a
	 * unique index on the code.
	 */
	public static class DoFaith extends DataObject {
		public DoFaith() {
			super(connection);
		}

		public String getTableName() {
			return "Faith";
		}

		public AbstractAttribute[] getAttributes() {
			return new AbstractAttribute[] {new CharAttribute("Code", "FaithId", 4), new VarcharAttribute("Name", "FaithBz", 40)};
		}

		public Index[] getIndices() {
			return new Index[] {new Index(new IndexItem[] {new IndexItem("FaithId")}, Index.UNIQUE)};
		}
	}

	static class FaithInlay extends DataPropertyAdministrationInlay {
		private static final long serialVersionUID = 1L;
		DataTextField code;
		DataTextField name;

		FaithInlay(Owner owner) {
			super(owner);
		}

		/**
		 * Two separate DoFaith instances are used, one as the main data object and one as the
		 * duplicate-check object.
		 */
		protected void initCalledByDataPropertyAdministrationInlay() {
			setMainDataObject(new DoFaith());
			setDuplicateCheckDataObject(new DoFaith());
			newPanel();
			code = createTextField("Code", "FaithId");
			name = createTextField("Name", "FaithBz", 40);
			setUniqueStringIdentifyDataComponent(code);
		}
	}

	public static class FrFaith extends DataPropertyAdministration {
		private static final long serialVersionUID = 1L;

		protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay() {
			// The owner hands this frame to the inlay, reopens it on recover and closes this frame
			// instance when the detail is closed, which is why a successful OK leaves the frame no
			// longer displayable.
			return new FaithInlay(new DataPropertyAdministrationInlay.Owner() {
				public MustFrameWithStatusLabel getFrame() {
					return FrFaith.this;
				}

				public void recover(MustContainer inlay) {
					open();
				}

				public void detailClosed() {
					closeInstance();
				}
			});
		}
	}

	private static FaithInlay enter(FrFaith frame, String code, String name) {
		FaithInlay inlay = (FaithInlay) frame.getDataPropertyAdministrationInlay();
		inlay.code.setText(code);
		inlay.name.setText(name);
		inlay.buttonOk.doClick();
		return inlay;
	}

	private static String rows() throws Exception {
		StringBuilder sb = new StringBuilder();
		try (ResultSet rs = connection.createStatement().executeQuery("select FaithId, FaithBz from Faith order by FaithId")) {
			while (rs.next()) {
				// The code is trimmed so that any padding of the fixed-width column does not show;
				// the name is appended as stored.
				sb.append('|').append(rs.getString(1).trim()).append('=').append(rs.getString(2));
			}
		}
		return sb.toString();
	}

	@Test
	void savesNewEntryAndRefusesDuplicateCode(@TempDir Path dir) throws Exception {
		// Frames store their layout under layoutStorageDir, so it points at the temporary folder.
		GlobalInWuicStd.layoutStorageDir = dir.toString();
		connection = DriverManager.getConnection("jdbc:derby:memory:dpai;create=true");
		new DbModifier().createTable(connection, new DoFaith());

		SwingUtilities.invokeAndWait(() -> {
			FrFaith first = new FrFaith();
			first.newInput();
			assertTrue(first.isVisible());
			enter(first, "ev", "Evangelisch");
			// The first OK saves "ev" and closes the frame.
			assertFalse(first.isDisplayable());

			FrFaith second = new FrFaith();
			second.newInput();
			FaithInlay inlay = enter(second, "ev", "Evangelical");
			assertTrue(second.isDisplayable());
			// The refused duplicate leaves the frame open and the inlay in mode 1. After
			// loadValues for "ev" the mode is 2 and the stored name is shown, so the next OK
			// changes the existing row instead of adding one.
			assertEquals(1, inlay.getAdministrationMode());

			second.loadValues(new Identifier("ev"));
			assertEquals(2, inlay.getAdministrationMode());
			assertEquals("Evangelisch", inlay.name.getText());
			enter(second, "ev", "Evangelical");
			assertFalse(second.isDisplayable());
		});
		// One row remains, and it holds the changed name.
		assertEquals("|ev=Evangelical", rows());
	}
}
