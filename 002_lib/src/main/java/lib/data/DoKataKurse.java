/*
 * Keeps the links between catalog entries and courses, plus a usage duration per link. A course is
 * identified by a short code and a year (Jahrgang), which course Identifiers carry at positions 0
 * and 1. Existence checks use the prepared statement STMT, which every constructor hands to the
 * base class and isLinked binds. Links are created with link and removed by the unlink methods,
 * which delete with condition strings.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.AssoDataObjectForPrep;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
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

public class DoKataKurse extends AssoDataObjectForPrep {

	public static final String TABLE_NAME = "KataKurse";

	public static final AbstractAttribute[] attributes = {
		A.KATALOG_NI,
		A.KURS_KB,
		A.JAHRGANG,
		A.NUTZUNGSDAUER
	};

	/**
	 * The two composite indexes lead with catalog number and course code respectively, so lookups
	 * from either side start on an indexed column.
	 */
	public static final Index[] indices = {
		new Index(new IndexItem[] {
				new IndexItem(A.KATALOG_NI, 0),
				new IndexItem(A.KURS_KB, 0),
				new IndexItem(A.JAHRGANG, 0)
			},
			1
		),
		new Index(new IndexItem[] {
				new IndexItem(A.KURS_KB, 0),
				new IndexItem(A.KATALOG_NI, 0),
				new IndexItem(A.JAHRGANG, 0)
			},
			0
		)
	};

	private static final String STMT =
		"select KatalogNi from KataKurse where KatalogNi = ? and KursKb = ? and Jahrgang = ?";

	public DoKataKurse() {
		super(Global.getInstance(), STMT);
	}


	public DoKataKurse(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails, STMT);
	}


	public DoKataKurse(Connection con) {
		super(con, STMT);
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


	public boolean isLinked(Identifier katalogId, Identifier kursId) {
		// Only katalogId is checked for null; a null kursId throws when its parts are read.
		if (katalogId == null) return false;
		return isLinked(katalogId.getIntIdentifier(), kursId.getStringIdentifier(0), kursId.getStringIdentifier(1));
	}

	public boolean isLinked(final int katalogNi, final String kursKb, final String jahrgang) {
		boolean result = false;
		try {
			// Parameter positions 1 to 3 follow the placeholders in STMT: catalog number, course
			// code, year.
			PreparedStatement isLinkedStmt = getIsLinkedStatement();			isLinkedStmt.setInt(1, katalogNi);
			isLinkedStmt.setString(2, kursKb);
			isLinkedStmt.setString(3, jahrgang);
			ResultSet rs = isLinkedStmt.executeQuery();
			// Returns true as soon as one matching row exists; the row's content is never read.
			result = rs.next();
			rs.close();
		} catch (SQLException e) {
			// On failure the cached statements are discarded and the method returns false, so a
			// database error looks the same as a missing link.
			Logger.getInstance().error(this.getClass(), e);
			discardStatements();
			sqlExceptionConsequences();
		}
		return result;
	}

	/**
	 * Create new link betwen this Titel and this Kurs.
	 */
	public void link(Identifier katalogId, Identifier kursId) {
		link(katalogId, kursId, 0);
	}

	/**
	 * Create new link betwen this Titel and this Kurs.
	 */
	public void link(Identifier katalogId, Identifier kursId, int nutzDauer) {
		// Locks this object because newRow, the setters and insert share its single row buffer,
		// and interleaved calls would mix the values of two links.
		synchronized (this) {
			newRow();
			setInt(A.KATALOG_NI, katalogId.getIntIdentifier());
			setText(A.KURS_KB, kursId.getStringIdentifier(0));
			setText(A.JAHRGANG, kursId.getStringIdentifier(1));
			setInt(A.NUTZUNGSDAUER, nutzDauer);
			insert();
		}
	}

	/**
	 * Deletes reference from this Titel to this Kurs.
	 */
	public void unlink(Identifier katalogId, Identifier kursId) {
		// single quotes are doubled so the values stay SQL literals
		deleteFreeConditioned("KatalogNi = " + katalogId.getIntIdentifier() + " and KursKb = '" + String.valueOf(kursId.getStringIdentifier(0)).replace("'", "''") + "' and Jahrgang = '" + String.valueOf(kursId.getStringIdentifier(1)).replace("'", "''") + "'");
	}

	/**
	 * Deletes all Kurs references of this Titel.
	 */
	public void unlinkAllKurse(Identifier katalogId) {
		deleteFreeConditioned("KatalogNi = " + katalogId.getIntIdentifier());
	}

	/**
	 * Deletes all Titel references of this Kurs.
	 */
	public void unlinkAllKurse(String kursKb, String jahrgang) {
		// Unlike the other deletes, this condition is built by WhereCondition from the attributes
		// rather than by string concatenation.
		WhereCondition wc = new WhereCondition(this);
		wc.append(A.KURS_KB, kursKb);
		wc.append(A.JAHRGANG, jahrgang);
		deleteFreeConditioned(wc.toString());
	}

	/**
	 * WARNING! DANGEROUS! This will unlink all the connections between catalogue and courses at all!
	 */
	public void unlinkAllCompletely() {
		deleteFreeConditioned("ALL");
	}


}
