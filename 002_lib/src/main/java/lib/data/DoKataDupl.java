/*
 * Maps each catalog number to a duplicate-group number, with at most one row per catalog number.
 * getDuplicateNi looks up a catalog's group, getDuplicateKatNis expands that group into all its
 * members as a KataDuplVector, and deletelForKatalogNi removes one member, dissolving the group
 * when fewer than two would remain. These lookups run through this object's own query cursor, so
 * they replace its current row.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;

import java.sql.Connection;
import java.util.Vector;

import lib.common.Global;

/**
 * DuplicateGroup assignment of Titel (KATALOG)
 * primary-key:
 * - KatalogNi
 */
public final class DoKataDupl extends DataObject {

	public static final String TABLE_NAME = "KataDupl";

	public static final AbstractAttribute[] attributes = {
		A.KATALOG_NI,
		A.KATADUPL_NI,
	};

	public static final Index[] indices = {
		new Index(new IndexItem[] {
				new IndexItem(A.KATALOG_NI)
			},
			1
		),
		new Index(new IndexItem[] {
				new IndexItem(A.KATADUPL_NI)
			},
			0
		)
	};

	public DoKataDupl() {
		this(Global.getInstance());
	}

	public DoKataDupl(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

	public DoKataDupl(Connection con) {
		super(con);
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
	public int getDuplicateNi(final int katNi) {
		// Without a stored group, the result is the negated catalog number. For example, 17 gives
		// -17, so each ungrouped catalog gets its own value.
		int dupNi = -katNi; // make artificial duplicate Nis unique but not constant
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(this);
		wc.append(A.KATALOG_NI, katNi);
		if (loadFirst(wc)) {
			dupNi = getInt(A.KATADUPL_NI);
		}
		return dupNi;
	}

	/**
	 * return a vector of duplicated Katalog Nis,
	 * return the passed-in KatalogNi and an according duplicate-code if forceOwnKatni is true and there are no duplicates
	 * return an empty Vector, if forceOwnKatni is false and there are no duplicates
	 */
	public KataDuplVector getDuplicateKatNis(final int katNi, final Boolean forceOwnKatni) {
		KataDuplVector duplicates = new KataDuplVector();

		int dupNi = getDuplicateNi(katNi);
		// A stored group number passes this test and is expanded by a second query. A negative
		// fallback goes to the else branch, where that negative number is attached to the lone
		// entry.
		if (dupNi > -1) {
			WhereConditionForPrepStmts wc2 = new WhereConditionForPrepStmts(this);
			wc2.append(A.KATADUPL_NI, dupNi);
			this.select(wc2);
			while(this.nextRow()) {
				duplicates.add(getInt(A.KATALOG_NI), dupNi);
			}
		} else {
			// forceOwnKatni is unboxed here, so a null argument throws NullPointerException.
			if (forceOwnKatni) duplicates.add(katNi, dupNi);
		}
		return duplicates;
	}

	public class KataDuplVector extends Vector<KatDuplBuffer> {

		/**
		 * Returns true for an empty vector. Otherwise every entry whose group is not -1 must equal
		 * the first entry's group: [5, -1, 5] gives true, [5, 6] gives false, and [-1, 5] gives
		 * false because the first element sets the reference value.
		 */
		public boolean checkAllDuplTheSameOrNon() {
			Boolean result = true;
			if (size() < 1) return result;
			Integer duplNi = firstElement().KatDuplNi;
			for (int i = 0; i < size(); i++) {
				if (elementAt(i).KatDuplNi.intValue() == -1) continue; // not duplicate
				if (!elementAt(i).KatDuplNi.equals(duplNi)) {
					result = false;
					break;
				}
			}
			return result;
		}

		public void add(final Integer katNI, final Integer katDuplNi) {
			KatDuplBuffer d = new KatDuplBuffer();
			d.KatDuplNi = katDuplNi;
			d.KatNi = katNI;
			this.add(d);
		}
	}

	public class KatDuplBuffer {
		public Integer KatNi;
		public Integer KatDuplNi;
		public String Titel;
	}

	public void deletelForKatalogNi(final int katalogNi) {
		synchronized (this) {
			boolean exists = false;
			int kataDuplNi;
			WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(this);
			wc.append(A.KATALOG_NI, katalogNi);
			select(wc);
			exists = nextRow();
			closeQuery();
			if (exists) {
				kataDuplNi = getInt(A.KATADUPL_NI);
				wc = new WhereConditionForPrepStmts(this);
				wc.append(A.KATADUPL_NI, kataDuplNi);
				select(wc);

				int counter = 0;
				while (nextRow()) {
					counter++;
				}
				// Losing this row would leave a group of one or two with fewer than two members,
				// so the whole group is deleted. With three or more members only this catalog's
				// row goes; for example, three members leave two.
				if (counter <= 2) {
					Logger.getInstance().debug(this.getClass(), "deleting duplicate group");
					deleteFreeConditioned("KataDuplNi = " + kataDuplNi);
				} else {
					deleteFreeConditioned("KatalogNi = " + katalogNi);
				}
			}
		}
	}

}
