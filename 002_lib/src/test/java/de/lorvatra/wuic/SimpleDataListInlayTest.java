/*
 * Runs a SimpleDataListInlay against an in-memory Derby table and reads the filled list. FaithList
 * narrows the list by a code prefix in getWhereCondition, orders it by FaithId and prints each row
 * from the DoFaith it created. rows arms a latch, refreshes the list on the event thread, waits
 * until endOfListThread reports a fill, and then reads the list model on the event thread. The
 * test changes the search fields and the static list limit between calls.
 */
package de.lorvatra.wuic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DbModifier;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereCondition;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A search list like the religion one: the code field narrows by prefix, the global search
 * needs every word in some text column, the list is limited to maxListEntries, and a deleted
 * record leaves the list.
 */
class SimpleDataListInlayTest {

	/**
	 * Read by every DoFaith constructor, so it is opened before the first DoFaith is built.
	 */
	static Connection connection;

	public static class DoFaith extends DataObject {
		public DoFaith() {
			super(connection);
		}

		public String getTableName() {
			return "FaithList";
		}

		public AbstractAttribute[] getAttributes() {
			return new AbstractAttribute[] {new CharAttribute("Code", "FaithId", 4), new VarcharAttribute("Name", "FaithBz", 40)};
		}

		public Index[] getIndices() {
			return new Index[] {new Index(new IndexItem[] {new IndexItem("FaithId")}, Index.UNIQUE)};
		}
	}

	static class FaithList extends SimpleDataListInlay {
		private static final long serialVersionUID = 1L;
		MustTextField code;
		DoFaith doFaith;
		CountDownLatch filled;

		FaithList(AbstractDataListInlay.Owner owner) {
			super(owner);
		}

		protected void initCalledBySimpleDataListDetailArea() {
			// With the automatic first fill switched off, fills come only from the refreshList
			// call in rows.
			setAutoInitialListFill(false);
			newPanel();
			code = createTextField("Code", 4);
			createTextFieldForGlobalSearch("Global", 20);
		}

		protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
			// The created object is kept so that getRowString can read the current record's fields
			// from it.
			return doFaith = new DoFaith();
		}

		protected String getWhereCondition() {
			WhereCondition wc = createWhereCondition();
			if (code.getText().length() > 0) {
				// The % turns the typed code into a prefix match, so "ev" finds ev and evr; an
				// empty code adds no condition.
				wc.append("FaithId", code.getText() + "%");
			}
			return wc.toString();
		}

		protected String getOrderByFields() {
			return "FaithId";
		}

		protected String getRowString() {
			// The fixed-width code is trimmed, which gives rows such as ev/Evangelisch.
			return doFaith.getText("FaithId").trim() + "/" + doFaith.getText("FaithBz");
		}

		protected void endOfListThread(ListThread listThread) {
			if (!listThread.obsolet) {
				filled.countDown();
			}
		}

		String rows() throws Exception {
			// A new latch is created for each call before the refresh starts, so the count from an
			// earlier fill cannot release this one.
			filled = new CountDownLatch(1);
			SwingUtilities.invokeAndWait(this::refreshList);
			filled.await(10, TimeUnit.SECONDS);
			StringBuilder rows = new StringBuilder();
			SwingUtilities.invokeAndWait(() -> {
				for (int i = 0; i < centerList.getIdModel().getSize(); i++) {
					rows.append('|').append(getItem(i));
				}
			});
			return rows.toString();
		}
	}

	@Test
	void listsWhatMatchesTheSearch() throws Exception {
		connection = DriverManager.getConnection("jdbc:derby:memory:simplelist;create=true");
		new DbModifier().createTable(connection, new DoFaith());
		connection.createStatement().executeUpdate("insert into FaithList values ('ev', 'Evangelisch'), "
				+ "('evr', 'Evangelisch reformiert'), ('rk', 'Roemisch-katholisch'), ('is', 'Islamisch')");
		final MustFrameWithStatusLabel frame = new MustFrameWithStatusLabel();
		final FaithList[] holder = new FaithList[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new FaithList(new AbstractDataListInlay.Owner() {
			public MustFrameWithStatusLabel getFrame() {
				return frame;
			}

			public DataPropertyAdministrationInlay getPropertyAdministrationInlay() {
				return null;
			}

			public void recover(MustContainer inlay) {
			}

			public void detailClosed() {
			}
		}));
		FaithList list = holder[0];

		// Without conditions all four rows come back sorted by code.
		assertEquals("|ev/Evangelisch|evr/Evangelisch reformiert|is/Islamisch|rk/Roemisch-katholisch", list.rows());
		list.code.setText("ev");
		assertEquals("|ev/Evangelisch|evr/Evangelisch reformiert", list.rows());
		list.globalSearchTextField.setText("REFORM evang");
		// Both words must match, in any case, so only evr is left; the code prefix ev still
		// applies.
		assertEquals("|evr/Evangelisch reformiert", list.rows());
		list.globalSearchTextField.setText("");
		list.code.setText("");
		// The limit is static, so it is put back in finally; with 2, only the first two codes
		// appear.
		AbstractDataListFrame.setMaxListEntries(2);
		try {
			assertEquals("|ev/Evangelisch|evr/Evangelisch reformiert", list.rows());
		} finally {
			AbstractDataListFrame.setMaxListEntries(1000);
		}
		DoFaith other = new DoFaith();
		other.setSilentUpdate(true);
		// A separate DoFaith deletes rk, and the next refresh no longer lists it.
		other.delete(new Identifier("rk"));
		assertEquals("|ev/Evangelisch|evr/Evangelisch reformiert|is/Islamisch", list.rows());
	}
}
