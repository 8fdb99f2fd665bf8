/*
 * Copies a library database from an Access file into the application's catalog, copy, reader,
 * reader-group and loan records, reading the file through the UCanAccess JDBC driver. A caller
 * first opens the source with connectionSuccessful, then runs importData, which imports books with
 * their copies, then readers, then loans, in that order. The order matters: importMed fills
 * invidToMedienni, which importLENDS uses to link each loan to the copy created for its inventory
 * id, and importLENDS finds readers by the external id that matchLeser stored. Each main loop
 * stops early once isToRun turns false.
 */
package lib.common;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.dataobj.DirectDataObject;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleProcess;
import de.lorvatra.wuic.BatchThreadControllerFrame;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedArt;
import lib.data.DoMedien;

public class ImportFromBIB2 extends InterruptibleProcess {
	
	/**
	 * Chooses which INVSTAB column becomes a copy's label in importMed; any value other than
	 * VARIANT_MCODE or VARIANT_MARK falls through to the INVID number.
	 */
	public static final int VARIANT_INVID = 0;
	public static final int VARIANT_MCODE = 1;
	public static final int VARIANT_MARK = 2;
	
	private int variant = VARIANT_MARK;
	
	/**
	 * Chooses what becomes a reader's card number in matchLeser: the UsersTab UCODE column for
	 * VARIANT_AUSWEISNR_UCODE, the numeric user id for anything else.
	 */
	public static final int VARIANT_AUSWEISNR_USERID = 0;
	public static final int VARIANT_AUSWEISNR_UCODE = 1;
	
	private int variantAusweisnr = VARIANT_AUSWEISNR_USERID;
	
	/**
	 * Source connection, set by connectionSuccessful and read by importData; it stays null if the
	 * connection attempt failed.
	 */
	private Connection connection;
	private DirectDataObject diDoBOOKS;
	private DirectDataObject diDoBOOKKEYWORDS;
	private DirectDataObject diDoKEYWORDS;
	private DirectDataObject diDoINVS;
	private DirectDataObject diDoLOCATIONS;
	private DirectDataObject diDoACCOUNTS;
	private DirectDataObject diDoLENDS;
	private DirectDataObject diDoUSERS;
	private DirectDataObject diDoGROUPS;
	private DoKata doKata;
	private DoMedien doMedien;
	private DoLeser doLeser;
	private DoAusl doAusl;
	private DoAuslGru doAuslGru;
	/**
	 * Counts imported copies (INVSTAB rows), not titles; getImportAmount reports it and the status
	 * line shows it.
	 */
	private int mediaCounter;
	/**
	 * Maps each source INVID to the identifier of the copy record created for it, so loans can be
	 * attached without a lookup by label.
	 */
	private HashMap<Integer, Integer> invidToMedienni = new HashMap<Integer, Integer>();
	
	public ImportFromBIB2(BatchThreadControllerFrame batchThreadControllerFrame) {
		super(batchThreadControllerFrame);
	}
	
	/**
	 * Builds a jdbc:ucanaccess URL from the file's absolute path and opens it. Returns null on
	 * success, or the exception message when the driver class is missing or the connection fails,
	 * so callers test for null instead of catching.
	 */
	public String connectionSuccessful(File fileImportBIB2, String username, String password) {
		String str = "net.ucanaccess.jdbc.UcanaccessDriver";
		Logger.getInstance().debug(getClass(), "try to connect to " + fileImportBIB2.getAbsolutePath() + " via driver " + str);
		ConnectionSpecification connectionSpecification = new ConnectionSpecification("jdbc:ucanaccess://" + fileImportBIB2.getAbsolutePath(), str, username, password);
		connection = null;
		try {
			connection = connectionSpecification.getConnection();
			return null;
		} catch (ClassNotFoundException e) {
			return e.getMessage();
		} catch (SQLException e) {
			return e.getMessage();
		}
	}
	
