package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextArea;

import lib.data.DoSynonyme;

public class SynonymePropertyInlay extends DataPropertyAdministrationInlay {

	private DataTextArea synonyme;

	public SynonymePropertyInlay(DataPropertyAdministrationInlay.Owner owner) {
		super(owner);
	}

	protected final void initCalledByDataPropertyAdministrationInlay() {
		setTitle(getAppResStr("Synonyme"));
	
		setMainDataObject(new DoSynonyme());
		// A separate instance is used for duplicate checks, so they do not run on the main data
		// object.
		setDuplicateCheckDataObject(new DoSynonyme());
	
		newPanel();
	
		synonyme = createTextArea(getAppResStr("Synonyme"), "Synonyme");
		// Several synonyms in one record are separated by semicolons, as the tooltip tells the
		// user.
		setToolTipText(getAppResStr("Trennung_mit_Semikolon"));
		
		// Feldbezeichnung im Titel der Anlage eines neuen Datastatzes
		setFrameTitleNew(getAppResStr("Neue_Synonyme"));
	
		// Felder, die beim Update besonders im Titel erkennbar sein sollen.
		setFrameUpdateTitleField(new DataTextArea[]{synonyme});
	}
	

}
