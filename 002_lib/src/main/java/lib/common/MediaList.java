/*
 * The constructor takes the range filters and the chosen columns, and set picks the sort. runCore
 * then builds one query over catalogue joined with copies: it prints the active filters first,
 * then one table row per copy. Each condition added to the where clause also gets a header line,
 * except the open upper bound of the signature range. A stop ends the row loop, but the table,
 * footer and file are still closed.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.util.DateString;

import java.sql.Date;
import java.util.Vector;

import lib.data.DoKataMedia;

/**
 * One row per copy in a signature range, optionally only copies entered from a date on: media
 * type and title, then the columns the user chose, sorted by title ("T") or signature ("S").
 */
public class MediaList extends ListOutputThread {

	private String fromSign;
	private String toSign;
	private Date fromDate;
	private Vector<String> columnHeaders;
	private Vector<String> columnNames;
	/**
	 * "S" sorts by signature through getCopyOrder. Any other value, including null when set was
	 * never called, sorts by title.
	 */
	private String sort;

	/**
	 * @param fromDate null for copies of any entry date
	 * @param columnHeaders the headers of the chosen columns, index-aligned with columnNames
	 */
	public MediaList(ExtendedSessionResources sessionResources, String fromSign, String toSign, Date fromDate,
			Vector<String> columnHeaders, Vector<String> columnNames) {
		super(sessionResources);
		this.fromSign = fromSign;
		this.toSign = toSign;
		this.fromDate = fromDate;
		this.columnHeaders = columnHeaders;
		this.columnNames = columnNames;
	}

	public String getFileName() {
		return "media" + HtmlFile.HTML_FILE_EXTENSION;
	}

	public void set(String sort) {
		this.sort = sort;
	}

	public void runCore(DataObjectConstructionDetails docd) throws Exception {
		DoKataMedia doKataMedia = register(new DoKataMedia(docd));
		String title = sessionResources.getAppResStr("Medienliste_allgemein");
		createOutputFileWithHeading(title, "Perpustakaan");

		out.writeln("<TABLE ALIGN=BLEEDLEFT BORDER=0>");
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doKataMedia);
		// A null or empty bound adds no condition, so that side of the range stays open.
		if (fromSign != null && fromSign.length() > 0) {
			out.writeTableRow(new String[] { sessionResources.getAppResStr("Von_Signatur") + ":", fromSign });
			wc.append("Katalog.SystemId", ">=", fromSign);
		}
		// "zzzzzzzzzz" is the dialog's open upper bound, so it is not printed.
		if (toSign != null && toSign.length() > 0) {
			if (!"zzzzzzzzzz".equals(toSign)) {
				out.writeTableRow(new String[] { sessionResources.getAppResStr("Bis_Signatur") + ":", toSign });
			}
			// The condition is applied even for the open bound, so copies whose SystemId sorts
			// above it are left out.
			wc.append("Katalog.SystemId", "<=", toSign);
		}
		if (fromDate != null) {
			out.writeTableRow(new String[] { sessionResources.getAppResStr("Erfasst_ab") + ":", new DateString(fromDate).getEditableDateStringShort() });
			wc.append("Medien.ErfassDat", ">=", fromDate);
		}
		out.writeTableRow(new String[] { sessionResources.getAppResStr("Stand") + ":", new DateString().getEditableDateStringShort() });
		out.endTable();
		out.writeln("<BR>");

		out.beginTable();
		out.beginRow();
		// Two fixed columns precede the user's. columnHeaders must have the same length and order
		// as columnNames, or headers and values misalign.
		out.outTDb(sessionResources.getAppResStr("MA"));
		out.outTDb(sessionResources.getAppResStr("Titel"));
		for (String columnHeader : columnHeaders) {
			out.outTDb(columnHeader);
		}
		out.endRow();

		// Set before the select, because the sorting happens inside the query and the status would
		// otherwise stay unchanged while it runs.
		setStatusInformation(sessionResources.getAppResStr("Sortiere_..."));
		doKataMedia.select("*", "Katalog join Medien on Katalog.KatalogNi = Medien.KatalogNi", wc, getCopyOrder("S".equals(sort)));
		while (isToRun() && doKataMedia.nextRow()) {
			setStatusInformation(doKataMedia.getRAKline1());
			out.beginRow();
			out.outTDForContent(doKataMedia.getText("MedArtKb"));
			out.outTDForContent(doKataMedia.getRAKline1());
			// Signatur and Verlag are composed values rather than plain columns, so they have
			// their own accessors. Any other name is read as text whatever its column type.
			for (String columnName : columnNames) {
				if ("Signatur".equals(columnName)) {
					out.outTDForContent(doKataMedia.getSignature());
				} else if ("Verlag".equals(columnName)) {
					out.outTDForContent(doKataMedia.getVerlagKomplett());
				} else {
					out.outTDForContent(doKataMedia.getTextNoMatterWhatTypeOfColumn(columnName));
				}
			}
			out.endRow();
		}
		// Closed before the footer, and also after a stop that left rows unread.
		doKataMedia.closeQuery();
		out.endTable();
		out.outputFooter();
		out.close();
	}

}