	/**
	 * Needs connectionSuccessful to have succeeded first. The data objects are created fresh here
	 * with silent update on, and the three import steps share them through fields.
	 */
	public void importData(int mediaImportVariant, int ausweisnrImportVariant) throws ClassNotFoundException, SQLException {
		this.variant = mediaImportVariant;
		this.variantAusweisnr = ausweisnrImportVariant;
		doKata = new DoKata();
		doKata.setSilentUpdate(true);
		doMedien = new DoMedien();
		doMedien.setSilentUpdate(true);
		doLeser = new DoLeser();
		doLeser.setSilentUpdate(true);
		doAusl = new DoAusl();
		doAusl.setSilentUpdate(true);
		doAuslGru = new DoAuslGru();
		doAuslGru.setSilentUpdate(true);
		importMed(connection);
		importReader(connection);
		importLENDS(connection);
	}
	
	private void importMed(Connection connection2) {
		diDoBOOKS = new DirectDataObject(connection2, "BOOKSTAB");
		diDoBOOKKEYWORDS = new DirectDataObject(connection2, "BOOKKEYWORDSTAB");
		diDoKEYWORDS = new DirectDataObject(connection2, "KEYWORDSTAB");
		diDoINVS = new DirectDataObject(connection2, "INVSTAB");
		diDoLOCATIONS = new DirectDataObject(connection2, "LOCATIONSTAB");
		// Makes one catalog record per BOOKSTAB row; inside the loop, keyword, inventory and
		// location lookups run as separate queries on other tables while this cursor stays open.
		diDoBOOKS.select("*");
		while (isToRun() && diDoBOOKS.nextRow()) {
			String title = diDoBOOKS.getText("TITLE");
			String author = diDoBOOKS.getText("AUTHOR");
			doKata.newRowWithNextIdentifierAllocation();
			// Every imported book gets the first short description of DoMedArt as its media type.
			String shortDescription = DoMedArt.StaticShortDescriptions[0];
			doKata.setText("MedArtKb", shortDescription);
			// VerfWerk is set only when an author is present; an empty AUTHOR leaves it untouched.
			if (!"".equals(author)) {
				doKata.setBoolean("VerfWerk", true);
			}
			doKata.setText("Autor", author);
			doKata.setText("Titel", title);
			doKata.setText("UntTitel", diDoBOOKS.getText("SUBTITLE"));
			doKata.setText(A.SYSTEMID, diDoBOOKS.getText("MARK"));
			doKata.setText("ISBN", diDoBOOKS.getText("ISBN"));
			doKata.setText("Verlagsort", diDoBOOKS.getText("CITY"));
			doKata.setText("Verlag", diDoBOOKS.getText("PRESS"));
			try {
				// A YEAR that is empty or not a whole number throws NumberFormatException. That
				// exception is swallowed, so ErschJahr stays unset and the import continues.
				doKata.setInt("ErschJahr", Integer.parseInt(diDoBOOKS.getText("YEAR")));
			} catch (NumberFormatException e) {
			}
			doKata.setText("Herausgeb", diDoBOOKS.getText("PUBLISHER"));
			doKata.setText("Annotation", diDoBOOKS.getText("SCRIPT"));
			// Keyword names are collected through the BOOKKEYWORDSTAB links and joined with " ; ".
			// For example, links to 'History' and 'Europe' give 'History ; Europe', and a book
			// without links gets an empty string.
			String keyword = "";
			WhereConditionForPrepStmts whereConditionForPrepStmts = new WhereConditionForPrepStmts(diDoBOOKKEYWORDS);
			whereConditionForPrepStmts.append("BOOKID", diDoBOOKS.getInt("BOOKID"));
			diDoBOOKKEYWORDS.select("*", whereConditionForPrepStmts);
			while (diDoBOOKKEYWORDS.nextRow()) {
				WhereConditionForPrepStmts whereConditionForPrepStmts2 = new WhereConditionForPrepStmts(diDoKEYWORDS);
				whereConditionForPrepStmts2.append("KEYWORDID", diDoBOOKKEYWORDS.getInt("KEYWORDID"));
				diDoKEYWORDS.select("*", whereConditionForPrepStmts2);
				while (diDoKEYWORDS.nextRow()) {
					if (!"".equals(keyword)) {
						keyword += " ; ";
					}
					keyword += diDoKEYWORDS.getText("NAME");
				}
				diDoKEYWORDS.closeQuery();
			}
			diDoBOOKKEYWORDS.closeQuery();
			doKata.setText("Schlagwort", keyword);
			// The catalog record is saved before its copies, so getIdentifyValueInt can supply the
			// catalog id that each copy refers to.
			doKata.save();

			WhereConditionForPrepStmts whereConditionForPrepStmts2 = new WhereConditionForPrepStmts(diDoINVS);
			whereConditionForPrepStmts2.append("BOOKID", diDoBOOKS.getInt("BOOKID"));
			diDoINVS.select("*", whereConditionForPrepStmts2);
			while (diDoINVS.nextRow()) {
				mediaCounter++;
				setStatusInformation(mediaCounter + " - " + title);
				doMedien.newRowWithNextIdentifierAllocation();
				doMedien.setInt("KatalogNi", doKata.getIdentifyValueInt());
				// For a copy with MCODE 'A17', MARK 'X-3' and INVID 42, the label is 'A17', 'X-3'
				// or '42' depending on the variant.
				switch (this.variant) {
				case VARIANT_MCODE:
					doMedien.setText("MedienEtik", diDoINVS.getText("MCODE"));
					break;
				case VARIANT_MARK:
					doMedien.setText("MedienEtik", diDoINVS.getText("MARK"));
					break;
				default:
					doMedien.setText("MedienEtik", Integer.toString(diDoINVS.getInt("INVID")));
					break;
				}
				doMedien.setText("ZugangsNr", diDoINVS.getText("COMMENTS"));
				doMedien.setDouble(A.PREIS, diDoINVS.getDouble("PRICEPAID"));
				WhereConditionForPrepStmts whereConditionForPrepStmts4 = new WhereConditionForPrepStmts(diDoLOCATIONS);
				whereConditionForPrepStmts4.append("LOCATIONID", diDoINVS.getInt("LOCATIONID"));
				diDoLOCATIONS.select("*", whereConditionForPrepStmts4);
				// Only the first matching location is used; if none exists, RaumBez is left unset.
				if (diDoLOCATIONS.nextRow()) {
					doMedien.setText("RaumBez", diDoLOCATIONS.getText("NAME"));
				}
				diDoLOCATIONS.closeQuery();
				doMedien.save(false, false);
				// When the book had no MARK, the catalog record is reloaded and takes the first
				// copy's non-empty MARK. Once it is set, this check fails for later copies, so
				// only one copy supplies it.
				if ("".equals(doKata.getWorkedOnText(A.SYSTEMID)) && !"".equals(diDoINVS.getText("MARK"))) {
					doKata.load();
					doKata.setText(A.SYSTEMID, diDoINVS.getText("MARK"));
					doKata.save();
				}
				invidToMedienni.put(diDoINVS.getInt("INVID"), doMedien.getIdentifyValueInt());
			}
			diDoINVS.closeQuery();
			// Last fallback for a catalog record still without a system id: VARIABLE2 becomes the
			// system id and VARIABLE1 the SIGNFORT value. It is triggered when either of the two
			// is non-empty.
			if ("".equals(doKata.getWorkedOnText(A.SYSTEMID)) && (!"".equals(diDoBOOKS.getText("VARIABLE1")) || !"".equals(diDoBOOKS.getText("VARIABLE2")))) {
				doKata.load();
				doKata.setText(A.SYSTEMID, diDoBOOKS.getText("VARIABLE2"));
				doKata.setText(A.SIGNFORT, diDoBOOKS.getText("VARIABLE1"));
				doKata.save();
			}
		}
		diDoBOOKS.closeQuery();
		diDoBOOKS.free();
		diDoINVS.free();
		diDoLOCATIONS.free();
	}
	
