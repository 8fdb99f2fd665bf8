/*
 * Search form with prefix filters on user ID and description for the user list. getWhereCondition
 * also sets listMode, which getOrderByFields and getRowString read, so it has to run first. The
 * new button passes the typed ID to the property inlay as the default for the new record.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.SimpleDataListInlay;

import lib.data.DoUser;

public class UserSearchListInlay extends SimpleDataListInlay {
	private MustTextField tfBenBezeich;
	private MustTextField tfBenutzerId;

	private static final int LIST_BY_BenutzerId = 0;
	private static final int LIST_BY_BenBezeich = 1;

	private int listMode = LIST_BY_BenutzerId;

	public UserSearchListInlay(AbstractDataListInlay.Owner owner) {
		super(owner);
	}

	@Override
	protected void initCalledBySimpleDataListDetailArea() {
		// Hilfethema
		setHelpContext("Admin", "useradm");

		// Erzeuge GUI
		newPanel();

		// Benutzer-ID
		tfBenutzerId = createTextField(getAppResStr("Benutzer-ID"), 20);

		// Benutzer-Bezeichung
		tfBenBezeich = createTextField(getAppResStr("Bezeichnung"), 20);

		// Setze Fokus
		tfBenutzerId.requestFocusInWindow();
	}

	@Override
	protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
		return new DoUser(docd);
	}

	@Override
	public String getSelectionFields() {
		return "BenutzerNi, BenutzerId, BenBezeich";
	}

	@Override
	public String getWhereCondition() {
		listMode = LIST_BY_BenutzerId;
		// Sort by description only when the ID field is empty and the description field is not;
		// the non-short-circuit & evaluates both sides with the same result.
		if (tfBenutzerId.getText().equals("") & !tfBenBezeich.getText().equals("")) {
			listMode = LIST_BY_BenBezeich;
		}
		
		WhereCondition whereCondition = createWhereCondition();
		if (tfBenutzerId.getText().length() > 0) {
			// The trailing % makes each filled field a prefix match; typing "ad" matches "admin".
			whereCondition.append("BenutzerId", tfBenutzerId.getText() + "%");
		}
		if (tfBenBezeich.getText().length() > 0) {
			whereCondition.append("BenBezeich", tfBenBezeich.getText() + "%");
		}
		return whereCondition.toString();
	}

	@Override
	public String getOrderByFields() {
		switch (listMode) {
		case LIST_BY_BenutzerId:
			return "BenutzerId";

		case LIST_BY_BenBezeich:
			return "BenBezeich";

		default:
			return "";
		}
	}

	@Override
	public String getRowString() {
		// The row text leads with the column the list is sorted by.
		switch (listMode) {
		case LIST_BY_BenBezeich:
			return getListDataObject().getText("BenBezeich") + " / " + getListDataObject().getText("BenutzerId");

		default:
			return getListDataObject().getText("BenutzerId") + " / " + getListDataObject().getText("BenBezeich");
		}
	}

	@Override
	protected void newButtonAction() {
		((UserPropertyInlay) getAssociatedPropertyAdministrationInlay()).setDefaultBenuId(tfBenutzerId.getText());
		super.newButtonAction();
	}
}
