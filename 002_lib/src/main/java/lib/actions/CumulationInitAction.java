/*
 * Five minutes after construction, a background thread checks whether daily statistic rows need
 * cumulating and, if so, hands the selected date range to UserStatisticCumulator. The check first
 * honours a lock parameter whose digits before "-" are a millisecond timestamp. A lock younger
 * than 30000000 ms (500 minutes) skips the run, and an older one is logged and ignored. Otherwise
 * the cumulation date of the newest row dated before today is the lower bound and the start of
 * today is the upper bound. An empty range yields a null condition.
 */
package lib.actions;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.MustAction;
import de.lorvatra.middle.StatusInfoPresenter;

import java.sql.Date;
import java.util.Calendar;

import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Parameter;
import lib.common.UserStatisticCumulator;
import lib.data.A;
import lib.data.DoStatAlter;
import lib.data.DoStatMedien;

public class CumulationInitAction extends MustAction {
	/**
	 * carries result of cumulation checking
	 */
	class CheckResult {
		/**
		 * Null means nothing to cumulate; otherwise it selects rows whose AuslDatum lies in the
		 * open range from the last cumulation date to the start of today.
		 */
		WhereCondition wcToCulumate;
	}	

	private ExtendedDataObjectConstructionDetails edocd;

	public CumulationInitAction(ExtendedDataObjectConstructionDetails edocd) {
		this.edocd = edocd;
		// The constructor starts the launcher thread itself, so each new instance schedules its
		// own check.
		runIndividualStuff();
	}

	protected void runIndividualStuff() {
		Runnable runnable = new Runnable() {			
			public void run() {
				try {
					// Delays the check by 300000 ms, that is five minutes after construction.
					Thread.sleep(300000);
					CheckResult cr = isStatCumulate();
					if (cr.wcToCulumate != null) {
						UserStatisticCumulator usc = new UserStatisticCumulator(edocd, cr.wcToCulumate); 
						usc.perform(edocd,
									new AliveConfirmer() {			
										public boolean isToRun() {
											return true;
										}
									},
									new StatusInfoPresenter() {		
										public void setStatusInformation(String s) {
										}
									} 
								);
					}
				} catch (InterruptedException e) {
					Logger.getInstance().error(this.getClass(), e);
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.setName("statistic cumulation launcher");
		thread.start();
	}

	/**
	 * checks, if there are statistic rows to cumulate and returns them in a special object
	 * 
	 * @return result whose where condition represents the rows to cumulate or is null if nothing
	 */
	public CheckResult isStatCumulate() {

		CheckResult cr = new CheckResult();

		Logger.getInstance().debug(this.getClass(), "checking cumulation need");
		
		String lock = Parameter.getInstance().getValue(Parameter.STATISTIC_CUMULATION_LOCK);
		if (lock.length() > 0) {
			Logger.getInstance().debug(this.getClass(), "found lock value " + lock);
			int pos = lock.indexOf("-");
			if (pos != -1) {
				String timeMilliesString = lock.substring(0, pos);
				long timeMillies = Long.valueOf(timeMilliesString);
				// Example: a lock stamped at time T blocks runs until T + 30000000, 500 minutes
				// later.
				if (timeMillies + 30000000 >= System.currentTimeMillis()) {
					return cr;
				} else {
					Logger.getInstance().info(this.getClass(), "ignoring old lock" + lock);
				}
			}
		}

		DoStatAlter doStatAlter = new DoStatAlter(edocd);
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0);
		Date todayBegin = new Date(cal.getTimeInMillis());
		WhereCondition wc = new WhereCondition(doStatAlter);
		wc.append("AuslDatum", "<", todayBegin);
		// Descending order makes the first row the latest one before today, and its cumulation
		// date marks where the last cumulation stopped.
		doStatAlter.select("*", wc, "AuslDatum desc");
		Date kumulDatum = null;
		if (doStatAlter.nextRow()) {
			kumulDatum = doStatAlter.getDate(A.KUMULDATUM);
		}
		doStatAlter.closeQuery();

		cr.wcToCulumate = new WhereCondition(doStatAlter);
		// Without a previous cumulation date only the upper bound applies, so all rows before
		// today are included.
		if (kumulDatum != null) {
			cr.wcToCulumate.append("AuslDatum", ">", kumulDatum);
		}
		cr.wcToCulumate.append("AuslDatum", "<", todayBegin);
		DoStatMedien doStatMedien = new DoStatMedien(edocd);
		doStatMedien.select("AuslDatum", cr.wcToCulumate);
		// One fetched row is enough to tell whether the range is empty.
		if (!doStatMedien.nextRow()) {
			Logger.getInstance().debug(this.getClass(), "nothing to cumulate");
			cr.wcToCulumate = null;
		}
		doStatMedien.closeQuery();
		
		return cr;
	}
}