	private void importReader(Connection connection2) {
		diDoACCOUNTS = new DirectDataObject(connection2, "ACCOUNTSTAB");
		diDoUSERS = new DirectDataObject(connection2, "UsersTab");
		this.diDoGROUPS = new DirectDataObject(connection2, "GroupsTab");
		// The boolean result of the ACCOUNTSTAB select picks the source. On true, readers come
		// from accounts joined to UsersTab; otherwise they come straight from UsersTab.
		if (diDoACCOUNTS.select("*")) {
			importACCOUNT(connection2);
		} else {
			importUSERS(connection2);
		}
	}
	
	private void importACCOUNT(Connection connection2) {
		// Each account yields one reader, and its user id is looked up in UsersTab. A match fills
		// names, card number and address via matchLeser; a miss leaves only the user id as card
		// number and sets no external id.
		while (isToRun() && diDoACCOUNTS.nextRow()) {
			int userid = diDoACCOUNTS.getInt("USERID");
			String groupname = diDoACCOUNTS.getText("NAME");
			String auslGruBz = "";
			doLeser.newRowWithNextIdentifierAllocation();
			WhereConditionForPrepStmts whereConditionForPrepStmts = new WhereConditionForPrepStmts(diDoUSERS);
			whereConditionForPrepStmts.append("UserID", userid);
			diDoUSERS.select(whereConditionForPrepStmts);
			if (diDoUSERS.nextRow()) {
				auslGruBz = matchLeser(userid, groupname);
			} else {
				doLeser.setText(A.AUSWEIS_ID, Integer.toString(userid));
			}
			diDoUSERS.closeQuery();
			// Reader groups are found by name and created on first use, so two readers in the same
			// group share one DoAuslGru row.
			if (!"".equals(auslGruBz)) {
				if (!doAuslGru.loadByAuslGruBz(auslGruBz)) {
					doAuslGru.newRowWithNextIdentifierAllocation();
					doAuslGru.setText("AuslGruBz", auslGruBz);
					doAuslGru.save();
				}
				doLeser.setInt("AuslGruNi", doAuslGru.getIdentifyValueInt());
			}
			doLeser.save();
		}
		diDoACCOUNTS.closeQuery();
	}
	
