/*
 * Imports a library's dBase tables into the application's data objects: readers, catalogue entries
 * with their copies, current loans and loan history. importData opens an ODBC connection on the
 * given directory and may load a classification legend from a CSV file into sysLegend. It then
 * adds two media types and runs the readers, media, loans and history imports in that order. The
 * loan and history imports find readers by external id and copies by barcode, so they rely on the
 * earlier steps. Every loop reports progress through setStatusInformation and checks isToRun, so
 * the controller frame can stop the import between rows.
 */
package lib.common;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.dataobj.DataTextObjectWithDelimiter;
import de.lorvatra.dataobj.DirectDataObject;
import de.lorvatra.dataobj.IdManager;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleProcess;
import de.lorvatra.wuic.BatchThreadControllerFrame;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoAuslHist;
import lib.data.DoKata;
import lib.data.DoKlarSyst;
import lib.data.DoLeser;
import lib.data.DoMedArt;
import lib.data.DoMedien;
import lib.data.DoSystem;

public class ImportFromDantek extends InterruptibleProcess {
	/**
	 * Shared DAMEDB reader created in importMed; importMed and getMedienEtik read its columns
	 * right after loadMedb returns true for a MEDNR.
	 */
	private DirectDataObject diDoMedb;
	
	private DoSystem doSystem;
	/**
	 * doLeser and doMedien are filled by importKnd and importMed and later reused to look up
	 * readers by external id and copies by barcode.
	 */
	private DoLeser doLeser;
	private DoKata doKata;
	private DoMedien doMedien;
	private DoAuslGru doAuslGru;
	
	/**
	 * Source-table reader used for every dBase table; getText simply delegates to the superclass.
	 */
	class DbaseDataObject extends DirectDataObject {
		public DbaseDataObject(Connection connection, String table) {
			super(connection, table);
		}
		
		@Override
		public String getText(String field) {
			String value = super.getText(field);
			return value;
		}
	}
	
	/**
	 * Author, title and year key that importMed uses to tell when its sorted run of DAMED rows
	 * moves on to a new work.
	 */
	class CatObj {
		private String autor;
		private String titel;
		private String erschJahr;
		
		public CatObj(String autor, String titel, String erschJahr) {
			this.autor = autor;
			this.titel = titel;
			this.erschJahr = erschJahr;
		}
		
		/**
		 * Overloads rather than overrides Object.equals, so only direct calls with a CatObj use
		 * it; a null argument gives false. Both triples are logged at debug level.
		 */
		public boolean equals(CatObj compare) {
			boolean result = compare != null && compare.autor.equals(this.autor)
					&& compare.titel.equals(this.titel)
					&& compare.erschJahr.equals(this.erschJahr);
			Logger.getInstance().debug(this.getClass(), "compare 1: " + this.autor + "/" + this.titel + "/" + this.erschJahr);
			if (compare != null) {
				Logger.getInstance().debug(this.getClass(), "compare 2: " + compare.autor + "/" + compare.titel + "/" + compare.erschJahr + " equals = " + result);
			}
			return result;
		}
	}
	
	/**
	 * Standalone run: sets the id table names and the connection, shows a controller frame and
	 * imports from a fixed directory. The frame is closed only on success, and the main connection
	 * is closed after success or after a logged ClassNotFoundException or SQLException.
	 */
	public static void main(String[] args) {
		IdManager.setIdTableNames("IdentCnt", "Entity", "IdentNr");
		Global.getInstance().connectionSpecification = new ConnectionSpecification("Perpustakaan");
		Global.getInstance().createOrCheckConnections();
		
		BatchThreadControllerFrame frame = new BatchThreadControllerFrame();
		
		ImportFromDantek importFromDantek = new ImportFromDantek(frame);
		try {
			importFromDantek.importData(new File("C:\\Temp\\sample\\library"));
			frame.closeInstance();
		} catch (ClassNotFoundException e) {
			Logger.getInstance().error(ImportFromDantek.class, e);
		} catch (SQLException e) {
			Logger.getInstance().error(ImportFromDantek.class, e);
		}
		
		Global.getInstance().closeMainConnection();
	}
	
