/*
 * Shows a medium's lending summary text, taken from the given DoMedien each time loadValue is
 * called.
 */
package lib.wui;

import de.lorvatra.wuic.DataTextPresenter;

import lib.data.DoMedien;

public class LendingInfoLabel extends DataTextPresenter {
	
	private DoMedien doMedien;

	public LendingInfoLabel(DoMedien doMedien) {
		super(null, doMedien);
		this.doMedien = doMedien;
	}

	public void loadValue() {
		setText(doMedien.getLendingSumInfo());
	}

}
