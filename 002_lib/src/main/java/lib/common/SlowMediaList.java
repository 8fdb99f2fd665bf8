/*
 * Writes an HTML list of loans whose return date lies before today, or before today plus the
 * preview days, with one row per loan showing the signature, title, copy label, reader, card
 * number, due date and a day count. set must be called before runCore, because runCore reads the
 * sort key and the preview days that set stores. runCore writes a small header table, then the
 * column heads, then streams the rows of one joined query into the table before closing the file.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.util.DateString;
import de.lorvatra.util.MustCalendar;

import java.sql.Date;

import lib.data.DoAuslLeserKata;

/**
 * The overdue copies, one row each with its reader, sorted by signature ("S") or title ("T").
 * With preview days, loans falling due within that many days are listed as well.
 */
public class SlowMediaList extends ListOutputThread {

	private String sort;
	private int previewDays;

	public SlowMediaList(ExtendedSessionResources sessionResources) {
		super(sessionResources);
	}

	public String getFileName() {
		return "slowMedia" + HtmlFile.HTML_FILE_EXTENSION;
	}

	public void set(String sort, int previewDays) {
		this.sort = sort;
		this.previewDays = previewDays;
	}

	public void runCore(DataObjectConstructionDetails docd) throws Exception {
		DoAuslLeserKata doAuslLeserKata = register(new DoAuslLeserKata(docd));
		createOutputFileWithHeading(getLabel("Liste_saeumiger_Medien"), "Perpustakaan");
		out.writeln("<TABLE ALIGN=BLEEDLEFT BORDER=0>");
		out.writeTableRow(new String[] { getLabel("Stand") + ":", new DateString().getEditableDateStringShort() });
		if (previewDays > 0) {
			out.writeTableRow(new String[] { getLabel("Vorschau") + ":", previewDays + " " + getLabel("Tage") });
		}
		out.endTable();
		out.writeln("<BR>");

		out.beginTable();
		out.beginRow();
		out.outTDb(getLabel("Signatur"));
		out.outTDb(getLabel("Titel"));
		out.outTDb(getLabel("Medien-Barcode"));
		out.outTDb(getLabel("Leser"));
		out.outTDb(getLabel("Ausweis-Nummer"));
		out.outTDrb(getLabel("Faellig"));
		out.outTDrb(getLabel("Tage"));
		out.endRow();

		Date today = MustCalendar.getTodaySqlDate();
		// With no preview the margin is today itself, so only loans due before today are listed.
		// With previewDays 3 the margin is today plus 3 × 86,400,000 ms, so loans due before the
		// day three days ahead are listed as well.
		Date margin = previewDays > 0 ? new Date(today.getTime() + 86400000L * previewDays) : today;
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doAuslLeserKata);
		wc.append("Ausleihe.Rueckgabe", "<", margin);
		// The left join on Leser keeps a loan in the list even when no reader row matches it. A
		// sort of "T" passes false to getCopyOrder; any other value, null included, passes true.
		doAuslLeserKata.select("*", "((Ausleihe join Medien on Medien.MedienNi = Ausleihe.MedienNi)"
				+ " join Katalog on Katalog.KatalogNi = Medien.KatalogNi) left join Leser on Leser.LeserNi = Ausleihe.LeserNi", wc,
				getCopyOrder(!"T".equals(sort)));
		// isToRun is checked before each row, so a stop still closes the query and the file with
		// the rows written so far.
		while (isToRun() && doAuslLeserKata.nextRow()) {
			setStatusInformation(doAuslLeserKata.getText("MedienEtik"));
			Date due = doAuslLeserKata.getDate("Rueckgabe");
			out.beginRow();
			out.outTDForContent(doAuslLeserKata.getSignatureMax());
			out.outTDForContent(doAuslLeserKata.getRAKline1());
			out.outTDForContent(doAuslLeserKata.getText("MedienEtik"));
			out.outTDForContent(doAuslLeserKata.getTitledFullName());
			out.outTDForContent(doAuslLeserKata.getText("AusweisId"));
			out.outTDr(new DateString(due).getEditableDateStringShort());
			out.outTDr(MustCalendar.getDiffDays(due, today));
			out.endRow();
		}
		doAuslLeserKata.closeQuery();
		out.endTable();
		out.outputFooter();
		out.close();
	}

}
