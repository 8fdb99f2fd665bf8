/*
 * Imports books from a Firebird database file, served by a local Firebird server on port 3050, as
 * catalog records that each get a single copy. importData opens two connections to the same file,
 * one for the BOOKS scan and one for AUTHORS lookups. importMed then walks BOOKS, saving a catalog
 * record and then a copy that references it. isAvailable lets a caller check for the Firebird JDBC
 * driver before offering this import.
 */
package lib.common;

import de.lorvatra.dataobj.DirectDataObject;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.middle.InterruptibleProcess;
import de.lorvatra.wuic.BatchThreadControllerFrame;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import lib.data.DoKata;
import lib.data.DoMedArt;
import lib.data.DoMedien;

public class ImportFromBISaM extends InterruptibleProcess {
	
	public static final String DRIVER_NAME = "org.firebirdsql.jdbc.FBDriver";
	private DirectDataObject diDoBOOKS;
	private DirectDataObject diDoAUTHORS;
	private DoKata doKata;
	private DoMedien doMedien;
	private int mediaCounter;
	
	/**
	 * Returns true only when the Firebird driver class can be loaded from the classpath.
	 */
	public static boolean isAvailable() {
		try {
			Class.forName(DRIVER_NAME);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
	
	public ImportFromBISaM(BatchThreadControllerFrame batchThreadControllerFrame) {
		super(batchThreadControllerFrame);
	}
	
	public void importData(File fileImportBISaM) throws ClassNotFoundException, SQLException {
		doKata = new DoKata();
		doKata.setSilentUpdate(true);
		doMedien = new DoMedien();
		doMedien.setSilentUpdate(true);
		Properties properties = new Properties();
		properties.put("user", "sysdba");
		properties.put("password", "masterkey");
		Class.forName(DRIVER_NAME);
		// Connection attempts give up after 30 seconds instead of waiting indefinitely.
		DriverManager.setLoginTimeout(30);
		// separate connections, as author lookups run while the book query is still open
		importMed(DriverManager.getConnection("jdbc:firebirdsql:localhost/3050:" + fileImportBISaM.getPath(), properties),
				DriverManager.getConnection("jdbc:firebirdsql:localhost/3050:" + fileImportBISaM.getPath(), properties));
	}

	private void importMed(Connection connection2, Connection connection3) {
		diDoBOOKS = new DirectDataObject(connection2, "BOOKS");
		diDoAUTHORS = new DirectDataObject(connection3, "AUTHORS");
		diDoBOOKS.select("*");
		while (isToRun() && diDoBOOKS.nextRow()) {
			// Counts books; each book produces exactly one copy, so this also equals the number of
			// copies imported.
			mediaCounter++;
			String title = diDoBOOKS.getText("TITLE");
			setStatusInformation(mediaCounter + " - " + title);
			int authorid = diDoBOOKS.getInt("AUTHORID");
			doKata.newRowWithNextIdentifierAllocation();
			String shortDescription = DoMedArt.StaticShortDescriptions[0];
			doKata.setText("MedArtKb", shortDescription);
			doKata.setText("Titel", title);
			doKata.setText("ISBN", diDoBOOKS.getText("ISBN"));
			// An AUTHORID of zero or less means no author. Otherwise, when the id is found, the
			// author is written as 'LASTNAME, FIRSTNAME', e.g. 'Doe, Jane'.
			if (authorid > 0) {
				doKata.setBoolean("VerfWerk", true);
				WhereConditionForPrepStmts whereConditionForPrepStmts = new WhereConditionForPrepStmts(diDoAUTHORS);
				whereConditionForPrepStmts.append("ID", authorid);
				diDoAUTHORS.select("*", whereConditionForPrepStmts);
				if (diDoAUTHORS.nextRow()) {
					doKata.setText("Autor", diDoAUTHORS.getText("LASTNAME") + ", " + diDoAUTHORS.getText("FIRSTNAME"));
				}
				diDoAUTHORS.closeQuery();
			}
			doKata.save();
			doMedien.newRowWithNextIdentifierAllocation();
			doMedien.setInt("KatalogNi", doKata.getIdentifyValueInt());
			// The BARCODE column becomes the copy's label.
			doMedien.setText("MedienEtik", diDoBOOKS.getText("BARCODE"));
			doMedien.save(false, false);
		}
		diDoBOOKS.closeQuery();
		diDoBOOKS.free();
		diDoAUTHORS.free();
	}
	
	public int getImportAmount() {
		return mediaCounter;
	}
}
