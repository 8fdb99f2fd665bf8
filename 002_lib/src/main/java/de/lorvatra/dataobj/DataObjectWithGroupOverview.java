package de.lorvatra.dataobj;

import java.sql.Connection;
import java.util.Map;

/**
 * Reads a table group by group: after nextGroup() the object holds the group's first row, the
 * subclass has cumulated all rows of the group (additionalCumulation), and getGroupItemCount()
 * tells their number.
 */
public abstract class DataObjectWithGroupOverview extends DataObject {

	private String groupColumn;
	private Map<String, Object> pendingRow;
	private int groupItemCount;

	public DataObjectWithGroupOverview(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

	public DataObjectWithGroupOverview(Connection connection) {
		super(connection);
	}

	/** Selects all rows ordered by the column whose equal values form a group. */
	public void selectForGroup(String groupColumn) {
		this.groupColumn = groupColumn;
		pendingRow = select("*", (String) null, groupColumn) && nextRow() ? snapshotRow() : null;
	}

	public boolean nextGroup() {
		if (pendingRow == null) {
			return false;
		}
		restoreRow(pendingRow);
		Map<String, Object> first = pendingRow;
		Object group = getOriginalOf(groupColumn);
		cumulationReset();
		groupItemCount = 0;
		boolean more;
		do {
			groupItemCount++;
			additionalCumulation();
			more = nextRow();
		}
		while (more && (group == null ? getOriginalOf(groupColumn) == null : group.equals(getOriginalOf(groupColumn))));
		pendingRow = more ? snapshotRow() : null;
		restoreRow(first);
		return true;
	}

	public int getGroupItemCount() {
		return groupItemCount;
	}

	/** Called before the rows of a group are cumulated. */
	protected abstract void cumulationReset();

	/** Called with each row of the group loaded. */
	protected abstract void additionalCumulation();
}
