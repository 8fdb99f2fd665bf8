package de.lorvatra.dataobj;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A link table (n:m) whose link test is a prepared select given by the subclass.
 */
public abstract class AssoDataObjectForPrep extends DataObject {

	private final String isLinkedSql;
	private PreparedStatement isLinkedStatement;

	/** @param isLinkedSql the select that finds a row when the link exists */
	public AssoDataObjectForPrep(DataObjectConstructionDetails dataObjectConstructionDetails, String isLinkedSql) {
		super(dataObjectConstructionDetails);
		this.isLinkedSql = isLinkedSql;
	}

	public AssoDataObjectForPrep(Connection connection, String isLinkedSql) {
		super(connection);
		this.isLinkedSql = isLinkedSql;
	}

	protected PreparedStatement getIsLinkedStatement() throws SQLException {
		if (isLinkedStatement == null) {
			isLinkedStatement = getConnection().prepareStatement(isLinkedSql);
		}
		return isLinkedStatement;
	}

	@Override
	protected void discardStatements() {
		closeIfExists(isLinkedStatement);
		isLinkedStatement = null;
		super.discardStatements();
	}

	public abstract boolean isLinked(Identifier masterId, Identifier detailId);

	public abstract void link(Identifier masterId, Identifier detailId);

	public abstract void unlink(Identifier masterId, Identifier detailId);
}
