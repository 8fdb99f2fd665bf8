/*
 * Describes the KatFremd table of external catalog entries to the DataObject framework, with
 * identifier, bibliographic and counter columns and a single index on ISBN. The getters return the
 * shared static arrays to the base class.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import lib.common.Global;

/**
 * dynamic access to external catalog entry
 */
public final class DoKatFremd extends DataObject {
	
	public static final String TABLE_NAME = "KatFremd";

	public static final AbstractAttribute[] attributes = {
		new CharAttribute("ISBN (Druckausgabe)", "ISBN", 17),
		new CharAttribute("ISBN-10 (Druckausgabe)", "ISBN10", 13),
		new CharAttribute("EAN", "EAN", 13),
		new VarcharAttribute("Autor", "Autor", 60),
		new VarcharAttribute("Titel", "Titel", 254),
		new VarcharAttribute("Verlag", "Verlag", 254),
		new DateAttribute("Anlagedatum", "DatAnlage"),
		new VarcharAttribute("Klasse", "Klasse", 60),
		new NumericAttribute("Anzahl gelesen", "Gelesen")
	};

	/**
	 * The column is named here by the string "ISBN", which must stay equal to the second argument
	 * of the first attribute, since nothing in code ties the two together.
	 */
	public static final Index[] indices = {
		new Index(new IndexItem[] {new IndexItem("ISBN")}, 1)
	};

	public DoKatFremd() {
		// Delegates to the construction-details constructor, passing Global's singleton.
		this(Global.getInstance());
	}

	public DoKatFremd(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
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

}
