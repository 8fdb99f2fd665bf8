package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;

import java.sql.Connection;

import lib.common.Global;

/**
 * Damages with the columns of their reader (read only); a damage whose reader is gone or
 * anonymised (LeserNi 0) is listed too, with empty reader columns.
 */
public final class DoBeschaedLeser extends DataObject {

	public DoBeschaedLeser() {
		this(Global.getInstance());
	}

	public DoBeschaedLeser(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

	public DoBeschaedLeser(Connection connection) {
		super(connection);
	}

	public String getTableName() {
		return DoBeschaed.tableName + " left join " + DoLeser.TABLE_NAME + " on " + DoLeser.TABLE_NAME + ".LeserNi = "
				+ DoBeschaed.tableName + ".LeserNi";
	}

	public AbstractAttribute[] getAttributes() {
		return DoBeschaed.attributes;
	}

	public Index[] getIndices() {
		return DoBeschaed.indices;
	}
}
