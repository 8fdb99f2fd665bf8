/*
 * Puts two readers in group KV5a with Jahrgang 05 and gives one of them an exception: a target
 * group in FoAuslGrNi and a target year in FoJahrgang. It then runs the data manager's
 * shiftLoanGroup over the shared database. The plain pupil must move to KV6a and 06. The one with
 * the exception must take its target group and year and have FoAuslGrNi cleared.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.WhereCondition;

import lib.data.DoAuslGru;
import lib.data.DoLeser;

import org.junit.jupiter.api.Test;

/** Collective class promotion (Readers menu) and the reset of its exceptions. */
class KollektiveVersetzungTest {

	@Test
	void promotesToTheNextClassAndYearUnlessAnExceptionIsSet() {
		JobsTestDatabase.ensure();
		int k5 = JobsTestDatabase.newLoanGroup("KV5a");
		int k6 = JobsTestDatabase.newLoanGroup("KV6a");
		int repeat = JobsTestDatabase.newLoanGroup("KV5b");
		int pupil = JobsTestDatabase.newReader("KV-1", k5);
		int repeater = JobsTestDatabase.newReader("KV-2", k5);
		DoLeser doLeser = new DoLeser();
		doLeser.load(pupil);
		doLeser.setText("Jahrgang", "05");
		doLeser.save();
		doLeser.load(repeater);
		doLeser.setText("Jahrgang", "05");
		doLeser.setInt("FoAuslGrNi", repeat);
		doLeser.setText("FoJahrgang", "05");
		doLeser.save();

		// the menu's reset finds the exceptions by their numeric and text columns
		WhereCondition wc = new WhereCondition(doLeser);
		wc.append("FoAuslGrNi", ">", "0");
		wc.appendOr("FoJahrgang", ">", "0");
		assertTrue(doLeser.select(wc));
		assertTrue(doLeser.nextRow());
		doLeser.closeQuery();

		// The shared database may hold readers from other tests, so only a lower bound of the two
		// readers set up here is checked.
		assertTrue(Global.getInstance().getDataManager().shiftLoanGroup() >= 2);

		doLeser.load(pupil);
		assertEquals(k6, doLeser.getInt("AuslGruNi"));
		assertEquals("06", doLeser.getText("Jahrgang"));
		doLeser.load(repeater);
		assertEquals(repeat, doLeser.getInt("AuslGruNi"));
		assertEquals(0, doLeser.getInt("FoAuslGrNi"));
		assertEquals("05", doLeser.getText("Jahrgang"));
		// No group following KV6a is made here, and the expected successor name is the old name
		// with _ehemalige appended.
		assertEquals("KV6a_ehemalige", Global.getInstance().getDataManager().getNachfolgeKlasse(new DoAuslGru(), "KV6a", ""));
	}
}
