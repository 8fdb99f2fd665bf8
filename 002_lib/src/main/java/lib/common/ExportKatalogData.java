/*
 * Writes catalog records together with their media items to a semicolon-separated text file.
 * perform first writes a header of attribute descriptions, then walks the catalog rows matching
 * the inherited whereCondition in SortFolge order. For each catalog it queries the media and
 * writes one line per medium: catalog fields from outputKatalogDate, then media fields, then an
 * optional availability column. A catalog without media still yields one line. Every value passes
 * through addField, which escapes it and places separators using the shared exportedColumns
 * counter.
 */
package lib.common;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.ExportData;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.StatusInfoPresenter;
import de.lorvatra.util.StringFunctions;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.sql.Types;
import java.util.Vector;

import lib.data.DoFachber;
import lib.data.DoKata;
import lib.data.DoKlarSyst;
import lib.data.DoMandant;
import lib.data.DoMedien;
import lib.data.DoNichtVf;
import lib.data.DoSperrKat;
import lib.data.DoSprache;

public class ExportKatalogData extends ExportData {
	
	private String fileName;
	private ExtendedSessionResources extendedSessionResources;
	/**
	 * When null, every column is exported; otherwise only the names it contains are exported,
	 * including the pseudo-column Verfuegbarkeit.
	 */
	private Vector<String> columnsToExport;
	private DoKata doKata;
	private DoMedien doMedien;
	private DoKlarSyst doKlarSyst;
	private DoSperrKat doSperrKat;
	private DoFachber doFachber;
	private DoSprache doSprache;
	private DoMandant doMandant;
	private DoNichtVf doNichtVf;
	/**
	 * Counts the fields already appended to the current line. addField writes a separator only
	 * when this is above zero, so it is reset to 0 whenever a new line starts.
	 */
	private int exportedColumns;
	
	public ExportKatalogData(String fileName, ExtendedSessionResources extendedSessionResources) {
		this(fileName, extendedSessionResources, null);
	}

	public ExportKatalogData(String fileName, ExtendedSessionResources extendedSessionResources, Vector<String> columnsToExport) {
		this.fileName = fileName;
		this.extendedSessionResources = extendedSessionResources;
		this.columnsToExport = columnsToExport;
	}
	
	@Override
	public String getName() {
		return R.getString("Katalogdaten-Export");
	}
	
	@Override
	public void perform(DataObjectConstructionDetails docd, AliveConfirmer ac, StatusInfoPresenter sip) {
		doKata = new DoKata(docd);
		register(doKata);
		doMedien = new DoMedien(docd);
		register(doMedien);
		int kataCount = 0;
		OutputStreamWriter writer = null;
		try {
			// charSet is inherited; when it is null or empty, FileWriter falls back to the
			// platform default encoding.
			if (charSet != null && charSet.length() > 0) {
				writer = new OutputStreamWriter(new FileOutputStream(fileName), charSet);
			} else {
				writer = new FileWriter(fileName);
			}
			doKata.newRow();
			doMedien.newRow();
			StringBuffer line = new StringBuffer();
			exportedColumns = 0;
			// Header cells use attribute descriptions, but they are filtered by field name with
			// the same isToExport test as the data rows.
			for (AbstractAttribute attribute : doKata.getAttributes()) {
				if (isToExport(attribute.getFieldName())) {
					addField(line, attribute.getDescription());
				}
			}
			for (AbstractAttribute attribate : doMedien.getAttributes()) {
				if (isToExport(attribate.getFieldName())) {
					addField(line, attribate.getDescription());
				}
			}
			if (isToExport("Verfuegbarkeit")) {
				addField(line, "Verfuegbarkeit");
			}
			line.append("\r\n");
			writer.write(line.toString());
			doKata.select("*", whereCondition, "SortFolge");
			// ac.isToRun is checked before every catalog and every medium, so a cancel stops
			// between lines and leaves the lines already written in the file.
			while (ac.isToRun() && doKata.nextRow()) { // Katalogisat
				sip.setStatusInformation(R.getString("Bearbeite_Katalogisat") + " " + kataCount++);
				int medienCounter = 0;
				line = new StringBuffer();
				exportedColumns = 0;
				// Media are matched to the current catalog through its identify value in
				// KatalogNi.
				doMedien.select("*", "KatalogNi = " + doKata.getIdentifyValueInt());
				while (ac.isToRun() && doMedien.nextRow()) { // Medium
					medienCounter++;
					outputKatalogDate(line);
					for (AbstractAttribute attribate : doMedien.getAttributes()) {
						String fieldName = attribate.getFieldName();
						if (isToExport(fieldName)) {
							// NichtVfNi is exported as the NichtVfBz text of the loaded record, or
							// as an empty field when loading fails. The lookup object is created
							// once and then reused.
							if ("NichtVfNi".equals(fieldName)) {
								if (doNichtVf == null) {
									doNichtVf = new DoNichtVf();
									register(doNichtVf);
								}
								if (doNichtVf.load(doMedien.getInt(fieldName))) {
									addField(line, doNichtVf.getText("NichtVfBz"));
								} else {
									addField(line, "");
								}
							} else {
								addField(line, doMedien, attribate.getFieldName());
							}
						}
					}
					if (isToExport("Verfuegbarkeit")) {
						// Availability depends only on the catalog and the current user's group,
						// so every medium line of one catalog gets the same value.
						addField(line, doKata.getLendStateCumulated(extendedSessionResources.getCurrentUser().getGroupId(), extendedSessionResources));
					}
					line.append("\r\n");
					writer.write(line.toString());
					line = new StringBuffer();
					exportedColumns = 0;
				}
				doMedien.closeQuery();
				// When no medium matched, the catalog columns are written once, followed by empty
				// placeholders for the non-BLOB media columns.
				if (medienCounter == 0) {
					outputKatalogDate(line);
					for (AbstractAttribute attribate : doMedien.getAttributes()) {
						String fieldName = attribate.getFieldName();
						if (attribate.getType() != Types.BLOB &&
								isToExport(fieldName)) {
							addField(line, "");
						}
					}
					if (isToExport("Verfuegbarkeit")) {
						addField(line, doKata.getLendStateCumulated(extendedSessionResources.getCurrentUser().getGroupId(), extendedSessionResources));
					}
					line.append("\r\n");
					writer.write(line.toString());
					line = new StringBuffer();
					exportedColumns = 0;
				}
			}
		} catch (Exception e) {
			// Any failure is logged and not rethrown. The finally block still closes the writer,
			// so the file keeps the lines written before the error.
			Logger.getInstance().error(getClass(), e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {}
			}
		}
		doKata.closeQuery();
	}
	
