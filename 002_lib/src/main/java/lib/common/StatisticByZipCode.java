package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.util.DateString;

import java.util.Locale;

/**
 * Report per zip code of the readers: how many readers were registered up to the end of the
 * interval, how many of them within it, and the loans booked within it under that zip code.
 * Readers without a zip code follow in one row, then the grand total.
 */
public class StatisticByZipCode extends GroupStatistic {

	public StatisticByZipCode(ExtendedSessionResources sessionResources, Locale locale) {
		super(sessionResources, locale);
	}

	@Override
	public String getFileName() {
		return (Global.isGerman() ? "postleitzahl" : "zip_code") + HtmlFile.HTML_FILE_EXTENSION;
	}

	@Override
	public void runCore(DataObjectConstructionDetails details) throws Exception {
		String title = sessionResources.getAppResStr("Statistik_nach_PLZ");
		setStatusInformation(sessionResources.getAppResStr("Sortiere_..."));
		htmlFile = new HtmlFile(writer, outputPath, title, "Perpustakaan");
		htmlFile.outputHeader();
		htmlFile.writeln("<h1>" + title + "</h1>");

		htmlFile.writeln("<table>");
		htmlFile.writeTableRow(new String[] { sessionResources.getAppResStr("Von"), new DateString(locale, dateFrom).getEditableDateString() });
		htmlFile.writeTableRow(new String[] { sessionResources.getAppResStr("Bis"), new DateString(locale, dateUntil).getEditableDateString() });
		htmlFile.writeln("</table>");
		htmlFile.writeln("<br>");

		htmlFile.writeln("<table border=\"1\">");
		htmlFile.writeTableHeader(new String[] {
				sessionResources.getAppResStr("PLZ"),
				sessionResources.getAppResStr("Leser"),
				sessionResources.getAppResStr("Neu"),
				sessionResources.getAppResStr("Ausleihen") });
		// Readers without a zip code (null or empty) must come together, so that they form one
		// group.
		doLeser.select("LeserNi, PLZ, ErfassDat", (String) null, "PLZ nulls first");
		controlOutput(doLeser, "PLZ");
		doLeser.closeQuery();
		htmlFile.writeln("</table>");

		htmlFile.outputFooter();
		htmlFile.close();
	}

	/**
	 * Adds the loans of the interval booked under the zip code.
	 */
	@Override
	protected void extend(Result result, String plz) {
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doStatMedien);
		appendInterval(wc, "AuslDatum", dateFrom, dateUntil);
		appendGroup(wc, "PLZ", plz);
		result.lends = doStatMedien.getNbrOfFittingItems(wc);
	}

	@Override
	protected void outputRow(String plz, Result result) {
		if (result.hasContent()) {
			htmlFile.writeTableRowNumeric(new String[] { plz, String.valueOf(result.amount), String.valueOf(result.admission),
					String.valueOf(result.lends) });
		}
	}

	@Override
	protected void outputOtherRowElements(Result result) {
		outputRow(sessionResources.getAppResStr("Ohne_Angabe"), result);
	}

	@Override
	protected void outputOverallRowElements(Result result) {
		outputRow(sessionResources.getAppResStr("Gesamtsumme"), result);
	}

}
