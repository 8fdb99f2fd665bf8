/*
 * Shows every lending group (DoAuslGru) as a simple list that fills itself when initialized. It
 * selects all fields with an empty where condition and no explicit ordering, and each row is
 * rendered as the AuslGruBz text of the current list data object.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.SimpleDataListInlay;

import lib.data.DoAuslGru;

public class AusleihGruppenSearchListInlay extends SimpleDataListInlay {
	
    public AusleihGruppenSearchListInlay(AbstractDataListInlay.Owner owner) {
        super(owner);
    }

    protected void initCalledBySimpleDataListDetailArea() {
        setTitle(getAppResStr("Ausleihgruppen"));
        setAutoInitialListFill(true);
    }
    
    protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
        return new DoAuslGru(docd);
    }
    
    public String getSelectionFields() {
        return "*";
    }
    
    public String getWhereCondition() {
        return "";
    }
    
    public String getOrderByFields() {
        return null;
    }
    
    public String getRowString() {
        return getListDataObject().getText("AuslGruBz");
    }
}
