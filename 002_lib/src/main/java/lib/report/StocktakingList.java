/*
 * Writes an HTML list of the copies whose inventory date is empty or before a given date, and runs
 * as a list output thread. runCore first writes a table of the filters in use while building one
 * prepared-statement condition from them. It then queries titles joined with their copies, their
 * unavailability reason and any loan, ordered by room. Rows are written room by room, each room
 * with its own heading and table, and a count of copies plus the footer follow. The sort chosen
 * through set must be in place before runCore reads it.
 */
package lib.report;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.util.DateString;

import java.sql.Date;
import java.util.Vector;

import lib.common.ClassMarkLimitation;
import lib.common.ExtendedSessionResources;
import lib.common.ListOutputThread;
import lib.common.Parameter;
import lib.data.DoKataMedia;
import lib.data.DoKlarSyst;
import lib.data.KataWhereCondition;

/**
 * The copies not scanned at the stocktaking: their inventory date is empty or before the given
 * date. Grouped by room, one row per copy, lent copies marked; the chosen columns follow.
 */
public class StocktakingList extends ListOutputThread {

	/**
	 * Cut-off date: copies inventoried on or after this date are left out.
	 */
	private Date invDate;
	/**
	 * An empty string means no lower bound; the same holds for toRaum as the upper bound.
	 */
	private String fromRaum;
	private String toRaum;
	private ClassMarkLimitation classMarkLimitation;
	private String isbn;
	/**
	 * Read in step with columnNames: header i heads the extra cell taken from column name i, so
	 * both lists need the same length and order.
	 */
	private Vector<String> columnHeaders;
	private Vector<String> columnNames;
	private String sort;

	public StocktakingList(ExtendedSessionResources sessionResources, Date invDate, String fromRaum, String toRaum,
			ClassMarkLimitation classMarkLimitation, String isbn, Vector<String> columnHeaders, Vector<String> columnNames) {
		super(sessionResources);
		this.invDate = invDate;
		this.fromRaum = fromRaum;
		this.toRaum = toRaum;
		this.classMarkLimitation = classMarkLimitation;
		this.isbn = isbn;
		this.columnHeaders = columnHeaders;
		this.columnNames = columnNames;
	}

	public String getFileName() {
		return "stocktaking" + HtmlFile.HTML_FILE_EXTENSION;
	}

	/**
	 * Stores the sort choice that runCore reads; it must be called before runCore runs.
	 */
	public void set(String sort) {
		this.sort = sort;
	}

	public void runCore(DataObjectConstructionDetails docd) throws Exception {
		DoKataMedia doKataMedia = register(new DoKataMedia(docd));
		String title = sessionResources.getAppResStr("Inventurliste");
		createOutputFileWithHeading(title, "Perpustakaan");

		out.writeln("<TABLE ALIGN=BLEEDLEFT BORDER=0>");
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doKataMedia);
		out.writeTableRow(new String[] { sessionResources.getAppResStr("Inventurdatum_vor") + ":", new DateString(invDate).getEditableDateStringShort() });
		// The placeholder takes the date added to the parameter list on the next line, so these
		// two steps belong together.
		wc.append("Medien.InventDat is null or Medien.InventDat < ?");
		wc.getParameters().add(invDate);
		if (fromRaum.length() > 0) {
			out.writeTableRow(new String[] { sessionResources.getAppResStr("Von_Raum") + ":", fromRaum });
			wc.append("Medien.RaumBez", ">=", fromRaum);
		}
		if (toRaum.length() > 0) {
			// When both bounds name the same room, only the from line is shown in the header, but
			// both the >= and the <= conditions still apply.
			if (!toRaum.equals(fromRaum)) {
				out.writeTableRow(new String[] { sessionResources.getAppResStr("Bis_Raum") + ":", toRaum });
			}
			wc.append("Medien.RaumBez", "<=", toRaum);
		}
		if (classMarkLimitation != null) {
			String from = classMarkLimitation.getSystemIdFrom();
			String to = classMarkLimitation.getSystemIdTo();
			if (from != null && from.length() > 0) {
				out.writeTableRow(new String[] { sessionResources.getAppResStr("Von_Signatur") + ":", from });
				wc.append("Katalog.SystemId", ">=", from);
			}
			if (to != null && to.length() > 0) {
				out.writeTableRow(new String[] { sessionResources.getAppResStr("Bis_Signatur") + ":", to });
				wc.append("Katalog.SystemId", "<=", to);
			}
			// A classification number narrows the titles to that class, and also to its
			// subordinate classes when requested, through the condition text of
			// KataWhereCondition.
			if (classMarkLimitation.getClassiNi() > 0) {
				DoKlarSyst doKlarSyst = register(new DoKlarSyst(docd));
				out.writeTableRow(new String[] { sessionResources.getAppResStr("Signatur") + ":", doKlarSyst.getAll(classMarkLimitation.getClassiNi()) });
				KataWhereCondition kwc = new KataWhereCondition(doKataMedia);
				kwc.consider(classMarkLimitation.getClassiNi(), classMarkLimitation.isToIncludingSubordinate());
				wc.append(kwc.toString());
			}
		}
		if (isbn.length() > 0) {
			out.writeTableRow(new String[] { sessionResources.getAppResStr("ISBN") + ":", isbn });
			wc.append("Katalog.ISBN", isbn);
		}
		out.writeTableRow(new String[] { sessionResources.getAppResStr("Stand") + ":", new DateString().getEditableDateStringShort() });
		out.endTable();

