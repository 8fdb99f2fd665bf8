/*
 * Dialog that merges two DoLeser records named by the constructor's identifiers, keeping one and
 * removing the other. Each User loads its record once through the shared doLeser and caches its
 * text. The swap button therefore only exchanges the two User objects and refreshes both labels.
 * act passes the integer ids to mergeUser, the one to delete first and the one to keep second.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.ParameterDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

import lib.common.Global;
import lib.data.DoLeser;

public final class FrSbUserMerge extends ParameterDialog {

	/**
	 * Loads the record into the shared doLeser when constructed, so doLeser afterwards holds
	 * whichever user was built last. Only the id and the text are kept.
	 */
	private class User {
		Identifier id;
		String info;
		
		public User (Identifier id) {
			this.id = id;
			doLeser.load(id);
			info = doLeser.getTitledFullNameWithAusweisIdAndAusgruNi();
		}
	}
		
	/**
	 * Must exist before the User objects are built. Field initializers run before the constructor
	 * body, so it does.
	 */
	private DoLeser doLeser = new DoLeser();

	private User userToKeep;
	private User userToDelete;
	
	private JLabel userInfoToKeep;
	private JLabel userInfoToDelete;
	
	public FrSbUserMerge (Frame owner, Identifier idToKeep, Identifier idToDelete) {
		super(owner);
		userToKeep = new User(idToKeep);
		userToDelete = new User(idToDelete);

		setTitle (getAppResStr("Zusammenfuehrung"));
		newPanel ();

		currentAttributeList.appendInfoLine(getAppResStr("Zusammenfuehrung_Leser_EZ1"));
		currentAttributeList.appendInfoLine(getAppResStr("Zusammenfuehrung_Leser_EZ2"));
		currentAttributeList.appendInfoLine(getAppResStr("Zusammenfuehrung_Leser_EZ3"));
		currentAttributeList.appendInfoLine(" ");

		userInfoToKeep = createTextPresenter (getAppResStr("Behalten"));
		userInfoToDelete = createTextPresenter (getTranslation("TEXT_BUTTON_DELETE"));
		MustButton button = new MustButton (getAppResStr("Leser_tauschen"));
		currentAttributeList.append("",button);
		button.addActionListener(new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				User hlp = userToDelete;
				userToDelete = userToKeep;
				userToKeep = hlp;
				actualizeUserInformation ();
			}
		});
		
		actualizeUserInformation ();

		creationEnding ();
	}
		
	private void actualizeUserInformation () {
		userInfoToKeep.setText(userToKeep.info );
		userInfoToDelete.setText(userToDelete.info );
	}

	protected boolean isInputAccepted () {
		// There is no input to check, so acceptance always succeeds.
		return true;
	}
	
	protected void act () {
		Global.getInstance().getDataManager().mergeUser(userToDelete.id.getIntIdentifier(),userToKeep.id.getIntIdentifier(),GlobalInWui.getInstance());
	}
}
