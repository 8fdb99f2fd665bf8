/*
 * Dialog for choosing the weekdays on which the library opens regularly. It loads the stored flags
 * into seven checkboxes, rejects a state with no day ticked, and on confirmation writes the flags
 * back and closes itself.
 */
package lib.wui;

import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.WinContr;

import javax.swing.JFrame;

import lib.common.Parameter;
import lib.common.R;

public final class FrOpnReg extends ParameterDialog {

	public FrOpnReg( JFrame dad ){
		super( dad );
		setTitle( R.getString("Regelmaessige_Oeffnungszeiten"));	
		
		// The checkboxes are created Monday first and Sunday last, so the panel shows them in that
		// order. Each is still stored at its weekday index.
		newPanel();
		
		dayCheckBoxes[ 1 ] = createCheckBox( R.getString("Montags"), R.getString("regelmaessig_geoeffnet"));

		dayCheckBoxes[ 2 ] = createCheckBox(R.getString("Dienstags"), R.getString("regelmaessig_geoeffnet"));
		
		dayCheckBoxes[ 3 ] = createCheckBox(R.getString("Mittwochs"), R.getString("regelmaessig_geoeffnet"));

		dayCheckBoxes[ 4 ] = createCheckBox(R.getString("Donnerstags"), R.getString("regelmaessig_geoeffnet")); //$NON-NLS-2$

		dayCheckBoxes[ 5 ] = createCheckBox(R.getString("Freitags"), R.getString("regelmaessig_geoeffnet")); //$NON-NLS-2$
		
		dayCheckBoxes[ 6 ] = createCheckBox(R.getString("Samstags"), R.getString("regelmaessig_geoeffnet")); //$NON-NLS-2$
		
		dayCheckBoxes[ 0 ] = createCheckBox(R.getString("Sonntags"), R.getString("regelmaessig_geoeffnet")); //$NON-NLS-2$
		
		creationEnding();
		
		// Runs after every array slot is filled, since loadValues touches all seven checkboxes.
		loadValues();
	}
	
	/**
	 * Saves and then closes.
	 */
	protected void act() {
		saveValues();
		WinContr.getInstance().close( this );
	}

	
	// index 0 is Sunday, 1 to 6 are Monday to Saturday
	private MustCheckBox[] dayCheckBoxes = new MustCheckBox[7];
	
	private void loadValues() {
		// The stored array must have at least seven entries, indexed like dayCheckBoxes.
		boolean[] ds = Parameter.getInstance().getRegularOpenDays();
		for (int i = 0; i < 7; i++)
			dayCheckBoxes[i].setSelected(ds[i]);
	}
	
	protected boolean isInputAccepted(){
		// Starts true and is cleared by any ticked box, so submitting with all seven unticked
		// shows the message and returns false.
		boolean noSelect = true;
		for( int i = 0; i < 7; i++ )
			if( dayCheckBoxes[ i ].isSelected() )
				noSelect = false;
		if( noSelect ){
			setMessageToKeep( R.getString("Ein_Tag_mindestens_!"));
			return false;
		} else
			return true;
	}

	private void saveValues() {
		// A fresh array is built from the current checkbox states, in the same Sunday-first order
		// used when loading.
		boolean[] ds = new boolean[7];
		for (int i = 0; i < 7; i++)
			ds[i] = dayCheckBoxes[i].isSelected();
		Parameter.getInstance().setRegularOpenDays(ds);
	}

	
}
