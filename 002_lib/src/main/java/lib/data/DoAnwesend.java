/*
 * Maps the presence table: each row ties a reader to a start and an end timestamp, and an open
 * visit is one whose end is null. The check-out methods load or select such rows, stamp the
 * current time into the end and save; closeYesterday closes rows left open from earlier days,
 * while deleteOld and deleteAllForReader remove rows. Select, load, nextRow and save work on the
 * object's single current row, so each check-out and closing sequence runs inside synchronized
 * (this) to keep concurrent callers from interleaving on it.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.ForeignKey;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.TimestampAttribute;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

import lib.common.Global;

public final class DoAnwesend extends DataObject {

	public static final String TABLE_NAME = "Anwesend";

	@Override
	public ForeignKey[] getForeignKeys() {
		return foreignKeys;
	}

	/**
	 * Takes its construction data from the Global singleton.
	 */
	public DoAnwesend() {
		this(Global.getInstance());
	}

	public DoAnwesend(DataObjectConstructionDetails dodd) {
		super(dodd);
	}

	public DoAnwesend(Connection c) {
		super(c);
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
	 * List of all attributes of this table.
	 */
	public final static AbstractAttribute[] attributes = {
		A.ANWESEND_NI, A.LESER_NI,
			new TimestampAttribute("Beginn der Anwesenheit", "BeginnAnwd"),
			new TimestampAttribute("Ende der Anwesenheit", "EndeAnwd")
	};

	/**
	 * List of all indices of this table.
	 */
	public final static Index[] indices = {
			new Index(new IndexItem[] { new IndexItem(A.ANWESEND_NI)},
					1),
			new Index(new IndexItem[] { new IndexItem(A.LESER_NI)},
					0),
			new Index(new IndexItem[] { new IndexItem("BeginnAnwd") },
					0)
	};

	/**
	 * LeserNi refers to the Leser table.
	 */
	public final static ForeignKey[] foreignKeys = {
			new ForeignKey(A.LESER_NI, "Leser")
	};

	/**
	 * Closes each listed row in turn; each call locks separately, so other threads may run between
	 * them.
	 */
	public void checkOutThis(Vector<Identifier> anwesends) {
		for (Identifier id : anwesends) {
			checkOutThis(id);
		}
	}

	public void checkOutThis(Identifier id) {
		synchronized (this) {
			load(id);
			setTimestamp("EndeAnwd", new Timestamp(System.currentTimeMillis()));
			save();
		}
	}

	/**
	 * Closes only the first open row found for the reader and returns true; returns false when
	 * none is open.
	 */
	public boolean checkOutLeser(int leserNi) {
		synchronized (this) {
			boolean rc ;
			WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(this);
			wc.append(A.LESER_NI, leserNi);
			wc.append("EndeAnwd is null");
			select(wc);
			if (rc = nextRow()) {
				setTimestamp("EndeAnwd", new Timestamp(System.currentTimeMillis()));
				save();
			}
			// closeQuery runs in both cases, releasing the selection.
			closeQuery();
			return rc;
		}

	}
	
	public int closeYesterday() {
		int rc = 0;
		Calendar calendar = Calendar.getInstance();
		// Cutoff: today's date at 00:00, then one minute back, just before midnight; only rows
		// begun before it and still open are closed.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0);
		calendar.add(Calendar.MINUTE, -1);
		Timestamp thisMorning = new Timestamp(calendar.getTimeInMillis());
		synchronized (this) {
			WhereCondition wc = new WhereCondition(this);
			wc.append("BeginnAnwd", "<", thisMorning);
			wc.append("EndeAnwd is null");
			select(wc);
			while (nextRow()) {
				++rc;
				Timestamp beginn = getTimestamp("BeginnAnwd");
				if (beginn != null) {
					calendar.setTime(beginn);
					// The stamped end is start plus four hours, e.g. a visit begun at 08:30 is
					// closed at 12:30.
					calendar.add(Calendar.HOUR_OF_DAY, 4);
				}
				else {
					Logger.getInstance().warn(this.getClass(), "BeginnAnwd is null!");
					// A row without a start gets the current time as its end, after a warning.
					calendar.setTimeInMillis(System.currentTimeMillis());
				}
				setTimestamp("EndeAnwd", new Timestamp(calendar.getTime().getTime()));
				save();
			}
			closeQuery();
		}
		return rc;
	}
	
	/**
	 * Deletes rows whose end lies before the date days back, e.g. 30 days; open rows have a null
	 * end and are kept, since the SQL comparison is not true for null. Returns the count, or 0 if
	 * the statement fails.
	 */
	public int deleteOld(int days) {
		int rc = 0;
		Calendar ago = Calendar.getInstance();
		ago.add(Calendar.DAY_OF_YEAR, -days);
		java.sql.Date sqlAgo = new java.sql.Date(ago.getTimeInMillis());
		String sql = "delete from " + TABLE_NAME + " where EndeAnwd < ?";
		Logger.getInstance().debug(this.getClass(), "creating statement " + sql);
		PreparedStatement cs;
		try {
			cs = getConnection().prepareStatement(sql);
			cs.setDate(1, sqlAgo);
			rc = cs.executeUpdate();
			Logger.getInstance().debug(this.getClass(), rc + " records deleted");
		}
		catch (SQLException e) {
			Logger.getInstance().error(this.getClass(), e);
		}
		return rc;
	}

	/**
	 * The integer is written into the condition as text; the result is whatever
	 * deleteFreeConditioned returns.
	 */
	public boolean deleteAllForReader(int leserNi) {
		return deleteFreeConditioned("LeserNi = " + leserNi);
	}
}
