/*
 * Describes rows of the StatLeser table for the dataobj framework: an internal reader number with
 * the year and month of a loan, all numeric columns. The framework takes table name, columns and
 * indices from the three getters.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.NumericAttribute;

import java.sql.Connection;

import lib.common.Global;

public final class DoStatLeser extends DataObject {

	public final static String tableName = "StatLeser";

	public static final AbstractAttribute[] attributes = {
		new NumericAttribute("Lesernummer intern", "LeserNi"),
		new NumericAttribute("Jahr der Ausleihe", "AuslJahr",4),
		new NumericAttribute("Monat der Ausleihe", "AuslMonat",2)
	};

	/**
	 * Left empty, so this table declares no index of its own.
	 */
	public static final Index[] indices = {
	};
		
	public DoStatLeser() {	
		super(Global.getInstance());
	}

	public DoStatLeser (Connection connection) {
		super (connection);
	}

	public String getTableName() {
		return DoStatLeser.tableName;
	}

	public AbstractAttribute[] getAttributes() {
		return attributes;	
	}
	
	public Index[] getIndices() {
		return indices;
	}
	
}
