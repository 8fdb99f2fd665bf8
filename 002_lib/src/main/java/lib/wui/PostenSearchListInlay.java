/*
 * Search list for standard items that filters by short code and description and shows each hit as
 * "code / description". createListDataObjects keeps the data object that getRowString later reads
 * from. getWhereCondition adds a condition only for fields that are filled in.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.SimpleDataListInlay;

import lib.data.DoPosten;

/**
 * Implements a search list entry inlay
 * 
 */
public class PostenSearchListInlay extends SimpleDataListInlay {

	private DoPosten doPosten;
	private MustTextField postenKb;
	private MustTextField PostenBez;

	public PostenSearchListInlay(AbstractDataListInlay.Owner owner) {
		super(owner);
	}

	protected void initCalledBySimpleDataListDetailArea() {
		setHelpContext("Lendorg");
		newPanel();
		postenKb = createTextField(getAppResStr("Kuerzel"), 3);
		PostenBez = createTextField(getAppResStr("Bezeichnung"), 20);
	}

	protected DataObject createListDataObjects(DataObjectConstructionDetails details) {
		// The reference is kept so that getRowString reads the current row from the same object
		// the list query fills.
		return doPosten = new DoPosten(details);
	}

	public String getSelectionFields() {
		return "PostenKb, PostenBez";
	}

	public String getWhereCondition() {
		WhereCondition wc = createWhereCondition();
		if (postenKb.getText().length() > 0)
			wc.append("PostenKb", postenKb.getText() + "%");
		if (PostenBez.getText().length() > 0)
			wc.append("PostenBez", "%" + PostenBez.getText() + "%");
		return wc.toString();
	}

	public String getOrderByFields() {
		return "PostenKb";
	}

	public String getRowString() {
		return doPosten.getText("PostenKb") + " / "
				+ doPosten.getText("PostenBez");
	}

}
