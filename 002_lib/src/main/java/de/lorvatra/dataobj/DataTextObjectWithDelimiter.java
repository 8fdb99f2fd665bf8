/*
 * Splits each line read from a reader into string fields at the delimiter, honouring quoted
 * fields, and converts fields to int, double or date on request. Each nextRow replaces the field
 * list that the getters read, and before the first call that list is empty. A file that can't be
 * opened leaves the reader null, so nextRow returns false at once.
 */
package de.lorvatra.dataobj;

import de.lorvatra.io.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a delimited text file (CSV) row by row. A field that begins with '"' ends at the matching
 * quote ("" stands for one quote). The fields of the current row are numbered from 1.
 */
public class DataTextObjectWithDelimiter {

	public static final char DEFAULT_DELIMITER = ';';
	public static final String DEFAULT_CHARSET = "windows-1252";

	private BufferedReader reader;
	private final char delimiter;
	private final boolean multiLineFields;
	private List<String> fields = new ArrayList<String>();

	public DataTextObjectWithDelimiter(BufferedReader reader) {
		this(reader, DEFAULT_DELIMITER);
	}

	public DataTextObjectWithDelimiter(BufferedReader reader, char delimiter) {
		this(reader, delimiter, false);
	}

	/** @param multiLineFields whether a quoted field may go on over line breaks */
	public DataTextObjectWithDelimiter(BufferedReader reader, char delimiter, boolean multiLineFields) {
		this.reader = reader;
		this.delimiter = delimiter;
		this.multiLineFields = multiLineFields;
	}

	public DataTextObjectWithDelimiter(String path) {
		this(path, DEFAULT_DELIMITER);
	}

	public DataTextObjectWithDelimiter(String path, char delimiter) {
		this(path, delimiter, DEFAULT_CHARSET);
	}

	public DataTextObjectWithDelimiter(String path, Charset charset) {
		this(path, DEFAULT_DELIMITER, charset);
	}

	public DataTextObjectWithDelimiter(String path, char delimiter, Charset charset) {
		this(open(path, charset), delimiter, false);
	}

	public DataTextObjectWithDelimiter(String path, char delimiter, String charset) {
		this(path, delimiter, charset, false);
	}

	public DataTextObjectWithDelimiter(String path, char delimiter, String charset, boolean multiLineFields) {
		// A null charset name falls back to windows-1252; an unknown name makes Charset.forName
		// throw.
		this(open(path, charset == null ? Charset.forName(DEFAULT_CHARSET) : Charset.forName(charset)), delimiter, multiLineFields);
	}

	/**
	 * Logs the failure and returns null instead of throwing, so a missing file does not make the
	 * constructor throw.
	 */
	private static BufferedReader open(String path, Charset charset) {
		try {
			return new BufferedReader(new InputStreamReader(new FileInputStream(path), charset));
		}
		catch (IOException e) {
			Logger.getInstance().error(DataTextObjectWithDelimiter.class, e);
			return null;
		}
	}

	/** Reads the next row; @return false at the end of the file. */
	public boolean nextRow() {
		if (reader == null) {
			return false;
		}
		try {
			String line = reader.readLine();
			if (line == null) {
				return false;
			}
			fields = new ArrayList<String>();
			StringBuilder field = new StringBuilder();
			int i = 0;
			while (true) {
				// A quote opens a quoted field only as the field's first character, and text after
				// the closing quote up to the delimiter is appended unquoted. Example: a;"b""c";
				// gives a, b"c and an empty third field.
				if (i < line.length() && line.charAt(i) == '"' && field.length() == 0) {
					i++;
					while (true) {
						if (i >= line.length()) {
							// At line end inside quotes, multi-line mode joins the next line with
							// a newline; otherwise, or at end of file, the field simply closes
							// unterminated.
							String next = multiLineFields ? reader.readLine() : null;
							if (next == null) {
								break;
							}
							field.append('\n');
							line = next;
							i = 0;
							continue;
						}
						char c = line.charAt(i++);
						if (c == '"') {
							if (i < line.length() && line.charAt(i) == '"') {
								field.append('"');
								i++;
							}
							else {
								break;
							}
						}
						else {
							field.append(c);
						}
					}
				}
				while (i < line.length() && line.charAt(i) != delimiter) {
					field.append(line.charAt(i++));
				}
				// The field is added before the line-end check, so an empty line yields one empty
				// field and a trailing delimiter yields an empty last field.
				fields.add(field.toString());
				field.setLength(0);
				if (i >= line.length()) {
					break;
				}
				i++;
			}
			return true;
		}
		catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
			return false;
		}
	}

	public int getFieldCount() {
		return fields.size();
	}

	/** @param column from 1; @return "" for a column the row lacks */
	public String getText(int column) {
		// Columns out of range, including 0 from a failed label lookup, read as empty text.
		return column >= 1 && column <= fields.size() ? fields.get(column - 1) : "";
	}

	public int getInt(int column) {
		String text = getText(column).trim();
		try {
			// Parses as a double with the comma taken as the decimal point, then truncates toward
			// zero: "3,7" gives 3 and "-2,5" gives -2, while empty or unparseable text gives 0.
			return text.length() == 0 ? 0 : (int) Double.parseDouble(text.replace(',', '.'));
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	/** @param decimalComma whether ',' separates the decimals (and '.' the thousands) */
	public double getDouble(int column, boolean decimalComma) {
		String text = getText(column).trim();
		if (decimalComma) {
			// Removes the thousands separators first, so "1.234,5" becomes 1234.5 with
			// decimalComma and "1,234.5" becomes 1234.5 without it.
			text = text.replace(".", "").replace(',', '.');
		}
		else {
			text = text.replace(",", "");
		}
		try {
			return text.length() == 0 ? 0 : Double.parseDouble(text);
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Reads dd.mm.yyyy, dd.mm.yy, yyyy-mm-dd or yyyymmdd; @return null if empty or unreadable */
	public Date getDate(int column) {
		return parseDate(getText(column).trim());
	}

	static Date parseDate(String text) {
		String pattern;
		// The pattern is chosen from the text's shape. The trailing .* lets text such as a time
		// follow, which parse ignores, while the two-digit-year form must match exactly.
		if (text.matches("\\d{1,2}\\.\\d{1,2}\\.\\d{4}.*")) {
			pattern = "d.M.yyyy";
		}
		else if (text.matches("\\d{1,2}\\.\\d{1,2}\\.\\d{2}")) {
			pattern = "d.M.yy";
		}
		else if (text.matches("\\d{4}-\\d{1,2}-\\d{1,2}.*")) {
			pattern = "yyyy-M-d";
		}
		else if (text.matches("\\d{8}")) {
			pattern = "yyyyMMdd";
		}
		else {
			return null;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Strict parsing turns impossible dates like 31.02.2024 into a ParseException, so they
			// return null.
			format.setLenient(false);
			return new Date(format.parse(text).getTime());
		}
		catch (ParseException e) {
			return null;
		}
	}

	public void close() {
		if (reader != null) {
			try {
				reader.close();
			}
			catch (IOException e) {
				Logger.getInstance().error(getClass(), e);
			}
			reader = null;
		}
	}
}
