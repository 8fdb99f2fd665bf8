/*
 * Creates two readers with the same name: the first has the external id and a loan, the second has
 * neither. SplanToSVP runs once, and afterwards only the second reader may remain, with that
 * external id and the loan.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lib.data.DoAusl;
import lib.data.DoLeser;

import org.junit.jupiter.api.Test;

/**
 * Two records of one pupil become one: the newer keeps the loans and the external id of the older,
 * which is deleted.
 */
class SplanToSVPTest {

	@Test
	void mergesPupilsOfSameNameIntoTheNewerRecord() {
		DesktopExtendedSessionResources esr = JobsTestDatabase.esr();
		// The reader created first is the older record.
		int older = pupil("SPLAN-1", "SVP-4711");
		int newer = pupil("SPLAN-2", "");
		// The copy is lent to the older reader, so moving the loan can be seen on the newer one.
		int medium = JobsTestDatabase.lentCopy(JobsTestDatabase.newTitle("Schulbuch"), "SPLAN-M1", older, 10);

		new SplanToSVP(esr).run();

		DoLeser doLeser = new DoLeser();
		assertFalse(doLeser.load(older));
		assertTrue(doLeser.load(newer));
		assertEquals("SVP-4711", doLeser.getText("ExternId"));
		DoAusl doAusl = new DoAusl();
		// The loan row is found by the copy's id; its LeserNi must now be the newer reader.
		doAusl.load(medium);
		assertEquals(newer, doAusl.getInt("LeserNi"));
	}

	/**
	 * Saves a reader named Zwilling, Splan with the given card and external id and returns the
	 * newly allocated id.
	 */
	private static int pupil(String ausweisId, String externId) {
		DoLeser doLeser = new DoLeser();
		doLeser.newRowWithNextIdentifierAllocation();
		doLeser.setText("AusweisId", ausweisId);
		doLeser.setText("Nachname", "Zwilling");
		doLeser.setText("Vorname", "Splan");
		doLeser.setText("ExternId", externId);
		doLeser.save();
		return doLeser.getIdentifyValueInt();
	}
}
