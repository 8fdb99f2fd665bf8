/*
 * Two checks of LendTransaction on copies lent through JobsTestDatabase.lentCopy. Returning a copy
 * whose title another reader has reserved must report that reader. Prolonging a loan must stop
 * once the maximum count is reached. Every question the transaction raises is answered with true.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lib.data.DoLeser;

import org.junit.jupiter.api.Test;

class LendTransactionTest {

	@Test
	void aReturnedCopyOfAReservedTitleNamesTheReaderWaitingToPickItUp() {
		JobsTestDatabase.ensure();
		int katalogNi = JobsTestDatabase.newTitle("Titel");
		// The copy is lent to a first reader for three more days; the reservation below is made by
		// a second reader.
		JobsTestDatabase.lentCopy(katalogNi, "LT-A", JobsTestDatabase.newReader("LT-1", ""), 3);
		int waiting = JobsTestDatabase.newReader("LT-2", "");
		LendTransaction lendTransaction = new LendTransaction(JobsTestDatabase.esr());
		lendTransaction.bookReservation(waiting, katalogNi);

		LendTransaction.BookResult result = lendTransaction.returnMedia(new DoLeser(), "LT-A", null, false, matter -> true);

		assertTrue(result.booked);
		assertEquals(waiting, lendTransaction.getReservationInfo().doLeser.getIdentifyValueInt());
	}

	@Test
	void aLoanIsProlongedNoMoreOftenThanTheMaximum() {
		JobsTestDatabase.ensure();
		int leserNi = JobsTestDatabase.newReader("LT-3", "");
		JobsTestDatabase.lentCopy(JobsTestDatabase.newTitle("Titel"), "LT-B", leserNi, 1);
		// The maximum is 1 only while the constructor runs and is raised again right after, so the
		// test relies on the transaction taking the value when it is created. The first
		// prolongation then succeeds and the second is refused.
		Parameter.getInstance().set(Parameter.PROLONGATION_MAX_AMOUNT, 1);
		LendTransaction lendTransaction = new LendTransaction(JobsTestDatabase.esr());
		Parameter.getInstance().set(Parameter.PROLONGATION_MAX_AMOUNT, 99999);
		DoLeser doLeser = new DoLeser();
		doLeser.load(leserNi);

		assertTrue(lendTransaction.prolong(doLeser, "LT-B", null, matter -> true).booked);
		assertFalse(lendTransaction.prolong(doLeser, "LT-B", null, matter -> true).booked);
	}
}
