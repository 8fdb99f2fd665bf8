/*
 * Maps a table of media records with their own number, the medium number, a label of up to 20
 * characters and a damage note, and loads a row by its label. Label lookup builds a literal
 * condition, so quotes in the label are doubled first, and the object is locked while its cursor
 * is in use.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import lib.common.Global;

/**
 * Class DoMediAbh is for table MediAbh.
 */
public final class DoMediAbh extends DataObjectWithSessionData {
    
    public final static String TABLE_NAME = "MediAbh";

    /**
     * Both numeric columns carry the same display text; they are told apart by their column names.
     */
    public final static AbstractAttribute[] attributes = {
        new NumericAttribute("Mediennummer intern", "MediAbhNi"), 
        new NumericAttribute("Mediennummer intern", "MedienNi"), 
        new CharAttribute("Medien-Etikett", "MedienEtik", 20), 
        new VarcharAttribute("Beschädigung", "Beschaed", 60)
    };
    
    /**
     * Indexed by MediAbhNi and separately by label and by medium number for lookups.
     */
    public final static Index[] indices = {
        new Index(new IndexItem[] {new IndexItem("MediAbhNi", 0)}, 1),
        new Index(new IndexItem[] {new IndexItem("MedienEtik", 0)}, 0),
        new Index(new IndexItem[] {new IndexItem("MedienNi", 0)}, 0)
    };

    
    public DoMediAbh() {
        this(Global.getInstance());
    }


    public DoMediAbh(DataObjectConstructionDetails details) {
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
     * A null label is concatenated as the text null, so the query searches for that literal. A
     * failed select counts as not found, and closeQuery runs in both cases.
     */
    public boolean loadByBarcode(String barcode) {
        boolean found = false;
        // quotes doubled to keep the literal intact
        String escapedBarcode = barcode == null ? null : barcode.replace("'", "''");
        synchronized(this) {
            if (!select("*", "MedienEtik = '" + escapedBarcode + "'")) {
                found = false;
            } else {
                found = nextRow();
            }
            closeQuery();
        }
        return found;
    }
    

}
