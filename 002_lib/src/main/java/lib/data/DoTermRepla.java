/*
 * Describes the TermRepla table, which pairs an original term with its new term plus a sort
 * position. It is indexed by the internal number TermNI and, separately, by TermOri.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import lib.common.Global;

public final class DoTermRepla extends DataObject {

	/**
	 * These fields are protected rather than private so DoTermReplaCached in the same package can
	 * reuse the name, attributes and indices and stay on the same schema.
	 */
	protected final static String tableName = "TermRepla";
	
	protected final static AbstractAttribute[] attributes = {
		new NumericAttribute("Term number internal", "TermNI", 7, 0),
		new VarcharAttribute("Original term", "TermOri", 254),
		new VarcharAttribute("New term", "TermNew", 254),
		A.SORTPOS
	};

	protected final static Index[] indices = {
		new Index(new IndexItem[]{new IndexItem("TermNI")}, 1),
		new Index(new IndexItem[]{new IndexItem("TermOri")}, 0),
	};
	
	public DoTermRepla() {
		super(Global.getInstance());
	}

	public DoTermRepla(DataObjectConstructionDetails docd) {
		super(docd);
	}

	public String getTableName() {
		return tableName;
	}

	public AbstractAttribute[] getAttributes() {
		return attributes;
	}

	public Index[] getIndices() {
		return indices;
	}
	
}
