/*
 * Dialog for editing the return date of a DoAuslK record. The constructor binds a single date
 * field to the "Rueckgabe" column, and dialogPrepared puts the cursor in it. isInputAccepted
 * rejects a malformed date, or one outside the field's range check, before the base class checks
 * run.
 */
package lib.wui;

import de.lorvatra.wuic.DataDateField;
import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataTextField;

import java.awt.Dimension;

import lib.common.R;
import lib.data.DoAuslK;

/**
 * Properties for changing prolongation dates
 */
public final class FrAuslKPr extends DataPropertyAdministration {

    private static FrAuslKPr recordingInstance;
    private DoAuslK doAuslK;
    private DataDateField rueckgabe;
    private DataTextField medienEtik;

    public static FrAuslKPr getOrCreateMainInstance() {
	return (FrAuslKPr) getOrCreateMainInstance(FrAuslKPr.class);
    }
 
    public FrAuslKPr() {

	setTitle(R.getString("Ausleih-Aenderung"));

	setHelpContext("Lend");

	setDefaultSize(new Dimension(650, 450));

	setDefaultLocation(200, 100);

	setMainDataObject(doAuslK = new DoAuslK());

	newPanel();

	rueckgabe = createDateField(R.getString("Rueckgabe-Datum"), "Rueckgabe");

	creationEnding();

    }

    public void dialogPrepared() {
	rueckgabe.requestFocusInWindow();
    }

    /**
     * Each rejection selects the field text, refocuses the field and keeps a message, so the user
     * can retype at once. The base check runs only after both tests pass.
     */
    protected boolean isInputAccepted() {

	if (!rueckgabe.isContentValid()) {
	    rueckgabe.selectAll();
	    rueckgabe.requestFocusInWindow();
	    setMessageToKeep(R.getString("Formal_ungueltig"));
	    return false;
	}

	if (!rueckgabe.isInRange(0.01, 10)) {
	    rueckgabe.selectAll();
	    rueckgabe.requestFocusInWindow();
	    setMessageToKeep(R.getString("Datum_ausserhalb_des_zulaessigen_Bereichs"));
	    return false;
	}

	return super.isInputAccepted();
    }

}
// End of FrAuslKPr.java
