/*
 * Selection frame listing DoSchlagwKet entries by SchlagwKet. It can optionally show a
 * replace-or-add chooser, which is preset from and saved back to Parameter.CATCHWORD_MODE.
 */
package lib.wui;

import de.lorvatra.wuic.DataListSelectionFrame;
import de.lorvatra.wuic.RadioButtonPanel;

import lib.common.Parameter;
import lib.common.R;
import lib.data.DoSchlagwKet;

public class CatchwordSelection extends DataListSelectionFrame {

	private RadioButtonPanel mode;

	public CatchwordSelection() {
		this(false);
	}	

	public CatchwordSelection(boolean createModeChooser) {
		super(new DoSchlagwKet());
		setTitle(R.getString("Schlagwort_auswaehlen"));
		
		if (createModeChooser) {
			// The chooser stores the keys R and A, matching the Ersetzen and Hinzufuegen labels in
			// that order.
			mode = new RadioButtonPanel(new String[]{"R", "A"}, new String[]{R.getString("Ersetzen"), R.getString("Hinzufuegen")});
			panelButtons.add(mode, 0);
			mode.setSelectedKey(Parameter.getInstance().getValue(Parameter.CATCHWORD_MODE));
		}
	}	

	protected String getDescriptionColumName() {
		return "SchlagwKet";
	}	
	
	public void closeInstance() {
		if (mode != null)
			Parameter.getInstance().set(Parameter.CATCHWORD_MODE, mode.getSelectedKey());
		super.closeInstance();
	}

	public String getMode() {
		// Valid only when the frame was built with createModeChooser true, because mode is null
		// otherwise.
		return mode.getSelectedKey();
	}	
	
}
