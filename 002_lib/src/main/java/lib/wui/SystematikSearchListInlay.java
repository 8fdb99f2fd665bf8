/*
 * Search list for classification groups with a group field and a description field. Only SystemId
 * and SystemBz are selected, rows are sorted by SystemId, and each row shows "id / description".
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.SimpleDataListInlay;

import lib.data.DoSystem;

public class SystematikSearchListInlay extends SimpleDataListInlay {

	private MustTextField tfSystemBz;
	private MustTextField tfSystemId;

	public SystematikSearchListInlay(AbstractDataListInlay.Owner owner) {
		super(owner);
		
	}

	protected void initCalledBySimpleDataListDetailArea() {
	
		setTitle(getAppResStr("Systematikgruppen"));

		newPanel();
		
		tfSystemId = createTextField(getAppResStr("Systematikgruppe"), 20);
		
		tfSystemBz = createTextField(getAppResStr("Bezeichnung"), 20);

		// The group field gets the initial focus, as it is the first filter field.
		tfSystemId.requestFocusInWindow();
	}

	protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
		return new DoSystem(docd);
	}

	public String getSelectionFields() {
		// getRowString reads exactly these two columns, so both must stay in the selection.
		return "SystemId, SystemBz";
	}

	public String getWhereCondition() {
		WhereCondition whereCondition = createWhereCondition();
		// The group filter is a prefix pattern: "A" becomes "A%". The description filter is
		// wrapped on both sides: "Roman" becomes "%Roman%". Filled fields are combined in one
		// condition, and with both empty every row is listed.
		if (tfSystemId.getText().length() > 0) {
			whereCondition.append("SystemId", new StringBuilder(tfSystemId
					.getText()).append("%").toString());
		}
		if (tfSystemBz.getText().length() > 0) {
			whereCondition.append("SystemBz", new StringBuilder("%").append(tfSystemBz
					.getText()).append("%").toString());
		}
		return whereCondition.toString();
	}
	
	public String getOrderByFields() {
		return "SystemId";
	}

	public String getRowString() {
		return new StringBuilder().append(getListDataObject().getText("SystemId"))
				.append(" / ").append(getListDataObject().getText("SystemBz")).toString();
	}
}
