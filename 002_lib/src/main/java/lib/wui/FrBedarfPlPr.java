/*
 * Dialog for a demand plan record with description, school year, status and order-list titles.
 * copy remembers the source plan and resets the status to the first choice. After a successful OK
 * in copy mode, the source plan's positions are copied to the newly saved record.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataTextField;
import de.lorvatra.wuic.DataVariableChoice;

import lib.common.ApplConst;
import lib.common.Global;
import lib.data.DoBedarfPl;

/**
 * Properties of a demand planning entry
 */
public class FrBedarfPlPr extends DataPropertyAdministration {

    private DataTextField bedarfPlBz;
    private DataTextField bestNr;
    private DataVariableChoice status;
    private Identifier sourceIdentifier;

    public static FrBedarfPlPr getOrCreateMainInstance() {
	return (FrBedarfPlPr) getOrCreateMainInstance(FrBedarfPlPr.class);
    }

    public FrBedarfPlPr() {

	setMainDataObject(new DoBedarfPl());

	newPanel();

	bedarfPlBz = createTextField("Beschreibung", "BedarfPlBz");
	setFrameTitleNew("Neue Bedarfsplanungen");
	setFrameUpdateTitleField(bedarfPlBz);
	createTextField("Schuljahr", "Schuljahr", 30);
	status = createChoice("Status", ApplConst.STATUS_LEGEND, "BearStatus");
	createTextField("Titel Bestellliste", "BestliTit");
	createTextField("Untertitel Bestellliste", "BestliUtit");

	creationEnding();

    }

    public void copy(Identifier ident) {
	// Must be set here, since okButtonAction reads it in copy mode.
	sourceIdentifier = ident;
	super.copy(ident);
	status.setSelectedIndex(0);
    }

    protected boolean okButtonAction() {

	// Saving first gives the new record the identifier that the position copy needs as its target.
	boolean result = super.okButtonAction();

	if (result) {
	    // 3 = copy mode
	    if (getAdministrationMode() == 3) {
		Global.getInstance().getDataManager().copyBedarfPos(sourceIdentifier.getIntIdentifier(),
			mainDataObject.getIdentifyValueInt());
	    }
	}

	return result;
    }

}
// End of FrBedarfPlPr.java
