/*
 * Starts ReservationWatcher as its own thread against a newly inserted reservation and collects
 * the global messages it sends. LAST_RESERVATION_LIST_CREATION is reset to 0 before the start. The
 * finally block stops the thread, restores the reservation info to "N" and removes the receiver,
 * so a failed wait does not leave either behind for other tests.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.data.DoVormerkung;
import lib.wui.GlobalInWui;

import org.junit.jupiter.api.Test;

/**
 * With the reservation info "M" the watcher announces a new reservation of a title whose copy is
 * on the shelf once, and records it as announced.
 */
class ReservationWatcherTest {

	@Test
	void announcesNewReservationOfAvailableCopyOnce() throws Exception {
		JobsTestDatabase.ensure();
		int title = JobsTestDatabase.newTitle("Vorgemerkt");
		JobsTestDatabase.newMedium(title, "RESERV-1");
		int reader = JobsTestDatabase.newReader("RESERV-R1", "");
		DoVormerkung doVormerkung = new DoVormerkung();
		doVormerkung.newRow();
		doVormerkung.setInt("KatalogNi", title);
		doVormerkung.setInt("LeserNi", reader);
		doVormerkung.setTimestamp("VormerkDat", new Timestamp(System.currentTimeMillis()));
		doVormerkung.insert();
		// A CopyOnWriteArrayList lets the watcher thread add messages while the test thread checks
		// isEmpty.
		List<String> messages = new CopyOnWriteArrayList<>();
		Global.getInstance().setGlobalMessageReceiver(messages::add);
		Global.getInstance().getParametersFromPropertyFiles().setValue(Parameter.RESERVATION_INFO, "M");
		Parameter.getInstance().set(Parameter.LAST_RESERVATION_LIST_CREATION, 0);
		ReservationWatcher watcher = new ReservationWatcher(JobsTestDatabase.esr());
		try {
			watcher.start();
			// Polls at most 100 times every 100 ms, about ten seconds, and stops at the first
			// message.
			for (int i = 0; i < 100 && messages.isEmpty(); i++) {
				Thread.sleep(100);
			}
		} finally {
			watcher.terminate();
			// Waits up to 5 seconds for the thread to end, so any late second message would be in
			// the list before the exact one-element comparison.
			watcher.join(5000);
			Global.getInstance().getParametersFromPropertyFiles().setValue(Parameter.RESERVATION_INFO, "N");
			Global.getInstance().setGlobalMessageReceiver(null);
		}
		assertEquals(List.of(R.getString("Neue_Reservierung!")), messages);
		// The announced reservation is recorded as "katalogNi/leserNi", both in the parameter and
		// in GlobalInWui.
		assertEquals(title + "/" + reader, Parameter.getInstance().getValue(Parameter.LAST_RESERVED_KATALOGNI));
		assertEquals(title + "/" + reader, GlobalInWui.getInstance().getLastReservation());
	}
}
