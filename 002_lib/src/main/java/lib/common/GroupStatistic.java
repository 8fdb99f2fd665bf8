/*
 * Abstract base for statistics over reader groups, sharing reader and media-statistics data
 * objects, the current year, a date parser and running totals for members, loans and visits.
 * appendYearCondition restricts a query to one calendar year relative to the current one.
 * getDeltaAmount classifies the reader row that doLeser currently holds. The output and extension
 * hooks do nothing here, and subclasses supply any row output.
 */
package lib.common;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.util.DateString;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import lib.data.DoLeser;
import lib.data.DoStatMedien;

public abstract class GroupStatistic extends StatisticStd {

	protected Locale locale;
	protected DoLeser doLeser;
	protected DoStatMedien doStatMedien;
	protected DateFormat simpleDateFormat;
	/**
	 * Read once in the constructor, so a run that crosses a year boundary keeps using the year it
	 * started in.
	 */
	protected int currentYear;
	protected int allMembers;
	protected int allLoansCurrent;
	protected int allLoansLast;
	protected int allLoansSum;
	protected int allVisitsCurrent;
	protected int allVisitsLast;
	protected int allVisitsSum;

	public GroupStatistic(ExtendedSessionResources resources, Locale locale) {
		super(resources);
		this.simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		this.currentYear = new DateString().getYearAsInt();
		this.locale = locale;
		doLeser = new DoLeser();
		doStatMedien = new DoStatMedien();
	}
	
	/**
	 * Adds an inclusive range on AuslDatum from January 1 to December 31 of currentYear plus
	 * deltaYear, so a deltaYear of -1 covers the previous year; a parse failure is logged and the
	 * condition is left unchanged.
	 */
	protected void appendYearCondition(WhereCondition condition, int deltaYear) {
		try {
			// Both operands are ints, so the year sum is computed before the string is
			// concatenated, giving the year number followed by the month and day.
			Date dateFrom = new java.sql.Date(simpleDateFormat.parse(currentYear + deltaYear + "-01-01").getTime());
			Date dateUntil = new java.sql.Date(simpleDateFormat.parse(currentYear + deltaYear + "-12-31").getTime());
			condition.append("AuslDatum", ">=", dateFrom, doStatMedien);
			condition.appendLowerEqual("AuslDatum", dateUntil, doStatMedien);
		} catch (ParseException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}
	
	/**
	 * Works on doLeser's current row against the inherited dateFrom and dateUntil: a reader
	 * registered on or before dateUntil adds 1 to amount, and also 1 to admission if registered on
	 * or after dateFrom; a missing date counts in amount but never in admission.
	 */
	protected AbstractCumulationOutput.Result getDeltaAmount() {
		AbstractCumulationOutput.Result result = new AbstractCumulationOutput.Result();
		Date erfassDat = doLeser.getDate("ErfassDat");
		if (erfassDat == null) {
			Logger.getInstance().warn(getClass(), "ErfassDat is null!");
		}
		if (erfassDat == null || erfassDat.compareTo(dateUntil) <= 0) {
			result.amount++;
			if (erfassDat != null && erfassDat.compareTo(dateFrom) >= 0) {
				result.admission++;
			}
		}
		return result;
	}
	
	protected void extend(AbstractCumulationOutput.Result toAmount, String ausleihGruppe) {
	}
	
	protected void outputDoneCumulationRowElements(String headlineKey, AbstractCumulationOutput.Result deltaAmount, boolean isGroupBenutzerkategorie) {
	}
	
	protected void outputOtherRowElements(AbstractCumulationOutput.Result deltaAmount) {
	}
	
	protected void outputOverallRowElements(AbstractCumulationOutput.Result deltaAmount) {
	}
	
	protected void outputRow(String beginWith, AbstractCumulationOutput.Result deltaAmount) {
	}
	
}
