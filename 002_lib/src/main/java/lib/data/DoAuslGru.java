/*
 * Stores loan groups (AuslGrupp), resolves a group number to its designation or archive flag
 * through caches held by this object, and finds the group that precedes a given class group. A
 * group's class level is not entered directly: save derives it from the designation each time.
 * Deleting a group first removes its rows in DoKatAuslgru and DoBedarPos.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.ValueBuffer;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.StringFunctions;

import java.sql.Connection;

import lib.common.DataManager;
import lib.common.Global;

public final class DoAuslGru extends DataObject {
	public static final String TABLE_NAME = "AuslGrupp";

	public static final AbstractAttribute attributes[] = {
		A.AUSLGRUNI,
		A.AUSLGRUBZ,
		new NumericAttribute("Klassenstufe", "Klassenstu"),
		A.SORTPOS,
		A.AUSLGRUBZF,
		new BooleanAttribute("Ist dies eine Archiv-Ausleihgruppe für ehemalige Leser", "AuslGruIstArchiv"),
		new NumericAttribute("Standort, interne Nummer", "StOrtNi"),
	};

	public static final Index Indices[] = {
		new Index(new IndexItem[] { new IndexItem(A.AUSLGRUNI) }, 1),
		new Index(new IndexItem[] { new IndexItem(A.SORTPOS), new IndexItem(A.AUSLGRUBZ) }, 0) };


	private DoKatAuslgru doKatAuslgru;
    private DoBedarPos doBedarPos;

	/**
	 * Caches keyed by group number, created on the first lookup. valueBufferArchive stores the
	 * archive flag as the text "1" or "0" because the buffer holds strings. A cache miss loads the
	 * group into this object and replaces its current row.
	 */
	private ValueBuffer valueBuffer;
	private ValueBuffer valueBufferArchive;

	public DoAuslGru() {
		this(Global.getInstance());
	}

	public DoAuslGru(DataObjectConstructionDetails detail) {
		super(detail);
	}

	public DoAuslGru(Connection connection) {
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
		return Indices;
	}

	public String getAuslGruBz(DoLeser doLeser) {
		return getAuslGruBz(doLeser.getInt(A.AUSLGRUNI));
	}

	/**
	 * Group number 0 means no group and yields an empty string without any lookup.
	 */
	public String getAuslGruBz(int auslGruNi) {
		if (auslGruNi == 0) {
			return "";
		}

		if (valueBuffer == null) {
			valueBuffer = new ValueBuffer() {
				public String uniqueGet(int number) {
					DoAuslGru.this.load(number);
					return DoAuslGru.this.getText(A.AUSLGRUBZ);
				}
			};
		}

		return valueBuffer.getValueOf(auslGruNi);
	}

	public Boolean getAuslGruIsArchive(DoLeser doLeser) {
		return getAuslGruIsArchive(doLeser.getInt(A.AUSLGRUNI));
	}

	/**
	 * Group number 0 counts as not an archive group.
	 */
	public Boolean getAuslGruIsArchive(int auslGruNi) {
		if (auslGruNi == 0) {
			return false;
		}

		if (valueBufferArchive == null) {
			valueBufferArchive = new ValueBuffer() {
				public String uniqueGet(int number) {
					DoAuslGru.this.load(number);
					return DoAuslGru.this.getBoolean("AuslGruIstArchiv") ? "1" : "0";
				}
			};
		}

		if(valueBufferArchive.getValueOf(auslGruNi) == "1" ) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Only the first matching row is loaded, and the query is closed under the same lock so other
	 * threads cannot interleave on this object. Returns false when no group has this designation.
	 */
	public boolean loadByAuslGruBz(String auslGruBz) {
		WhereCondition wc = new WhereCondition(this);
		boolean result = false;
		wc.append(A.AUSLGRUBZ, auslGruBz);
		synchronized (this) {
			select("*", wc);
			result = nextRow();
			closeQuery();
		}
		return result;
	}

	public boolean loadByAuslGruBzF(String auslGruBzF) {
		WhereCondition wc = new WhereCondition(this);
		boolean result = false;
		wc.append(A.AUSLGRUBZF, auslGruBzF);
		synchronized (this) {
			select("*", wc);
			result = nextRow();
			closeQuery();
		}
		return result;
	}

	/**
	 * Loads the following Ausleihgruppe of the given one: first by a group whose
	 * AUSLGRUBZF designation matches, otherwise by the name with the class level reduced by one.
	 * @param auslGruBz designation of the Ausleihgruppe
	 * @return true if a group was loaded
	 */
	public boolean loadNachfolgeKlasseFuer(String auslGruBz) {
		// prefer old version (successor class given in designation F)
		if (loadByAuslGruBzF(auslGruBz)) {
			// A group whose BZF equals the given name holds the predecessor's name in its own
			// designation, and that group is then loaded. An empty designation falls through to
			// the class-level rule.
			String auslGruBzDarunter = getText(A.AUSLGRUBZ);
			if (!"".equals(auslGruBzDarunter)) {
				if (loadByAuslGruBz(auslGruBzDarunter)) {
					return true;
				}
			}
		}

		// if there is no old version than search for new version
		int klassenStufe = DataManager.getSchoolClassLevel(auslGruBz);
		// Otherwise every occurrence of the class level's digits is replaced by the level minus
		// one: "5b" has level 5 and becomes "4b". A level below 1 means no predecessor can be
		// derived.
		if (klassenStufe < 1) {
			return false;
		} else {
			String result = StringFunctions.replaceAll(auslGruBz,
				String.valueOf(klassenStufe), String.valueOf(klassenStufe - 1));
			return loadByAuslGruBz(result);
		}
	}

	public int getKlassenStufe() {
		return DataManager.getSchoolClassLevel(getText(A.AUSLGRUBZ));
	}

	@Override
	public boolean save() {
		// Uses the edited, not yet saved designation, so renaming "7a" to "8a" also stores class
		// level 8.
		setInt("Klassenstu", DataManager.getSchoolClassLevel(getWorkedOnText(A.AUSLGRUBZ)));

		return super.save();
	}

	@Override
	public boolean delete() {
		// Dependent rows are deleted by this group's identifying number before the group itself is
		// deleted.
		if (doKatAuslgru == null) {
			register(doKatAuslgru = new DoKatAuslgru(getConnection()));
		}
		doKatAuslgru.deleteAllForAuslGru(getIdentifyValueInt());

	        if (doBedarPos == null) {
			register(doBedarPos = new DoBedarPos(getConnection()));
	        }
	        doBedarPos.deleteAllForAuslGru(getIdentifyValueInt());

		return super.delete();
	}
}
