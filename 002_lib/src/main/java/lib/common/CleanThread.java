package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleBatchThread;

import lib.data.DoAuslHist;

/**
 * Deletes the loan history that learning-aid libraries keep no longer than
 * Parameter.DELETE_HISTORY_AFTER_DAYS (the setting is offered only for the usage "learnAid"); at
 * the start and then once a day. Other libraries keep their history, which the warning about
 * repeated loans reads.
 */
public class CleanThread extends InterruptibleBatchThread {

	private static final long ONE_DAY = 24L * 60 * 60 * 1000;

	public CleanThread(DesktopExtendedSessionResources sessionResources) {
		super(sessionResources);
		setName("Clean Thread");
	}

	public void runCore(DataObjectConstructionDetails details) {
		setPriority(Thread.MIN_PRIORITY);
		DoAuslHist doAuslHist = register(new DoAuslHist(details));
		while (isToRun()) {
			try {
				clean(doAuslHist);
			} catch (Exception e) {
				Logger.getInstance().error(getClass(), e);
			}
			idle(ONE_DAY);
		}
	}

	static void clean(DoAuslHist doAuslHist) {
		int days = Parameter.getInstance().getValueAsInt(Parameter.DELETE_HISTORY_AFTER_DAYS);
		if ("learnAid".equals(Parameter.getInstance().getValue(Parameter.USAGE)) && days > 0) {
			Logger.getInstance().info(CleanThread.class, "deleting loan history returned more than " + days + " days ago");
			doAuslHist.deleteAllReturnOlderThan(days);
		}
	}
}