	/**
	 * Maps a CSV class number to the id from loadCreateByDescriptions; it stays empty without the
	 * CSV, which makes addKataEntry skip the lookup.
	 */
	private HashMap<String, Integer> sysLegend = new HashMap<String, Integer>();
	
	/**
	 * Counts DAMED rows (copies, not catalogue entries) for the status text and getImportAmount;
	 * it is never reset.
	 */
	private int mediaCounter;
	
	public ImportFromDantek(BatchThreadControllerFrame bthCtrlFrame) {
		super(bthCtrlFrame);
	}

	
	public void importData(File importDir) throws ClassNotFoundException, SQLException {
		doSystem = new DoSystem();
		doSystem.setSilentUpdate(true);
		
		doLeser = new DoLeser();
		doLeser.setSilentUpdate(true);

		doKata = new DoKata();
		doKata.setSilentUpdate(true);

		doMedien = new DoMedien();
		doMedien.setSilentUpdate(true);
			
		Properties properties = new Properties();
		// Passed to the driver so text in the dBase files is decoded as ISO-8859-1.
		properties.put("charSet", "ISO-8859-1");
		
		// Loads the JDBC-ODBC bridge driver so DriverManager can find it; throws
		// ClassNotFoundException if it is absent.
		Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
		DriverManager.setLoginTimeout(30);
		// DefaultDir makes the dBase driver treat the import directory as the database, so table
		// names such as DAKND refer to files there.
		Connection connection = DriverManager.getConnection("jdbc:odbc:Driver={Microsoft dBase-Treiber (*.dbf)};DefaultDir=" + importDir.getPath(), properties);
		
// Must run before importMed, because addKataEntry reads sysLegend for each new catalogue entry.
File importFile = new File("C:\\temp\\aegSystematik.csv");
if (importFile.exists()) {
	importSysLegend(importFile, connection);
}

		DoMedArt dsMedArt = new DoMedArt();
		dsMedArt.setSilentUpdate(true);
		// HB and SPG are needed because addKataEntry assigns them from system id prefixes; both
		// get a Frist of 28.
		insertMediaType(dsMedArt, "HB", "Hörbuch", 28);
		insertMediaType(dsMedArt, "SPG", "Spielgeräte", 28);
		
		// Readers and media must exist before loans and history, which resolve them by KNDNR and
		// barcode.
		importKnd(connection);
		importMed(connection);
		importAusl(connection);
		importAusleihhistorie(connection);
		
		doSystem.free();
		doLeser.free();
		doKata.free();
		doMedien.free();
	}
	
	/**
	 * Column 1 of each CSV row is the class number and columns 2 to 4 are three description
	 * levels; loadCreateByDescriptions finds or creates the entry and returns its id. A repeated
	 * class number overwrites the earlier id in the map.
	 */
	private void importSysLegend(File importFile, Connection connection) {
		Parameter.getInstance().set(Parameter.SYSTEMID_CONCEPT, "K");
		DoKlarSyst doKlarSyst = new DoKlarSyst();
		doKlarSyst.setSilentUpdate(true);
		
		DataTextObjectWithDelimiter dataTextObject = new DataTextObjectWithDelimiter(importFile.getPath());
		while (dataTextObject.nextRow()) {
			String classNr = dataTextObject.getText(1).trim();
			String klarsystBz[] = new String[3];
			klarsystBz[0] = dataTextObject.getText(2).trim();
			klarsystBz[1] = dataTextObject.getText(3).trim();
			klarsystBz[2] = dataTextObject.getText(4).trim();
			int klarsystNi = doKlarSyst.loadCreateByDescriptions(klarsystBz);
			sysLegend.put(classNr, klarsystNi);
		}
		dataTextObject.close();
	}
	
