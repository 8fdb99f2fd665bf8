/*
 * Base for data objects that may carry extended construction details in the protected edocd field,
 * offering the base class's constructors plus ones that take
 * ExtendedDataObjectConstructionDetails.
 */
package lib.data;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.IdentifyTemplate;

import java.sql.Connection;

import lib.common.ExtendedDataObjectConstructionDetails;

public abstract class DataObjectWithSessionData extends DataObject {

	/**
	 * Stays null for the constructors taking a connection, template, number or text, and for
	 * details given with a number, so subclasses must check it before use.
	 */
	protected ExtendedDataObjectConstructionDetails edocd;

	public DataObjectWithSessionData(Connection connection, IdentifyTemplate template) {
		super(connection, template);
	}

	public DataObjectWithSessionData(Connection connection, int number) {
		super(connection, number);
	}

	public DataObjectWithSessionData( Connection connection, String text) {
		super(connection, text);
	}

	public DataObjectWithSessionData(Connection connection) {
		super(connection);
	}

	public DataObjectWithSessionData(DataObjectConstructionDetails details, int number) {
		super(details, number);
	}

	public DataObjectWithSessionData(DataObjectConstructionDetails details) {
		super(details);
		// Keeps the details only if they are the extended kind; plain details leave edocd null.
		if (details instanceof ExtendedDataObjectConstructionDetails)
			edocd = (ExtendedDataObjectConstructionDetails)details;
	}

	public DataObjectWithSessionData(ExtendedDataObjectConstructionDetails extendedDetails) {
		super(extendedDetails);
		edocd = extendedDetails;
	}

	public DataObjectWithSessionData(Connection connection, ExtendedDataObjectConstructionDetails extendedDetails) {
		// The base sees only the connection; the extended details are kept just in edocd.
		super(connection);
		edocd = extendedDetails;
	}
}
