/*
 * Tests the data object layer against a fresh in-memory Derby database for each test, built by a
 * table creator from a small generic Table class. createDatabase opens a database with its own
 * number, wraps the connection and an id manager in a construction context, and creates the
 * tables. close frees both table objects and then closes the connection. The tests cover insert,
 * load, select and update, a delete blocked by a foreign key, change logging, and identifiers
 * drawn from the counter table.
 */
package de.lorvatra.dataobj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The table layer on an in-memory Derby database whose tables TableCreatorStd creates (three
 * small tables shaped like IdentCnt, Medien and Ausleihe, because lib.common.TableCreator needs
 * the whole program).
 */
class DataObjectTest {

	/**
	 * Describes a table only through the name, attributes and foreign keys it is given. getIndices
	 * builds one unique index on the first attribute, so the first column of each table takes no
	 * duplicates.
	 */
	static class Table extends DataObject {
		private final String name;
		private final AbstractAttribute[] attributes;
		private final ForeignKey[] foreignKeys;

		Table(DataObjectConstructionDetails docd, String name, AbstractAttribute[] attributes, ForeignKey... foreignKeys) {
			super(docd);
			this.name = name;
			this.attributes = attributes;
			this.foreignKeys = foreignKeys;
		}

		public String getTableName() {
			return name;
		}

		public AbstractAttribute[] getAttributes() {
			return attributes;
		}

		public Index[] getIndices() {
			return new Index[] { new Index(new IndexItem[] { new IndexItem(attributes[0]) }, Index.UNIQUE) };
		}

		@Override
		public ForeignKey[] getForeignKeys() {
			return foreignKeys;
		}
	}

	/**
	 * Medien and Ausleihe share this attribute, and the Ausleihe foreign key to Medien uses it as
	 * well.
	 */
	private static final NumericAttribute MEDIEN_NI = new NumericAttribute("Medium", "MedienNi");
	/**
	 * Static and incremented before each test. Every test therefore opens a database with a new
	 * name and sees no rows from earlier tests.
	 */
	private static int dbCount;

	private Connection connection;
	private DataObjectConstructionDetails docd;
	private Table medien;
	private Table ausl;

	/**
	 * Returns a new object over the Medien table on each call, so a test can hold a second cursor
	 * next to the medien field.
	 */
	private Table medien() {
		return new Table(docd, "Medien", new AbstractAttribute[] { MEDIEN_NI, new CharAttribute("Barcode", "MedienEtik", 10),
				new DecimalAttribute("Preis", "Preis"), new DateAttribute("Kaufdatum", "KaufDat"),
				new BooleanAttribute("Antolin", "AntolinEti"), new DateAttribute("Erfasst", "ErfassDat"),
				new VarcharAttribute("Erfasser", "ErfassAnw", 20) });
	}

	@BeforeEach
	void createDatabase() throws Exception {
		// For example, the first test opens dataobj1 and the second opens dataobj2.
		connection = DriverManager.getConnection("jdbc:derby:memory:dataobj" + ++dbCount + ";create=true");
		final IdManager idManager = new IdManager(connection);
		// Every data object built with this context gets this one connection and this one id
		// manager.
		docd = new DataObjectConstructionDetails() {
			public Connection getConnection() {
				return connection;
			}

			public IdManager getIdManager() {
				return idManager;
			}
		};
		medien = medien();
		ausl = new Table(docd, "Ausleihe", new AbstractAttribute[] { MEDIEN_NI, new NumericAttribute("Leser", "LeserNi"),
				new DateAttribute("Rückgabe", "Rueckgabe") }, new ForeignKey(MEDIEN_NI, "Medien"));
		final List<DataObject> all = new ArrayList<DataObject>();
		all.add(new Table(docd, "IdentCnt", new AbstractAttribute[] { new VarcharAttribute("Entität", "Entity", 30),
				new NumericAttribute("Nummer", "IdentNr") }));
		all.add(medien);
		all.add(ausl);
		all.add(new DoChangeLog(docd));
		// The creator's entities are the four objects collected above. It treats creation as
		// necessary when the count query on Medien finds no records, which determineTodo checks
		// before and after createAll.
		TableCreatorStd creator = new TableCreatorStd(docd) {
			protected EntityInfo[] getAllEntityInfos() {
				return all.toArray(new EntityInfo[0]);
			}

			public boolean isCreationNecessary() {
				return !medien().isQueryFindingRecords("select count(*) from Medien");
			}

			public String getDatabaseName() {
				return "Test";
			}

			public int getUpdateLevel() {
				return NOTHING_TO_DO;
			}

			protected void updateDatabase(int level) {
			}
		};
		assertEquals(0, creator.determineTodo());
		creator.createAll();
		assertEquals(TableCreatorStd.NOTHING_TO_DO, creator.determineTodo());
	}

	@AfterEach
	void close() throws Exception {
		// Both cursors are freed before the connection is closed.
		medien.free();
		ausl.free();
		connection.close();
	}

	/**
	 * Draws the next identifier, sets barcode, price and purchase date, saves the row, and returns
	 * the new identifier. The Antolin flag and both recording columns are left unset here.
	 */
	private int insertMedium(String barcode, double price) {
		medien.newRowWithNextIdentifierAllocation();
		medien.setText("MedienEtik", barcode);
		medien.setDouble("Preis", price);
		medien.setDate("KaufDat", Date.valueOf("2023-05-17"));
		assertTrue(medien.save());
		return medien.getIdentifyValueInt();
	}

