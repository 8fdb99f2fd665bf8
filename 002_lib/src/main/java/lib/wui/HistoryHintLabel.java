package lib.wui;

import de.lorvatra.wuic.DataTextPresenter;

import lib.data.DoMedien;

/**
 * Shows the last borrowers of the medium currently held by doMedien, read fresh on each loadValue
 * call.
 */
public class HistoryHintLabel extends DataTextPresenter {

	private DoMedien doMedien;

	public HistoryHintLabel(DoMedien doMedien) {
		super(null, doMedien);
		this.doMedien = doMedien;
	}

	public void loadValue() {
		setText(doMedien.getHistoryHint(GlobalInWui.getInstance()));
	}

}
