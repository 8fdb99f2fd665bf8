package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.util.DateString;

import java.util.Locale;

import lib.data.A;
import lib.data.DoKata;
import lib.data.DoMedien;
import lib.data.DoMedienAbg;
import lib.data.DoStatMedien;

/**
 * Admissions, withdrawals, stock, loans and turnover per systematics group (SystemId). Each
 * character of the group is a level; a row marked "*" adds up a group with its subgroups. Stock
 * and admissions come from the statistic group report's count of the titles' copies.
 */
public class StatisticBySystematics extends StatisticByStatisticGroup {

	protected Locale locale;

	public StatisticBySystematics(ExtendedSessionResources sessionResources, Locale locale) {
		super(sessionResources, locale);
		this.locale = locale;
	}

	@Override
	public String getFileName() {
		return (Global.isGerman() ? "systematik" : "systematics") + HtmlFile.HTML_FILE_EXTENSION;
	}

	@Override
	public void runCore(DataObjectConstructionDetails docd) throws Exception {
		doKata = new DoKata(docd);
		doMedien = new DoMedien(docd);
		doMedienAbg = new DoMedienAbg(docd);
		doStatMedien = new DoStatMedien(docd);

		String heading = sessionResources.getAppResStr("Statistik_nach_Systematikgruppe");
		setStatusInformation(sessionResources.getAppResStr("Sortiere_..."));
		htmlFile = new HtmlFile(writer, outputPath, heading, "Perpustakaan");
		htmlFile.outputHeader();
		htmlFile.writeln("<h1>" + heading + "</h1>");
		htmlFile.writeln("<table>");
		htmlFile.writeTableRow(new String[] { sessionResources.getAppResStr("Von"), new DateString(locale, dateFrom).getEditableDateString() });
		htmlFile.writeTableRow(new String[] { sessionResources.getAppResStr("Bis"), new DateString(locale, dateUntil).getEditableDateString() });
		htmlFile.writeln("</table>");
		htmlFile.writeln("<br><br>");

		htmlFile.writeln("<table>");
		htmlFile.writeTableHeader(new String[] { sessionResources.getAppResStr(getGroupLabelKey()), sessionResources.getAppResStr("Zugang"),
				sessionResources.getAppResStr("Abgang"), sessionResources.getAppResStr("Bestand"), sessionResources.getAppResStr("Ausleihe"),
				sessionResources.getAppResStr("Umschlag") });
		outputGroups();
		htmlFile.writeln("</table>");

		htmlFile.outputFooter();
		htmlFile.close();
		doKata.free();
		doMedien.free();
		doMedienAbg.free();
		doStatMedien.free();
	}

	protected String getGroupLabelKey() {
		return "Systematikgruppe";
	}

	/**
	 * Titles without a group (null or empty) must come together, so that they are counted once.
	 */
	protected void outputGroups() {
		doKata.select("KatalogNi, SystemId", (String) null, "SystemId nulls first");
		controlOutput(doKata, "SystemId");
		doKata.closeQuery();
	}

	/**
	 * Adds the loans and the withdrawals of the interval booked under exactly this group.
	 */
	@Override
	protected void extend(Result result, String systemId) {
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doStatMedien);
		StatisticStd.appendInterval(wc, "AuslDatum", dateFrom, dateUntil);
		StatisticStd.appendGroup(wc, "SystemId", systemId);
		result.lends = doStatMedien.getNbrOfFittingItems(wc);

		wc = getReductionCondition();
		StatisticStd.appendGroup(wc, "SystemId", systemId);
		result.reduction = doMedienAbg.getNbrOfFittingItems(wc);
	}

	/**
	 * The withdrawals of the interval.
	 */
	protected WhereConditionForPrepStmts getReductionCondition() {
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doMedienAbg);
		StatisticStd.appendInterval(wc, "LoeschDat", dateFrom, dateUntil);
		wc.append(A.MEDIEN_NI, ">", 0);
		return wc;
	}

}
