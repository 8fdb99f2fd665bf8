/*
 * Writes an HTML table of visits and loans per reader group, with member counts, for the current
 * year, the previous year and the span since dateFrom. runCore walks the groups in sort order and
 * asks the inherited doStatMedien for three cumulations per group. It asks the inherited doLeser
 * for the member count and adds each result into the inherited running totals. After the group
 * rows it appends a row for readers with group number 0 and then a grand total row.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.util.DateString;

import java.sql.Date;
import java.util.Locale;

import lib.data.A;
import lib.data.DoLeserGru;
import lib.data.DoStatMedien;

public class StatisticByUserGroup extends GroupStatistic {

	/**
	 * Created anew at the start of each runCore from the construction details.
	 */
	protected DoLeserGru doLeserGru;

	public StatisticByUserGroup(ExtendedSessionResources sessionResources, Locale locale) {
		super(sessionResources, locale);
	}

	@Override
	public String getFileName() {
		return (Global.isGerman() ? "lesergruppe" : "user_group" ) + HtmlFile.HTML_FILE_EXTENSION;
	}

	@Override
	public void setInterval(Date startDate, Date endDate) {
		this.dateFrom = startDate;
		this.dateUntil = endDate;
	}

	public void runCore(DataObjectConstructionDetails details) throws Exception {

		doLeserGru = new DoLeserGru(details);

		// create output
		
		StringBuffer spbTitle = new StringBuffer(sessionResources.getAppResStr(
			"Benutzergruppen-Statistik"));
		setStatusInformation(sessionResources.getAppResStr("Sortiere_..."));
		htmlFile = new HtmlFile(writer, outputPath, spbTitle.toString(), "Perpustakaan");

		htmlFile.outputHeader();

		htmlFile.writeln("<h1>" + spbTitle.toString() + "</h1>");

		htmlFile.writeln("<table>");
		if (dateFrom != null) {
			htmlFile.writeTableRow(new String[] {
				sessionResources.getAppResStr("Ab"),
				new DateString(locale, dateFrom).getEditableDateString() });
		}
		htmlFile.writeln("</table>");

		// Legend for the cells below, each of which holds visits, a slash, then loans, for example
		// 12 / 30.
		String darstellung = "Darstellung: Besuche/Ausleihen";
		htmlFile.writeln(darstellung);
		htmlFile.writeln("<br><br>");

		htmlFile.writeln("<table border=\"1\">");
		htmlFile.writeTableHeader(new String[] {
				sessionResources.getAppResStr("Lesergruppe"),
				sessionResources.getAppResStr("Mitglieder"),
				sessionResources.getAppResStr("Laufendes_Jahr"),
				sessionResources.getAppResStr("Vorjahr"),
				sessionResources.getAppResStr("Gesamt") });

		// Groups are ordered by sort position, then by name.
		doLeserGru.select("*", "", A.SORTPOS.getFieldName() + ", LeserGruBz"); 
		
		int nCurrMembers = 0;
		DoStatMedien.Cumulation cumulationPrev, cumulationAll;

		while (doLeserGru.nextRow()) {

			setStatusInformation(doLeserGru.getText("LeserGruBz"));

			// previous year
			WhereCondition whereCondition = new WhereCondition(doStatMedien);
			whereCondition.append("LeserGruNi", doLeserGru.getInt("LeserGruNi"));
			// Offset -1 here and 0 below, matching the previous-year and current-year columns.
			appendYearCondition(whereCondition, -1);
			cumulationPrev = doStatMedien.getCumulation(whereCondition);

			// current year
			whereCondition = new WhereCondition(doStatMedien);
			whereCondition.append("LeserGruNi", doLeserGru.getInt("LeserGruNi"));
			appendYearCondition(whereCondition, 0);
			// cumulationAll holds the current-year figures, while the Gesamt column comes from
			// cumulationInterval.
			cumulationAll = doStatMedien.getCumulation(whereCondition);

			whereCondition = new WhereCondition(doStatMedien);
			whereCondition.append("LeserGruNi", doLeserGru.getInt("LeserGruNi"));
			// Only a lower bound is set, so this counts loans from dateFrom onward with no end
			// date.
			whereCondition.append("AuslDatum", ">=", dateFrom, doStatMedien);
			DoStatMedien.Cumulation cumulationInterval = doStatMedien.getCumulation(whereCondition);

			// Members are counted from the reader table by group number, independent of any date.
			nCurrMembers = doLeser.getNbrOfFittingItems(new WhereConditionForPrepStmts(
					A.LESERGRUNI, doLeserGru.getInt("LeserGruNi")));
			// These running totals are inherited fields. They are added to here and printed in the
			// final row.
			allMembers += nCurrMembers;
			allLoansCurrent += cumulationAll.loans;
			allLoansLast += cumulationPrev.loans;
			allLoansSum += cumulationInterval.loans;
			allVisitsCurrent += cumulationAll.visits;
			allVisitsLast += cumulationPrev.visits;
			allVisitsSum += cumulationInterval.visits;

			htmlFile.writeTableRowNumeric(new String[] {
				doLeserGru.getText("LeserGruBz"),
				String.valueOf(nCurrMembers),
				String.valueOf(cumulationAll.visits) + " / " + String.valueOf(cumulationAll.loans),
				String.valueOf(cumulationPrev.visits + " / " + cumulationPrev.loans),
				String.valueOf(cumulationInterval.visits + " / " + cumulationInterval.loans)
				} 
			);
		} // while
		doLeserGru.closeQuery();

		// members with no user category --------------
		{ // (to minimize variable scope)
			setStatusInformation(sessionResources.getAppResStr("Ohne_Angabe"));

			// previous year
			WhereCondition whereCondition = new WhereCondition(doStatMedien);
			// Group number 0 collects readers without a user group. It is queried like any other
			// group but labelled Ohne_Angabe.
			whereCondition.append("LeserGruNi", 0);
			appendYearCondition(whereCondition, -1);
			cumulationPrev = doStatMedien.getCumulation(whereCondition);

			// current year
			whereCondition = new WhereCondition(doStatMedien);
			whereCondition.append("LeserGruNi", 0);
			appendYearCondition(whereCondition, 0);
			cumulationAll = doStatMedien.getCumulation(whereCondition);

			whereCondition = new WhereCondition(doStatMedien);
			whereCondition.append("LeserGruNi", 0);
			whereCondition.append("AuslDatum", ">=", dateFrom, doStatMedien);
			DoStatMedien.Cumulation cumulationInterval = doStatMedien.getCumulation(whereCondition);

			nCurrMembers = doLeser.getNbrOfFittingItems(new WhereConditionForPrepStmts(
					A.LESERGRUNI, 0));
			allMembers += nCurrMembers;
			allLoansCurrent += cumulationAll.loans;
			allLoansLast += cumulationPrev.loans;
			allLoansSum += cumulationInterval.loans;
			allVisitsCurrent += cumulationAll.visits;
			allVisitsLast += cumulationPrev.visits;
			allVisitsSum += cumulationInterval.visits;
		
			htmlFile.writeTableRowNumeric(new String[] {
				sessionResources.getAppResStr("Ohne_Angabe"),
				String.valueOf(nCurrMembers),
				String.valueOf(cumulationAll.visits) + " / " + String.valueOf(cumulationAll.loans),
				String.valueOf(cumulationPrev.visits + " / " + cumulationPrev.loans),
				String.valueOf(cumulationInterval.visits + " / " + cumulationInterval.loans)
				} 
			);
		}

		// The total row sums every group row plus the group-0 row.
		htmlFile.writeTableRowNumeric(new String[] {
			sessionResources.getAppResStr("Gesamtsumme"),
			String.valueOf(allMembers),
			String.valueOf(allVisitsCurrent) + " / " + String.valueOf(allLoansCurrent),
			String.valueOf(allVisitsLast + " / " + allLoansLast),
			String.valueOf(allVisitsSum + " / " + allLoansSum)
		});
		
		htmlFile.writeln("</table>");

		htmlFile.outputFooter();
		htmlFile.close();
	}

}
