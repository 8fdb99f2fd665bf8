/*
 * Dialog that sets a fixed return date. The field is prefilled from the special lend date in
 * Global, and the save box is ticked if Parameter already stores one. Input is checked for form
 * and range before act stores the date in Global and, when save is ticked, also in Parameter.
 */
package lib.wui;

import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.WinContr;

import java.awt.Frame;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;

public final class FrLendDate extends ParameterDialog {

    public static void open (Frame ownerFrame) {
        // Each call makes a new dialog and replaces the static reference.
        mainInstance = new FrLendDate( ownerFrame );
        mainInstance.setVisible( true );
    }
    
    private static FrLendDate mainInstance;
    
    private MustDateField lendDate;
    private MustCheckBox save;
    
    public FrLendDate (Frame ownerFrame) {
        super( ownerFrame );
        setTitle( R.getString("Fixes_Rueckgabedatum") );
        
        newPanel();
        lendDate = createDateField( R.getString("Rueckgabe-Datum") );
        save = createCheckBox( R.getString("Speichern"), R.getString("Datum_fuer_alle_speichern") );
        creationEnding();
        if (Global.getInstance().getSpecialLendDate() != null)
            lendDate.setDate( Global.getInstance().getSpecialLendDate() );
        if (Parameter.getInstance().getSpecialLendDate() != null)
            save.setSelected( true );
        lendDate.selectAll();
        lendDate.requestFocusInWindow();
    }
    
	@Override
    protected boolean isInputAccepted () {
		// Each failed check reselects and refocuses the field and keeps the reason in the status
		// label.
		if (! lendDate.isContentValid()) {
			lendDate.selectAll();
			lendDate.requestFocusInWindow();
			statusLabel.setRemainStatus( R.getString("Formal_ungueltig") );
			return false;
		}
		if (! lendDate.isInRange( 0.0, 10.0 )) {
			lendDate.selectAll();
			lendDate.requestFocusInWindow();
			statusLabel.setRemainStatus( R.getString("Datum_ausserhalb_des_zulaessigen_Bereichs") );
			return false;
		}
		return true;
    }
    
    protected void act () {
        Global.getInstance().setSpecialLendDate( lendDate.getSqlDate() );
        if (save.isSelected()) {
            Parameter.getInstance().setSpecialLendDate( lendDate.getSqlDate() );
        }
        // The dialog closes itself through WinContr only after the date has been stored.
        WinContr.getInstance().close( this );
    }

}
