/*
 * Maps the client table, with a number, a description of up to 254 characters and a sort position,
 * and adds a lookup of a row by its description. Lookup locks the object so that select, nextRow
 * and closeQuery run on its cursor without interference.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.WhereCondition;

import lib.common.Global;

public final class DoMandant extends DataObject {

	public final static String TABLE_NAME = "Mandant";
	
	public final static AbstractAttribute[] attributes = { 
		A.MANDANT_NI, 
		new CharAttribute("Mandant, Bezeichnung", "MandantBz", 254),
		A.SORTPOS			
	};
	
	/**
	 * The second index sorts by position and then by description.
	 */
	public final static Index[] indices = {
		new Index(new IndexItem[] {new IndexItem(A.MANDANT_NI)}, 1),
		new Index(new IndexItem[] {new IndexItem(A.SORTPOS), new IndexItem("MandantBz")}, 0)
	};

	public DoMandant() {
		this(Global.getInstance());
	}


	public DoMandant(DataObjectConstructionDetails details) {
		super(details);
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
	

	/**
	 * Returns true when a row with exactly this description exists and advances to it; closeQuery
	 * runs whether or not a row was found.
	 */
	public boolean loadByMandantBz(String mandantBz) {
		WhereCondition wc = new WhereCondition(this);
		wc.append("MandantBz", mandantBz);
		boolean result;
		synchronized(this) {
			select("*", wc);
			result = nextRow();
			closeQuery();
		}
		return result;		
	}
	
}
