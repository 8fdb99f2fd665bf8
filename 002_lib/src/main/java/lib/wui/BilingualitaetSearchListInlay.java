/*
 * Search list for bilingualism entries: the two filter fields become a where condition, the rows
 * are read into a DoBilingual ordered by sort position, and each row is rendered from that same
 * object.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.SimpleDataListInlay;

import lib.data.A;
import lib.data.DoBilingual;

public class BilingualitaetSearchListInlay extends SimpleDataListInlay {
	
	private DoBilingual doDoBilingual;
	private MustTextField bilingId; // Kuerzel
	private MustTextField bilingBz; // Bezeichnung 
	
	public BilingualitaetSearchListInlay(AbstractDataListInlay.Owner owner) {
		super(owner);
	}
	
	protected void initCalledBySimpleDataListDetailArea() {
		setTitle(getAppResStr("Bilingualitaet"));
		
		newPanel();
		
		bilingId = createTextField(getAppResStr("Kuerzel"), A.BILINGUAL_ID);
		bilingBz = createTextField(getAppResStr("Bezeichnung"), 20);
	}
	
	protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
		// Kept in a field because getRowString reads the current row's text from this object.
		return doDoBilingual = new DoBilingual(docd);
	}
	
	public String getSelectionFields() {
		return "BilingId, BilingBz";
	}
	
	/**
	 * Empty filter fields add no condition. The abbreviation is matched as a prefix and the
	 * designation as a substring; for example, typing en gives en% for BilingId and %en% for
	 * BilingBz.
	 */
	public String getWhereCondition() {
		WhereCondition dso = createWhereCondition();
		if (bilingId.getText().length() > 0)
			dso.append("BilingId", bilingId.getText() + "%");
		if (bilingBz.getText().length() > 0)
			dso.append("BilingBz", "%" + bilingBz.getText() + "%");
		return dso.toString();
	}
	
	public String getOrderByFields() {
		// Rows are sorted by sort position, and ties are broken by the abbreviation.
		return A.SORTPOS.getFieldName() + ", BilingId";
	}
	
	public String getRowString() {
		// A row shows the abbreviation and the designation separated by a slash, for example x/y.
		return doDoBilingual.getText("BilingId") + "/" + doDoBilingual.getText("BilingBz");
	}
	
}
