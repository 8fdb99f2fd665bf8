/*
 * Checks FrSbProlongMultiple.prolong against the shared test database. Three loans of one title
 * are set up: two for a reader in the chosen group, due in 3 and in 90 days, and one for a reader
 * in another group, due in 3 days. Only the group's loan that falls due before the new date may
 * move.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import org.junit.jupiter.api.Test;
import lib.common.JobsTestDatabase;

class FrSbProlongMultipleTest {

	@Test
	void movesTheDueDateOfTheGroupsLoansDueBeforeTheNewDate() {
		JobsTestDatabase.ensure();
		int group = JobsTestDatabase.newLoanGroup("PM 5a");
		int inGroup = JobsTestDatabase.newReader("PM-1", group);
		int otherGroup = JobsTestDatabase.newReader("PM-2", JobsTestDatabase.newLoanGroup("PM 6a"));
		int katalogNi = JobsTestDatabase.newTitle("Titel");
		// The last argument is the due offset in days, the same offset that day() takes; the
		// assertion on ofOtherGroup compares against day(3).
		int dueSoon = JobsTestDatabase.lentCopy(katalogNi, "PM-A", inGroup, 3);
		int dueLater = JobsTestDatabase.lentCopy(katalogNi, "PM-B", inGroup, 90);
		int ofOtherGroup = JobsTestDatabase.lentCopy(katalogNi, "PM-C", otherGroup, 3);
		Date newDate = JobsTestDatabase.day(60);

		// The return value counts the moved loans. Day 3 lies before day 60 and moves. Day 90
		// already lies after it and stays. The loan due on day 3 belongs to the other group, so it
		// is not counted, which gives 1.
		assertEquals(1, FrSbProlongMultiple.prolong(group, "", newDate));

		assertEquals(newDate, JobsTestDatabase.dueDate(dueSoon));
		assertEquals(JobsTestDatabase.day(90), JobsTestDatabase.dueDate(dueLater));
		assertEquals(JobsTestDatabase.day(3), JobsTestDatabase.dueDate(ofOtherGroup));
	}
}