	/**
	 * Appends the non-BLOB catalog columns of the current row in attribute order. Five key columns
	 * are replaced by the description text of the referenced record. The lookup objects are
	 * created on first use and kept in fields for later rows, and a failed load yields an empty
	 * field.
	 */
	protected void outputKatalogDate(StringBuffer line) {
		for (AbstractAttribute attribate : doKata.getAttributes()) {
			String fieldName = attribate.getFieldName();
			if (attribate.getType() != Types.BLOB &&
					isToExport(fieldName)) {
				if ("KlarSystNi".equals(fieldName)) {
					String klarSyst = "";
					int klarSystNi = doKata.getInt("KlarSystNi");
					// A KlarSystNi of zero or below skips the lookup and exports an empty field.
					if (klarSystNi > 0) {
						if (doKlarSyst == null) {
							doKlarSyst = new DoKlarSyst();
							register(doKlarSyst);
						}
						klarSyst = doKlarSyst.getAll(klarSystNi);
					}
					addField(line, klarSyst);
				} else if ("SperrKatNi".equals(fieldName)) {
					if (doSperrKat == null) {
						doSperrKat = new DoSperrKat();
						register(doSperrKat);
					}
					if (doSperrKat.load(doKata.getInt(fieldName))) {
						addField(line, doSperrKat.getText("SperrKatBz"));
					} else {
						addField(line, "");
					}
				} else if ("FachberNi".equals(fieldName)) {
					if (doFachber == null) {
						doFachber = new DoFachber();
						register(doFachber);
					}
					if (doFachber.load(doKata.getInt(fieldName))) {
						addField(line, doFachber.getText("FachberBz"));
					} else {
						addField(line, "");
					}
				} else if ("SpracheNi".equals(fieldName)) {
					if (doSprache == null) {
						doSprache = new DoSprache();
						register(doSprache);
					}
					if (doSprache.load(doKata.getInt(fieldName))) {
						addField(line, doSprache.getText("SpracheBz"));
					} else {
						addField(line, "");
					}
				} else if ("MandantNi".equals(fieldName)) {
					if (doMandant == null) {
						doMandant = new DoMandant();
						register(doMandant);
					}
					if (doMandant.load(doKata.getInt(fieldName))) {
						addField(line, doMandant.getText("MandantBz"));
					} else {
						addField(line, "");
					}
				} else {
					addField(line, doKata, fieldName);
				}
			}
		}
	}

	/**
	 * Returns true for every column when no selection was given.
	 */
	private boolean isToExport(String columnName) {
		if (columnsToExport != null && !columnsToExport.contains(columnName)) {
			return false;
		}
		return true;
	}
	
	protected void addField(StringBuffer line, DoKata doKata, String columnName) {
		String value = doKata.getTextNoMatterWhatTypeOfColumn(columnName);
		addField(line, value);
	}
	
	protected void addField(StringBuffer line, DoMedien doMedien, String columnName) {
		String value = doMedien.getTextNoMatterWhatTypeOfColumn(columnName);
		addField(line, value);
	}
	
	/**
	 * Line breaks become " - ", with CRLF replaced before LF so that it turns into a single " - ".
	 * A value containing a semicolon or double quote is wrapped in quotes with inner quotes
	 * doubled: a;b becomes "a;b" and say "hi" becomes "say ""hi""". Null is written as an empty
	 * field.
	 */
	protected void addField(StringBuffer line, String value) {
		if (value == null) {
			value = "";
		}
		value = StringFunctions.replaceAll(value, "\r\n", " - ");
		value = StringFunctions.replaceAll(value, "\n", " - ");
		if (value.indexOf(';') != -1 || value.indexOf('\"') != -1) {
			value = "\"" + value.replaceAll("\"", "\"\"") + "\"";
		}
		if (exportedColumns > 0) {
			line.append(";");
		}
		line.append(value);
		exportedColumns++;
	}
}
