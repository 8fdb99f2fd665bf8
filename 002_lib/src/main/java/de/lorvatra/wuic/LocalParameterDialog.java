package de.lorvatra.wuic;

import de.lorvatra.io.Logger;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Base of the dialog of the local settings (database connection): the access type, the variant
 * of the Java DB (Derby) and a connection test. The subclass creates jDbFileDirectory and
 * jDbHostName and places dbType2 and jDbVariant.
 */
public abstract class LocalParameterDialog extends ParameterDialog {

	private static final long serialVersionUID = 1L;

	/** O ODBC, E other JDBC driver, A MS Access, J Java DB */
	protected RadioButtonPanel dbType2;
	/** L embedded in this program, S server started here (open to others), C server elsewhere */
	protected RadioButtonPanel jDbVariant;
	protected DirectorySpecification jDbFileDirectory;
	protected MustTextField jDbHostName;
	/** the values when the dialog was opened */
	protected String previousJavaDbDir;
	protected String previousJdbVariant;
	private String errorMessage;

	public LocalParameterDialog(Frame ownerFrame) {
		super(ownerFrame);
		dbType2 = new RadioButtonPanel(new String[] { "J", "E", "O", "A" },
				new String[] { "Java DB", "JDBC (" + getTranslation("TEXT_OTHER") + ")", "ODBC", "MS Access" });
		jDbVariant = new RadioButtonPanel(new String[] { "L", "S", "C" }, new String[] {
				getTranslation("TEXT_LOCAL_STANDALONE"), getTranslation("TEXT_LOCAL_OPEN"), getTranslation("TEXT_REMOTE") });
	}

	protected void setPreviousValues() {
		previousJavaDbDir = jDbFileDirectory.getFileName();
		previousJdbVariant = jDbVariant.getSelectedKey();
	}

	/**
	 * Tries to open (and closes) a connection; on failure getErrorMessage() tells why.
	 */
	protected boolean isConnectable(String url, String driverName, String user, String password) {
		errorMessage = null;
		try {
			Class.forName(driverName);
			try (Connection connection = DriverManager.getConnection(url, user, password)) {
				return true;
			}
		} catch (Exception e) {
			Logger.getInstance().error(getClass(), e);
			errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
			return false;
		}
	}

	protected String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (COMMAND_OK.equals(e.getActionCommand()) || COMMAND_CANCEL.equals(e.getActionCommand())) {
			super.actionPerformed(e);
		} else {
			perform(e);
		}
	}

	/** the actions of the subclass's own buttons (their action command tells which) */
	protected void perform(ActionEvent e) {
	}
}
