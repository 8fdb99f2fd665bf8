/*
 * Defines the edit form for loan-group records backed by DoAuslGru. In the framework's init hook
 * it sets the main and duplicate-check data objects, opens a panel and creates fields bound to
 * column names.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextComponent;
import de.lorvatra.wuic.DataTextField;

import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoStandort;

public class AusleihgruppenPropertyInlay extends DataPropertyAdministrationInlay {

	private DataTextField auslGruBz;

	public AusleihgruppenPropertyInlay(DataPropertyAdministrationInlay.Owner owner) {
		super(owner);
	}

	protected final void initCalledByDataPropertyAdministrationInlay() {
		setTitle(getAppResStr("Ausleihgruppen"));
		setMainDataObject(new DoAuslGru());
		setDuplicateCheckDataObject(new DoAuslGru());

		newPanel();

		auslGruBz = createTextField(getAppResStr("Bezeichnung"), "AuslGruBz");
		setRequired(true);

		createIntField(getTranslation("TEXT_POS"), A.SORTPOS); // Sortierposition

		createTextField(getAppResStr("Folgeklasse"), "AuslGruBzF");
		// Binds column StOrtNi to a combo box filled from DoStandort records, which are displayed
		// by their StOrtBz text.
		createComboBox(getAppResStr("Standort"), "StOrtNi", new DoStandort(), "StOrtBz");
		createCheckBox("AuslGruIstArchiv", getAppResStr("Archiv"));
		// The designation field supplies the frame title when an existing record is edited.
		setFrameUpdateTitleField(new DataTextComponent[] {auslGruBz});
	}
}