	/**
	 * Copies each DASYS row's DEWEYNR and TXT into a new system row.
	 */
	private void importSys(Connection connection) {
		DbaseDataObject diDoSys = new DbaseDataObject(connection, "DASYS");
		
		diDoSys.select("*");
		while (isToRun() && diDoSys.nextRow()) {
			setStatusInformation(diDoSys.getText("DEWEYNR"));
			doSystem.newRow();
			doSystem.setText("SystemId", diDoSys.getText("DEWEYNR"));
			doSystem.setText("SystemBz", diDoSys.getText("TXT"));
			doSystem.save();
		}
		diDoSys.closeQuery();
	}
	
	/**
	 * Each DAKND row becomes a new reader with a freshly allocated identifier; KNDNR is stored as
	 * the external id that the loan imports later search by.
	 */
	private void importKnd(Connection connection) {
		DbaseDataObject diDoKnd = new DbaseDataObject(connection, "DAKND");
		
		// Reused across rows to find or create reader groups by name.
		DoAuslGru doAuslGru = new DoAuslGru();
		
		diDoKnd.select("*");
		while (isToRun() && diDoKnd.nextRow()) {
			String leserNr = diDoKnd.getText("KNDNR");
			String ausweisNr = diDoKnd.getText("AUSWEIS");

			doLeser.newRowWithNextIdentifierAllocation();
			doLeser.setText(A.EXTERN_ID, leserNr);
			String nachname = diDoKnd.getText("NAME");
			String vorname = diDoKnd.getText("VORNAME");
			setStatusInformation(nachname + ", " + vorname);
			doLeser.setText("Nachname", nachname);
			doLeser.setText("Vorname", vorname);
			doLeser.setText("AusweisId", ausweisNr);
			doLeser.setDate("ErfassDat", diDoKnd.getDate("EINTRDAT"));
			doLeser.setDate(A.DAT_AUSL_LTZ, diDoKnd.getDate("LETBES"));
			doLeser.setText("Geschlecht", diDoKnd.getText("KZMW").toUpperCase());
			String auslGruBz = diDoKnd.getText("ABTEILUNG");
// An empty ABTEILUNG leaves AuslGruNi unset. Otherwise the group is loaded or created, and either
// way it is current, so its id can be read; two readers with ABTEILUNG "A" share the group created
// for the first.
if (auslGruBz.length() > 0) {
	if (!doAuslGru.loadByAuslGruBz(auslGruBz)) {
		doAuslGru.newRowWithNextIdentifierAllocation();
		doAuslGru.setText("AuslGruBz", auslGruBz);
		doAuslGru.save();
	}
	doLeser.setInt("AuslGruNi", doAuslGru.getIdentifyValueInt());
}
			doLeser.setText("Strasse", diDoKnd.getText("STRASSE1"));
			doLeser.setText("PLZ", diDoKnd.getText("PLZ"));
			doLeser.setText("Ort", diDoKnd.getText("ORT"));
			doLeser.setText("FonPrivat", diDoKnd.getText("TELP"));
			doLeser.setText("HandyNr", diDoKnd.getText("TELD"));
			doLeser.setText("emailPriv", diDoKnd.getText("EMAIL"));
			doLeser.setDate("Geboren", diDoKnd.getDate("GEBDAT"));
			doLeser.save();
		}
		diDoKnd.closeQuery();
	}
	
