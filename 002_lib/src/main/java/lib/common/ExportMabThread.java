/*
 * Streams every catalog row over its own database connection and writes it as a tagged record to a
 * Protocol file. Each field is one line of tag, indicator and value, and an empty line ends each
 * record. A row with a Bandangabe becomes two records: a parent with id N.1 holding the overall
 * title and publisher data, then the volume record, which links to it under tag 010. outColumn
 * reads a column of the current row and outValue drops empty values, so absent data produces no
 * line. ClassNotFoundException and SQLException are logged; other exceptions propagate. The
 * finally block closes the query, connection and file.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.Protocol;
import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.util.StringFunctions;

import java.sql.Connection;
import java.sql.SQLException;

import lib.data.DoKata;
import lib.data.DoMedArt;

public class ExportMabThread extends InterruptibleBatchThread {

	private String outputFileName;
	private DoKata doKata;
	private Protocol out;

	public ExportMabThread(DesktopExtendedSessionResources sessionResources, String outputFileName) {
		super(sessionResources);
		this.outputFileName = outputFileName;
	}

	@Override
	public void runCore(DataObjectConstructionDetails docd) throws Exception {
		Connection tempConn = null;
		try {
			tempConn = Global.getInstance().connectionSpecification.getConnection();
			doKata = new DoKata(tempConn);
			out = new Protocol(outputFileName);
			String katalogNiString;
			String band;
			String band2;
			boolean isBand;
			String[] bandParts;
			String medArtKb;
			String umfang;
			int erschJahr;
			String value;
			String[] values;
			
			doKata.selectForStreaming("*");
			// isToRun is checked once per row, so an interrupt takes effect only after the current
			// record is complete.
			while (isToRun() && doKata.nextRow()) {
				setStatusInformation(doKata.getText("Titel"));
				katalogNiString = String.valueOf(doKata.getIdentifyValueInt());
				band = doKata.getText("Bandangabe");
				band2 = band;
				// Band: zuerst übergeordneter Satz mit dem Gesamttitel
				isBand = band.length() > 0;
				if (isBand) {
					outValue("###", " ", katalogNiString + ".1");
					outValue("001", " ", katalogNiString + ".1");
					outColumn("331", " ", "Titel");
					outColumn("335", " ", "UntTitel");
					outColumn("410", " ", "Verlagsort");
					outColumn("412", " ", "Verlag");
					out.addEntry("");
				}
				// untergeordneter Satz (Band) bzw. Einzelsatz
				outValue("###", " ", katalogNiString);
				outValue("001", " ", katalogNiString);
				if (isBand) {
					outValue("010", " ", katalogNiString + ".1");
				}
				// A Bandangabe with ": " after its first character is split. The first piece goes
				// to tag 089, and the second piece replaces the whole Bandangabe as the volume
				// title written under 331.
				if (band.indexOf(": ") > 0) {
					bandParts = StringFunctions.getElements(band, ": ");
					outValue("089", " ", bandParts[0]);
					band2 = bandParts[1];
				}
				outColumn("091", " ", "Heft");
				// Belegung Beteiligter
				outColumn("100", " ", "Autor");
				values = StringFunctions.getElements(doKata.getText("NebenEintr"), " ; ");
				// Secondary entries, split on " ; ", get tags 104, 108, 112 and so on. The editor
				// then takes the last such tag plus 3. For example, two entries use 104 and 108,
				// so Herausgeb goes under 111; with no entries it goes under 103.
				int lastMab = 100;
				for (int i = 0; i < values.length; i++) {
					outValue(String.valueOf(lastMab = 104 + i * 4), "b", values[i]);
				}
				lastMab += 3;
				outColumn(String.valueOf(lastMab), "b", "Herausgeb", " ¬[Hrsg.]¬");
				outColumn("200", " ", "Koerpers");
				// Titel
				outColumn("304", " ", "EinhSaTit");
				if (band.length() > 0) {
					outValue("331", " ", band2);
				} else {
					outColumn("331", " ", "Titel");
				}
				if (!isBand) {
					outColumn("335", " ", "UntTitel");
				}
				outColumn("403", " ", "Auflage");
				// Verlagsort
				if (!isBand) {
					outColumn("410", " ", "Verlagsort");
					outColumn("412", " ", "Verlag");
				}
				erschJahr = doKata.getInt("ErschJahr");
				if (erschJahr > 0) {
					outValue("425", " ", String.valueOf(erschJahr));
				}
				medArtKb = doKata.getText("MedArtKb");
				umfang = doKata.getText("Umfang");
				// Without Umfang, the extent is derived from MedArtKb. Nothing is written for the
				// first static short description or for BU, fixed texts are written for Vi and Kt,
				// and otherwise the code itself is written with indicator p.
				if (umfang.length() > 0) {
					outColumn("433", " ", "Umfang");
				} else {
					if (medArtKb.equals(DoMedArt.StaticShortDescriptions[0]) || medArtKb.equals("BU")) {
					} else if (medArtKb.equals("Vi")) {
						outValue("433", " ", "Videokassette");
					} else if (medArtKb.equals("Kt")) {
						outValue("433", " ", "Kt.");
					} else {
						outColumn("433", "p", "MedArtKb");
					}
				}
				outColumn("434", " ", "Illust");
				outColumn("437", " ", "Beilagen");
				// Serienangabe
				outColumn("451", " ", "Reihe");
				// Fußnotenzeile (nicht Annotation)
				outColumn("501", " ", "Fussnote");
				// Erscheinungsweise
				outColumn("523", " ", "ErschWeis");
				
				// ISBN
				value = doKata.getText("ISBN");
				// Written directly rather than through outValue, so the 540a line appears even
				// when the ISBN is empty.
				out.addEntry("540a" + "ISBN " + value);
				// Bestellnummer
				outColumn("551", " ", "BestNr");
				// Systeminformationen
				// SystemId
				outColumn("700", "o", "SystemId");
				// Signatur ohne Kurzzeichen
				outColumn("701", "p", "SignFort");
				
				// 750 Annotation
				outColumn("750", " ", "Annotation");
				
				// Schlüsselwörter
				values = StringFunctions.getElements(doKata.getText("Schlagwort"), " ; ");
				// Keywords, split on " ; ", get tags 902, 907, 912 and so on. Each tag is followed
				// by three spaces and a bar before the keyword.
				for (int i = 0; i < values.length; i++) {
					out.addEntry(String.valueOf(902 + i * 5) + " " + "  " + "|" + values[i]);
				}
				out.addEntry("");
			}
		} catch (ClassNotFoundException e) {
			logError(e);
		} catch (SQLException e) {
			logError(e);
		} finally {
			if (doKata != null) {
				doKata.closeQuery();
			}
			try {
				if (tempConn != null) {
					tempConn.close();
				}
			} catch (SQLException exc) {
				logError(exc);
			}
			if (out != null) {
				out.close();
			}
		}
	}
	
	private void outColumn(String mab, String indicator, String columnName) {
		outColumn(mab, indicator, columnName, "");
	}

	private void outColumn(String mab, String indicator, String columnName, String additionalInfo) {
		String value = doKata.getText(columnName);
		outValue(mab, indicator, value, additionalInfo);
	}

	private void outValue(String mab, String indicator, String value) {
		outValue(mab, indicator, value, "");
	}

	/**
	 * Empty values are skipped. The indicator and the suffix follow the tag with no separators.
	 */
	private void outValue(String mab, String indicator, String value, String additionalInfo) {
		if (value.length() > 0) {
			out.addEntry(mab + indicator + value + additionalInfo);
		}
	}
}
