/*
 * Runs the history clean-up twice with the same two loan-history rows and a 365-day limit. The
 * first run uses the school library usage and must delete nothing. The second uses the
 * learning-aid usage and must delete only the row returned more than 365 days ago.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import lib.data.DoAuslHist;

import org.junit.jupiter.api.Test;

class CleanThreadTest {

	/**
	 * One day in milliseconds, as a long so that products such as 420 days do not overflow int.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	void deletesOnlyOldHistoryAndOnlyForLearningAids() {
		JobsTestDatabase.ensure();
		DoAuslHist doAuslHist = new DoAuslHist();
		// One row was returned 400 days ago and one 10 days ago.
		history(doAuslHist, 900001, 400);
		history(doAuslHist, 900002, 10);
		Parameter.getInstance().set(Parameter.DELETE_HISTORY_AFTER_DAYS, 365);

		Parameter.getInstance().set(Parameter.USAGE, "schoolLib");
		CleanThread.clean(doAuslHist);
		// Under schoolLib both rows of reader 77 remain.
		assertEquals(2, doAuslHist.count("LeserNi", 77));

		Parameter.getInstance().set(Parameter.USAGE, "learnAid");
		CleanThread.clean(doAuslHist);
		// The usage is reset before the asserts, so it is not left at learnAid for later tests.
		Parameter.getInstance().set(Parameter.USAGE, Parameter.USAGE_NOT_SPECIFIED);
		assertEquals(0, doAuslHist.count("MedienNi", 900001));
		assertEquals(1, doAuslHist.count("MedienNi", 900002));
	}

	/**
	 * Inserts one history row for reader 77, lent 20 days before it was returned and returned
	 * daysAgo days ago.
	 */
	private static void history(DoAuslHist doAuslHist, int medienNi, int daysAgo) {
		doAuslHist.newRow();
		doAuslHist.setInt("MedienNi", medienNi);
		doAuslHist.setInt("LeserNi", 77);
		doAuslHist.setDate("AuslDatum", new Date(System.currentTimeMillis() - (daysAgo + 20) * DAY));
		doAuslHist.setDate("Rueckgabe", new Date(System.currentTimeMillis() - daysAgo * DAY));
		doAuslHist.insert();
	}
}
