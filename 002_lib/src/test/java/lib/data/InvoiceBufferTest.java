/*
 * Creates a reader, a title and a copy priced 40, with two damages to invoice, one already
 * invoiced. The test loads the buffer from the damages and expects one letter with only the open
 * damage. It then marks that damage invoiced and expects nothing left to print.
 */
package lib.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;

import lib.common.Global;

import org.junit.jupiter.api.Test;
import lib.common.JobsTestDatabase;

class InvoiceBufferTest {

	/**
	 * A damage to invoice and not invoiced yet becomes one letter at its share of the price; an
	 * invoiced one does not.
	 */
	@Test
	void loadsDamagesToInvoice() {
		JobsTestDatabase.ensure();
		DoLeser doLeser = new DoLeser();
		// Each row takes the next identifier before save, and getIdentifyValueInt reads it
		// afterwards.
		doLeser.newRowWithNextIdentifierAllocation();
		doLeser.setText("Nachname", "Schaden");
		doLeser.save();
		int leserNi = doLeser.getIdentifyValueInt();
		DoKata doKata = new DoKata();
		doKata.newRowWithNextIdentifierAllocation();
		doKata.setText("Titel", "Atlas");
		doKata.save();
		DoMedien doMedien = new DoMedien();
		doMedien.newRowWithNextIdentifierAllocation();
		doMedien.setInt(A.KATALOG_NI, doKata.getIdentifyValueInt());
		doMedien.setText("MedienEtik", "S-1");
		doMedien.setDouble("Preis", 40);
		// The purchase date is today, which the price share on the letter depends on, as the
		// comment below notes.
		doMedien.setDate(A.KAUF_DAT, new Date(System.currentTimeMillis()));
		doMedien.save();
		newDamage(doMedien.getIdentifyValueInt(), leserNi, true);
		// Only this second damage is still open, so its number is the one the letter must carry.
		int toInvoice = newDamage(doMedien.getIdentifyValueInt(), leserNi, false);
		DoBeschaed doBeschaed = new DoBeschaed();
		assertTrue(doBeschaed.hasGotInvoiceToPrint(leserNi));

		InvoiceBuffer buffer = new InvoiceBuffer(Global.getInstance().getMainConnection());
		buffer.loadFromBeschaed();

		// A single letter with a single medium shows that the invoiced damage was skipped.
		assertEquals(1, buffer.data.size());
		assertEquals(leserNi, buffer.data.get(0).leserNi);
		assertEquals(1, buffer.data.get(0).mediaVector.size());
		assertEquals(toInvoice, buffer.data.get(0).mediaVector.get(0).beschaedNi);
		assertEquals(20.0, buffer.data.get(0).mediaVector.get(0).price, 0.001); // 50 % of 40, bought this year
		// Setting RechnErf on the open damage leaves the reader with no damage left to invoice.
		doBeschaed.load(toInvoice);
		doBeschaed.setBoolean("RechnErf", true);
		doBeschaed.save();
		assertFalse(doBeschaed.hasGotInvoiceToPrint(leserNi));
	}

	/**
	 * Stores a damage charging 50 percent of the price, flagged for invoicing, and sets RechnErf
	 * only when invoiced is true. Returns the new damage number.
	 */
	private static int newDamage(int medienNi, int leserNi, boolean invoiced) {
		DoBeschaed doBeschaed = new DoBeschaed();
		doBeschaed.newRowWithNextIdentifierAllocation();
		doBeschaed.setInt(A.MEDIEN_NI, medienNi);
		doBeschaed.setInt(A.LESER_NI, leserNi);
		doBeschaed.setText("BeschaedBz", "Wasserschaden");
		doBeschaed.setInt("ProzPrRech", 50);
		doBeschaed.setBoolean("RechnStell", true);
		if (invoiced) {
			doBeschaed.setBoolean("RechnErf", true);
		}
		doBeschaed.save();
		return doBeschaed.getIdentifyValueInt();
	}
}