	private void importMed(Connection connection) {
		diDoMedb = new DbaseDataObject(connection, "DAMEDB");
		DirectDataObject diDoMed = new DbaseDataObject(connection, "DAMED");
		DirectDataObject diDoProt = new DbaseDataObject(connection, "DAPROT");
		DirectDataObject diDoMEDX = new DbaseDataObject(connection, "DAMEDX");
		DirectDataObject diDoMEDY = new DbaseDataObject(connection, "DAMEDY");
		DirectDataObject diDoKurz = new DbaseDataObject(connection, "DAKURZ");
		DirectDataObject diDoMedMab = new DbaseDataObject(connection, "DAMEDMAB");
		
		setStatusInformation("Einträge in DAMED ohne Einträge in DAMEDB ermitteln ...");

		CatObj lastCatObj = null;
		// No where condition; the ordering puts all rows of one work next to each other, which the
		// CatObj comparison depends on.
		diDoMed.select("*", (String) null, "AUTOR, Titel, ERSCHJAHR");
		while (isToRun() && diDoMed.nextRow()) {
			String medNr = diDoMed.getText("MEDNR");
			String mtyp = diDoMed.getText("MTYP");
mediaCounter++;
			// a new catalogue entry is only created when author, title or year changes
			CatObj catObj = new CatObj(diDoMed.getText("AUTOR").trim(), diDoMed.getText("Titel"), diDoMed.getText("ERSCHJAHR"));
			// Author is trimmed but title and year are compared as read. Example: rows (X, T,
			// 1999), (X, T, 1999), (X, U, 1999) give two catalogue entries and three copies.
			if (!catObj.equals(lastCatObj)) {
				addKataEntry(diDoMed, diDoProt, diDoMEDX, diDoMEDY, diDoKurz, diDoMedMab, medNr, mtyp);
			}
			doMedien.newRowWithNextIdentifierAllocation();
			// doKata still holds the last saved entry, so a copy of a repeated work links to the
			// entry created for the first row of its run.
			doMedien.setInt("KatalogNi", doKata.getIdentifyValueInt());
			doMedien.setDate(A.KAUF_DAT, diDoMed.getDate("ANSCHDAT"));
			doMedien.setDate("ErfassDat", diDoMed.getDate("ANSCHDAT"));
			doMedien.setDouble("Preis", diDoMed.getDouble("PREIS"));
			doMedien.setText("RaumBez", diDoMed.getText("STANDORT"));
			doMedien.setText("MedienEtik", medNr);
			// MedienEtik defaults to MEDNR; a DAMEDB row replaces it with MEDNRX, adds INVNR,
			// overwrites the DAMED price and sets Zustand from LEIHVOR.
			if (loadMedb(medNr)) {
				doMedien.setText("MedienEtik", diDoMedb.getText("MEDNRX"));
				doMedien.setText("ZugangsNr", diDoMedb.getText("INVNR"));
				doMedien.setDouble("Preis", diDoMedb.getDouble("PREIS"));
				doMedien.setInt("Zustand", diDoMedb.getInt("LEIHVOR"));
			}
			doMedien.save(false, false);
			// Updated only after the copy is saved, so the next row compares against this one.
			lastCatObj = catObj;
		}
		diDoMed.closeQuery();
		diDoMedb.free();
		diDoProt.free();
		diDoMEDX.free();
		diDoMEDY.free();
		diDoKurz.free();
		diDoMedMab.free();
	}
	
