/*
 * Maps a small two-column table holding an invoice number and a date, keyed by the invoice number;
 * it declares only table name, columns and index for the base class.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;

import lib.common.Global;

public class DoMahnGeri extends DataObject {

	public final static String TABLE_NAME = "MahnGeri";
	public final static AbstractAttribute[] attributes = {
			new NumericAttribute("Rechnungsnummer", "RechnNr"),
			new DateAttribute("Bekanntwerden", "BekanntDat")
	};

	/**
	 * The single index covers RechnNr alone.
	 */
	public final static Index[] indices = {
			new Index(new IndexItem[] {new IndexItem("RechnNr", 0)}, 1)
	};


	public DoMahnGeri() {
		this(Global.getInstance());
	}


	public DoMahnGeri(DataObjectConstructionDetails details) {
		super(details);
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
