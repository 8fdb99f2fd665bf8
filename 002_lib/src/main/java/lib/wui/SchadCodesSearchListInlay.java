/*
 * Lists damage code records in a simple search list with no filter fields. The list fills itself
 * on open and sorts by the SORTPOS field, then by abbreviation. Each row shows the description,
 * then the abbreviation.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.SimpleDataListInlay;

import lib.data.A;
import lib.data.DoSchadCodes;

public class SchadCodesSearchListInlay extends SimpleDataListInlay {

	public SchadCodesSearchListInlay(AbstractDataListInlay.Owner owner) {
		super(owner);
	}

	protected void initCalledBySimpleDataListDetailArea() {
		setTitle(getAppResStr("Schadcodes"));
		// Wenn faktisch keine WhereCondition nötig, kann die Arbeit automatisch
		// gemacht werden
		setAutoInitialListFill(true);
	}

	protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
		return new DoSchadCodes(docd);
	}
	
// *****************Hier die SearchList Methoden*********************

	public String getWhereCondition() {
		// An empty condition excludes no rows, which is what lets the automatic initial fill work
		// without user input.
		return "";
	}
	
	public String getOrderByFields() {
		return new StringBuilder().append(A.SORTPOS.getFieldName()).append(", SchdCdAbk").toString();
	}
	
	public String getRowString() {
		// Reads the list data object's current row, so a row with description X and abbreviation Y
		// appears as "X, Y".
		return new StringBuilder()
				.append(getListDataObject().getText("SchdCdBz"))
				.append(", ").append(getListDataObject().getText("SchdCdAbk"))
				.toString();
	}

}