	/**
	 * Builds and saves one catalogue entry from the current DAMED row and from the DAPROT,
	 * DAMEDMAB, DAMEDX, DAKURZ and DAMEDY rows with the same MEDNR.
	 */
	private void addKataEntry(DirectDataObject diDoMed,
			DirectDataObject diDoProt,
			DirectDataObject diDoMEDX,
			DirectDataObject diDoMEDY,
			DirectDataObject diDoKurz,
			DirectDataObject diDoMedMab,
			String medNr,
			String mtyp) {
		String titel = diDoMed.getText("Titel").trim();
		String autor = diDoMed.getText("AUTOR").trim();
		setStatusInformation(mediaCounter + " - " + titel);
		doKata.newRowWithNextIdentifierAllocation();
		doKata.setText("Titel", titel);
		// An author containing "Hrsg." goes to Herausgeb only; any other non-empty author also
		// sets VerfWerk. "Meier (Hrsg.)" becomes Herausgeb.
		if (autor.indexOf("Hrsg.") != -1) {
			doKata.setText("Herausgeb", autor);
		} else {
if (autor.length() > 0) {
	doKata.setBoolean("VerfWerk", true);
}
			doKata.setText("Autor", autor);
		}
		doKata.setText("ISBN", diDoMed.getText("EAN"));
		String sysId = diDoMed.getText("DEWEYNR");
		doKata.setText("SystemId", sysId);
		// The lookup runs only when a legend was loaded and the system id is non-empty; an unknown
		// id is logged followed by "?".
		if (sysLegend.size() > 0 && !"".equals(sysId)) {
			Integer klarSystNi = sysLegend.get(sysId);
			if (klarSystNi != null) {
				doKata.setInt(A.KLARSYST_NI, klarSystNi.intValue());
			} else {
				Logger.getInstance().info(this.getClass(), sysId + "?");
			}
		}
		
		// First guess from MTYP; an unmatched code keeps the first StaticShortDescriptions entry.
		// DAPROT and then the system id prefix may replace it below.
		String medArtKb = DoMedArt.StaticShortDescriptions[0];
		if ("0".equals(mtyp)) {
			medArtKb = DoMedArt.StaticShortDescriptions[0];
		} else if ("?".equals(mtyp)) {
			medArtKb = "MC";
		} else if ("?".equals(mtyp)) {
			medArtKb = "CD";
		} else if ("Z".equals(mtyp)) {
			medArtKb = "Zei";
		} else if ("S".equals(mtyp)) {
			medArtKb = "Spi";
		} else if ("?".equals(mtyp)) {
			medArtKb = "Vid";
		} else if ("?".equals(mtyp)) {
			medArtKb = "CDR";
		} else if ("?".equals(mtyp)) {
			medArtKb = "DVD";
		} else if ("L".equals(mtyp)) {
			medArtKb = "L";
		}
		doKata.setText("MedArtKb", medArtKb);
		
		doKata.setText("UntTitel", diDoMed.getText("TITEL2"));
		String ort = diDoMed.getText("ERSCHORT");
		String verlag = diDoMed.getText("VERLHERST");
		// A colon after position 0 splits VERLHERST into place and publisher and overrides
		// ERSCHORT: "Berlin: X" gives ort "Berlin" and verlag "X". A leading colon leaves both
		// unchanged.
		int sep = verlag.indexOf(':');
		if (sep > 0) {
			ort = verlag.substring(0, sep);
			verlag = verlag.substring(sep + 1).trim();
		}
		doKata.setText("Verlagsort", ort);
		doKata.setText("Verlag", verlag);
		
		String seiten = diDoMed.getText("SEIT_MIN");
		doKata.setText("Umfang", seiten);
		// This uses the MTYP-based type, before later overrides; for "Spi" SEIT_MIN fills Beilagen
		// as well as Umfang.
		if ("Spi".equals(medArtKb)) {
			doKata.setText("Beilagen", seiten);
		} else {
			doKata.setText("Umfang", seiten);
		}
		// A non-numeric year leaves ErschJahr unset; the exception is ignored.
		try {
			doKata.setInt("ErschJahr", Integer.parseInt(diDoMed.getText("ERSCHJAHR")));
		} catch (NumberFormatException e) {
		}
		
		doKata.setDate("ErfassDat", diDoMed.getDate("ZUDAT"));
		
		// Only the first DAPROT row is read. Its MTYP overrides the type; listed codes map to
		// short descriptions and any other code is copied as is.
		diDoProt.select(new WhereConditionForPrepStmts("MEDNR", medNr));
		if (diDoProt.nextRow()) {
			String protMtyp = diDoProt.getText("MTYP");
			if ("0".equals(protMtyp)) {
				doKata.setText("MedArtKb", DoMedArt.StaticShortDescriptions[0]);
			} else if ("1".equals(protMtyp)) {
				doKata.setText("MedArtKb", "MC");
			} else if ("2".equals(protMtyp)) {
				doKata.setText("MedArtKb", "CD");
			} else if ("3".equals(protMtyp)) {
				doKata.setText("MedArtKb", "Zei");
			} else if ("4".equals(protMtyp)) {
				doKata.setText("MedArtKb", "Spi");
			} else if ("5".equals(protMtyp)) {
				doKata.setText("MedArtKb", "Vid");
			} else if ("9".equals(protMtyp)) {
				doKata.setText("MedArtKb", "CDR");
			} else if ("B".equals(protMtyp)) {
				doKata.setText("MedArtKb", DoMedArt.StaticShortDescriptions[0]);
			} else if ("D".equals(protMtyp)) {
				doKata.setText("MedArtKb", "DVD");
			} else {
				doKata.setText("MedArtKb", protMtyp);
			}
		}
		diDoProt.closeQuery();
		// The system id prefix takes precedence over both earlier choices, e.g. an id starting
		// with L017 gives HB.
		if (sysId.startsWith("L017")) {
			doKata.setText("MedArtKb", "HB");
		} else if (sysId.startsWith("L037")) {
			doKata.setText("MedArtKb", "DVD");
		} else if (sysId.startsWith("L042")) {
			doKata.setText("MedArtKb", "Spi");
		} else if (sysId.startsWith("L056")) {
			doKata.setText("MedArtKb", "SPG");
		}

		// Field 900 holds a statistics group: Stad, Medi and Eige (any case) map to S, M and LBS,
		// other values are copied, and an empty value leaves it unset.
		WhereConditionForPrepStmts whereCondition = new WhereConditionForPrepStmts("MEDNR", medNr);
		whereCondition.append("FLDNR", "900");
		diDoMedMab.select(whereCondition);
		if (diDoMedMab.nextRow()) {
			String statGruppe = diDoMedMab.getText("KZSORT");
			if (!"".equals(statGruppe)) {
				if ("Stad".equalsIgnoreCase(statGruppe)) {
					doKata.setText("StatGruppe", "S");
				} else if ("Medi".equalsIgnoreCase(statGruppe)) {
					doKata.setText("StatGruppe", "M");
				} else if ("Eige".equalsIgnoreCase(statGruppe)) {
					doKata.setText("StatGruppe", "LBS");
				} else {
					doKata.setText("StatGruppe", statGruppe);
				}
			}
		}
		diDoMedMab.closeQuery();

		// Field 540 replaces the EAN-based ISBN only when it is non-empty.
		whereCondition = new WhereConditionForPrepStmts("MEDNR", medNr);
		whereCondition.append("FLDNR", "540");
		diDoMedMab.select(whereCondition);
		if (diDoMedMab.nextRow()) {
			String isbn = diDoMedMab.getText("TXT1");
			if (!"".equals(isbn)) {
				doKata.setText("ISBN", isbn);
			}
		}
		diDoMedMab.closeQuery();

		// Each DAMEDX row's KNR is looked up in DAKURZ and found BEZ texts are joined, so "A" and
		// "B" give "A ; B". A KNR without a match is skipped, and stopping the process keeps the
		// partial list.
		String schlagw = "";
		diDoMEDX.select(new WhereConditionForPrepStmts("MEDNR", medNr));
		while (isToRun() && diDoMEDX.nextRow()) {
			diDoKurz.select(new WhereConditionForPrepStmts("KNR", diDoMEDX.getText("KNR")));
			if (diDoKurz.nextRow()) {
				if (schlagw.length() > 0) {
					schlagw += " ; ";
				}
				schlagw += diDoKurz.getText("BEZ");
			}
			diDoKurz.closeQuery();
		}
		diDoMEDX.closeQuery();

		// Only the first DAMEDY row's TXT1 becomes the annotation.
		diDoMEDY.select(new WhereConditionForPrepStmts("MEDNR", medNr));
		if (diDoMEDY.nextRow()) {
			doKata.setText("Annotation", diDoMEDY.getText("TXT1"));
		}
		diDoMEDY.closeQuery();

		doKata.setText("Schlagwort", schlagw);
		doKata.save();
	}
	
