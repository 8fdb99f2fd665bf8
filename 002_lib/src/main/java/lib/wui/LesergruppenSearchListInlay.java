/*
 * Plain list of all reader groups, one row per record showing its LeserGruBz text. It selects
 * every column, with no filter and no explicit ordering, and fills itself as soon as it is opened.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.SimpleDataListInlay;

import lib.data.DoLeserGru;

public class LesergruppenSearchListInlay extends SimpleDataListInlay {
	
	public LesergruppenSearchListInlay(AbstractDataListInlay.Owner e) {
		super(e);
	}

	protected void initCalledBySimpleDataListDetailArea() {
		setTitle( getAppResStr("Lesergruppen") );  //$NON-NLS-1$
		// Without this the list would stay empty until the user starts a search.
		setAutoInitialListFill(true);
	}
	
	protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
		return new DoLeserGru(docd);
	}
	
	public String getSelectionFields() {
		return "*"; //$NON-NLS-1$
	}
	
	public String getWhereCondition() {
		 // An empty condition means no filter, so every reader group is listed.
		 return ""; //$NON-NLS-1$
	}
	
	public String getOrderByFields() {
		return null;
	}

	public String getRowString() {
		return getListDataObject().getText("LeserGruBz");
	}
}
