/*
 * Maps the interest-group table: an internal number, a name of up to 60 characters and the shared
 * sort-position attribute.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;

import lib.common.Global;

/**
 * Interest groups offered for the catalogue's InterKreis field.
 */
public final class DoInterKreis extends DataObject {
	public static final String TABLE_NAME = "InterKreis";

	public static final AbstractAttribute[] attributes = {
		new NumericAttribute("Interessenskreis, interne Nummer", "IntKreisNi"),
		new VarcharAttribute("Interessenskreis", "InterKreis", 60),
		A.SORTPOS
	};

	/**
	 * The first index is on the internal number. The second lists groups by sort position, so
	 * groups with the same position fall back to name order.
	 */
	public static final Index[] indices = {
		new Index(new IndexItem[] { new IndexItem("IntKreisNi") }, 1),
		new Index(new IndexItem[] { new IndexItem(A.SORTPOS), new IndexItem("InterKreis") }, 0)
	};

	public DoInterKreis() {
		this(Global.getInstance());
	}

	public DoInterKreis(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

	public DoInterKreis(Connection connection) {
		super(connection);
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
