package lib.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;

import lib.common.Parameter;

import org.junit.jupiter.api.Test;
import lib.common.JobsTestDatabase;

class LoanDataObjectTest {

	/**
	 * A learning aid's years come from the reader the date is asked for: a reader of the title's
	 * branch, two grades above it, keeps it two years less than a reader of another branch.
	 */
	@Test
	void learningAidYearsFollowTheGivenReader() {
		JobsTestDatabase.ensure();
		Parameter.getInstance().set(Parameter.SCHULJAHRESENDE, 3107);
		try {
			DoKata doKata = new DoKata();
			doKata.newRowWithNextIdentifierAllocation();
			doKata.setText("Titel", "Mathematik 5");
			doKata.setText(A.ZWEIGID, "M");
			doKata.setText(A.KLASSENSTU, "5");
			doKata.setInt(A.NUTZUNGSDAUER, 3);
			doKata.save();
			int mathReader = newReader("M");
			int otherReader = newReader("S");

			DoAusl doAusl = new DoAusl();
			Calendar mathDate = Calendar.getInstance();
			mathDate.setTime(doAusl.getTargetDateForKatalogNi(doKata.getIdentifyValueInt(), mathReader, 0, 0, false, "7"));
			Calendar otherDate = Calendar.getInstance();
			otherDate.setTime(doAusl.getTargetDateForKatalogNi(doKata.getIdentifyValueInt(), otherReader, 0, 0, false, "7"));

			assertEquals(2, otherDate.get(Calendar.YEAR) - mathDate.get(Calendar.YEAR));
			assertEquals(Calendar.JULY, mathDate.get(Calendar.MONTH));
			assertEquals(31, mathDate.get(Calendar.DAY_OF_MONTH));
		} finally {
			Parameter.getInstance().set(Parameter.SCHULJAHRESENDE, 0);
		}
	}

	private static int newReader(String zweigId) {
		DoLeser doLeser = new DoLeser();
		doLeser.newRowWithNextIdentifierAllocation();
		doLeser.setText("Nachname", "Leser " + zweigId);
		doLeser.setText(A.ZWEIGID, zweigId);
		doLeser.save();
		return doLeser.getIdentifyValueInt();
	}
}
