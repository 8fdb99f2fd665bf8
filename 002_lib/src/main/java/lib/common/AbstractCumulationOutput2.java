/*
 * Base for statistics file outputs that cover a date range. It holds the from and until dates, an
 * HtmlFile, the same four-counter Result type and the grouping state fields used by the older
 * cumulation base. It has no controlOutput loop of its own. Output goes to the statistic folder.
 */
package lib.common;

import de.lorvatra.io.HtmlFile;
import de.lorvatra.middle.FileOutputThread;

import java.io.File;
import java.sql.Date;
import java.util.Calendar;

public abstract class AbstractCumulationOutput2 extends FileOutputThread {

	protected Date dateFrom;
	protected Date dateUntil;
	protected HtmlFile htmlFile;

	protected class Result {
		public int admission;
		public int reduction;
		public int amount;
		public int lends;

		public Result() {
			super();
		}

		public Result(Result result) {
			super();
			add(result);
		}

		public void add(Result result) {
			admission += result.admission;
			reduction += result.reduction;
			amount +=	 result.amount;
			lends 	+= result.lends;
		}
		
		public boolean hasContent() {
			if (admission > 0 || reduction > 0 || amount > 0 || lends > 0) {
				return true;
			}
			return false;
		}

		public boolean differsFrom(Result result) {
			if (admission != result.admission || reduction != result.reduction 
					|| amount != result.amount || lends != result.lends) {
				return true;
			}
			return false;
		}
	}
	
	protected String reportFieldValue;
	protected String previousReportFieldValue = null;
	protected Result resultOfNonDefined = new Result();
	protected Result overallResult = new Result();
	
	public AbstractCumulationOutput2(DesktopExtendedSessionResources sessionResources) {
		super(sessionResources);
		setOutputFolder(Global.getInstance().getStatisticFolder() + File.separatorChar);
	}
	
	/**
	 * Returns the day after dateUntil, rolling over month and year ends through Calendar.
	 * dateUntil must be set first, since setTime on null throws a NullPointerException.
	 */
	protected Date getDayAfterUntil() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateUntil);
		cal.add(Calendar.DAY_OF_YEAR, 1);
		return new Date(cal.getTime().getTime());
	}

}