	private void importUSERS(Connection connection2) {
		diDoUSERS.select("*");
		while (isToRun() && diDoUSERS.nextRow()) {
			int userid = diDoUSERS.getInt("USERID");
			String groupname = diDoUSERS.getText("NAME");
			// Everything from '({' onwards is cut off the NAME value, e.g. 'Smith, Jo ({3})'
			// becomes 'Smith, Jo'.
			int indexOf = groupname.indexOf("({");
			if (indexOf != -1) {
				groupname = groupname.substring(0, indexOf).trim();
			}
			doLeser.newRowWithNextIdentifierAllocation();
			String auslGruBz = matchLeser(userid, groupname);
			if (!"".equals(auslGruBz)) {
				if (!doAuslGru.loadByAuslGruBz(auslGruBz)) {
					doAuslGru.newRowWithNextIdentifierAllocation();
					doAuslGru.setText("AuslGruBz", auslGruBz);
					doAuslGru.save();
				}
				doLeser.setInt("AuslGruNi", doAuslGru.getIdentifyValueInt());
			}
			doLeser.save();
		}
		diDoUSERS.closeQuery();
	}
	
	/**
	 * Fills the current doLeser row from the UsersTab row that diDoUSERS is positioned on, so
	 * callers must have advanced that cursor first. The name is split at the first comma: 'Miller,
	 * Anna' gives Nachname 'Miller' and Vorname 'Anna'. Returns the matching GroupsTab name, or an
	 * empty string when the user's GroupID finds no group.
	 */
	private String matchLeser(int userid, String name) {
		String nachname = "";
		String vorname = "";
		String groupname = "";
		nachname = name;
		int indexOf = nachname.indexOf("({");
		if (indexOf != -1) {
			nachname = nachname.substring(0, indexOf).trim();
		}
		setStatusInformation(nachname);
		int indexOf2 = nachname.indexOf(",");
		if (indexOf2 != -1) {
			vorname = nachname.substring(indexOf2 + 1, nachname.length()).trim();
			nachname = nachname.substring(0, indexOf2).trim();
			doLeser.setText("Vorname", vorname);
		}
		doLeser.setText("Nachname", nachname);

		// The user id is stored as the external id, which importLENDS uses to find this reader
		// again.
		doLeser.setText(A.EXTERN_ID, Integer.toString(userid));
		switch (this.variantAusweisnr) {
		case VARIANT_AUSWEISNR_UCODE:
			doLeser.setText(A.AUSWEIS_ID, diDoUSERS.getText("UCODE"));
			break;
		default:
			doLeser.setText(A.AUSWEIS_ID, Integer.toString(userid));
			break;
		}

		// These are set after the split name, so SURNAME and NAME from UsersTab take precedence
		// over it.
		doLeser.setText("Nachname", diDoUSERS.getText("SURNAME"));
		doLeser.setText("Vorname", diDoUSERS.getText("NAME"));
		doLeser.setDate("Geboren", diDoUSERS.getDate("BIRTHDAY"));
		doLeser.setText("Strasse", diDoUSERS.getText("STREET"));
		doLeser.setText("Ort", diDoUSERS.getText("CITY"));
		doLeser.setText("FonPrivat", diDoUSERS.getText("TELEPHONE"));
		doLeser.setText(A.PLZ, diDoUSERS.getText("ZIPCODE"));
		doLeser.setText("emailPriv", diDoUSERS.getText("EMAIL"));

		WhereConditionForPrepStmts whereConditionForPrepStmts = new WhereConditionForPrepStmts(diDoGROUPS);
		whereConditionForPrepStmts.append("GroupID", diDoUSERS.getInt("GroupID"));
		diDoGROUPS.select(whereConditionForPrepStmts);
		if (diDoGROUPS.nextRow()) {
			groupname = diDoGROUPS.getText("Name");
		}
		diDoGROUPS.closeQuery();

		return groupname;
	}
	
