/*
 * Scans the stream for '@', reads the entry type up to '{' or '(' and then the body up to the
 * matching closer, skips comment, preamble and string entries, and parses each other entry into an
 * item. The item's id is the body's first top-level part; its values are the later "key = value"
 * parts, with lowercased keys and cleaned values. getItem returns the last item nextSection
 * parsed, so it is only meaningful after a call that returned true. The reader is opened in the
 * constructor, and close must be called to release the file.
 */
package de.lorvatra.io;

import de.lorvatra.util.KeyValuePairAlpha;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the entries of a BibTeX file (UTF-8 or windows-1252), one section a call. The entries
 * @comment, @preamble and @string are skipped. Values lose their braces and quotes, the common
 * LaTeX umlauts become characters and runs of blanks one blank.
 */
public class BibTeXReader {
	private static final String[][] LATEX_CHARACTERS = { { "\\\"a", "ä" }, { "\\\"o", "ö" }, { "\\\"u", "ü" },
			{ "\\\"A", "Ä" }, { "\\\"O", "Ö" }, { "\\\"U", "Ü" }, { "\\ss", "ß" }, { "\\&", "&" } };

	public static class BibTeXItem {
		public String id;
		public String type;
		public List<KeyValuePairAlpha> values = new ArrayList<KeyValuePairAlpha>();
	}

	private final BufferedReader reader;
	private BibTeXItem item;

	public BibTeXReader(File file) throws IOException {
		// The charset is chosen from the two candidates before the reader is opened, so all later
		// reads decode with it.
		String charset = new MustFile(file).chooseSuitableCharset(new String[] { "UTF-8", "windows-1252" });
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
	}

	/**
	 * Reads the next entry; false at the end of the file.
	 */
	public boolean nextSection() throws IOException {
		int c;
		while ((c = reader.read()) >= 0) {
			if (c != '@') {
				continue;
			}
			StringBuilder type = new StringBuilder();
			while ((c = reader.read()) >= 0 && c != '{' && c != '(') {
				type.append((char) c);
			}
			// The closer follows the opening character, so "@book(k, title={a)b})" ends only at
			// the final ')', because the inner ')' lies inside braces.
			String body = readUntilClosing(c == '(' ? ')' : '}');
			String t = type.toString().trim();
			if (t.equalsIgnoreCase("comment") || t.equalsIgnoreCase("preamble") || t.equalsIgnoreCase("string")) {
				continue;
			}
			item = parse(t, body);
			return true;
		}
		return false;
	}

	public BibTeXItem getItem() {
		return item;
	}

	public void close() throws IOException {
		reader.close();
	}

	/**
	 * Braces are counted but kept in the text, and the closing character itself is consumed
	 * without being appended.
	 */
	private String readUntilClosing(char closing) throws IOException {
		StringBuilder sb = new StringBuilder();
		int depth = 0;
		int c;
		while ((c = reader.read()) >= 0) {
			if (c == '{') {
				depth++;
			} else if (c == '}' && depth > 0) {
				depth--;
			} else if (c == closing && depth == 0) {
				break;
			}
			sb.append((char) c);
		}
		return sb.toString();
	}

	private static BibTeXItem parse(String type, String body) {
		BibTeXItem result = new BibTeXItem();
		result.type = type;
		List<String> parts = splitTopLevel(body);
		result.id = parts.isEmpty() ? "" : parts.get(0).trim();
		for (int i = 1; i < parts.size(); i++) {
			int eq = parts.get(i).indexOf('=');
			// Parts with no '=', or with '=' as their first character, are dropped.
			if (eq > 0) {
				result.values.add(new KeyValuePairAlpha(parts.get(i).substring(0, eq).trim().toLowerCase(),
						cleanValue(parts.get(i).substring(eq + 1))));
			}
		}
		return result;
	}

	/**
	 * Splits at the commas outside braces and quotes.
	 */
	private static List<String> splitTopLevel(String body) {
		List<String> parts = new ArrayList<String>();
		int depth = 0;
		boolean quoted = false;
		int begin = 0;
		for (int i = 0; i < body.length(); i++) {
			char c = body.charAt(i);
			if (c == '{') {
				depth++;
			} else if (c == '}') {
				depth--;
			} else if (c == '"' && depth == 0) {
				quoted = !quoted;
			} else if (c == ',' && depth == 0 && !quoted) {
				parts.add(body.substring(begin, i));
				begin = i + 1;
			}
		}
		// A trailing comma after the last field leaves only a blank remainder, which adds no part.
		if (body.substring(begin).trim().length() > 0) {
			parts.add(body.substring(begin));
		}
		return parts;
	}

	private static String cleanValue(String raw) {
		// Braces go first, so "{\"a}" becomes \"a, which the table then turns into ä.
		String value = raw.trim().replace("{", "").replace("}", "");
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
			value = value.substring(1, value.length() - 1);
		}
		for (String[] latex : LATEX_CHARACTERS) {
			value = value.replace(latex[0], latex[1]);
		}
		return value.replaceAll("\\s+", " ").trim();
	}
}
