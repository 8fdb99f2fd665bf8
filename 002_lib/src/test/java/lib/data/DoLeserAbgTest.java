/*
 * Deletes a reader, finds them in the archive dated today, and checks that a purge up to yesterday
 * keeps the row while a purge up to today removes it.
 */
package lib.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lib.common.JobsTestDatabase;

import org.junit.jupiter.api.Test;

/** The reader trash: a deleted reader is archived and purged up to a day. */
class DoLeserAbgTest {

	@Test
	void deletedReaderLandsInTheTrashAndIsPurgedUpToTheDay() {
		JobsTestDatabase.ensure();
		int leserNi = JobsTestDatabase.newReader("PK-1", "");
		DoLeser doLeser = new DoLeser();
		assertTrue(doLeser.load(leserNi));

		// After delete the reader can no longer be loaded, but the same number loads from the
		// archive.
		assertTrue(doLeser.delete());
		assertFalse(doLeser.load(leserNi));
		DoLeserAbg doLeserAbg = new DoLeserAbg();
		assertTrue(doLeserAbg.load(leserNi));
		assertEquals("Leser PK-1", doLeserAbg.getText("Nachname"));
		// The deletion date is today, which is what the two purge limits below are measured
		// against.
		assertEquals(JobsTestDatabase.day(0), doLeserAbg.getDate("LoeschDat"));

		// A limit of yesterday is earlier than the deletion date, so the row survives this purge.
		doLeserAbg.deleteUpTo(JobsTestDatabase.day(-1));
		assertTrue(doLeserAbg.load(leserNi));
		assertTrue(doLeserAbg.deleteUpTo(JobsTestDatabase.day(0)));
		assertFalse(doLeserAbg.load(leserNi));
	}
}
