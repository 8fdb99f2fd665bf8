/*
 * Lists branch records for the search view. Two text fields filter the query: getWhereCondition
 * turns them into a condition, and the list is sorted by code. createListDataObjects keeps the
 * DoZweig it creates, and getRowString reads the current row from that object. So getRowString
 * works only after createListDataObjects has run.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.SimpleDataListInlay;

import lib.data.A;
import lib.data.DoZweig;

public class ZweigSearchListInlay extends SimpleDataListInlay {

	private DoZweig doZweig;
	private MustTextField zweigId;
	private MustTextField zweigBz;

	public ZweigSearchListInlay(AbstractDataListInlay.Owner owner) {
		super(owner);
	}

	protected void initCalledBySimpleDataListDetailArea() {
		setTitle(getAppResStr("Zweig"));

		newPanel();
		zweigId = createTextField(getAppResStr("Kuerzel"), A.ZWEIGID);
		zweigBz = createTextField(getAppResStr("Bezeichnung"), 20);
	}

	protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
		// The object is kept in a field because getRowString has to read the current row from it.
		return doZweig = new DoZweig(docd);
	}

	public String getSelectionFields() {
		return "ZweigId, ZweigBz";
	}

	/**
	 * The code matches as a prefix, the description anywhere.
	 */
	public String getWhereCondition() {
		WhereCondition whereCondition = createWhereCondition();

		// An empty field adds no term at all. For example, code M gives ZweigId M%, and
		// description spr gives ZweigBz %spr%.
		if (zweigId.getText().length() > 0) {
			whereCondition.append("ZweigId", zweigId.getText() + "%");
		}
		if (zweigBz.getText().length() > 0) {
			whereCondition.append("ZweigBz", "%" + zweigBz.getText() + "%");
		}
		return whereCondition.toString();
	}

	public String getOrderByFields() {
		return "ZweigId";
	}

	public String getRowString() {
		// A branch with code M and description Musik is shown as M/Musik.
		return doZweig.getText("ZweigId") + "/" + doZweig.getText("ZweigBz");
	}

}
