package de.lorvatra.io;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.ExemptibleManagerImplementation;
import de.lorvatra.middle.SessionResources;
import de.lorvatra.middle.StatusInfoPresenter;
import de.lorvatra.middle.Transaction;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the imports from CSV files: the delimiter guess, the check of the mandatory columns
 * (and of the file's charset), progress and cancel, and the data objects to free afterwards.
 */
public abstract class CSVImport extends ExemptibleManagerImplementation {

	/**
	 * The file lacks the columns (or data) the import needs.
	 */
	@SuppressWarnings("serial")
	public static class NoDataFoundException extends Exception {

		public NoDataFoundException(Transaction.Message message) {
			super(message.messageText);
		}

		public NoDataFoundException(String[] mandatory) {
			super(getExpectedText(new String[][] { mandatory }));
		}

		public NoDataFoundException(CSVImport csvImport, String[] mandatory) {
			this(csvImport.getMessage(mandatory));
		}

		public NoDataFoundException(CSVImport csvImport, Transaction.Message message) {
			this(message);
		}
	}

	private static final String[] CHARSET_CANDIDATES = { "UTF-8", "windows-1252", "Cp850" };

	protected SessionResources sessionResources;
	protected DataObjectConstructionDetails docd;
	protected AliveConfirmer aliveConfirmer = () -> true;
	private StatusInfoPresenter statusInfoPresenter;
	protected int importCount;
	protected int maxImport = Integer.MAX_VALUE;
	private char[] preferredDelimiters = { ';', ',', '\t', '|' };
	private String messageWhatsMissing;

	public CSVImport(SessionResources sessionResources) {
		this.sessionResources = sessionResources;
		this.docd = sessionResources;
	}

	public void setAliveConfirmer(AliveConfirmer aliveConfirmer) {
		this.aliveConfirmer = aliveConfirmer;
	}

	public void setStatusInfoPresenter(StatusInfoPresenter statusInfoPresenter) {
		this.statusInfoPresenter = statusInfoPresenter;
	}

	public void setDataObjectConstructionDetails(DataObjectConstructionDetails docd) {
		this.docd = docd;
	}

	public void setMaxImport(int maxImport) {
		this.maxImport = maxImport;
	}

	public int getImportAmount() {
		return importCount;
	}

	/**
	 * Imports the file at path; the imports of a single file override it.
	 */
	public void importFromTextFile(String path) throws Exception {
		throw new UnsupportedOperationException(getClass().getName() + " imports no single file");
	}

	protected void setStatusInformation(String statusInformation) {
		if (statusInfoPresenter != null) {
			statusInfoPresenter.setStatusInformation(statusInformation);
		}
	}

	/**
	 * The delimiters to guess from, in the order of preference.
	 */
	protected void setPreferredDelimiter(char[] delimiters) {
		this.preferredDelimiters = delimiters;
	}

	/**
	 * The first preferred delimiter that the line holds outside quotes, else the first preferred
	 * one.
	 */
	protected char guessDelimiter(String line) {
		for (char delimiter : preferredDelimiters) {
			boolean quoted = false;
			for (char c : line.toCharArray()) {
				if (c == '"') {
					quoted = !quoted;
				} else if (c == delimiter && !quoted) {
					return delimiter;
				}
			}
		}
		return preferredDelimiters[0];
	}

	/**
	 * Guesses from the first line of the reader, which is left at its beginning.
	 */
	protected char guessDelimiter(BufferedReader reader) {
		return guessDelimiter(peekFirstLine(reader));
	}

	private String peekFirstLine(BufferedReader reader) {
		try {
			reader.mark(1024 * 1024);
			String line = reader.readLine();
			reader.reset();
			return line == null ? "" : line;
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
			return "";
		}
	}

	/**
	 * Checks that the first line of the reader names the mandatory columns; the reader is left at
	 * its beginning.
	 */
	protected void checkFile(BufferedReader reader, String[] mandatory) throws NoDataFoundException {
		checkFile(reader, new String[][] { mandatory });
	}

	/**
	 * Like checkFile(BufferedReader, String[]), where it suffices that one of the alternative
	 * column lists is complete; null checks nothing.
	 */
	protected void checkFile(BufferedReader reader, String[][] mandatory) throws NoDataFoundException {
		checkHeader(peekFirstLine(reader), mandatory);
	}

	protected String checkFile(String path, String[] mandatory) throws NoDataFoundException {
		return checkFileReturnCharset(path, new String[][] { mandatory }, null);
	}

	protected String checkFile(String path, String[][] mandatory) throws NoDataFoundException {
		return checkFileReturnCharset(path, mandatory, null);
	}

	protected String checkFile(String path, String[] mandatory, String charset) throws NoDataFoundException {
		return checkFileReturnCharset(path, new String[][] { mandatory }, charset);
	}

	protected String checkFile(String path, String[][] mandatory, String charset) throws NoDataFoundException {
		return checkFileReturnCharset(path, mandatory, charset);
	}

	/**
	 * Checks the header of the file at path and returns the charset to read it with: the given
	 * one, or, when that is null, empty or "Standard", the one the file seems to be written in.
	 */
	public String checkFileReturnCharset(String path, String[][] mandatory, String charset) throws NoDataFoundException {
		if (charset == null || charset.length() == 0 || "Standard".equalsIgnoreCase(charset)) {
			charset = new MustFile(path).chooseSuitableCharset(CHARSET_CANDIDATES);
		}
		String header = "";
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charset))) {
			header = reader.readLine();
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
		}
		checkHeader(header == null ? "" : header, mandatory);
		return charset;
	}

	private void checkHeader(String header, String[][] mandatory) throws NoDataFoundException {
		messageWhatsMissing = null;
		if (mandatory == null) {
			return;
		}
		if (header.startsWith("\uFEFF")) {
			header = header.substring(1);
		}
		List<String> columns = new ArrayList<String>();
		try {
			List<String> record = CSVParser.readRecord(new StringReader(header), guessDelimiter(header), false);
			if (record != null) {
				for (String column : record) {
					columns.add(column.trim().toUpperCase());
				}
			}
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
		}
		List<String> fewestMissing = null;
		for (String[] alternative : mandatory) {
			List<String> missing = new ArrayList<String>();
			for (String column : alternative) {
				if (!columns.contains(column.toUpperCase())) {
					missing.add(column);
				}
			}
			if (missing.isEmpty()) {
				return;
			}
			if (fewestMissing == null || missing.size() < fewestMissing.size()) {
				fewestMissing = missing;
			}
		}
		messageWhatsMissing = (isGerman() ? "Es fehlen die Spalten: " : "Missing columns: ") + String.join(", ", fewestMissing);
		throw new NoDataFoundException(this, getMessage(mandatory));
	}

	/**
	 * The message that names the columns the file must have.
	 */
	protected Transaction.Message getMessage(String[] mandatory) {
		return getMessage(new String[][] { mandatory });
	}

	protected Transaction.Message getMessage(String[][] mandatory) {
		return new Transaction.Message(getExpectedText(mandatory));
	}

	private static String getExpectedText(String[][] mandatory) {
		StringBuilder sb = new StringBuilder(isGerman() ? "Keine passenden Daten gefunden. Die erste Zeile muss diese Spalten nennen: "
				: "No suitable data found. The first line must name these columns: ");
		if (mandatory != null) {
			for (int i = 0; i < mandatory.length; i++) {
				if (i > 0) {
					sb.append(isGerman() ? " oder " : " or ");
				}
				sb.append(String.join(", ", mandatory[i]));
			}
		}
		return sb.toString();
	}

	private static boolean isGerman() {
		return "de".equals(Locale.getDefault().getLanguage());
	}

	/**
	 * What the last checked file lacked.
	 */
	public String getMessageWhatsMissing() {
		if (messageWhatsMissing != null) {
			return messageWhatsMissing;
		}
		return isGerman() ? "Die Datei enthält nicht die erwarteten Daten." : "The file does not hold the expected data.";
	}
}
