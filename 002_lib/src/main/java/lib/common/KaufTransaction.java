package lib.common;

import java.sql.Date;

import lib.data.A;
import lib.data.DoKata;
import lib.data.DoKauf;

/**
 * Books the sale of a title to a reader (table Kauf), at the title's normal price. The sales are
 * invoiced later through InvoiceBuffer.
 */
public class KaufTransaction {

	private static KaufTransaction instance;

	private DoKauf doKauf;
	private DoKata doKata;

	public static synchronized KaufTransaction getInstance() {
		if (instance == null) {
			instance = new KaufTransaction();
		}
		return instance;
	}

	private KaufTransaction() {
	}

	public synchronized void book(int leserNi, int katalogNi) {
		if (doKauf == null) {
			doKauf = new DoKauf();
			doKata = new DoKata();
		}
		doKata.load(katalogNi);
		doKauf.newRow();
		doKauf.setInt(A.LESER_NI, leserNi);
		doKauf.setInt(A.KATALOG_NI, katalogNi);
		doKauf.setDate("KaufDatum", new Date(System.currentTimeMillis()));
		doKauf.setInt("Anzahl", 1);
		doKauf.setDouble("Preis", doKata.getDouble("NormPreis"));
		doKauf.save();
	}
}
