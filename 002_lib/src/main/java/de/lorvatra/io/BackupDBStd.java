package de.lorvatra.io;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.middle.InterruptibleProcess;
import de.lorvatra.middle.SessionResources;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Backs up tables into a zip file with one entry "TABLE.csv" a table (UTF-8, ';'-delimited, the
 * column names in the first line). Dates, times and timestamps are written as yyyy-mm-dd,
 * hh:mm:ss and yyyy-mm-dd hh:mm:ss.f, numbers with a decimal point, binary columns in Base64. A
 * NULL value is an empty field, an empty text a quoted empty field (""). RestoreDBStd reads it
 * back.
 */
public class BackupDBStd extends InterruptibleProcess {

	/**
	 * Changes the values on their way into the backup, e.g. to make it anonymous.
	 */
	public interface Manipulator {
		/**
		 * @return the value to write instead of value
		 */
		String manipulate(DataObject dataObject, String columnName, String value);
	}

	static final String ENTRY_EXTENSION = ".csv";
	static final char DELIMITER = ';';

	private Manipulator manipulator;
	private boolean conflict;

	public BackupDBStd(SessionResources sessionResources) {
		super(sessionResources);
	}

	public void setManipulator(Manipulator manipulator) {
		this.manipulator = manipulator;
	}

	/**
	 * True when the last backup failed (it is logged, and no file is left).
	 */
	@Override
	public boolean hasConflict() {
		return conflict;
	}

	/**
	 * Writes all rows of the tables into the zip file at zipPath (".zip" is appended when it is
	 * missing). A failed or cancelled backup leaves no file.
	 */
	public void backup(DataObject[] tables, String zipPath) {
		conflict = false;
		File file = new File(zipPath.toLowerCase().endsWith(".zip") ? zipPath : zipPath + ".zip");
		try (ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			Writer out = new OutputStreamWriter(zip, StandardCharsets.UTF_8);
			for (DataObject table : tables) {
				if (!isToRun()) {
					break;
				}
				zip.putNextEntry(new ZipEntry(table.getTableName() + ENTRY_EXTENSION));
				writeTable(table, out);
				out.flush();
				zip.closeEntry();
			}
			out.flush();
		} catch (IOException | SQLException e) {
			conflict = true;
			Logger.getInstance().error(getClass(), e);
		}
		if (conflict || !isToRun()) {
			file.delete();
		}
	}

	private void writeTable(DataObject table, Writer out) throws SQLException, IOException {
		Map<String, String> declaredNames = new HashMap<String, String>();
		for (AbstractAttribute attribute : table.getAttributes()) {
			declaredNames.put(attribute.getFieldName().toUpperCase(), attribute.getFieldName());
		}
		try (Statement stmt = sessionResources.getConnection().createStatement();
				ResultSet rs = stmt.executeQuery("select * from " + table.getTableName())) {
			ResultSetMetaData meta = rs.getMetaData();
			int columnCount = meta.getColumnCount();
			List<String> names = new ArrayList<String>();
			for (int i = 1; i <= columnCount; i++) {
				String name = declaredNames.get(meta.getColumnName(i).toUpperCase());
				names.add(name != null ? name : meta.getColumnName(i));
			}
			writeRecord(out, names);
			int count = 0;
			List<String> values = new ArrayList<String>();
			while (rs.next() && isToRun()) {
				values.clear();
				for (int i = 1; i <= columnCount; i++) {
					String value = getValue(rs, i, meta.getColumnType(i));
					if (manipulator != null) {
						value = manipulator.manipulate(table, names.get(i - 1), value);
					}
					values.add(value);
				}
				writeRecord(out, values);
				if (++count % 500 == 0) {
					setStatusInformation(table.getTableName() + ": " + count);
				}
			}
			setStatusInformation(table.getTableName() + ": " + count);
		}
	}

	private static String getValue(ResultSet rs, int i, int type) throws SQLException {
		switch (type) {
		case Types.BLOB:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			byte[] bytes = rs.getBytes(i);
			return bytes == null ? null : Base64.getEncoder().encodeToString(bytes);
		case Types.CHAR:
			String text = rs.getString(i);
			return text == null ? null : text.replaceAll(" +$", "");
		default:
			return rs.getString(i);
		}
	}

	/**
	 * Writes one line; values with the delimiter, quotes or line breaks, and empty texts, are
	 * quoted (inner quotes doubled), null values are left empty.
	 */
	static void writeRecord(Writer out, List<String> values) throws IOException {
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				out.write(DELIMITER);
			}
			String value = values.get(i);
			if (value == null) {
				continue;
			}
			if (value.isEmpty() || value.indexOf(DELIMITER) >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0
					|| value.indexOf('\r') >= 0) {
				out.write('"');
				out.write(value.replace("\"", "\"\""));
				out.write('"');
			} else {
				out.write(value);
			}
		}
		out.write("\r\n");
	}
}
