/*
 * Describes the KatDatei table to the DataObject framework: the static attribute and index arrays
 * define its columns and indexes, and the getters hand these shared arrays to the base class,
 * which builds its loading and saving on them. Each row carries a catalog number, so all rows of
 * one catalog can be removed in one call.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;

import lib.common.Global;

public class DoKatDatei extends DataObject {
	
	public static final String TABLE_NAME = "KatDatei";

	public static final AbstractAttribute[] attributes = {
		A.DATEI_NI,
		A.KATALOG_NI,
		A.DATEINAME,
		A.DATEIDATEN,
		new DateAttribute("Dateidatum", "DateiDat"),
		new DateAttribute("Erfassungsdatum", "ErfassDat"),
		new VarcharAttribute("Erfassungsanwender", "ErfassAnw", 20)
	};

	public static final Index[] indices = {
		new Index(new IndexItem[] {new IndexItem(A.DATEI_NI)}, 1),
		new Index(new IndexItem[] {new IndexItem(A.KATALOG_NI)}, 0)
	};

	public DoKatDatei() {
		super(Global.getInstance());
	}

	public DoKatDatei(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

	public DoKatDatei(Connection con) {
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
	
	/**
	 * The int is concatenated into the condition. For example, 42 gives "<KatalogNi field name> =
	 * 42", which deletes every row of that catalog.
	 */
	public void deleteAllForKatalog(int katalogNi) {
		deleteFreeConditioned(A.KATALOG_NI.getFieldName() + " = " + katalogNi);
	}
	
}
