package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import org.junit.jupiter.api.Test;

class FrSbProlongMultipleTest {

	@Test
	void movesTheDueDateOfTheGroupsLoansDueBeforeTheNewDate() {
		WuiTestDatabase.ensure();
		int group = WuiTestDatabase.newLoanGroup("PM 5a");
		int inGroup = WuiTestDatabase.newReader("PM-1", group);
		int otherGroup = WuiTestDatabase.newReader("PM-2", WuiTestDatabase.newLoanGroup("PM 6a"));
		int katalogNi = WuiTestDatabase.newTitle();
		int dueSoon = WuiTestDatabase.lentCopy(katalogNi, "PM-A", inGroup, 3);
		int dueLater = WuiTestDatabase.lentCopy(katalogNi, "PM-B", inGroup, 90);
		int ofOtherGroup = WuiTestDatabase.lentCopy(katalogNi, "PM-C", otherGroup, 3);
		Date newDate = WuiTestDatabase.day(60);

		assertEquals(1, FrSbProlongMultiple.prolong(group, "", newDate));

		assertEquals(newDate, WuiTestDatabase.dueDate(dueSoon));
		assertEquals(WuiTestDatabase.day(90), WuiTestDatabase.dueDate(dueLater));
		assertEquals(WuiTestDatabase.day(3), WuiTestDatabase.dueDate(ofOtherGroup));
	}
}
