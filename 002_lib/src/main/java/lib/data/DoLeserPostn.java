/*
 * Stores one value per reader and item, keyed by LeserNi and PostenKb, with both key columns
 * declared as foreign keys. getLinkValue reads a value through a statement that is prepared on
 * demand and kept in linkedStmt until discardStatements clears it. link writes a value by updating
 * the existing row or creating a new one. The unlink methods delete rows by conditions built here.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.ForeignKey;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.io.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lib.common.Global;

/**
 * data-object for LeserPostn
 */
public class DoLeserPostn extends DataObject {

	/**
	 * getLinkValue's result for a missing row is "", which equals KEY_DEFAULT.
	 */
	final public static String KEY_DEFAULT = "";
	final public static String KEY_YES = "Y";
	final public static String KEY_NO = "N";

	final public static String TABLE_NAME = "LeserPostn";

	final static public AbstractAttribute attributes[] =
		{
			A.LESER_NI,
			A.POSTEN_KB,
			A.LES_POS_VAL};

	final public static Index[] indices =
		{
			new Index(
				new IndexItem[] { new IndexItem(A.LESER_NI), new IndexItem(A.POSTEN_KB)},
				Index.UNIQUE),
			new Index(
				new IndexItem[] { new IndexItem(A.POSTEN_KB), new IndexItem(A.LESER_NI)},
				0)};

	final public static ForeignKey[] foreignKeys =
		{ new ForeignKey(A.LESER_NI, "Leser"),
		  new ForeignKey(A.POSTEN_KB, "Posten") };

	public ForeignKey[] getForeignKeys() {
		return foreignKeys;
	}

	public DoLeserPostn() {
		super(Global.getInstance());
	}

	public DoLeserPostn(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

	public DoLeserPostn(Connection connection) {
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

	protected PreparedStatement linkedStmt;

	/**
	 * Returns "" when no row matches or when an SQLException occurs, which is only logged;
	 * otherwise returns the stored column text.
	 */
	public String getLinkValue(int leserNi, String postenKb) {
		String result = "";
		try {
			// Prepared on the first call and reused until discardStatements sets it back to null.
			if (linkedStmt == null) {
				linkedStmt = getConnection().prepareStatement("select " + A.LES_POS_VAL.getFieldName() + " from " + getTableName() + " where LeserNi = ? and PostenKb = ?");
			}
			linkedStmt.setInt(1, leserNi);
			linkedStmt.setString(2, postenKb);
			ResultSet rs = linkedStmt.executeQuery();
			if (rs.next()) {
				result = rs.getString(1);
			}
			rs.close();
		} catch (SQLException e) {
			Logger.getInstance().error(this.getClass(), e);
		}
		return result;
	}

    public void link(Identifier leserId, String postenKb, String lesPosVal) {
        synchronized (this) {
        	// Works as insert or update. The composite Identifier (reader number, PostenKb) is
        	// loaded first, and only when no row exists is a new row started with its keys. The
        	// value is set in both cases and save() stores it.
        	if (!load(new Identifier(leserId.getIntIdentifier(), postenKb)))
        	{
	            newRow();
	            setInt(A.LESER_NI, leserId.getIntIdentifier());
	            setText(A.POSTEN_KB, postenKb);
        	}
            setText(A.LES_POS_VAL, lesPosVal);
            save();
        }
    }

    public void unlink(Identifier leserId, String postenKb) {
		// Single quotes in postenKb are doubled to fit the SQL string literal; for example, A'B
		// becomes 'A''B'.
		deleteFreeConditioned("LeserNi = "
				+ leserId.getIntIdentifier()
				+ " and PostenKb = '"
				+ (postenKb == null ? null : postenKb.replace("'", "''"))
				+ "'");
	}

	/**
	 * Deletes every LeserPostn row belonging to the reader.
	 */
	public void unlinkAllKurse(Identifier leserId) {
		deleteFreeConditioned("LeserNi = " + leserId.getIntIdentifier());
	}

	public void unlinkAllCompletely() {
		deleteFreeConditioned("ALL");
	}
	/**
	 * Clearing linkedStmt makes the next getLinkValue call prepare a fresh statement.
	 */
	protected void discardStatements() {
		linkedStmt = null;
		super.discardStatements();
	}
}
