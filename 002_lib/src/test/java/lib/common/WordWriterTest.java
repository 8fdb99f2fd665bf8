/*
 * Builds reader letters from the Word templates and reads the saved documents back with Apache
 * POI. The overdue letter test and the invoice dunning test each fill a LetterData subclass and
 * hand it to makeOne. makeOne points the word processing at the per-test temporary folder, lets
 * the writer fill the template, runs the batch and opens the single saved file. The assertions
 * then check the extracted text and the cells of the first table.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.middle.StandardDecimalFormat;
import de.lorvatra.util.AbstractWordProcessing;
import de.lorvatra.util.BatchWordProcessing;
import de.lorvatra.util.DateString;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.sql.Date;

import lib.data.DoAusl;
import lib.data.DunningData;
import lib.data.InvoiceBuffer;
import lib.data.InvoiceData;
import lib.data.LetterData;
import lib.data.ReminderData;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WordWriterTest {

	@TempDir
	Path folder;

	/**
	 * Changes the static data folder of AbstractWordProcessing, so every later document in the
	 * process is also saved in this test's folder until it is set again.
	 */
	private XWPFDocument makeOne(WordWriter writer, LetterData data, int level, String template) throws Exception {
		AbstractWordProcessing.dataFolder = folder.toString();
		BatchWordProcessing wp = new BatchWordProcessing();
		writer.prepareDocument(data, wp, level, template);
		// Nothing is saved before exec, so the folder is only listed after it.
		wp.exec(true);
		File[] saved = folder.toFile().listFiles();
		// The folder is new for each test, so exactly one file means the writer produced exactly
		// one document. Zero or two files fail here, before the file is opened.
		assertEquals(1, saved.length);
		return new XWPFDocument(new FileInputStream(saved[0]));
	}

	@Test
	void overdueLetterHoldsTheReaderAndTheMedia() throws Exception {
		JobsTestDatabase.ensure();
		int leserNi = JobsTestDatabase.newReader("W-1", "");
		ReminderData data = new ReminderData();
		data.leserNi = leserNi;
		// The due date is ten days ago, which the letter shows as 10 in the last column checked.
		Date due = new Date(System.currentTimeMillis() - 10 * 86400000L);
		for (String barcode : new String[] { "W-M1", "W-M2" }) {
			int medienNi = JobsTestDatabase.newMedium(JobsTestDatabase.newTitle("Titel " + barcode), barcode);
			DoAusl doAusl = new DoAusl();
			doAusl.newRow();
			doAusl.setInt("MedienNi", medienNi);
			doAusl.setInt("LeserNi", leserNi);
			// The loan starts 28 days before the due date, so the loan is already overdue.
			doAusl.setDate("AuslDatum", new Date(due.getTime() - 28 * 86400000L));
			doAusl.setDate("Rueckgabe", due);
			doAusl.save();
			ReminderData.Media media = data.new Media();
			media.medienNi = medienNi; // all the single reader's letter (FrSbDue) gives
			data.mediaVector.add(media);
		}

		// Level 2 with the Mahnung3 template is expected to print Stufe 3, as the next assertion
		// shows.
		try (XWPFDocument doc = makeOne(new ReminderWriter(), data, 2, "templates/Mahnung3.dotx")) {
			String text = new XWPFWordExtractor(doc).getText();
			assertTrue(text.contains("Mahnung (Stufe 3) für Leser W-1"), text);
			assertTrue(text.contains("Ausweis: W-1"), text);
			// Three rows are expected for the two media, and row 2 holds the second one, W-M2.
			// Cells 1, 3, 4 and 5 hold the title, barcode, due date and days overdue.
			assertEquals(3, doc.getTables().get(0).getNumberOfRows());
			XWPFTableRow row = doc.getTables().get(0).getRow(2);
			assertTrue(row.getCell(1).getText().contains("Titel W-M2"), row.getCell(1).getText());
			assertEquals("W-M2", row.getCell(3).getText());
			assertEquals(new DateString(due).getEditableDateStringShort(), row.getCell(4).getText());
			assertEquals("10", row.getCell(5).getText());
		}
	}

	@Test
	void bookedInvoiceIsReloadedAndDunned() throws Exception {
		JobsTestDatabase.ensure();
		InvoiceData invoice = new InvoiceData();
		invoice.leserNi = JobsTestDatabase.newReader("W-2", "");
		invoice.invoiceNbr = 9001;
		invoice.buchungszeichen = "B9001";
		invoice.invoiceDate = new Date(System.currentTimeMillis());
		LetterData.Media media = invoice.new Media();
		media.medienNi = JobsTestDatabase.newMedium(JobsTestDatabase.newTitle("Verlorenes Buch"), "W-M3");
		media.price = 12.5;
		invoice.mediaVector.add(media);
		new InvoiceWriter().book(invoice);

		// The buffer is reloaded through its own connection, so the booked invoice must already be
		// stored by book.
		InvoiceBuffer buffer = new InvoiceBuffer(Global.getInstance().getConnection());
		buffer.reload();
		InvoiceData reloaded = null;
		// The loop keeps the last invoice numbered 9001. If none is found, reloaded stays null and
		// the next assertion throws.
		for (InvoiceData candidate : buffer.data) {
			if (candidate.invoiceNbr == 9001) {
				reloaded = candidate;
			}
		}
		assertEquals("B9001", reloaded.buchungszeichen);
		assertEquals(12.5, reloaded.getSum(), 0.001);

		DunningData dunning = new DunningData(reloaded);
		dunning.dunningLevel = 2;
		dunning.dunningDate = new Date(System.currentTimeMillis());
		// The charge is set as 250 and printed as 2.50, so the parameter is in hundredths. The
		// total is 12.50 plus 2.50, which is 15.
		Parameter.getInstance().set(Parameter.INVOICE_DUNNING_CHARGE_LEVEL_2, 250);
		try (XWPFDocument doc = makeOne(new DunningWriter(), dunning, 0, "templates/RechnMahnung2.dotx")) {
			String text = new XWPFWordExtractor(doc).getText();
			assertTrue(text.contains("2. Mahnung zur Rechnung Nr. 9001"), text);
			assertTrue(text.contains("Mahngebühr: " + StandardDecimalFormat.getInstance().format(2.5))
					&& text.contains("Zu zahlen: " + StandardDecimalFormat.getInstance().format(15)), text);
			// Row 1 of the first table holds the one dunned medium, with its barcode in cell 1.
			assertEquals("W-M3", doc.getTables().get(0).getRow(1).getCell(1).getText());
		}
	}
}
