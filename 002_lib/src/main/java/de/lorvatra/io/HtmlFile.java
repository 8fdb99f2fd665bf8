package de.lorvatra.io;

import de.lorvatra.util.Browser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Date;

/**
 * An HTML report. The callers write the markup themselves; writeln converts '&' and every
 * non-ASCII character to an entity, so the page shows the same in any charset, while
 * writelnNonConverted writes the text as it is (for entities like &amp;nbsp;).
 */
public class HtmlFile {
	public static final String HTML_FILE_EXTENSION = ".html";

	private final PrintWriter out;
	private final boolean ownWriter;
	private final String outputPath;
	private final String title;
	private final String generator;

	/**
	 * Writes to w, or, when w is null, to the file at outputPath.
	 */
	public HtmlFile(Writer w, String outputPath, String title, String generator) throws IOException {
		this.outputPath = outputPath;
		this.title = title;
		this.generator = generator;
		ownWriter = w == null;
		out = new PrintWriter(ownWriter ? openFile(outputPath) : w);
	}

	/**
	 * Writes to the file at path; HTML_FILE_EXTENSION is appended when path has no HTML extension.
	 */
	public HtmlFile(String path, String title, String generator) throws IOException {
		this(null, withExtension(path), title, generator);
	}

	private static String withExtension(String path) {
		String lower = path.toLowerCase();
		return lower.endsWith(HTML_FILE_EXTENSION) || lower.endsWith(".htm") ? path : path + HTML_FILE_EXTENSION;
	}

	private static Writer openFile(String path) throws IOException {
		File parent = new File(path).getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		return new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8);
	}

	public void outputHeader() {
		outputHeader(false);
	}

	/**
	 * Begins the page; with withTimestamp the creation time is shown under the body's top.
	 */
	public void outputHeader(boolean withTimestamp) {
		writelnNonConverted("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
		writelnNonConverted("<HTML>");
		writelnNonConverted("<HEAD>");
		writelnNonConverted("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">");
		writelnNonConverted("<META NAME=\"generator\" CONTENT=\"" + convert(generator) + "\">");
		writelnNonConverted("<TITLE>" + convert(title) + "</TITLE>");
		writelnNonConverted("<STYLE TYPE=\"text/css\">body { font-family: sans-serif; } td, th { vertical-align: top; }</STYLE>");
		writelnNonConverted("</HEAD>");
		writelnNonConverted("<BODY>");
		if (withTimestamp) {
			writeln("<P><SMALL>" + DateFormat.getDateTimeInstance().format(new Date()) + "</SMALL></P>");
		}
	}

	public void outputFooter() {
		writelnNonConverted("</BODY>");
		writelnNonConverted("</HTML>");
	}

	public void writeln(String s) {
		out.println(convert(s));
	}

	public void println(String s) {
		writeln(s);
	}

	public void writelnNonConverted(String s) {
		out.println(s);
	}

	/**
	 * '&' and every character beyond ASCII as an entity.
	 */
	private static String convert(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') {
				sb.append("&amp;");
			} else if (c > 127) {
				sb.append("&#").append(s.codePointAt(i)).append(';');
				if (Character.isHighSurrogate(c)) {
					i++;
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public void pageBreak() {
		writelnNonConverted("<DIV STYLE=\"page-break-after: always\"></DIV>");
	}

	public void beginTable() {
		writelnNonConverted("<TABLE BORDER=1 CELLSPACING=0 CELLPADDING=2>");
	}

	public void endTable() {
		writelnNonConverted("</TABLE>");
	}

	public void beginRow() {
		writelnNonConverted("<TR>");
	}

	public void endRow() {
		writelnNonConverted("</TR>");
	}

	public void outTD(String s) {
		writeln("<TD>" + s + "</TD>");
	}

	public void outTD(int i) {
		outTD(Integer.toString(i));
	}

	public void outTD(String s, int colspan) {
		writeln("<TD COLSPAN=" + colspan + ">" + s + "</TD>");
	}

	public void outTDb(String s) {
		writeln("<TD><B>" + s + "</B></TD>");
	}

	public void outTDr(String s) {
		writeln("<TD ALIGN=RIGHT>" + s + "</TD>");
	}

	public void outTDr(int i) {
		outTDr(Integer.toString(i));
	}

	public void outTDrb(String s) {
		writeln("<TD ALIGN=RIGHT><B>" + s + "</B></TD>");
	}

	/**
	 * A cell that keeps its height when the content is empty.
	 */
	public void outTDForContent(String s) {
		if (s == null || s.trim().length() == 0) {
			writelnNonConverted("<TD>&nbsp;</TD>");
		} else {
			outTD(s);
		}
	}

	public void writeTableHeader(String[] cells) {
		StringBuilder sb = new StringBuilder("<TR>");
		for (String cell : cells) {
			sb.append("<TH>").append(cell).append("</TH>");
		}
		writeln(sb.append("</TR>").toString());
	}

	public void writeTableRow(String[] cells) {
		StringBuilder sb = new StringBuilder("<TR>");
		for (String cell : cells) {
			sb.append("<TD>").append(cell).append("</TD>");
		}
		writeln(sb.append("</TR>").toString());
	}

	/**
	 * A row of figures: the first cell (the label) left, the others right-aligned.
	 */
	public void writeTableRowNumeric(String[] cells) {
		StringBuilder sb = new StringBuilder("<TR>");
		for (int i = 0; i < cells.length; i++) {
			sb.append(i == 0 ? "<TD>" : "<TD ALIGN=RIGHT>").append(cells[i]).append("</TD>");
		}
		writeln(sb.append("</TR>").toString());
	}

	public void flush() {
		out.flush();
	}

	/**
	 * Closes the file; a writer given by the caller is only flushed.
	 */
	public void close() {
		if (ownWriter) {
			out.close();
		} else {
			out.flush();
		}
	}

	public void presentInBrowser() {
		Browser.visitURL("file://" + new File(outputPath).getAbsolutePath());
	}
}
