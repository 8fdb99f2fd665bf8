/*
 * Shows a dialog for importing from a PS-Biblio version 5 database over JDBC. It asks for URL,
 * driver class, user and password, and isInputAccepted opens the connection as its check. act then
 * runs ImportFromPsBiblio5 on that open connection in a GenericInterruptibleThread. The connection
 * moves from validation to the import only through the importConnection field, so a successful
 * isInputAccepted must come before act. The title count or a caught exception message reaches the
 * owner frame through informAboutResult when that frame is a MessageReceiver.
 */
package lib.wui;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.CoreRunnable;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MustLabel;
import de.lorvatra.wuic.MustPasswordField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialogWithStorage;

import java.awt.Frame;
import java.sql.Connection;
import java.sql.SQLException;

import lib.common.ImportFromPsBiblio5;
import lib.common.Parameter;

public final class FrSbImportFromPsBiblio5 extends ParameterDialogWithStorage {

	/**
	 * JDBC URL field, widened to 90 columns after creation.
	 */
	private MustTextField tfUrl;
	/**
	 * Fully qualified JDBC driver class name that ConnectionSpecification is built with.
	 */
	private MustTextField tfDriver;
	private MustTextField tfUser;
	/**
	 * Password field; its text is read with getPasswordText when the connection is opened.
	 */
	private MustPasswordField tfPassword;
	/**
	 * Opened by isInputAccepted and passed as is to importData; each accepted check replaces it
	 * with a new connection.
	 */
	private Connection importConnection;
	
	public FrSbImportFromPsBiblio5(final Frame ownerFrame) {
		super(ownerFrame, Parameter.getInstance());

		setTitle(getAppResStr("PS-Biblio-Import") + " 5");
		newPanel();

		currentAttributeList.appendTopic(getAppResStr("Importiert_Daten_von_PS-Biblio.") + " 5");
		currentAttributeList.appendInfoLine(" ");
		tfUrl = createTextField("URL", 90);
		tfUrl.setColumns(90);
		tfDriver = createTextField(getAppResStr("Treiber-Name"), 40);
		tfUser = createTextField(getAppResStr("Benutzer"), 20);
		tfUser.setToolTipText(getAppResStr("Zur_Anmeldung_an_der_Datenbank"));
		// This label sits between the user and password fields, marking the login values as needed
		// only for some databases.
		currentAttributeList.append(new MustLabel(getAppResStr("(falls_erforderlich)")));
		tfPassword = createPasswordField(getAppResStr("Kennwort"), 20);
		tfPassword.setToolTipText(getAppResStr("Zur_Anmeldung_an_der_Datenbank"));
		
		// Defaults point to the Microsoft SQL Server JDBC driver and a SQL Server URL; both stay
		// editable.
		tfDriver.setText("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		tfUrl.setText("jdbc:sqlserver://127.0.0.1:1433;databaseName=PSBIBLIO_HAUPTDATENBANK;integratedSecurity=false;trustServerCertificate=true");
		
		creationEnding();
	}

	protected boolean isInputAccepted() {
		// User and password are passed as typed, including empty strings when the fields are left
		// blank.
		ConnectionSpecification importSpec = new ConnectionSpecification(tfUrl.getText(), tfDriver.getText(), tfUser.getText(), tfPassword.getPasswordText());
		try {
			// Opening a real connection is the whole validation; no field is checked separately
			// for being empty.
			importConnection = importSpec.getConnection();
		} catch (ClassNotFoundException e) {
			// A driver class that cannot be loaded ends here, and its message stays on the dialog.
			Logger.getInstance().error(getClass(), e);
			setMessageToKeep(e.getMessage());
			return false;
		} catch (SQLException e) {
			// Connection failures such as a bad URL or login are logged, and their message is kept
			// on the dialog.
			Logger.getInstance().error(getClass(), e);
			setMessageToKeep(e.getMessage());
			return false;
		}
		return true;
	}
	
	protected void act() {
		saveValues();

		GenericInterruptibleThread thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), getAppResStr("PS-Biblio-Import"));
		
		final ImportFromPsBiblio5 psBiblioImport = 
			new ImportFromPsBiblio5(thread.getThreadControllerFrame());
		
		CoreRunnable runnable = new CoreRunnable() {
			public void runCore(DataObjectConstructionDetails docd)
					throws Exception {
				try {
					// The import reads through the connection that isInputAccepted opened, not
					// through a new one built from the fields.
					psBiblioImport.importData(importConnection);
					informAboutResult(psBiblioImport.getImportAmount() 
							+ " " + getAppResStr("Titel_importiert."));
				} catch (ClassNotFoundException e) {
					Logger.getInstance().error(getClass(), e);
					informAboutResult(e.getMessage());
				} catch (SQLException e) {
					Logger.getInstance().error(getClass(), e);
					informAboutResult(e.getMessage());
				}
			}
		};
		// The runnable reads importConnection when it runs, so it sees the field's value at that
		// moment.
		thread.start(runnable);

		super.act();
	}

	protected void informAboutResult(String message) {
		// Results go nowhere unless the owner implements MessageReceiver.
		if (ownerFrame instanceof MessageReceiver) {
			((MessageReceiver) ownerFrame).receive(message);
		}
	}

}
