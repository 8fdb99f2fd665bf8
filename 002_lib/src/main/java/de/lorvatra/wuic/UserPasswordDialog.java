/*
 * A modal login dialog that collects a user id and a password and lets an outside Checker decide
 * on OK. check first requires a non-blank id and then a non-empty password, pointing its kept
 * message at the field that is missing. Only then does it ask the Checker, and only an accepted
 * answer sets successful and closes the dialog. Cancel closes without setting it, so wasSuccessful
 * stays false.
 */
package de.lorvatra.wuic;

import java.awt.Frame;

/**
 * Modal login: user id and password; OK is accepted when the Checker accepts the input.
 */
public class UserPasswordDialog extends MustDialog {

	private static final long serialVersionUID = 1L;

	/** decides whether the user id and password entered are valid */
	public interface Checker {
		public boolean isInputAccepted();
	}

	private final MustTextField userId;
	private final MustPasswordField password;
	/**
	 * setChecker must be called before OK is pressed with both fields filled, since check calls
	 * the Checker in that case.
	 */
	private Checker checker;
	private boolean successful;

	public UserPasswordDialog(Frame owner) {
		super(StandardDialog.optimize(owner));
		setTitle(getTranslation("TEXT_USER_LOGIN"));
		newPanel();
		userId = createTextField(getTranslation("TEXT_USER_ID"), 20);
		password = createPasswordField(getTranslation("TEXT_PASSWORD"), 20);
		MustButton buttonOk = new MustButton(getTranslation("TEXT_OK_BUTTON"));
		buttonOk.addActionListener(e -> check());
		panelButtons.add(buttonOk);
		MustButton buttonCancel = new MustButton(getTranslation("TEXT_CANCEL_BUTTON"));
		buttonCancel.addActionListener(e -> closeInstance());
		panelButtons.add(buttonCancel);
		getRootPane().setDefaultButton(buttonOk);
		creationEnding();
	}

	public void setChecker(Checker checker) {
		this.checker = checker;
	}

	private void check() {
		if (userId.getText().trim().isEmpty()) {
			setMessageToKeep(getTranslation("TEXT_MISSING_USER_ID"), userId);
		} else if (password.getPassword().length == 0) {
			setMessageToKeep(getTranslation("TEXT_MISSING_PASSWORD"), password);
		} else if (checker.isInputAccepted()) {
			successful = true;
			closeInstance();
		} else {
			// A rejected attempt clears only the password, so the user id stays in place for the
			// next try.
			password.setText("");
			setMessageToKeep(getTranslation("TEXT_USER_OR_PASSWORD_INVALID"), password);
		}
	}

	public String getUserId() {
		return userId.getText().trim();
	}

	public String getPasswordText() {
		// Builds a new String from the password field's character array on each call.
		return new String(password.getPassword());
	}

	public boolean wasSuccessful() {
		return successful;
	}
}
