/*
 * Edit form for DoBilingual records. The init hook binds an abbreviation field, a designation
 * field and a sort-position field. It also sets the new-record title and the update-title source,
 * and marks the abbreviation as the unique string identifier. dialogPrepared then chooses which
 * field gets the initial focus.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextComponent;
import de.lorvatra.wuic.DataTextField;

import lib.data.A;
import lib.data.DoBilingual;

public class BilingualitaetPropertyInlay extends DataPropertyAdministrationInlay {

	private DataTextField bilingId;
	private DataTextField bilingBz;

	public BilingualitaetPropertyInlay(DataPropertyAdministrationInlay.Owner owner) { super(owner);}
	
	protected final void initCalledByDataPropertyAdministrationInlay() {
		setTitle(getAppResStr("Bilingualitaet"));
		setMainDataObject(new DoBilingual());
		setDuplicateCheckDataObject(new DoBilingual());
		
		newPanel();
		
		bilingId = createTextField(getAppResStr("Kuerzel"), "BilingId");
		
		bilingBz = createTextField(getAppResStr("Bezeichnung"), "BilingBz", 40);
		
		createIntField(getTranslation("TEXT_POS"), A.SORTPOS.getFieldName()); // Sortierposition
		setToolTipText(getTranslation("TEXT_POS_TT"));
		setFrameTitleNew(getAppResStr("Neue_Bilingualitaet"));
		setFrameUpdateTitleField(new DataTextComponent[] {bilingBz});
		// The abbreviation field is the component used to identify a record by a unique string.
		setUniqueStringIdentifyDataComponent(bilingId); 
	}
		
	public void dialogPrepared() {
		// In administration mode 2 the designation field gets focus, and in every other mode the
		// abbreviation field does.
		if (getAdministrationMode() == 2)
			bilingBz.requestFocusInWindow();
		else
			bilingId.requestFocusInWindow();
	}		
	
}
