/*
 * Writes the rows of DoMedienAbg selected by whereCondition in SortFolge order to a
 * semicolon-separated text file, one line per row, after a header of attribute descriptions.
 * charSet and whereCondition come from set and stay null until it is called, so set belongs before
 * perform. Each line is built in two passes over the same attributes. The first pass, in
 * outputKatalogDate, turns key columns into description texts; the second, the loop in perform,
 * resolves NichtVfNi. The header lists the descriptions twice to match. addField escapes each
 * value and places separators through the shared exportedColumns counter.
 */
package lib.common;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.ExemptibleManagerImplementation;
import de.lorvatra.middle.InterruptibleProcess2;
import de.lorvatra.middle.StatusInfoPresenter;
import de.lorvatra.util.StringFunctions;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.util.Vector;

import lib.data.DoFachber;
import lib.data.DoKlarSyst;
import lib.data.DoMandant;
import lib.data.DoMedienAbg;
import lib.data.DoNichtVf;
import lib.data.DoSperrKat;
import lib.data.DoSprache;

public class ExportMedienAbg extends ExemptibleManagerImplementation implements InterruptibleProcess2 {
	
	private String fileName;
	private ExtendedDataObjectConstructionDetails edocd;
	/**
	 * Null means all columns are exported; otherwise only the contained names are exported.
	 */
	private Vector<String> columnsToExport;
	private String charSet;
	private String whereCondition;
	
	private DoMedienAbg doMedienAbg;
	private DoKlarSyst doKlarSyst;
	private DoSperrKat doSperrKat;
	private DoFachber doFachber;
	private DoSprache doSprache;
	private DoMandant doMandant;
	private DoNichtVf doNichtVf;
	/**
	 * Counts the fields on the current line. addField adds a separator only when this is above
	 * zero, so it is reset with each new line.
	 */
	private int exportedColumns;
	
	public ExportMedienAbg(String fileName, ExtendedDataObjectConstructionDetails edocd) {
		this(fileName, edocd, null);
	}

	public ExportMedienAbg(String fileName, ExtendedDataObjectConstructionDetails edocd, Vector<String> columnsToExport) {
		this.fileName = fileName;
		this.edocd = edocd;
		this.columnsToExport = columnsToExport;
	}
	
	public String getName() {
		return R.getString("Katalogdaten-Export");
	}

	/**
	 * Supplies the output encoding and the row filter that perform reads.
	 */
	public void set(String charSet, String whereCondition) {
		this.charSet = charSet;
		this.whereCondition = whereCondition;
	}
	
