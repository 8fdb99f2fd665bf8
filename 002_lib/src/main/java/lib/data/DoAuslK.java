/*
 * Keeps title loans, where a reader borrows a catalog title rather than a particular media item,
 * keyed by reader and catalog number. It books, prolongs and deletes such loans one by one or in
 * bulk, and removes expired loans of titles flagged Verbrauch. DoAusl.countLends counts rows of
 * this table together with media loans.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.ForeignKey;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.util.MustCalendar;

import java.sql.Connection;
import java.sql.Date;

import lib.common.Global;

public class DoAuslK extends LoanDataObject {
	public static final String TABLE_NAME = "AuslK";

	public static final AbstractAttribute attributes[] = {
		A.KATALOG_NI,
		A.LESER_NI,
		new DateAttribute("Ausleihdatum", "AuslDatum"),
		new DateAttribute("Rückgabedatum", "Rueckgabe"),
		new NumericAttribute("Anzahl Verlängerung", "AnzVerl"),
		A.ERFASS_ANW,
	};

	public static final Index indices[] = {
		new Index(new IndexItem[] {new IndexItem(A.LESER_NI), new IndexItem(A.KATALOG_NI)}, 1),
		new Index(new IndexItem[] {new IndexItem(A.KATALOG_NI)}, 0),
	};

	public static final ForeignKey foreignKeys[] = {
		new ForeignKey(A.KATALOG_NI, "Katalog"),
		new ForeignKey(A.LESER_NI, "Leser"),
	};

	public ForeignKey[] getForeignKeys() {
		return foreignKeys;
	}

	public DoAuslK() {
		this(Global.getInstance());
	}

	public DoAuslK(DataObjectConstructionDetails detail) {
		super(detail);
	}

	public DoAuslK(Connection connection) {
		super(connection);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public AbstractAttribute[] getAttributes() {
		return attributes;
	}

	@Override
	public Index[] getIndices() {
		return indices;
	}

	/**
	 * Values are given in the order of the first index, reader before title, which the identifier
	 * has to follow.
	 */
	public boolean load(int leserNi, int katalogNi) {
		return load(new Identifier(new Object[] {Integer.valueOf(leserNi), Integer.valueOf(katalogNi)}, this.getTableName()));
	}

	/**
	 * Unlike media booking, this updates no counter and writes no statistics. The loan date is
	 * always today.
	 */
	public boolean book(int katalogNi, int leserNi, Date targetDate) {
		Logger.getInstance().debug(getClass(), "booking " + leserNi + "/" + katalogNi);

		// Locks this object so no other thread replaces the row buffer between newRow and insert.
		synchronized (this) {
			newRow();
			setInt(A.KATALOG_NI, katalogNi);
			setInt(A.LESER_NI, leserNi);
			setDate("AuslDatum", new Date(System.currentTimeMillis()));
			setDate("Rueckgabe", targetDate);
			insert();
		}

		return true;
	}

	/**
	 * The whole load, change and save sequence runs under the lock so another thread cannot change
	 * the loaded row in between.
	 */
	public boolean prolong(Identifier identifier, Date targetDate) {
		synchronized (this) {
			load(identifier);
			setDate("Rueckgabe", targetDate);
			if (MustCalendar.getDiffDays(getDate("Rueckgabe"), targetDate) > 0) {
				setInt("AnzVerl", getInt("AnzVerl") + 1);
			}
			save();
		}

		return true;
	}

	public boolean deleteReaderTitle(int katalogNi, int leserNi) {
		return deleteFreeConditioned("KatalogNi = " + katalogNi + " and LeserNi = " + leserNi);
	}

	public boolean deleteReader(int leserNi) {
		return deleteFreeConditioned("LeserNi = " + leserNi);
	}

	public boolean deleteTitle(int katalogNi) {
		return deleteFreeConditioned("KatalogNi = " + katalogNi);
	}

	/**
	 * Deletes all old expendables automatically, returns the number of deleted items
	 * @return number
	 */
	public int deleteObsolete() {
		// A row is counted only when its return date is already past, its title still loads, the
		// title is flagged Verbrauch and the delete succeeds. For example, three expired rows of
		// which one belongs to a title without the flag give 2.
		int result = 0;
		// A separate catalog object keeps title lookups apart from this object's open result set;
		// it is freed at the end.
		DoKata doKata = new DoKata(getConnection());

		synchronized(this) {
			WhereCondition wc = new WhereCondition(this);
			wc.append("Rueckgabe", "<", new Date(System.currentTimeMillis()));
			select(wc);
			while (nextRow()) {
				if (doKata.load(getInt(A.KATALOG_NI))) {
					if (doKata.getBoolean("Verbrauch")) {
						if (delete()) {
							result++;
						}
					}
				}
			}
			closeQuery();
		}

		doKata.free();
		return result;
	}
}
