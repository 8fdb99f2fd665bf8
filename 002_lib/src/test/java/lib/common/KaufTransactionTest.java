/*
 * Gives a new title a NormPreis, books a sale of it to a new reader through the KaufTransaction
 * singleton, and reads the DoKauf row back by reader and title to check price, quantity and day.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lib.data.DoKata;
import lib.data.DoKauf;

import org.junit.jupiter.api.Test;

class KaufTransactionTest {

	@Test
	void booksSaleAtTheNormalPrice() {
		JobsTestDatabase.ensure();
		int katalogNi = JobsTestDatabase.newTitle("Arbeitsheft Mathematik");
		DoKata doKata = new DoKata();
		doKata.load(katalogNi);
		doKata.setDouble("NormPreis", 7.5);
		doKata.save();
		int leserNi = JobsTestDatabase.newReader("K-1", "");

		KaufTransaction.getInstance().book(leserNi, katalogNi);

		DoKauf doKauf = new DoKauf();
		assertTrue(doKauf.load(leserNi, katalogNi)); // the order LendTransaction uses: the key is (LeserNi, KatalogNi)
		assertEquals(7.5, doKauf.getDouble("Preis"), 0.001);
		assertEquals(1, doKauf.getInt("Anzahl"));
		// KaufDatum is compared with today as a date string, so booking and check must fall on the
		// same day.
		assertEquals(new java.sql.Date(System.currentTimeMillis()).toString(), doKauf.getDate("KaufDatum").toString());
	}
}
