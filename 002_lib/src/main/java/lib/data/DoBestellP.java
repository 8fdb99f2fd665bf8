package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;

import java.sql.Connection;

import lib.common.Global;

/**
 * Position in order list
 */
public class DoBestellP extends DataObject {	
	
    /**
     * The order quantity per plan and catalog entry. The primary index is (BedarfPlNi, KatalogNi).
     */
    public final static String tableName = "BestellP";
    public final static AbstractAttribute[] attributes = new AbstractAttribute[] 
	{
		new NumericAttribute("Lfd. Nr der Bedarfsplanung", "BedarfPlNi"),
		new NumericAttribute("Katalognummer intern", "KatalogNi"),
		new NumericAttribute("Menge", "Menge"),
    };
	
    public final static Index[] indices = new Index[] 
    {
		
		new Index(new IndexItem[] {new IndexItem("BedarfPlNi"), new IndexItem("KatalogNi") }, 1),
		new Index(new IndexItem[] {new IndexItem("KatalogNi"), new IndexItem("BedarfPlNi")}, 0),
			
    };
    
    /**
     * Uses the global connection handler.
     */
    public DoBestellP() {
        super(Global.getInstance());
    }
    
    public DoBestellP(DataObjectConstructionDetails dataObjectConstructionDetails) {
        super(dataObjectConstructionDetails);
    }
    
    /**
     * @param dcOwner the shared connection for this core access
     */
    public DoBestellP(Connection dcOwner) {
        super(dcOwner);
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

    /**
	 * loads the DataRecord with the values bedarfplNi, katalogNi
	 * @param bedarfplNi
	 * @param katalogNi
	 * @return true if DataRecord was loaded successfully
     */
    public boolean load(int bedarfplNi, int katalogNi) {
        // Values must follow the primary index order: BedarfPlNi, then KatalogNi.
        return load(new Identifier(new Object[]{new Integer(bedarfplNi), new Integer(katalogNi)}));
    }
    
    /**
     * deletes all the DataRecords with bedarfPlNi number
     * @param bedarfPlNi
     * @return success
     */
    public boolean deleteAll(int bedarfPlNi) {
    	// Removes every order line of the plan. This is used by DoBedarfPl.delete.
    	return deleteFreeConditioned("BedarfPlNi = " + bedarfPlNi);
    }

}
