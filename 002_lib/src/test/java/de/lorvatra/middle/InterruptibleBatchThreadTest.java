/*
 * Tests the batch thread's life cycle through a queue that receives its done event. thread wraps a
 * lambda as runCore and registers the queue as the done listener, so each test starts a thread and
 * then waits up to five seconds for the event. The tests cover a normal end with a message and a
 * freed registration, an exception ending in state 9, and stopping a thread that idles in a loop.
 * The thread is stopped either by terminateAll on the session's process pool or by a controller
 * that asks to cancel.
 */
package de.lorvatra.middle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.DataObjectConstructionDetails;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class InterruptibleBatchThreadTest {

	/**
	 * A GlobalStd with null parameters acts as the session. The first test shows that runCore
	 * receives this same object as its construction details.
	 */
	private final GlobalStd session = new GlobalStd() {
		@Override
		public ParametersFromPropertyFilesStd getParametersFromPropertyFiles() {
			return null;
		}
	};

	/**
	 * Each test starts one thread, so a single slot holds its event. A second event would make add
	 * throw.
	 */
	private final BlockingQueue<ThreadDoneEvent> events = new ArrayBlockingQueue<>(1);

	private InterruptibleBatchThread thread(CoreRunnable core) {
		InterruptibleBatchThread thread = new InterruptibleBatchThread(session, "test") {
			@Override
			public void runCore(DataObjectConstructionDetails docd) throws Exception {
				core.runCore(docd);
			}
		};
		thread.addThreadDoneListener(events::add);
		return thread;
	}

	@Test
	void reportsDoneAndFreesWhatItRegistered() throws Exception {
		boolean[] freed = new boolean[1];
		// The one-element array lets the lambda reach its own thread, which exists only after
		// thread returns.
		InterruptibleBatchThread[] holder = new InterruptibleBatchThread[1];
		holder[0] = thread(docd -> {
			assertSame(session, docd);
			holder[0].register(() -> freed[0] = true);
			holder[0].setEventMessage("3 rows");
		});
		holder[0].start();
		ThreadDoneEvent event = events.poll(5, TimeUnit.SECONDS);
		// A normal end reports state 0 and success and carries the message set in runCore. By then
		// the registered free action has run.
		assertEquals(0, event.getFinalState());
		assertTrue(event.wasSuccessful());
		assertEquals("3 rows", event.getEventMessage());
		assertTrue(freed[0]);
	}

	@Test
	void exceptionEndsWithState9() throws Exception {
		IllegalStateException failure = new IllegalStateException("broken");
		thread(docd -> {
			throw failure;
		}).start();
		ThreadDoneEvent event = events.poll(5, TimeUnit.SECONDS);
		// A thrown exception gives state 9, no success, and the same exception object back.
		assertEquals(9, event.getFinalState());
		assertFalse(event.wasSuccessful());
		assertSame(failure, event.getException());
	}

	@Test
	void terminateAllStopsAnIdlingThread() throws Exception {
		InterruptibleBatchThread[] holder = new InterruptibleBatchThread[1];
		holder[0] = thread(docd -> {
			// isToRun has to become false once the thread is stopped, and idle has to return
			// early. A 60-second idle must end within the 3 seconds checked below.
			while (holder[0].isToRun()) {
				holder[0].idle(60000);
			}
		});
		holder[0].start();
		// The pause gives the thread time to reach idle before it is stopped.
		Thread.sleep(300);
		long start = System.currentTimeMillis();
		session.getInterruptibleProcessPool().terminateAll();
		ThreadDoneEvent event = events.poll(5, TimeUnit.SECONDS);
		assertEquals(0, event.getFinalState());
		// State 0 means that termination through the pool counts as a normal end.
		assertTrue(System.currentTimeMillis() - start < 3000);
	}

	@Test
	void controllerCancelsAndIsToldTheTaskIsDone() throws Exception {
		boolean[] cancel = new boolean[1];
		boolean[] done = new boolean[1];
		InterruptibleBatchThread[] holder = new InterruptibleBatchThread[1];
		holder[0] = thread(docd -> {
			while (holder[0].isToRun()) {
				holder[0].idle(60000);
			}
		});
		// The controller reports the cancel flag through isToCancel and records taskIsDone. The
		// other two calls are ignored.
		holder[0].setThreadController(new ThreadController() {
			public boolean isToCancel() {
				return cancel[0];
			}
			public void setCancelButtonEnabled(boolean enabled) {
			}
			public void taskIsDone() {
				done[0] = true;
			}
			public void setStatusInformation(String statusInformation) {
			}
		});
		holder[0].start();
		Thread.sleep(300);
		// Setting the flag alone must stop the idling thread and lead to a successful event.
		cancel[0] = true;
		assertTrue(events.poll(5, TimeUnit.SECONDS).wasSuccessful());
		// The join waits for the thread to end, so done is checked only after the thread has
		// finished.
		holder[0].join(1000);
		assertTrue(done[0]);
	}

}
