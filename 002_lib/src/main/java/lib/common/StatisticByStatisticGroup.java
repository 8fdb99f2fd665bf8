/*
 * Builds an HTML report that shows, for each statistic group and a date interval, additions,
 * removals, holdings, loans and a turnover ratio. runCore writes the page frame and collects the
 * distinct group values from the catalogue, loan statistics and removal tables. controlOutput then
 * walks each group's catalogue rows and passes them on to the inherited cumulation output. The
 * overridden hooks getDeltaAmount, extend and the output methods supply the counts and write each
 * table line. The position of the doKata cursor, the noKata flag and reportFieldValue are shared
 * between these steps, so getDeltaAmount reads whatever catalogue row controlOutput is currently
 * on.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.StandardDecimalFormat;
import de.lorvatra.util.DateString;

import java.sql.Date;
import java.util.Collections;
import java.util.Locale;
import java.util.Vector;

import lib.data.A;
import lib.data.DoKata;
import lib.data.DoMedien;
import lib.data.DoMedienAbg;
import lib.data.DoStatMedien;

public class StatisticByStatisticGroup extends AbstractSystematicCumulationOutput {

	private Locale locale;
	protected Date dateFrom, dateUntil;
	/**
	 * True only while controlOutput emits a group that has no catalogue rows; getDeltaAmount then
	 * returns an empty Result instead of reading doKata.
	 */
	private boolean noKata;

	protected DoKata doKata;
	protected DoMedien doMedien;
	protected DoMedienAbg doMedienAbg;
	protected DoStatMedien doStatMedien;

	public StatisticByStatisticGroup(ExtendedSessionResources sessionResources, Locale locale) {
		super(sessionResources);
		this.locale = locale;
	}

	public String getFileName() {
		return (Global.isGerman() ? "gruppe" : "group") + HtmlFile.HTML_FILE_EXTENSION;
	}

	/**
	 * runCore, getDeltaAmount and extend compare against both dates, so this is set before the
	 * report runs.
	 */
	public void setInterval(Date dateFrom, Date dateUntil) {
		this.dateFrom = dateFrom;
		this.dateUntil = dateUntil;
	}

	@Override
	public void runCore(DataObjectConstructionDetails dataObjectConstructionDetails) throws Exception {
		doKata = new DoKata(dataObjectConstructionDetails);
		doMedien = new DoMedien(dataObjectConstructionDetails);
		doMedienAbg = new DoMedienAbg(dataObjectConstructionDetails);
		doStatMedien = new DoStatMedien(dataObjectConstructionDetails);

		String reportFieldName = "StatGruppe";
		StringBuffer sbHeading = new StringBuffer(sessionResources.getAppResStr("Statistik_nach_Statistikgruppe"));

		setStatusInformation(sessionResources.getAppResStr("Sortiere_..."));

		htmlFile = new HtmlFile(writer, outputPath, sbHeading.toString(), "Perpustakaan");
		htmlFile.outputHeader();
		htmlFile.writeln("<h1>" + sbHeading.toString() + "</h1>");

		htmlFile.writeln("<table>");
		if (dateFrom != null)
			htmlFile.writeTableRow(new String[] { sessionResources.getAppResStr("Von"), new DateString(locale, dateFrom).getEditableDateString() });
		if (dateUntil != null)
			htmlFile.writeTableRow(new String[] { sessionResources.getAppResStr("Bis"), new DateString(locale, dateUntil).getEditableDateString() });
		htmlFile.writeln("</table>");
		htmlFile.writeln("<br><br>");

		htmlFile.writeln("<table>");
		htmlFile.writeTableHeader(new String[] { sessionResources.getAppResStr("Statistikgruppe"), sessionResources.getAppResStr("Zugang"),
				sessionResources.getAppResStr("Abgang"), sessionResources.getAppResStr("Bestand"), sessionResources.getAppResStr("Ausleihe"),
				sessionResources.getAppResStr("Umschlag") });

		WhereCondition where = new WhereCondition(doKata);
		where.append("StatGruppe", ">", "");
		// The "> ''" condition leaves out empty and NULL groups in SQL. When the query cannot be
		// opened, the else branch falls back to a sorted select over the catalogue.
		if (doKata.openQuery("select distinct StatGruppe from Katalog where " + where)) {
			CaseInsenitiveVector valueStrings = new CaseInsenitiveVector();
			// The blank group is seeded first so that it always gets a row, even though every
			// query below leaves blanks out.
			valueStrings.add("");
			while (doKata.nextRow()) {
				reportFieldValue = doKata.getText("StatGruppe");
				// The contains check keeps each group only once across all three sources.
				if (!valueStrings.contains(reportFieldValue))
					valueStrings.add(reportFieldValue);
			}
			doKata.closeQuery();

			where = new WhereCondition(doStatMedien);
			where.append("StatGruppe", ">", "");
			where.append("AuslDatum", ">=", dateFrom);
			where.appendLowerEqual("AuslDatum", dateUntil);
			// Loan statistics add groups that were lent in the interval, even if no catalogue
			// title carries that group any more.
			doStatMedien.openQuery("select distinct StatGruppe from StatMedien where " + where);
			while (doStatMedien.nextRow()) {
				reportFieldValue = doStatMedien.getText("StatGruppe");
				if (!valueStrings.contains(reportFieldValue))
					valueStrings.add(reportFieldValue);
			}
			doStatMedien.closeQuery();

			where = new WhereCondition(doMedienAbg);
			where.append("StatGruppe", ">", "");
			// Removed copies add groups whose titles may be gone from the catalogue.
			doMedienAbg.openQuery("select distinct StatGruppe from MedienAbg where " + where);
			while (doMedienAbg.nextRow()) {
				reportFieldValue = doMedienAbg.getText("StatGruppe");
				if (!valueStrings.contains(reportFieldValue))
					valueStrings.add(reportFieldValue);
			}
			doMedienAbg.closeQuery();

			controlOutput(valueStrings);
		}
		else {
			doKata.select("KatalogNi, " + reportFieldName, (String) null, reportFieldName);
			controlOutput(doKata, reportFieldName);
			doKata.closeQuery();
		}

		// All four data objects are freed only after both branches have finished their queries.
		doKata.free();
		doStatMedien.free();
		doMedien.free();
		doMedienAbg.free();

		htmlFile.writeln("</table>");

		htmlFile.outputFooter();
		htmlFile.close();
	}

	protected void controlOutput(Vector<String> valueStrings) {
		// Sorting ignores case, so for example "b", "A" and "" come out as "", "A", "b".
		Collections.sort(valueStrings, String.CASE_INSENSITIVE_ORDER);
		for (String valueString : valueStrings) {
			this.reportFieldValue = valueString;
			int count = 0;
			WhereCondition where = new WhereCondition(doKata);
			where.append("StatGruppe", valueString);
			doKata.select("KatalogNi, StatGruppe", where);
			while (doKata.nextRow()) {
				count++;
				// Each catalogue row of the group is passed on while doKata is still positioned on
				// it, which getDeltaAmount relies on.
				controlOutput(reportFieldValue);
			}
			doKata.closeQuery();
			// A group found only in loans or removals has no catalogue rows, so it is emitted once
			// with noKata set and a zero holding.
			if (count == 0) {
				noKata = true;
				controlOutput(reportFieldValue);
				noKata = false;
			}
		}
		// Called once after all groups, so that the final rows are written after the last group's
		// rows.
		afterLoop();
	}
	@Override
	protected void outputOtherRowElements(Result result) {
		outputRow(sessionResources.getAppResStr("Ohne_Angabe"), result);
	}

	@Override
	protected void outputOverallRowElements(Result result) {
		outputRow(sessionResources.getAppResStr("Gesamtsumme"), result);
	}

	@Override
	protected void outputRow(String valueString, Result result) {
		double turnover = 0;
		// Turnover is loans per copy held, for example 30 loans and 12 copies give 2.5; with no
		// copies it stays 0 to avoid dividing by zero.
		if (result.amount > 0)
			turnover = (result.lends / (double)result.amount);
		htmlFile.writeTableRowNumeric(new String[] { valueString, String.valueOf(result.admission), String.valueOf(result.reduction),
				String.valueOf(result.amount), String.valueOf(result.lends),
				String.valueOf(StandardDecimalFormat.getInstance().format(turnover)) });
	}

	@Override
	protected Result getDeltaAmount() {
		Result result = new Result();
		if (noKata)
			return result;
		WhereConditionForPrepStmts whereCondition = new WhereConditionForPrepStmts(doMedien);
		// Uses the current doKata row, so every copy of that one catalogue title is counted.
		whereCondition.append("KatalogNi", doKata.getInt(A.KATALOG_NI));
		doMedien.select("KatalogNi, KaufDat, ErfassDat", whereCondition);
		// The loop stops early once isToRun() returns false, and the partial counts are returned.
		while (isToRun() && doMedien.nextRow()) {
			Date kaufdat = doMedien.getDate("KaufDat");
			Date erfassdat = doMedien.getDate("ErfassDat");
			if (erfassdat == null)
				Logger.getInstance().warn(getClass(), "ErfassDat is null!");
			// A missing purchase date falls back to the entry date.
			if (kaufdat == null)
				kaufdat = erfassdat;
			// A copy counts as held when it came in on or before dateUntil, or has no date at all.
			// It also counts as an addition only when its date is on or after dateFrom.
			if (kaufdat == null || kaufdat.compareTo(dateUntil) <= 0) {
				result.amount++;
				if (kaufdat != null && kaufdat.compareTo(dateFrom) >= 0)
					result.admission++;
			}
		}
		doMedien.closeQuery();
		return result;
	}

	@Override
	protected void extend(Result result, String valueString) {
		WhereConditionForPrepStmts whereCondition = new WhereConditionForPrepStmts(doStatMedien);
		whereCondition.append("AuslDatum", ">=", dateFrom);
		whereCondition.appendLowerEqual("AuslDatum", dateUntil, doStatMedien);
		// A null valueString adds no group filter. A whitespace-only value is reduced to "" so
		// that it matches the blank group.
		if (valueString != null) {
			if (valueString.trim().equals(""))
				whereCondition.append("StatGruppe", "");
			else
				whereCondition.append("StatGruppe", valueString);
		}
		// Loans are counted per group for the whole interval, not per catalogue title.
		result.lends = doStatMedien.getNbrOfFittingItems(whereCondition);

		WhereConditionForPrepStmts whereConditionAbg = new WhereConditionForPrepStmts(doMedienAbg);
		whereConditionAbg.append("LoeschDat", ">=", dateFrom);
		whereConditionAbg.appendLowerEqual("LoeschDat", dateUntil, doStatMedien);
		// Only removal rows with a positive MEDIEN_NI are counted as reductions.
		whereConditionAbg.append(A.MEDIEN_NI, ">", 0);
		if (valueString != null) {
			if (valueString.trim().equals(""))
				whereConditionAbg.append("StatGruppe", "");
			else
				whereConditionAbg.append("StatGruppe", valueString);
		}
		result.reduction = doMedienAbg.getNbrOfFittingItems(whereConditionAbg);
	}

}