	public void perform(DataObjectConstructionDetails docd, AliveConfirmer ac, StatusInfoPresenter sip) {
		doMedienAbg = new DoMedienAbg(docd);
		register(doMedienAbg);
		int kataCount = 0;
		OutputStreamWriter writer = null;
		try {
			// A null or empty charSet falls back to FileWriter and the platform default encoding.
			if (charSet != null && charSet.length() > 0) {
				writer = new OutputStreamWriter(new FileOutputStream(fileName), charSet);
			} else {
				writer = new FileWriter(fileName);
			}
			doMedienAbg.newRow();
			StringBuffer line = new StringBuffer();
			exportedColumns = 0;
			for (AbstractAttribute attribate : doMedienAbg.getAttributes()) {
				if (isToExport(attribate.getFieldName())) {
					addField(line, attribate.getDescription());
				}
			}
			for (AbstractAttribute attribate : doMedienAbg.getAttributes()) {
				if (isToExport(attribate.getFieldName())) {
					addField(line, attribate.getDescription());
				}
			}
			if (isToExport("Verfuegbarkeit")) {
				addField(line, "Verfuegbarkeit");
			}
			line.append("\r\n");
			writer.write(line.toString());
			doMedienAbg.select("*", whereCondition, "SortFolge");
			// ac.isToRun is checked before each row, so a cancel stops between lines and keeps
			// what was already written.
			while (ac.isToRun() && doMedienAbg.nextRow()) { // Katalogisat
				// kataCount is post-incremented, so the first status message shows 0.
				sip.setStatusInformation(R.getString("Bearbeite_Katalogisat") + " " + kataCount++);
				int medienCounter = 0;
				line = new StringBuffer();
				exportedColumns = 0;
				medienCounter++;
				outputKatalogDate(line);
				for (AbstractAttribute attribate : doMedienAbg.getAttributes()) {
					String fieldName = attribate.getFieldName();
					if (isToExport(fieldName)) {
						// NichtVfNi is exported as the NichtVfBz text of the loaded record, or as
						// an empty field if the load fails. The lookup object is created on first
						// need.
						if ("NichtVfNi".equals(fieldName)) {
							if (doNichtVf == null) {
								doNichtVf = new DoNichtVf();
								register(doNichtVf);
							}
							if (doNichtVf.load(doMedienAbg.getInt(fieldName))) {
								addField(line, doNichtVf.getText("NichtVfBz"));
							} else {
								addField(line, "");
							}
						} else {
							addField(line, doMedienAbg, attribate.getFieldName());
						}
					}
				}
				line.append("\r\n");
				writer.write(line.toString());
				line = new StringBuffer();
				exportedColumns = 0;
				if (medienCounter == 0) {
					outputKatalogDate(line);
					for (AbstractAttribute attribate : doMedienAbg.getAttributes()) {
						String fieldName = attribate.getFieldName();
						if (isToExport(fieldName)) {
							addField(line, "");
						}
					}
					line.append("\r\n");
					writer.write(line.toString());
					line = new StringBuffer();
					exportedColumns = 0;
				}
			}
			doMedienAbg.closeQuery();
		} catch (Exception e) {
			// Any exception is logged and not rethrown. finally still closes the writer, so the
			// file keeps the lines written before the error.
			Logger.getInstance().error(getClass(), e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Appends every exportable column of the current row in attribute order. KlarSystNi,
	 * SperrKatNi, FachberNi, SpracheNi and MandantNi are replaced by the description text of the
	 * referenced record. The lookup objects are created on first use and reused for later rows,
	 * and a failed load gives an empty field.
	 */
	protected void outputKatalogDate(StringBuffer line) {
		for (AbstractAttribute attribate : doMedienAbg.getAttributes()) {
			String fieldName = attribate.getFieldName();
			if (isToExport(fieldName)) {
				if ("KlarSystNi".equals(fieldName)) {
					String klarSyst = "";
					int klarSystNi = doMedienAbg.getInt("KlarSystNi");
					// A KlarSystNi of zero or below skips the lookup and yields an empty field.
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
					if (doSperrKat.load(doMedienAbg.getInt(fieldName))) {
						addField(line, doSperrKat.getText("SperrKatBz"));
					} else {
						addField(line, "");
					}
				} else if ("FachberNi".equals(fieldName)) {
					if (doFachber == null) {
						doFachber = new DoFachber();
						register(doFachber);
					}
					if (doFachber.load(doMedienAbg.getInt(fieldName))) {
						addField(line, doFachber.getText("FachberBz"));
					} else {
						addField(line, "");
					}
				} else if ("SpracheNi".equals(fieldName)) {
					if (doSprache == null) {
						doSprache = new DoSprache();
						register(doSprache);
					}
					if (doSprache.load(doMedienAbg.getInt(fieldName))) {
						addField(line, doSprache.getText("SpracheBz"));
					} else {
						addField(line, "");
					}
				} else if ("MandantNi".equals(fieldName)) {
					if (doMandant == null) {
						doMandant = new DoMandant();
						register(doMandant);
					}
					if (doMandant.load(doMedienAbg.getInt(fieldName))) {
						addField(line, doMandant.getText("MandantBz"));
					} else {
						addField(line, "");
					}
				} else {
					addField(line, doMedienAbg, fieldName);
				}
			}
		}
	}

	/**
	 * Returns true for any column when no selection was given.
	 */
	private boolean isToExport(String columnName) {
		if (columnsToExport != null && !columnsToExport.contains(columnName)) {
			return false;
		}
		return true;
	}
	
	protected void addField(StringBuffer line, DoMedienAbg doMedienAbg, String columnName) {
		String value = doMedienAbg.getTextNoMatterWhatTypeOfColumn(columnName);
		addField(line, value);
	}
	
	/**
	 * Turns null into an empty field and line breaks into " - ", replacing CRLF before LF so that
	 * it yields one dash. A value with a semicolon or double quote is quoted with inner quotes
	 * doubled, so 12;5 becomes "12;5".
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
