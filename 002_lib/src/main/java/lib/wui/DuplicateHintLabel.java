/*
 * Shows a catalog entry's duplicate hint as label text with a tooltip from resources; loadValue
 * refreshes the text from the shared doKata.
 */
package lib.wui;

import de.lorvatra.middle.SessionResources;
import de.lorvatra.wuic.DataTextPresenter;

import lib.data.DoKata;

public class DuplicateHintLabel extends DataTextPresenter {
	
	private DoKata doKata;
	
	public DuplicateHintLabel(SessionResources sr, DoKata doKata) {
		super(null, doKata);
		this.doKata = doKata;
		setToolTipText(sr.getAppResStr("Duplikatsgruppe_TTT"));
	}

	public void loadValue() {
		setText(doKata.getDuplicateHint(GlobalInWui.getInstance()));
	}
}
