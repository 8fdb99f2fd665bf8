/*
 * Books one reservation for a new reader today, then runs ReservationList twice, with the start
 * day one day back and one day ahead. The reader's line must appear only in the first output file.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReservationListTest {

	@TempDir
	Path dir;

	@Test
	void listsTheReservationsMadeSinceTheDayAsked() throws Exception {
		JobsTestDatabase.ensure();
		new LendTransaction(JobsTestDatabase.esr()).bookReservation(JobsTestDatabase.newReader("RL-1", ""),
				JobsTestDatabase.newTitle("Titel"));

		// A start of yesterday includes today's booking; a start of tomorrow must exclude it.
		assertTrue(list(-1).contains("Leser RL-1"));
		assertFalse(list(1).contains("Leser RL-1"));
	}

	/**
	 * Builds a fresh list that writes into the temporary folder, sets its start from
	 * JobsTestDatabase.day(offset), runs it on this thread and returns the written file as text.
	 */
	private String list(int sinceDaysAhead) throws Exception {
		ReservationList list = new ReservationList(JobsTestDatabase.esr(), dir.toString());
		list.set(new Timestamp(JobsTestDatabase.day(sinceDaysAhead).getTime()));
		list.runCore();
		return Files.readString(Path.of(list.getOutputPath()));
	}
}