	/**
	 * Each LENDSTAB row becomes one loan. The reader is loaded by external id, and a miss is only
	 * logged.
	 */
	private void importLENDS(Connection connection2) {
		diDoLENDS = new DirectDataObject(connection2, "LENDSTAB");
		diDoLENDS.select("*");
		while (isToRun() && diDoLENDS.nextRow()) {
			if (!doLeser.loadByExternalId(Integer.toString(diDoLENDS.getInt("USERID")))) {
				Logger.getInstance().info(getClass(), "ExternId not found: " + Integer.toString(diDoLENDS.getInt("USERID")));
			}
			int medid = 0;
			// The copy is looked up first in invidToMedienni, then by a barcode equal to the INVID
			// text. If both fail, the loan is saved with copy id 0 and the INVID is logged.
			Integer medidInteger = invidToMedienni.get(diDoLENDS.getInt("INVID"));
			if (medidInteger != null) {
				medid = medidInteger.intValue();
			} else if (doMedien.loadByBarcode(Integer.toString(diDoLENDS.getInt("INVID")))) {
				medid = doMedien.getIdentifyValueInt();
			} else {
				Logger.getInstance().info(getClass(), "medienetik not found: " + Integer.toString(diDoLENDS.getInt("INVID")));
			}
			doAusl.newRow();
			doAusl.setInt(A.LESER_NI, doLeser.getIdentifyValueInt());
			doAusl.setInt(A.MEDIEN_NI, medid);
			doAusl.setDate("AuslDatum", diDoLENDS.getDate("LENT"));
			doAusl.setDate("Rueckgabe", diDoLENDS.getDate("RETURN"));
			doAusl.save();
		}
		diDoLENDS.closeQuery();
	}
	
	public int getImportAmount() {
		return mediaCounter;
	}
}
