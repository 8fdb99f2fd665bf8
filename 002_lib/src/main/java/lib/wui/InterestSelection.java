/*
 * Shows a selection list backed by DoInterKreis, using InterKreis as the description column. When
 * asked, the constructor also puts a two-option mode chooser at the front of the button panel,
 * preselected from the stored CATCHWORD_MODE parameter.
 */
package lib.wui;

import de.lorvatra.wuic.DataListSelectionFrame;
import de.lorvatra.wuic.RadioButtonPanel;

import lib.common.Parameter;
import lib.common.R;
import lib.data.DoInterKreis;

public class InterestSelection extends DataListSelectionFrame {

	private RadioButtonPanel mode;

	public InterestSelection() {
		this(false);
	}

	public InterestSelection(boolean createModeChooser) {
		super(new DoInterKreis());
		setTitle(R.getString("Interessenskreis_auswaehlen"));

		if (createModeChooser) {
			// Keys R and A are what getMode returns and what CATCHWORD_MODE must hold for
			// preselection to match.
			mode = new RadioButtonPanel(new String[] { "R", "A" }, new String[] { R.getString("Ersetzen"),
					R.getString("Hinzufuegen") });
			panelButtons.add(mode, 0);
			mode.setSelectedKey(Parameter.getInstance().getValue(Parameter.CATCHWORD_MODE));
		}
	}

	protected String getDescriptionColumName() {
		return "InterKreis";
	}

	public void closeInstance() {
		super.closeInstance();
	}

	/**
	 * Call only on an instance built with createModeChooser true, since mode is otherwise null.
	 */
	public String getMode() {
		return mode.getSelectedKey();
	}
}
