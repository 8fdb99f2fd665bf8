/*
 * Imports catalog records and copies from a Bond XML export by reading it line by line with string
 * searches, not an XML parser, so each tag it looks for must start and end on one line. A medium
 * line remembers the external id, a mabtitle start tag begins a CatalogData, and each mab field
 * line is passed to MABUtil. A mabtitle end tag then saves a catalog record tagged with that id.
 * Copy lines find the catalog record by ExtKatID and add a copy with the given barcode. main runs
 * the import standalone against a fixed file and exits.
 */
package lib.common;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.dataobj.DirectDataObject;
import de.lorvatra.dataobj.IdManager;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleProcess;
import de.lorvatra.wuic.BatchThreadControllerFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;

import lib.data.DoAusl;
import lib.data.DoKata;
import lib.data.DoMedien;

public class ImportFromBondXML extends InterruptibleProcess {
	
	private DirectDataObject diDoSwRef;
	private DirectDataObject diDoSwort;
	private DirectDataObject diDoStandort;
	private DoMedien doMedien;
	private DoAusl doAusl;
	private int mediaCounter;
	
	/**
	 * Sets up the id table names and the main connection before importing, because DoKata and
	 * DoMedien need them, and closes that connection before exiting.
	 */
	public static void main(String[] args) {
		IdManager.setIdTableNames("IdentCnt", "Entity", "IdentNr");
		Global.getInstance().connectionSpecification = new ConnectionSpecification("Perpustakaan");
		Global.getInstance().createOrCheckConnections();
		try {
			new ImportFromBondXML(new BatchThreadControllerFrame()).importData(new File("C:\\Temp\\DB1.mdb"));
		} catch (ClassNotFoundException e) {
			Logger.getInstance().error(ImportFromBondXML.class, e);
		} catch (SQLException e) {
			Logger.getInstance().error(ImportFromBondXML.class, e);
		}
		Global.getInstance().closeMainConnection();
		System.exit(0);
	}
	
	public ImportFromBondXML(BatchThreadControllerFrame batchThreadControllerFrame) {
		super(batchThreadControllerFrame);
	}
	
	public void importData(File fileImportBondXML) throws ClassNotFoundException, SQLException {
		DoKata doKata = new DoKata();
		doKata.setSilentUpdate(true);
		doMedien = new DoMedien();
		doMedien.setSilentUpdate(true);
		// Any failure, including a missing file or a bad encoding, is logged here and does not
		// reach the caller; the import then ends with whatever was saved so far.
		try {
			FileInputStream fis = new FileInputStream(fileImportBondXML);
			CatalogData catalogData = null;
			String ExtKatId = null;
			String line;
			InputStreamReader isr = new InputStreamReader(fis, "UTF8");
			BufferedReader br = new BufferedReader(isr);
			// The file is read as UTF-8, and isToRun is checked before each line so the import can
			// be stopped between lines.
			while (isToRun() && (line = br.readLine()) != null) {
				int index;
				if ((index = line.indexOf("<medium")) != -1) {
					ExtKatId = getContentBetween(line, "medium id=\"", "\"", index);
				} else if ((index = line.indexOf("<mabtitle>")) != -1) {
					catalogData = new CatalogData();
				} else if ((index = line.indexOf("<mab cat=\"")) != -1) {
					// For <mab cat="100" ind="a">Smith</mab> this yields cat '100', ind 'a' and
					// data 'Smith', because the first '">' in the line follows the ind value.
					String cat = getContentBetween(line, "cat=\"", "\"", index);
					String ind = getContentBetween(line, "ind=\"", "\">", index);
					String data = getContentBetween(line, "\">", "</mab>", index);
					if (catalogData != null) {
						setStatusInformation(catalogData.ISBN + " / " + catalogData.titel);
						MABUtil.assignAttributeMAB2(cat, ind, data, catalogData, "bondxml");
					}
				} else if (line.indexOf("</mabtitle>") != -1) {
					if (catalogData != null) {
						mediaCounter++;
						doKata.newRowWithNextIdentifierAllocation();
						doKata.set(catalogData);
						// Later copy lines match catalog records through loadByExtKatID on this
						// value; without it, no copy can be attached to the record.
						if (ExtKatId != null) {
							doKata.setText("ExtKatID", ExtKatId);
						}
						doKata.save();
					}
					catalogData = null;
				} else if ((index = line.indexOf("<copy")) != -1) {
					String ncip_id = getContentBetween(line, "mediumid=\"", "\"", index);
					String Barcode = getContentBetween(line, "barcode=\"", "\"", index);
					setStatusInformation(Barcode);
					// Copies whose mediumid matches no imported catalog record are skipped without
					// logging.
					if (doKata.loadByExtKatID(ncip_id)) {
						doMedien.newRowWithNextIdentifierAllocation();
						doMedien.setInt("KatalogNi", doKata.getIdentifyValueInt());
						doMedien.setText("MedienEtik", Barcode);
						doMedien.save(false, false);
					}
				}
			}
			br.close();
		} catch (Exception ex) {
			Logger.getInstance().error(getClass(), ex);
		}
	}
	
	/**
	 * Returns the text between sep1 and the following sep2, searching from startIndex, or "" if either is missing.
	 */
	private String getContentBetween(String line, String sep1, String sep2, int startIndex) {
		// Searching from startIndex keeps the match inside the tag that the caller found with
		// indexOf.
		int sep1Index = line.indexOf(sep1, startIndex);
		if (sep1Index == -1) {
			return "";
		}
		// sep2 is searched only after the end of sep1, so an empty value such as id="" gives an
		// empty string.
		int sep2Index = line.indexOf(sep2, sep1Index + sep1.length());
		if (sep2Index == -1) {
			return "";
		}
		return line.substring(sep1Index + sep1.length(), sep2Index);
	}
	
	public int getImportAmount() {
		return mediaCounter;
	}
}
