package lib.common;

import de.lorvatra.dataobj.WhereConditionForPrepStmts;

import java.sql.Date;

/**
 * Base of the statistics over a date interval, written into the statistic folder. The control
 * break of AbstractCumulationOutput hands each finished group to outputRow.
 */
public abstract class StatisticStd extends AbstractCumulationOutput {

	protected Date dateFrom;
	protected Date dateUntil;
	/** the middle of the interval, the day at which the readers' ages are taken */
	protected Date midDate;

	public StatisticStd(ExtendedSessionResources sessionResources) {
		super(sessionResources);
	}

	public void setInterval(Date dateFrom, Date dateUntil) {
		this.dateFrom = dateFrom;
		this.dateUntil = dateUntil;
		midDate = new Date((dateFrom.getTime() + dateUntil.getTime()) / 2);
	}

	@Override
	protected void outputDoneCumulationRowElements(String reportFieldValue, Result result) {
		outputRow(reportFieldValue, result);
	}

	protected abstract void outputRow(String reportFieldValue, Result result);

	/**
	 * The column's date within the interval, both days included.
	 */
	static void appendInterval(WhereConditionForPrepStmts wc, String column, Date dateFrom, Date dateUntil) {
		wc.append(column, ">=", dateFrom);
		wc.append(column, "<=", dateUntil);
	}

	/**
	 * The column equal to the group's value; the group without a value takes null and ''.
	 */
	static void appendGroup(WhereConditionForPrepStmts wc, String column, String value) {
		if (value.length() == 0) {
			wc.append(column + " is null or " + column + " = ''");
		} else {
			wc.append(column, value);
		}
	}

}
