package de.lorvatra.middle;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BlobAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataTextObjectWithDelimiter;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.DecimalAttribute;
import de.lorvatra.dataobj.LoadableByDescription;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.TimestampAttribute;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.util.DateString;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Imports a ';'-separated text file (as the program's CSV exports write it) into the main data
 * object. The header row names the columns by field name or description. Each row updates the
 * record its key names, if it exists, or else creates a new one. Columns with a description
 * object take the description text of a lookup table and store its key. Empty cells are not
 * written.
 */
public class ImportStd extends InterruptibleProcess {

	/** true if the current row updates an existing record */
	protected boolean exists;

	private DataObject mainDataObject;
	private String[] mandatoryHeaders = new String[0];
	private final Map<String, DataObject> descDos = new LinkedHashMap<>();
	private int importAmount;

	public ImportStd(AliveConfirmer aliveConfirmer) {
		setAliveConfirmer(aliveConfirmer);
	}

	protected void setMandatoryHeaders(String[] mandatoryHeaders) {
		this.mandatoryHeaders = mandatoryHeaders;
	}

	protected void setMainDataObject(DataObject mainDataObject) {
		this.mainDataObject = mainDataObject;
	}

	/**
	 * The column of the main data object named like the key of descriptionDo takes its
	 * description texts.
	 */
	protected void addDescDo(DataObject descriptionDo) {
		addDescDo(descriptionDo.getUniqueKeyName(), descriptionDo);
	}

	protected void addDescDo(String column, DataObject descriptionDo) {
		descDos.put(column.toLowerCase(), descriptionDo);
	}

	/**
	 * Called for a new record before the values of the file are set.
	 */
	protected void setInitialValues() {
	}

	/**
	 * Called before each record is saved.
	 */
	protected void beforeSaving() {
	}

	public int getImportAmount() {
		return importAmount;
	}

	/**
	 * @throws Exception if a mandatory column is missing, or the file cannot be read
	 */
	public void importFromTextFile(String path) throws Exception {
		importAmount = 0;
		Charset charset = ExportStd.standardCsvCharsetName == null || ExportStd.standardCsvCharsetName.isEmpty()
				? Charset.defaultCharset() : Charset.forName(ExportStd.standardCsvCharsetName);
		DataTextObjectWithDelimiter file = new DataTextObjectWithDelimiter(
				new BufferedReader(new InputStreamReader(new FileInputStream(path), charset)), ';');
		try {
			if (!file.nextRow()) {
				throw new Exception("no data: " + path);
			}
			List<String> headers = new ArrayList<>();
			for (int i = 1; i <= file.getFieldCount(); i++) {
				headers.add(file.getText(i).trim());
			}
			checkMandatoryHeaders(headers);
			AbstractAttribute[] columns = new AbstractAttribute[headers.size()];
			int keyIndex = -1;
			for (int i = 0; i < headers.size(); i++) {
				columns[i] = getAttribute(headers.get(i));
				if (columns[i] != null && columns[i].getFieldName().equalsIgnoreCase(mainDataObject.getUniqueKeyName())) {
					keyIndex = i;
					columns[i] = null;
				}
			}
			// records created in this import by the key they have in the file
			Map<String, Integer> createdIds = new HashMap<>();
			while (isToRun() && file.nextRow()) {
				String fileKey = keyIndex >= 0 && keyIndex < file.getFieldCount() ? file.getText(keyIndex + 1).trim() : "";
				exists = load(fileKey, createdIds);
				if (!exists) {
					mainDataObject.newRowWithNextIdentifierAllocation();
					setInitialValues();
				}
				for (int i = 0; i < columns.length && i < file.getFieldCount(); i++) {
					if (columns[i] != null) {
						setValue(columns[i], file.getText(i + 1).trim());
					}
				}
				beforeSaving();
				mainDataObject.save();
				if (!fileKey.isEmpty()) {
					createdIds.put(fileKey, mainDataObject.getIdentifyValueInt());
				}
				importAmount++;
				setStatusInformation(importAmount + " imported");
			}
		} finally {
			file.close();
		}
	}

	private void checkMandatoryHeaders(List<String> headers) throws Exception {
		StringBuilder missing = new StringBuilder();
		for (String mandatory : mandatoryHeaders) {
			if (headers.stream().noneMatch(mandatory::equalsIgnoreCase)) {
				missing.append(missing.length() > 0 ? ", " : "").append(mandatory);
			}
		}
		if (missing.length() > 0) {
			throw new Exception("missing columns: " + missing);
		}
	}

	private AbstractAttribute getAttribute(String header) {
		for (AbstractAttribute attribute : mainDataObject.getAttributes()) {
			if (attribute.getFieldName().equalsIgnoreCase(header) || header.equalsIgnoreCase(attribute.getDescription())) {
				return attribute;
			}
		}
		return null;
	}

	private boolean load(String fileKey, Map<String, Integer> createdIds) {
		if (fileKey.isEmpty()) {
			return false;
		}
		Integer id = createdIds.get(fileKey);
		try {
			return mainDataObject.load(id != null ? id : Integer.parseInt(fileKey));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void setValue(AbstractAttribute attribute, String value) {
		if (value.isEmpty()) {
			return;
		}
		String column = attribute.getFieldName();
		DataObject descDo = descDos.get(column.toLowerCase());
		try {
			if (descDo != null) {
				value = getKeyOfDescription(descDo, value);
				if (value == null) {
					return;
				}
			}
			if (attribute instanceof NumericAttribute) {
				mainDataObject.setInt(column, (int) Math.round(parseNumber(value)));
			} else if (attribute instanceof DecimalAttribute) {
				mainDataObject.setDouble(column, parseNumber(value));
			} else if (attribute instanceof DateAttribute) {
				java.sql.Date date = new DateString(value).getSqlDate();
				if (date != null) {
					mainDataObject.setDate(column, date);
				}
			} else if (attribute instanceof TimestampAttribute) {
				mainDataObject.setTimestamp(column, Timestamp.valueOf(value));
			} else if (attribute instanceof BooleanAttribute) {
				mainDataObject.setBoolean(column, value.equalsIgnoreCase("true") || value.equals("1")
						|| value.equalsIgnoreCase("J") || value.equalsIgnoreCase("ja"));
			} else if (!(attribute instanceof BlobAttribute)) {
				mainDataObject.setText(column, value);
			}
		} catch (IllegalArgumentException e) {
			Logger.getInstance().warn(getClass(), "value of " + column + " not imported: " + value);
		}
	}

	private static double parseNumber(String value) {
		String number = value.replace(" ", "");
		if (number.contains(",")) {
			number = number.replace(".", "").replace(',', '.');
		}
		return Double.parseDouble(number);
	}

	/**
	 * The key of the lookup record with the description; null if there is none. A value that is
	 * a key already is kept.
	 */
	private String getKeyOfDescription(DataObject descDo, String description) {
		String keyColumn = descDo.getUniqueKeyName();
		synchronized (descDo) {
			if (descDo instanceof LoadableByDescription && descDo.loadFirst(new WhereConditionForPrepStmts(
					((LoadableByDescription) descDo).getDescriptionColumnName(), description))) {
				return descDo.getTextNoMatterWhatTypeOfColumn(keyColumn);
			}
			if (descDo.contains(keyColumn, description)) {
				return description;
			}
		}
		Logger.getInstance().warn(getClass(), "no " + descDo.getTableName() + " entry for " + description);
		return null;
	}

}
