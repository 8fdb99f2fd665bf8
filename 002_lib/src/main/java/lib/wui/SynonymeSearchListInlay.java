/*
 * Search list over synonym records with one word field. All columns are selected and sorted by the
 * Synonyme field, and each row shows its Synonyme text.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.SimpleDataListInlay;

import lib.data.DoSynonyme;

public class SynonymeSearchListInlay extends SimpleDataListInlay {


	private MustTextField wort;

	private DoSynonyme doSynonyme;

	public SynonymeSearchListInlay(AbstractDataListInlay.Owner owner) {
		super(owner);
	}

	protected void initCalledBySimpleDataListDetailArea() {
	
		setTitle(getAppResStr("Synonyme"));
	
	
		newPanel();
		wort = createTextField(getAppResStr("Wort"), 20);
	
	}

	protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
		// The created object is kept so getRowString can read the current row from it;
		// getRowString relies on this having run first.
		return doSynonyme = new DoSynonyme(docd);
	}

	public String getSelectionFields() {
		return "*";
	}
	
	public String getWhereCondition() {
		WhereCondition whereCondition = createWhereCondition();
		// An empty word adds no condition, so every row is listed. Otherwise the word is wrapped
		// in % wildcards, e.g. "Haus" becomes "%Haus%", and compared with the Synonyme field.
		if (wort.getText().length() > 0) {
			whereCondition.append("Synonyme", new StringBuilder().append("%")
					.append(wort.getText()).append("%").toString());
		}
		return whereCondition.toString();
	}
	
	public String getOrderByFields() {
		return "Synonyme";
	}
	
	public String getRowString() {
		return doSynonyme.getText("Synonyme");
	}

}
