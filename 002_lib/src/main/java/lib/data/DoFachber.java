/*
 * Maps the Fachber table of subject areas, with internal number, name, description and display
 * position, onto the data object framework; getTableName, getAttributes and getIndices return the
 * static definitions. The first index, on FachberNi, carries flag 1, while the second orders by
 * position, then name, with flag 0.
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

public final class DoFachber extends DataObject {

	public final static String tableName = "Fachber";
	
	public final static AbstractAttribute[] attributes = new AbstractAttribute[] 
 	{
		new NumericAttribute("Fachbereich, interne Nummer", "FachberNi"),
		new VarcharAttribute("Fachbereich, Bezeichnung", "FachberBz", 60),
		new VarcharAttribute("Fachbereich, Beschreibung", "FachbBesch", 254),
		new NumericAttribute("Pos", "position"), 
 	};

	public final static Index[] indices = new Index[] 
 	{
		new Index(new IndexItem[] {new IndexItem("FachberNi", 0) }, 1),
		new Index(new IndexItem[] {new IndexItem("position", 0), new IndexItem("FachberBz", 0)}, 0),
 	};

	public DoFachber() {
		// Passes the Global instance on as the construction details, through the only one-argument
		// constructor here.
		this(Global.getInstance());
	}

	public DoFachber(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}
	
	/**
	 * @return the name of the corresponding DB table
	 */
	public String getTableName() {
		return tableName;
	}
	
	/**
	 * @return the attributes of the corresponding DB table
	 */
	public AbstractAttribute[] getAttributes() {
		return attributes;
	}
	
	/**
	 * @return the indices of the corresponding DB table
	 */
	public Index[] getIndices() {
		return indices;
	}
	
}
