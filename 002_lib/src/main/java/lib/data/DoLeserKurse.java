/*
 * Records which readers take which courses, where a course is identified by its KursKb and
 * Jahrgang. Membership checks run through a prepared statement built from STMT. Links are inserted
 * row by row and removed with SQL conditions built here, with the string keys quoted. A course
 * Identifier carries KursKb as string part 0 and Jahrgang as string part 1, and each method taking
 * one reads it that way.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.AssoDataObjectForPrep;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.ForeignKey;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lib.common.Global;

/**
 * data-object for LeserKurse.
 * 
 * class-type: associative, m-to-n
 */
public class DoLeserKurse extends AssoDataObjectForPrep {

	final public static String TABLE_NAME = "LeserKurse";

	/**
	 * Passed to every superclass constructor. isLinked binds its three placeholders in the order
	 * LeserNi, KursKb, Jahrgang.
	 */
	private static final String STMT = "select leserni from LeserKurse where LeserNi = ? and KursKb = ? and Jahrgang = ?";

	final static public AbstractAttribute attributes[] =
		{
			A.LESER_NI,
			A.KURS_KB,
			A.JAHRGANG			};

	/**
	 * The unique index keeps each reader, course and year triple once. The other two indices lead
	 * with the course, or with reader and year, for lookups from those sides.
	 */
	final public static Index[] indices = {
			new Index(
					new IndexItem[] {
							new IndexItem(A.LESER_NI, IndexItem.ASCENDING),
							new IndexItem(A.KURS_KB, IndexItem.ASCENDING),
							new IndexItem(A.JAHRGANG, IndexItem.ASCENDING) },
					Index.UNIQUE),
			new Index(
					new IndexItem[] {
							new IndexItem(A.KURS_KB, IndexItem.ASCENDING),
							new IndexItem(A.LESER_NI, IndexItem.ASCENDING),
							new IndexItem(A.JAHRGANG, IndexItem.ASCENDING) }, 0),
			new Index(
					new IndexItem[] {
							new IndexItem(A.LESER_NI, IndexItem.ASCENDING),
							new IndexItem(A.JAHRGANG, IndexItem.ASCENDING),
							new IndexItem(A.KURS_KB, IndexItem.ASCENDING) }, 0) };

	/**
	 * Only the reader column is declared as a foreign key, referencing the Leser table.
	 */
	final public static ForeignKey[] foreignKeys = {
			new ForeignKey(A.LESER_NI, "Leser"),
	};

	public ForeignKey[] getForeignKeys() {
		return foreignKeys;
	}

	public DoLeserKurse() {
		super(Global.getInstance(), STMT);
	}

	public DoLeserKurse(
		DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(
			dataObjectConstructionDetails,
				STMT);
	}

	public DoLeserKurse(Connection connection) {
		super(connection, STMT);
	}

	public String getTableName() {
		return TABLE_NAME;
	}

	public AbstractAttribute[] getAttributes() {
		return attributes;
	}

	public Index[] getIndices() {
		return indices;
	}

	public boolean isLinked(Identifier leserId, Identifier kursId) {
		// A null reader gives false without running any query.
		if (leserId == null) {
			return false;
		} else {
		return isLinked(
			leserId.getIntIdentifier(),
			kursId.getStringIdentifier(0),
			kursId.getStringIdentifier(1));
		}
	}

    public boolean isLinked(int leserNi, String kursId, String jahrgang) {
        boolean result = false;
		try {
			// The statement comes from the superclass; only its three parameters are bound here.
			PreparedStatement isLinkedStmt = getIsLinkedStatement();
			isLinkedStmt.setInt(1, leserNi);
			isLinkedStmt.setString(2, kursId);
			isLinkedStmt.setString(3, jahrgang);
			ResultSet rs = isLinkedStmt.executeQuery();
			result = rs.next();
			rs.close();
		} catch (SQLException e) {
			Logger.getInstance().error(this.getClass(), e);
			discardStatements();
			sqlExceptionConsequences();
		}
		// Logged on every call, including calls that failed.
		Logger.getInstance().debug(this.getClass(), "is linked " + leserNi + " / " + kursId + " / " + jahrgang + "? " + result);
		return result;
	}

    public void link(Identifier leserId, Identifier kursId) {
        synchronized (this) {
            newRow();
            setInt(A.LESER_NI, leserId.getIntIdentifier());
            setText(A.KURS_KB, kursId.getStringIdentifier(0));
            setText(A.JAHRGANG, kursId.getStringIdentifier(1));
            insert();
        }
    }

    public void unlink(Identifier leserId, Identifier kursId) {
        // The reader number goes in unquoted as an integer, while both string keys pass through
        // escapeQuotes; for example, a KursKb of O'Neil is sent as 'O''Neil'.
        deleteFreeConditioned("LeserNi = "
                + leserId.getIntIdentifier()
                + " and KursKb = '"
                + escapeQuotes(kursId.getStringIdentifier(0))
                + "' and Jahrgang = '"
                + escapeQuotes(kursId.getStringIdentifier(1)) + "'");
    }

	/** Doubles single quotes so the value can be embedded in an SQL string literal. */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public void unlinkAllKurse(Identifier leserId) {
		deleteFreeConditioned("LeserNi = " + leserId.getIntIdentifier());
	}

	/**
	 * Removes every reader's link to one course and year, using the condition text produced by
	 * WhereCondition.
	 */
	public void unlinkAllKurse(String kursKb, String jahrgang) {
		WhereCondition wc = new WhereCondition(this);
		wc.append(A.KURS_KB, kursKb);
		wc.append(A.JAHRGANG, jahrgang);
		deleteFreeConditioned(wc.toString());
	}

	public void unlinkAllCompletely() {
		// Passes the literal condition "ALL" to deleteFreeConditioned.
		deleteFreeConditioned("ALL");
	}

}
