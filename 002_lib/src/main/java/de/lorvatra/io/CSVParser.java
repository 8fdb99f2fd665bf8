package de.lorvatra.io;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Splits CSV lines into fields. A field in double quotes may hold the delimiter, line breaks and
 * doubled quotes (""), which stand for one quote. The delimiter is the first of ';', tab and ','
 * that the first parsed line holds outside quotes.
 */
public class CSVParser {
	private static final String DELIMITER_CANDIDATES = ";\t,";

	protected Vector<String> fields = new Vector<String>();
	private char delimiter;

	protected void parseFields(String line) {
		if (delimiter == 0) {
			delimiter = guessDelimiter(line);
		}
		fields.clear();
		try {
			List<String> record = readRecord(new StringReader(line), delimiter, false);
			if (record != null) {
				fields.addAll(record);
			}
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}

	private static char guessDelimiter(String line) {
		boolean quoted = false;
		int found = -1;
		for (char c : line.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
			} else if (!quoted && DELIMITER_CANDIDATES.indexOf(c) >= 0
					&& (found < 0 || DELIMITER_CANDIDATES.indexOf(c) < found)) {
				found = DELIMITER_CANDIDATES.indexOf(c);
			}
		}
		return DELIMITER_CANDIDATES.charAt(Math.max(found, 0));
	}

	/**
	 * Reads the next record, which may span lines inside quotes; null at the end of the input.
	 * With emptyAsNull an unquoted empty field gives null, a quoted one ("") the empty string.
	 */
	static List<String> readRecord(Reader in, char delimiter, boolean emptyAsNull) throws IOException {
		List<String> record = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		boolean wasQuoted = false;
		int c = in.read();
		if (c < 0) {
			return null;
		}
		while (true) {
			if (quoted) {
				if (c < 0) {
					quoted = false;
					continue;
				}
				if (c == '"') {
					c = in.read();
					if (c != '"') {
						quoted = false;
						continue;
					}
				}
				field.append((char) c);
			} else if (c == '"' && field.length() == 0 && !wasQuoted) {
				quoted = true;
				wasQuoted = true;
			} else if (c == delimiter || c == '\n' || c == '\r' || c < 0) {
				record.add(field.length() == 0 && !wasQuoted && emptyAsNull ? null : field.toString());
				field.setLength(0);
				wasQuoted = false;
				if (c != delimiter) {
					if (c == '\r') {
						in.mark(1);
						if (in.read() != '\n') {
							in.reset();
						}
					}
					return record;
				}
			} else {
				field.append((char) c);
			}
			c = in.read();
		}
	}
}
