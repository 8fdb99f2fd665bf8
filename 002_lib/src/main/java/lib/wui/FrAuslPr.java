/*
 * Dialog for changing the return date of a DoAusl lending record, built and checked the same way
 * as FrAuslKPr. Saving differs: when LOG_COUNTER_ACTIVITY is set, the new date goes to the lend
 * transaction's prolong call with the record's MedienNi and the current reader. Otherwise the base
 * class save is used.
 */
package lib.wui;

import de.lorvatra.wuic.DataDateField;
import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataTextField;

import java.awt.Dimension;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoAusl;

/**
 * Properties for changing prolongation dates
 */
public final class FrAuslPr extends DataPropertyAdministration {

    private static FrAuslPr recordingInstance;
    private DoAusl doAusl;
    private DataDateField rueckgabe;
    private DataTextField medienEtik;

    public static FrAuslPr getOrCreateMainInstance() {
	return (FrAuslPr) getOrCreateMainInstance(FrAuslPr.class);
    }
    
    public FrAuslPr() {

	setTitle(R.getString("Ausleih-Aenderung"));

	setHelpContext("Lend");

	setDefaultSize(new Dimension(650, 450));

	setDefaultLocation(200, 100);

	setMainDataObject(doAusl = new DoAusl());

	newPanel();

	rueckgabe = createDateField(R.getString("Rueckgabe-Datum"), "Rueckgabe");

	creationEnding();

    }

    public void dialogPrepared() {
	rueckgabe.requestFocusInWindow();
    }

    /**
     * A malformed date is rejected before the range test with bounds 0.01 and 10 is tried. In both
     * cases the text is selected and refocused and the message is kept.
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

    protected void saveValues() {

	// Only the else branch writes through the inherited save of the bound data object.
	if (Parameter.getInstance().getValueAsBoolean(Parameter.LOG_COUNTER_ACTIVITY)) {
	    Global.getInstance().getLendTransaction(GlobalInWui.getInstance()).prolong(doAusl.getInt("MedienNi"),
		    rueckgabe.getSqlDate(), GlobalInWui.getInstance().getCurrentReader());
	} else
	    super.saveValues();
    }

}
// End of FrAuslPr.java
