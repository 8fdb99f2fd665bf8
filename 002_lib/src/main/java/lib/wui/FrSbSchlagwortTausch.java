/*
 * A confirmation dialog that replaces one catchword with another across the whole catalog.
 * isInputAccepted requires both words to be non-empty and different, and act passes them to the
 * data manager and reports how many replacements were made as a global message.
 */
package lib.wui;

import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialog;

import javax.swing.JFrame;

import lib.common.Global;

public final class FrSbSchlagwortTausch extends ParameterDialog {

	private de.lorvatra.wuic.MustTextField vonSchlagwort, nachSchlagwort;

	public FrSbSchlagwortTausch(javax.swing.JFrame ownerFrame) {
		super(ownerFrame);
		setTitle(getAppResStr("Schlagwort-Tausch"));

		newPanel();
		currentAttributeList.appendTopic(getAppResStr("Achtung!"));
		currentAttributeList.appendInfoLine(getAppResStr("Tauscht_Schlagwoerter_im_gesamten_Katalog_aus."));
		vonSchlagwort = createTextField(getAppResStr("Zu_ersetzendes_Schlagwort"), 30);
		nachSchlagwort = createTextField(getAppResStr("Neues_Schlagwort"), 30);
		append("(" + getAppResStr("Leerzeichen_zum_Loeschen") + ")");
		creationEnding();
	}
	@Override
	protected boolean isInputAccepted() {
		if (vonSchlagwort.getText().length() == 0) {
			vonSchlagwort.requestFocusInWindow();
			setMessageToKeep(getAppResStr("Angabe_erforderlich"));
			return false;
		}
		if (nachSchlagwort.getText().length() == 0) {
			nachSchlagwort.requestFocusInWindow();
			setMessageToKeep(getAppResStr("Angabe_erforderlich"));
			return false;
		}
		if (nachSchlagwort.getText().equals(vonSchlagwort.getText())) {
			setMessageToKeep(getAppResStr("Von_nach_muessen_verschieden_sein"));
			return false;
		}
		return true;
	}
	@Override
	protected void act() {
		// changeCatchword returns the number of replacements; a count of 3, for example, produces
		// the message "3 " followed by the localized word for replacements.
		int amount = Global.getInstance().getDataManager().changeCatchword(
				vonSchlagwort.getText(), nachSchlagwort.getText());
		Global.getInstance().delegeteGlobalMessage(""
				+ amount + " " + getAppResStr("Ersetzungen"));
	}
}
