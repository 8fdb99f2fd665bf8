/*
 * Keeps the link table between titles and loan groups, one row per KatalogNi/AuslGruNi pair. It
 * has indices in both directions, so lookups by either side are covered. The Identifier-based
 * methods pass their integer ids on to test, add or remove one link, and all links of one title or
 * one group can be removed in a single call.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.AssoDataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;

import java.sql.Connection;

import lib.common.Global;

/**
 * Links titles (master) to the loan groups (detail) they are used in.
 */
public class DoKatAuslgru extends AssoDataObject {
	public static final String TABLE_NAME = "KatAuslgru";

	public static final AbstractAttribute[] attributes = {
		A.KATALOG_NI,
		A.AUSLGRUNI
	};

	public static final Index[] indices = {
		new Index(new IndexItem[] { new IndexItem(A.KATALOG_NI), new IndexItem(A.AUSLGRUNI) }, 1),
		new Index(new IndexItem[] { new IndexItem(A.AUSLGRUNI), new IndexItem(A.KATALOG_NI) }, 0)
	};

	public DoKatAuslgru() {
		this(Global.getInstance());
	}

	public DoKatAuslgru(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoKatAuslgru(Connection connection) {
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
	 * Both identifiers must carry integer ids, because getIntIdentifier is read from each.
	 */
	@Override
	public boolean isLinked(Identifier katalogId, Identifier auslGruId) {
		return isLinked(katalogId.getIntIdentifier(), auslGruId.getIntIdentifier());
	}

	/**
	 * True when a row holding both numbers exists, tested through a prepared-statement condition.
	 */
	public boolean isLinked(int katalogNi, int auslGruNi) {
		WhereConditionForPrepStmts where = new WhereConditionForPrepStmts(this);
		where.append(A.KATALOG_NI, katalogNi);
		where.append(A.AUSLGRUNI, auslGruNi);
		return isAvailable(where);
	}

	@Override
	public void link(Identifier katalogId, Identifier auslGruId) {
		// newRow, the two setInt calls and insert all work on this object's single current row.
		// They are locked together so another thread cannot put its own values in between.
		synchronized (this) {
			newRow();
			setInt(A.KATALOG_NI, katalogId.getIntIdentifier());
			setInt(A.AUSLGRUNI, auslGruId.getIntIdentifier());
			insert();
		}
	}

	@Override
	public void unlink(Identifier katalogId, Identifier auslGruId) {
		// The condition is built from the two integers. For example, title 12 and group 3 give
		// KatalogNi = 12 and AuslGruNi = 3.
		deleteFreeConditioned("KatalogNi = " + katalogId.getIntIdentifier() + " and AuslGruNi = " + auslGruId.getIntIdentifier());
	}

	/**
	 * Removes every link of one title, whatever its group.
	 */
	public void deleteAllForKatalog(int katalogNi) {
		deleteFreeConditioned("KatalogNi = " + katalogNi);
	}

	public void deleteAllForAuslGru(int auslGruNi) {
		deleteFreeConditioned("AuslGruNi = " + auslGruNi);
	}
}
