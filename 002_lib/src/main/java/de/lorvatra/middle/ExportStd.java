package de.lorvatra.middle;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.io.Logger;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * A CSV export run by a batch thread. Subclasses write the header and the rows themselves;
 * the file is written in the standard CSV charset.
 */
public class ExportStd extends ExportStdNew {

	/** the charset of CSV files; empty for the system's standard */
	public static String standardCsvCharsetName = "";

	private String fieldSelection = "*";
	private String whereCondition;
	private int counter;

	public ExportStd(InterruptibleBatchThread thread, DataObject mainDataObject, String fileName) {
		super(thread, mainDataObject, null, fileName);
		sessionResources = thread.getSessionResources();
	}

	@Override
	public void setFieldSelection(String fieldSelection) {
		super.setFieldSelection(fieldSelection);
		this.fieldSelection = fieldSelection;
	}

	@Override
	public void setWhereCondition(String whereCondition) {
		super.setWhereCondition(whereCondition);
		this.whereCondition = whereCondition;
	}

	/**
	 * Like ExportStdNew.processExport, but the writer uses standardCsvCharsetName.
	 */
	@Override
	public void processExport() throws IOException {
		try {
			setStatusInformation("Sorting...");
			mainDataObject.select(fieldSelection, whereCondition);
			fileWriter = new FileWriter(fileName, getCharset());
			boolean first = true;
			while ((first || aliveConfirmer.isToRun()) && mainDataObject.nextRow()) {
				if (first) {
					writeColumnHeader();
					first = false;
				}
				exportRow();
				setStatusInformation(++counter + " rows exported");
			}
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (Exception ex) {
					Logger.getInstance().error(getClass(), ex);
				}
			}
			mainDataObject.closeQuery();
		}
	}

	private static Charset getCharset() {
		if (standardCsvCharsetName == null || standardCsvCharsetName.isEmpty()) {
			return Charset.defaultCharset();
		}
		return Charset.forName(standardCsvCharsetName);
	}

	/**
	 * @param asText true writes the value so that spreadsheets keep it as text (e.g. leading
	 *        zeros of a barcode)
	 */
	protected void addValue(StringBuffer sb, String value, boolean asText) {
		addValue(sb, asText ? "=\"" + value + "\"" : value);
	}

}
