/*
 * Describes the Synonyme table for the data-object layer: an internal number SynonymeNi and a
 * fixed-length character column Synonyme of size 254, with one index on the number. Beyond the
 * table name, attribute and index getters there is no behaviour of its own. The no-argument
 * constructor delegates to another constructor, passing the global instance, so every constructor
 * ends in the superclass.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;

import java.sql.Connection;

import lib.common.Global;

/**
 * Synonyms.
 */
public final class DoSynonyme extends DataObject {

    public final static String TABLE_NAME = "Synonyme";

    public final static AbstractAttribute[] attributes = {
        new NumericAttribute("Synonyme, interne Nummer", "SynonymeNi"),
        new CharAttribute("Synonyme", "Synonyme", 254)
    };

    public final static Index[] indices = {
        new Index(new IndexItem[]{new IndexItem("SynonymeNi")}, 1),
    };

	public DoSynonyme() {
		this(Global.getInstance());
	}
	
	public DoSynonyme(DataObjectConstructionDetails docd) {
		super(docd);
	}
	
    public DoSynonyme(Connection connection) {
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