	/**
	 * Adds a media type row with short code, description and Frist via insert.
	 */
	private void insertMediaType(DoMedArt doMedArt, String shortDescription, String description, int frist) {
		doMedArt.newRow();
		doMedArt.setText("MedArtKb", shortDescription);
		doMedArt.setText("MedArtBz", description);
		doMedArt.setInt("Frist", frist);
		doMedArt.insert();
	}
	
	/**
	 * A DAAUS row becomes a loan only when both the reader (KNDNR) and the copy (translated MEDNR)
	 * are found; otherwise it is printed to standard output and skipped.
	 */
	private void importAusl(Connection connection) {
		DbaseDataObject diDoAuslande = new DbaseDataObject(connection, "DAAUS");
		
		DoAusl doAusl = new DoAusl();
		doAusl.setSilentUpdate(true);
		
		diDoAuslande.select("*");
		while (isToRun() && diDoAuslande.nextRow()) {
			doAusl.newRow();
			String knr = diDoAuslande.getText("KNDNR");
			getMedienEtik(diDoAuslande.getText("MEDNRX"));
			// Translates MEDNR through DAMEDB to MEDNRX, matching the MedienEtik that importMed
			// stored.
			String medNr = getMedienEtik(diDoAuslande.getText("MEDNR"));
			setStatusInformation(knr);
			boolean found = true;
			// Both lookups run even if the first fails; on success they leave doLeser and doMedien
			// on the matched rows whose ids are then read.
			if (!doLeser.loadByExternalId(knr)) {
				found = false;
			}
			if (!doMedien.loadByBarcode(medNr)) {
				found = false;
			}
			if (found) {
				doAusl.setInt(A.LESER_NI, doLeser.getIdentifyValueInt());
				doAusl.setInt("MedienNi", doMedien.getIdentifyValueInt());
				doAusl.setDate("Rueckgabe", diDoAuslande.getDate("DAT0"));
				doAusl.setDate("AuslDatum", diDoAuslande.getDate("DATUM"));
				doAusl.save();
			} else {
				System.out.println(knr + " / " + medNr + " not found");
			}
		}
		diDoAuslande.closeQuery();
	}
	