		// Copies are ordered by room first, which the grouping below relies on. Class-mark order
		// is asked for only with sort "S" and a class-mark concept other than "K".
		String order = "Medien.RaumBez, "
				+ getCopyOrder("S".equals(sort) && !"K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT)));
		setStatusInformation(sessionResources.getAppResStr("Sortiere_..."));
		// The left joins keep copies that have no unavailability reason or no loan. For such a
		// copy Rueckgabe is null and the status cell stays empty.
		doKataMedia.select("Katalog.*, Medien.*, Nichtverf.NichtVfBz, Ausleihe.Rueckgabe",
				"((Katalog join Medien on Katalog.KatalogNi = Medien.KatalogNi) left join Nichtverf on Nichtverf.NichtVfNi = Medien.NichtVfNi)"
						+ " left join Ausleihe on Ausleihe.MedienNi = Medien.MedienNi",
				wc, order);
		String lastRaum = null;
		int count = 0;
		// isToRun lets the thread stop between rows; the list is still closed with the count and
		// footer of the rows written so far.
		while (isToRun() && doKataMedia.nextRow()) {
			setStatusInformation(doKataMedia.getText("MedienEtik"));
			String raum = doKataMedia.getText("RaumBez");
			// lastRaum starts as null, so the first row always opens a table. Each later change of
			// room closes the previous table and starts a new page. An empty room name forms its
			// own group under the "no details" heading.
			if (!raum.equals(lastRaum)) {
				if (lastRaum != null) {
					out.endTable();
					out.pageBreak();
				}
				out.writeln("<P><B>" + sessionResources.getAppResStr("Raum") + ": "
						+ (raum.length() > 0 ? raum : sessionResources.getAppResStr("Ohne_Angabe")) + "</B></P>");
				out.beginTable();
				outputTableHeading();
				lastRaum = raum;
			}
			count++;
			out.beginRow();
			out.outTDForContent(doKataMedia.getText("MedienEtik"));
			out.outTDForContent(doKataMedia.getText("MedArtKb"));
			out.outTDForContent(doKataMedia.getRAKline1());
			out.outTDForContent(doKataMedia.getSignature());
			out.outTDForContent(doKataMedia.getDateFormattedWithShortYear("InventDat"));
			// A joined loan with a return date marks the copy as lent.
			out.outTDForContent(doKataMedia.getDate("Rueckgabe") != null ? sessionResources.getAppResStr("verliehen") : "");
			for (String columnName : columnNames) {
				// NichtVfNi is shown as its joined description instead of the number. Every other
				// column is read as text, whatever its type.
				out.outTDForContent("NichtVfNi".equals(columnName) ? doKataMedia.getText("NichtVfBz")
						: doKataMedia.getTextNoMatterWhatTypeOfColumn(columnName));
			}
			out.endRow();
		}
		doKataMedia.closeQuery();
		// Without any rows no table was opened, so none is closed.
		if (lastRaum != null) {
			out.endTable();
		}
		out.writeln("<P>" + count + " " + sessionResources.getAppResStr("Medien") + "</P>");
		out.outputFooter();
		out.close();
	}

	private void outputTableHeading() {
		out.beginRow();
		out.outTDb(sessionResources.getAppResStr("Medien-Barcode"));
		out.outTDb(sessionResources.getAppResStr("MA"));
		out.outTDb(sessionResources.getAppResStr("Titel"));
		out.outTDb(sessionResources.getAppResStr("Signatur"));
		out.outTDb(sessionResources.getAppResStr("Inventurdatum"));
		out.outTDb(sessionResources.getAppResStr("Status"));
		for (String columnHeader : columnHeaders) {
			out.outTDb(columnHeader);
		}
		out.endRow();
	}

}
