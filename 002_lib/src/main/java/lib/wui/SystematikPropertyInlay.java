/*
 * Edit dialog for DoSystem records with an identification field and a description field. A second
 * DoSystem object serves the duplicate check, with the identification field registered as the
 * unique string key. When the dialog is ready, focus goes to description while an existing record
 * is edited and to identification otherwise.
 */
package lib.wui;

import de.lorvatra.wuic.DataCheckBox;
import de.lorvatra.wuic.DataComboBox;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextField;

import lib.data.DoSystem;

public class SystematikPropertyInlay extends DataPropertyAdministrationInlay {

	private DataTextField dtfSystemId;
	private DataTextField dtfSystemBz;

	private DataComboBox dcbGrdz;
	private DataCheckBox grugzu;

	public SystematikPropertyInlay(DataPropertyAdministrationInlay.Owner owner) {
		super(owner);
	}

	protected final void initCalledByDataPropertyAdministrationInlay() {
		setTitle(getAppResStr("Systematikgruppen"));

		setMainDataObject(new DoSystem());
		setDuplicateCheckDataObject(new DoSystem());
		
		newPanel();

		// Bound to the SystemId column; this is the field later registered as the unique
		// identifier.
		dtfSystemId = createTextField(getAppResStr("Identifikation"), "SystemId");
		
		setToolTipText(getAppResStr("Systematische_Klassifikation,_z.B._ASB"));
		
		dtfSystemBz = createTextField(getAppResStr("Bezeichnung"), "SystemBz");
		
		// Feldbezeichnung im Titel der Anlage eines neuen Datastatzes
		setFrameTitleNew(getAppResStr("Neue_Systematikgruppe"));

		// Felder, die beim Update besonders im Titel erkennbar sein sollen.
		setFrameUpdateTitleField(new DataTextField[]{dtfSystemId, dtfSystemBz});

		// Identifikationsfeld
		setUniqueStringIdentifyDataComponent(dtfSystemId);
		
	}

	public void dialogPrepared() {
		// Modus 2: Bearbeitung eines bestehenden Datensatzes
		if (getAdministrationMode() == 2) {
			dtfSystemBz.requestFocusInWindow();
		} else {
			dtfSystemId.requestFocusInWindow();
		}
		
		
	}

}
