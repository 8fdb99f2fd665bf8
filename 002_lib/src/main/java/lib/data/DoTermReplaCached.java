/*
 * Gives cached access to the TermRepla table through DataObjectForTermReplacement, reusing the
 * table name, attributes and indices declared by DoTermRepla. Both constructors pass DoTermRepla's
 * attribute count and the value 10, so adding a column there changes the count here too.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataObjectForTermReplacement;
import de.lorvatra.dataobj.Index;

import lib.common.Global;

public final class DoTermReplaCached extends DataObjectForTermReplacement {

	public DoTermReplaCached() {
		super(Global.getInstance(), DoTermRepla.attributes.length, 10);
	}

	public DoTermReplaCached(DataObjectConstructionDetails docd) {
		super(docd, DoTermRepla.attributes.length, 10);
	}

	public String getTableName() {
		return DoTermRepla.tableName;
	}

	public AbstractAttribute[] getAttributes() {
		return DoTermRepla.attributes;
	}
	
	public Index[] getIndices() {
		return DoTermRepla.indices;
	}
	
}
