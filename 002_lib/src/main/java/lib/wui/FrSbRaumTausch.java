/*
 * Replaces one room text with another in all media: isInputAccepted checks the two fields, then
 * act passes them to the data manager's changeRaum and shows the returned number of replacements
 * as a global message.
 */
package lib.wui;

import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialog;

import javax.swing.JFrame;

import lib.common.Global;
import lib.common.R;

public final class FrSbRaumTausch extends ParameterDialog {
	private MustTextField vonRaum;
	private MustTextField nachRaum;

	public FrSbRaumTausch(JFrame callingFrame) {
		super(callingFrame);
		setTitle(R.getString("Raum-Tausch_(Umzug)"));
		newPanel();
		currentAttributeList.appendTopic(R.getString("Achtung!"));
		currentAttributeList.appendInfoLine(R.getString("Tauscht_den_Raum_in_allen_Medien_aus."));
		vonRaum = createTextField(R.getString("Zu_ersetzender_Raum"), 60);
		nachRaum = createTextField(R.getString("Neu_einzusetzender_Raum"), 60);
		creationEnding();
	}
	
	protected boolean isInputAccepted() {
		// Checks run in order: empty source, empty target, then equality. An empty field gets
		// focus, while the equality case only shows a message.
		if (vonRaum.getText().length() == 0) {
			vonRaum.requestFocusInWindow();
			setMessageToKeep(R.getString("Angabe_erforderlich"));
			return false;
		}
		if (nachRaum.getText().length() == 0) {
			nachRaum.requestFocusInWindow();
			setMessageToKeep(R.getString("Angabe_erforderlich"));
			return false;
		}
		// String.equals is exact and case-sensitive, so two rooms that differ only in case pass
		// this check.
		if (nachRaum.getText().equals(vonRaum.getText())){
			setMessageToKeep(R.getString("Von_nach_muessen_verschieden_sein"));
			return false;
		}
		return true;
	}
	
	protected void act() {
		int changes = Global.getInstance().getDataManager().changeRaum(vonRaum.getText(), nachRaum.getText());
		Global.getInstance().delegeteGlobalMessage(changes + " " + R.getString("Ersetzungen"));
	}
}