	@Test
	void insertLoadSelectUpdate() {
		// The recording user set here is written into ErfassAnw of each row saved after it.
		DataObject.setRecordingUser("anna");
		int first = insertMedium("B1", 12.5);
		int second = insertMedium("B'2", 7);
		// Two inserts in a row get identifiers one apart.
		assertEquals(first + 1, second);

		DataObject other = medien();
		assertTrue(other.load(first));
		assertEquals("B1", other.getText("MedienEtik"));
		assertEquals(12.5, other.getDouble("Preis"));
		assertEquals(Date.valueOf("2023-05-17"), other.getDate("KaufDat"));
		assertEquals("anna", other.getText("ErfassAnw"));
		// AntolinEti was never set, and it reads back as false. Loading an identifier that has no
		// row returns false.
		assertFalse(other.getBoolean("AntolinEti"));
		assertFalse(other.load(999));

		WhereCondition wc = new WhereCondition(other);
		// An empty bracket pair must not spoil the condition, because the select below still finds
		// both rows.
		wc.openBracket();
		wc.closeBracket();
		wc.append("MedienEtik", "B%");
		// Both barcodes start with B and both prices, 12.5 and 7, are above 5, so both rows match.
		// In descending order B1 comes before B'2, because the quote sorts below the digit 1.
		wc.append("Preis", ">", 5);
		assertTrue(other.select("*", wc, "MedienEtik desc"));
		assertTrue(other.nextRow());
		assertEquals("B1", other.getText("MedienEtik"));
		assertTrue(other.nextRow());
		assertEquals("B'2", other.getText("MedienEtik"));
		assertFalse(other.nextRow());
		other.closeQuery();

		assertTrue(other.load(second));
		other.setText("MedienEtik", "C3");
		// The column counts as modified, yet getText still returns the loaded B'2. The edited text
		// is held apart from the loaded value until the save.
		assertTrue(other.isModifiedColumn("MedienEtik"));
		assertEquals("B'2", other.getText("MedienEtik"));
		assertTrue(other.save());
		// Exactly one row now holds C3, and the first row keeps its price of 12.5. So the update
		// changed only the loaded row.
		assertEquals(1, other.count(new WhereConditionForPrepStmts("MedienEtik", "C3")));
		assertEquals(12.5, other.load(first) ? other.getDouble("Preis") : 0);
		other.free();
	}

	@Test
	void deleteIsBlockedByAReference() {
		// A loan row that points to the new medium makes the delete fail and leaves the medium in
		// place. Once the loan is deleted by the same identifier, which is its first column, the
		// medium can be deleted.
		int id = insertMedium("B1", 1);
		ausl.newRow();
		ausl.setInt("MedienNi", id);
		ausl.setInt("LeserNi", 4);
		assertTrue(ausl.save());

		assertFalse(medien.isDeletionAllowed(new Identifier(id)));
		assertFalse(medien.delete(new Identifier(id)));
		assertTrue(medien.load(id));

		assertTrue(ausl.delete(new Identifier(id)));
		assertTrue(medien.delete(new Identifier(id)));
		assertFalse(medien.load(id));
	}

	@Test
	void changesAreLoggedForTheSynchronisation() {
		// The change logger is set statically. The finally block resets it, so later tests log
		// nothing.
		DoChangeLog log = new DoChangeLog(docd);
		DataObject.setChangeLogger(log);
		try {
			insertMedium("B1", 2.5);
			// With silent update on, the second insert is not logged, so the log holds exactly one
			// insert entry.
			medien.setSilentUpdate(true);
			insertMedium("B2", 3);
		}
		finally {
			DataObject.setChangeLogger(null);
		}
		assertTrue(log.select("*", (String) null, "ChangeAt"));
		assertTrue(log.nextRow());
		assertEquals("insert", log.getText("ActionID"));
		assertFalse(log.nextRow());
		log.closeQuery();

		DataObject copy = medien();
		copy.newRow();
		// moveCorr fills the new row from the logged column values. These must give back the
		// barcode, price and date of the first insert, and the identifier in MedienNi.
		DataUtil.moveCorr(log.getText("ColValues"), copy);
		assertEquals("B1", copy.getWorkedOnText("MedienEtik"));
		assertEquals(2.5, copy.getWorkedOnDouble("Preis"));
		assertEquals(Date.valueOf("2023-05-17"), copy.getWorkedOnDate("KaufDat"));
		assertEquals(copy.getWorkedOnInt("MedienNi"), copy.getIdentifier().getIntIdentifier());
		log.free();
		copy.free();
	}

	@Test
	void idsComeFromTheCounterTable() {
		// A second id manager on the same connection shares the counters in IdentCnt. Medien gives
		// 1 to the first manager and then 2 to the second, while the new entity Leser starts again
		// at 1.
		IdManager second = new IdManager(connection);
		assertEquals(1, docd.getIdManager().getNewIdentifier("Medien").getIntIdentifier());
		assertEquals(2, second.getNewIdentifier("Medien").getIntIdentifier());
		assertEquals(1, second.getNewIdentifier("Leser").getIntIdentifier());
		// insertMedium then receives 3, and IdentCnt stores 3 as the last Medien number.
		assertEquals(3, insertMedium("B1", 1));
		assertTrue(medien.isQueryFindingRecords("select * from IdentCnt where Entity = 'Medien' and IdentNr = 3"));
		second.free();
	}
}