	/**
	 * Same matching as importAusl, but unmatched rows are skipped without output and AnzVerl is
	 * also copied.
	 */
	private void importAusleihhistorie(Connection connection) {
		DbaseDataObject diDoHist = new DbaseDataObject(connection, "DAAPROT");
		
		DoAuslHist hist = new DoAuslHist();
		hist.setSilentUpdate(true);
		
		diDoHist.select("*");
		while (isToRun() && diDoHist.nextRow()) {
			hist.newRow();
			String knr = diDoHist.getText("KNDNR");
			String medNr = getMedienEtik(diDoHist.getText("MEDNR"));
			setStatusInformation(knr);
			boolean found = true;
			if (!doLeser.loadByExternalId(knr)) {
				found = false;
			}
			if (!doMedien.loadByBarcode(medNr)) {
				found = false;
			}
			if (found) {
				hist.setInt(A.LESER_NI, doLeser.getIdentifyValueInt());
				hist.setInt(A.MEDIEN_NI, doMedien.getIdentifyValueInt());
				hist.setDate("Rueckgabe", diDoHist.getDate("DATRUECK"));
				hist.setDate("AuslDatum", diDoHist.getDate("DATAUS"));
				hist.setInt("AnzVerl", diDoHist.getInt("ANZVERL"));
				hist.save();
			}
		}
		diDoHist.closeQuery();
	}
	
	/**
	 * Returns the source value unchanged.
	 */
	private String getAusweisId(String sourceAusweisId) {
		return sourceAusweisId;
	}
	
	/**
	 * Returns DAMEDB's MEDNRX for the given MEDNR, or the input itself when DAMEDB has no such
	 * row.
	 */
	private String getMedienEtik(String sourceMedNr) {
		String result = sourceMedNr;
		if (loadMedb(sourceMedNr)) {
			result = diDoMedb.getText("MEDNRX");
		}
		return result;
	}
	
	/**
	 * Reports whether DAMEDB has a row for the MEDNR; the query is closed before returning, and
	 * callers then read diDoMedb's columns.
	 */
	private boolean loadMedb(String mednr) {
		int count = 0;
		diDoMedb.select(new WhereConditionForPrepStmts("MEDNR", mednr));
		boolean result = diDoMedb.nextRow();
		diDoMedb.closeQuery();
		return result;
	}
	
	/**
	 * Number of DAMED rows processed, not the number of catalogue entries.
	 */
	public int getImportAmount() {
		return mediaCounter;
	}
	
}
