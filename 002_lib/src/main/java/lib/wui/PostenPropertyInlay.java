/*
 * Edit form for one standard item: short code, description, a required price and a standard flag.
 * The short code is the unique string key, checked through a separate duplicate-check object. The
 * description supplies the window title when updating.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextField;

import lib.data.A;
import lib.data.DoPosten;

/**
 * Is used to edit the standard item entries
 * 
 */
public class PostenPropertyInlay extends
		DataPropertyAdministrationInlay {

	private DataTextField postenKb;
	private DataTextField postenBez;

	public PostenPropertyInlay(DataPropertyAdministrationInlay.Owner owner) {
		super(owner);
	}

	protected final void initCalledByDataPropertyAdministrationInlay() {
		setHelpContext("Lendorg");

		setMainDataObject(new DoPosten());
		// A separate instance, so the duplicate lookup does not disturb the record being edited.
		setDuplicateCheckDataObject(new DoPosten());

		newPanel();
		postenKb = createTextField(getAppResStr("Kuerzel"), A.POSTEN_KB);
		postenBez = createTextField(getAppResStr("Bezeichnung"), "PostenBez");
		createDecimalField(getAppResStr("Preis"), "Preis").setRequired(true);
		createCheckBox(getTranslation("TEXT_STANDARD"), "AktivNiNei", getTranslation("TEXT_YES")); 
		setFrameTitleNew(getAppResStr("Neuer_Standardposten"));
		setFrameUpdateTitleField(new DataTextField[] { postenBez });
		setUniqueStringIdentifyDataComponent(postenKb);
	}

	/**
	 * On update the short code keeps its value, so focus starts at the description.
	 */
	public void dialogPrepared() {
		// mode 2: an existing entry is being updated
		if (getAdministrationMode() == 2) {
			postenBez.requestFocusInWindow();
		} else {
			postenKb.requestFocusInWindow();
		}
	}

}
