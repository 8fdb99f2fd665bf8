/*
 * Tests the report jobs by building each dialog on the Swing event thread, firing an OK action at
 * it and then checking what it produced. Depending on the job, that is an HTML list polled from
 * the user data folder, a CSV file, Word documents in the temporary home folder, database rows, or
 * the table a dialog shows before OK. Each test seeds its own rows through JobsTestDatabase and
 * the row, set, invoice and dun helpers, and some first set Parameter values that choose the
 * output form. homeAndBrowser and back swap the static home folder, browser path and Word data
 * folder in and out around every test.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.middle.GlobalStd;
import de.lorvatra.util.AbstractWordProcessing;
import de.lorvatra.util.Browser;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.ParameterDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import lib.common.Global;
import lib.common.JobsTestDatabase;
import lib.common.KaufTransaction;
import lib.common.Parameter;
import lib.data.DoAusl;
import lib.data.DoKata;
import lib.data.DoKataKurse;
import lib.data.DoKurse;
import lib.data.DoLeser;
import lib.data.DoLeserKurse;
import lib.data.DoMahnung;
import lib.data.DoMedien;
import lib.data.DoLeserPostn;
import lib.data.DoPosten;
import lib.data.DoProjekt;
import lib.data.DoRechMahn;
import lib.data.DoRechnung;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the Reports menu, each started as its menu entry does: the dialog is made and OK
 * pressed; the list is read from the user data folder, where the browser is sent.
 */
class ReportsMenuTest {

	/**
	 * JUnit makes a fresh directory for each test. It serves as the home folder, and in the Word
	 * tests also as the folder the .docx files are counted in.
	 */
	@TempDir
	Path home;

	/**
	 * Owner passed to every dialog and window made here. It is static, so all tests share it.
	 */
	static JFrame frame = new JFrame();

	@BeforeEach
	void homeAndBrowser() {
		// The test database is made ready before any test seeds rows into it.
		JobsTestDatabase.ensure();
		GlobalInWui.getInstance();
		GlobalStd.setHomeDir(home.toString());
		// Runs after setHomeDir, so the folder is created under the temporary home the reports are
		// then read from.
		new File(Global.getPerpustakaanUserDataDir()).mkdirs();
		// The browser path stays set to the string true for the whole test; back() sets it to null
		// again.
		Browser.setBrowserPath("true");
	}

	@AfterEach
	void back() {
		// These settings are static, so they are put back here; otherwise the temporary folder of
		// one test would leak into the next.
		GlobalStd.setHomeDir(System.getProperty("user.home"));
		Browser.setBrowserPath(null);
		AbstractWordProcessing.dataFolder = GlobalStd.getEigeneDateien();
	}

	/** Makes the dialog, presses OK and returns the file it writes into the user data folder. */
	static String ok(Supplier<ParameterDialog> dialog, String fileName) throws Exception {
		// invokeAndWait returns once actionPerformed returns. The report file is then polled
		// rather than read at once, since it may appear only after the action is done.
		SwingUtilities.invokeAndWait(() -> {
			ParameterDialog parameterDialog = dialog.get();
			parameterDialog.actionPerformed(new ActionEvent(parameterDialog, 0, "OK"));
		});
		// The closing HTML tag marks a list that is fully written.
		return awaitFile(Path.of(Global.getPerpustakaanUserDataDir(), fileName), "</HTML>");
	}

	/**
	 * Polls every 100 ms, at most 300 times (about 30 s), until the file exists and contains end.
	 * It then reads the file anyway: if the file never appeared, readString throws
	 * NoSuchFileException; if it is only partly written, the partial text goes to the test's
	 * assertions.
	 */
	static String awaitFile(Path file, String end) throws Exception {
		for (int i = 0; i < 300 && !(Files.exists(file) && Files.readString(file).contains(end)); i++) {
			Thread.sleep(100);
		}
		return Files.readString(file);
	}

	/**
	 * Adds a row with the next identifier and sets the alternating column/value pairs by the
	 * value's runtime type. For example, ("KursKb", "ph1", "Jahrgang", "11") takes i = 0 and i =
	 * 2. Values that are not Date, Integer or Boolean are cast to String, and a null value lands
	 * in setText. The identifier is read after save().
	 */
	static int row(DataObject dataObject, Object... columnsAndValues) {
		dataObject.newRowWithNextIdentifierAllocation();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			String column = (String) columnsAndValues[i];
			Object value = columnsAndValues[i + 1];
			if (value instanceof java.sql.Date) {
				dataObject.setDate(column, (java.sql.Date) value);
			} else if (value instanceof Integer) {
				dataObject.setInt(column, (Integer) value);
			} else if (value instanceof Boolean) {
				dataObject.setBoolean(column, (Boolean) value);
			} else {
				dataObject.setText(column, (String) value);
			}
		}
		dataObject.save();
		return dataObject.getIdentifyValueInt();
	}

	/**
	 * Changes one text column of an existing row: it loads by id, overwrites and saves.
	 */
	static void set(DataObject dataObject, int id, String column, String value) {
		dataObject.load(id);
		dataObject.setText(column, value);
		dataObject.save();
	}

	@Test
	void returnListByCourseShowsTheCourseLoansDueByTheDate() throws Exception {
		// Only this reader and the title are linked to course ph1 of year 11. The second copy's
		// reader is not linked to the course.
		int leserNi = JobsTestDatabase.newReader("RM-K1", "11");
		int katalogNi = JobsTestDatabase.newTitle("Physik Oberstufe");
		set(new DoKata(), katalogNi, "Klassenstu", "11");
		row(new DoKurse(), "KursKb", "ph1", "Jahrgang", "11", "KursBez", "Physik 1");
		row(new DoLeserKurse(), "LeserNi", leserNi, "KursKb", "ph1", "Jahrgang", "11");
		row(new DoKataKurse(), "KatalogNi", katalogNi, "KursKb", "ph1", "Jahrgang", "11");
		JobsTestDatabase.lentCopy(katalogNi, "RM-PH1", leserNi, -1);
		JobsTestDatabase.lentCopy(katalogNi, "RM-PH2", JobsTestDatabase.newReader("RM-K2", "11"), -1);

		// The list is written to a file named bookreturn, without an extension.
		String html = ok(() -> new FrSbReturnList2(frame, null), "bookreturn");
		assertTrue(html.contains("ph1") && html.contains("Physik Oberstufe") && html.contains("RM-PH1"), html);
		assertFalse(html.contains("RM-PH2")); // its reader does not take the course
	}

	@Test
	void overdueListShowsTheOverdueCopyWithItsReader() throws Exception {
		// Of the two copies, the one lent with -3 is expected on the overdue list and the one lent
		// with 10 is not.
		int leserNi = JobsTestDatabase.newReader("RM-S1", JobsTestDatabase.newLoanGroup("RM Saeumig"));
		int katalogNi = JobsTestDatabase.newTitle("Verspaetet");
		JobsTestDatabase.lentCopy(katalogNi, "RM-S01", leserNi, -3);
		JobsTestDatabase.lentCopy(katalogNi, "RM-S02", leserNi, 10);
		// H selects the HTML output that ok() waits for; the CSV path below is set only so the
		// list must run with it pointing at a file that does not exist.
		Parameter.getInstance().set(Parameter.SLOW_MEDIA_OUTPUT_TYPE, "H");
		// the CSV file named for the other output does not exist yet: it must not stop the list
		Parameter.getInstance().set(Parameter.CSV_OUTPUT_SLOW_MEDIA, Global.getPerpustakaanUserDataDir() + "/Saeumig.csv");

		String html = ok(() -> new FrSbSlowList(frame), "slow.html");
		assertTrue(html.contains("RM Saeumig") && html.contains("Leser RM-S1") && html.contains("RM-S01"), html);
		assertFalse(html.contains("RM-S02"));
	}

	/**
	 * Calls the dialog directly instead of ok(), because ok() waits for an HTML end tag, while
	 * this output is a CSV file in the temporary home.
	 */
	@Test
	void overdueListAsCsvHoldsTheOverdueCopy() throws Exception {
		int leserNi = JobsTestDatabase.newReader("RM-C1", JobsTestDatabase.newLoanGroup("RM Csv"));
		JobsTestDatabase.lentCopy(JobsTestDatabase.newTitle("Verspaetet als CSV"), "RM-C01", leserNi, -3);
		Parameter.getInstance().set(Parameter.SLOW_MEDIA_OUTPUT_TYPE, "C");
		Path csv = home.resolve("Saeumig.csv");
		Parameter.getInstance().set(Parameter.CSV_OUTPUT_SLOW_MEDIA, csv.toString());

		SwingUtilities.invokeAndWait(() -> {
			FrSbSlowList dialog = new FrSbSlowList(frame);
			dialog.actionPerformed(new ActionEvent(dialog, 0, "OK"));
		});
		// Parameter is a shared instance, so the output type is put back to H at once, before the
		// wait. The CSV was already requested while the type was C.
		Parameter.getInstance().set(Parameter.SLOW_MEDIA_OUTPUT_TYPE, "H");
		// A CSV has no end marker, so the wait ends once the copy's barcode is in the file.
		String rows = awaitFile(csv, "RM-C01");
		assertTrue(rows.contains("Leser RM-C1") && rows.contains("Verspaetet als CSV"), rows);
	}

	@Test
	void overdueMailGoesToTheReadersAddressOverTheMailServer() throws Exception {
		// The reader gets a private mail address. The copy is lent with -5, so it is overdue when
		// the mail job runs.
		int leserNi = JobsTestDatabase.newReader("RM-M1", "");
		set(new DoLeser(), leserNi, "emailPriv", "rm-m1@example.org");
		JobsTestDatabase.lentCopy(JobsTestDatabase.newTitle("Gemahnt per Mail"), "RM-M01", leserNi, -5);
		// These settings point the mail job at the local responder below, on an unencrypted port.
		// MAIL_SEND is set to S, and the mail server is cleared again in the finally block.
		Parameter.getInstance().setMailServer("127.0.0.1");
		Parameter.getInstance().setMailSender("bibliothek@example.org");
		Parameter.getInstance().set(Parameter.MAIL_PORT, 11025); // a port sent to without TLS
		Parameter.getInstance().set(Parameter.MAIL_PROTOCOL, "smtp");
		Parameter.getInstance().set(Parameter.MAIL_SEND, "S");
		StringBuilder mails = new StringBuilder();
		// The listening socket exists before the dialog sends, so the connection finds it. Closing
		// it at the end of this block makes accept fail in serve, which ends that thread.
		try (ServerSocket server = new ServerSocket(11025)) {
			Thread smtp = new Thread(() -> serve(server, mails));
			smtp.start();
			// The mail job writes a journal as HTML. It must name the recipient and the word
			// Gesendet for each mail it sent.
			String journal = ok(() -> new FrSbSlowMail(frame, GlobalInWui.getInstance()), "MailJournal.html");
			assertTrue(journal.contains("rm-m1@example.org") && journal.contains("Gesendet"), journal);
		} finally {
			Parameter.getInstance().setMailServer("");
		}
		// Read after the server socket is closed, so the dialogue recorded by serve is checked
		// here.
		String mail = mails.toString();
		assertTrue(mail.contains("RCPT TO:<rm-m1@example.org>") && mail.contains("Gemahnt per Mail") && mail.contains("RM-M01"), mail);
	}

	/** A mail server on this machine that takes every mail and keeps the dialogue. */
	private static void serve(ServerSocket server, StringBuilder mails) {
		// The 100 ms accept timeout lets the loop look at its 30-second deadline between
		// connections. Each client is greeted with 220, and every line it sends is recorded.
		try {
			server.setSoTimeout(100);
			long end = System.currentTimeMillis() + 30000;
			while (System.currentTimeMillis() < end) {
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
					out.print("220 test\r\n");
					out.flush();
					boolean data = false;
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						// Appends under the builder's lock because this runs on the responder
						// thread, not on the test thread.
						synchronized (mails) {
							mails.append(line).append('\n');
						}
						// Worked trace: MAIL FROM gets 250, DATA gets 354 and sets data, a body
						// line such as a subject gets no answer, the lone dot gets 250 and clears
						// data, and QUIT gets 221.
						String answer = data ? (line.equals(".") ? "250 ok" : null)
								: line.startsWith("DATA") ? "354 go" : line.startsWith("QUIT") ? "221 bye" : "250 ok";
						// data stays true until a line is exactly a dot. A body line starting with
						// DATA is therefore not taken as a command.
						data = data ? !line.equals(".") : line.startsWith("DATA");
						if (answer != null) {
							out.print(answer + "\r\n");
							out.flush();
						}
						// Leaving the loop closes this client socket through try-with-resources;
						// the outer loop then waits for the next client.
						if (line.startsWith("QUIT")) {
							break;
						}
					}
				} catch (java.net.SocketTimeoutException e) {
					// no client yet
				}
			}
		} catch (Exception e) {
			// the test is over
		}
	}

	@Test
	void invoiceAfterDunningTakesTheLoansDunnedThreeTimesLongEnoughAgo() throws Exception {
		// RM-R1's copy is dunned 50, 40 and 30 days ago, RM-R2's only 50 and 40 days ago. The test
		// expects only the reader dunned three times in the dialog's table and in the invoice.
		int dunned = JobsTestDatabase.newReader("RM-R1", "");
		int katalogNi = JobsTestDatabase.newTitle("Nie zurueckgegeben");
		int copy = JobsTestDatabase.lentCopy(katalogNi, "RM-R01", dunned, -60);
		dun(copy, dunned, 50, 40, 30);
		int twice = JobsTestDatabase.newReader("RM-R2", "");
		dun(JobsTestDatabase.lentCopy(katalogNi, "RM-R02", twice, -60), twice, 50, 40);
		// D together with a dataFolder in the temporary home makes the Word document land where it
		// is counted below.
		Parameter.getInstance().set(Parameter.OUTPUT_PRINTER_WORD, "D"); // a Word document to edit
		AbstractWordProcessing.dataFolder = home.toString();
		String[] readers = new String[1];

		SwingUtilities.invokeAndWait(() -> {
			FrSbInvoiceMultipleReaderDue dialog = new FrSbInvoiceMultipleReaderDue(frame);
			// The table is read before OK, because its second column lists the readers the invoice
			// will be made for.
			readers[0] = column(JobsTestDatabase.find(dialog.getContentPane(), JTable.class), 1);
			dialog.actionPerformed(new ActionEvent(dialog, 0, "OK"));
		});

		assertTrue(readers[0].contains("Leser RM-R1") && !readers[0].contains("Leser RM-R2"), readers[0]);
		// Exactly one .docx is expected, for the single reader taken.
		File[] documents = home.toFile().listFiles((folder, name) -> name.endsWith(".docx"));
		assertEquals(1, documents.length);
		try (XWPFDocument document = new XWPFDocument(new FileInputStream(documents[0]))) {
			String text = new XWPFWordExtractor(document).getText();
			assertTrue(text.contains("Leser RM-R1") && text.contains("RM-R01"), text);
		}
		DoRechnung doRechnung = new DoRechnung();
		// A row in DoRechnung for this reader shows the invoice was booked as well as written.
		doRechnung.select("*", "LeserNi = " + dunned, null);
		assertTrue(doRechnung.nextRow()); // booked
		doRechnung.closeQuery();
	}

	/**
	 * Adds one dunning row per entry of daysAgo, each copying the loan and return dates from the
	 * copy's loan row. For example, (50, 40, 30) gives rows dated day(-50), day(-40) and day(-30).
	 * An empty list adds none.
	 */
	private static void dun(int medienNi, int leserNi, int... daysAgo) {
		DoAusl doAusl = new DoAusl();
		doAusl.load(medienNi);
		for (int days : daysAgo) {
			DoMahnung doMahnung = new DoMahnung();
			doMahnung.newRow();
			doMahnung.setInt("MedienNi", medienNi);
			doMahnung.setInt("LeserNi", leserNi);
			doMahnung.setDate("AuslDatum", doAusl.getDate("AuslDatum"));
			doMahnung.setDate("Rueckgabe", doAusl.getDate("Rueckgabe"));
			doMahnung.setDate("Mahndatum", JobsTestDatabase.day(-days));
			doMahnung.save();
		}
	}

	/**
	 * Joins the values of one column, one per line, over all rows. Null cells become the text
	 * null, and an empty table gives an empty string.
	 */
	private static String column(JTable table, int column) {
		StringBuilder values = new StringBuilder();
		for (int row = 0; row < table.getRowCount(); row++) {
			values.append(table.getValueAt(row, column)).append('\n');
		}
		return values.toString();
	}

	@Test
	void invoiceAfterSaleListsTheReaderWhoBought() throws Exception {
		int katalogNi = JobsTestDatabase.newTitle("Arbeitsheft RM");
		int leserNi = JobsTestDatabase.newReader("RM-V1", "");
		// The sale is booked first, so the dialog's table should list this reader as soon as it is
		// built.
		KaufTransaction.getInstance().book(leserNi, katalogNi);
		String[] readers = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			FrSbInvoiceMultipleReaderSale dialog = new FrSbInvoiceMultipleReaderSale(frame);
			readers[0] = column(JobsTestDatabase.find(dialog.getContentPane(), JTable.class), 1);
			// Only the table is checked, so the dialog is disposed without OK.
			dialog.dispose();
		});
		assertTrue(readers[0].contains("Leser RM-V1"), readers[0]);
	}

	/**
	 * Makes a reader, a title and a copy all named after barcode, plus an invoice dated daysAgo
	 * before today. For example, invoice(77101, "RM-W01", 3) makes reader RM-W01L and title Titel
	 * RM-W01.
	 */
	private static void invoice(int rechnNr, String barcode, int daysAgo) {
		int leserNi = JobsTestDatabase.newReader(barcode + "L", "");
		int medienNi = JobsTestDatabase.newMedium(JobsTestDatabase.newTitle("Titel " + barcode), barcode);
		row(new DoRechnung(), "RechnNr", rechnNr, "LeserNi", leserNi, "MedienNi", medienNi, "RechDatum", JobsTestDatabase.day(-daysAgo));
	}

	/** the texts of the Word documents written into the documents folder */
	private String documents() throws Exception {
		// The texts are joined with a ---- line between documents, in the order listFiles returns
		// the files.
		StringBuilder texts = new StringBuilder();
		for (File file : home.toFile().listFiles((folder, name) -> name.endsWith(".docx"))) {
			try (XWPFDocument document = new XWPFDocument(new FileInputStream(file))) {
				texts.append(new XWPFWordExtractor(document).getText()).append("\n----\n");
			}
		}
		return texts.toString();
	}

	@Test
	void repeatedInvoiceIsWrittenForTheChosenInvoice() throws Exception {
		invoice(77101, "RM-W01", 3);
		invoice(77102, "RM-W02", 3);
		Parameter.getInstance().set(Parameter.OUTPUT_PRINTER_WORD, "D");
		AbstractWordProcessing.dataFolder = home.toString();
		SwingUtilities.invokeAndWait(() -> {
			FrSbInvoiceRepetition dialog = new FrSbInvoiceRepetition(frame);
			JTable table = JobsTestDatabase.find(dialog.getContentPane(), JTable.class);
			for (int row = 0; row < table.getRowCount(); row++) {
				// Checks the first column only in the row whose second column is Integer 77101,
				// and unchecks every other row. The check uses Integer.equals, so it matches only
				// if the table holds that column as Integer.
				table.setValueAt(Integer.valueOf(77101).equals(table.getValueAt(row, 1)), row, 0);
			}
			dialog.actionPerformed(new ActionEvent(dialog, 0, "OK"));
		});
		String texts = documents();
		assertTrue(texts.contains("77101") && texts.contains("RM-W01"), texts);
		assertFalse(texts.contains("RM-W02"));
	}

	@Test
	void dunningAfterInvoiceDunsTheInvoicesUnpaidForMoreThanTwoWeeks() throws Exception {
		// One invoice is 20 days old and one is 5 days old. Only the first is expected to be
		// dunned, and it is expected at level 1.
		invoice(77201, "RM-D01", 20);
		invoice(77202, "RM-D02", 5);
		Parameter.getInstance().set(Parameter.OUTPUT_PRINTER_WORD, "D");
		AbstractWordProcessing.dataFolder = home.toString();
		SwingUtilities.invokeAndWait(() -> {
			FrSbInvoiceDunning dialog = new FrSbInvoiceDunning(frame);
			dialog.actionPerformed(new ActionEvent(dialog, 0, "OK"));
		});
		String texts = documents();
		assertTrue(texts.contains("1. Mahnung zur Rechnung Nr. 77201") && texts.contains("RM-D01"), texts);
		assertFalse(texts.contains("RM-D02"));
		assertEquals(1, new DoRechMahn().getDunningLevel(77201));
	}

	@Test
	void standardItemInvoiceGoesToTheReadersTheItemIsChosenFor() throws Exception {
		// The item is saved with AktivNiNei false and linked to this one reader with Y. The table
		// and the document are both expected to name that reader.
		row(new DoPosten(), "PostenKb", "RMKOPIE", "PostenBez", "Kopiergeld RM", "AktivNiNei", false);
		int chosen = JobsTestDatabase.newReader("RM-Q1", "");
		new DoLeserPostn().link(new Identifier(chosen), "RMKOPIE", "Y");
		Parameter.getInstance().set(Parameter.OUTPUT_PRINTER_WORD, "D");
		AbstractWordProcessing.dataFolder = home.toString();
		String[] readers = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			FrSbInvoiceMultipleReaderStandardPosten dialog = new FrSbInvoiceMultipleReaderStandardPosten(frame);
			readers[0] = column(JobsTestDatabase.find(dialog.getContentPane(), JTable.class), 1);
			dialog.actionPerformed(new ActionEvent(dialog, 0, "OK"));
		});
		assertTrue(readers[0].contains("Leser RM-Q1"), readers[0]);
		String texts = documents();
		assertTrue(texts.contains("Leser RM-Q1") && texts.contains("Kopiergeld RM"), texts);
	}

	@Test
	void settlingInvoicesDeletesTheMarkedInvoice() throws Exception {
		int rechnNr = 77001;
		// Dated today, daysAgo being 0.
		invoice(rechnNr, "RM-E01", 0);
		DoRechnung doRechnung = new DoRechnung();

		SwingUtilities.invokeAndWait(() -> {
			// After the window is opened, getOrCreateMainInstance gives the window whose table and
			// buttons are used.
			FrRechnungen.openMainInstance(frame);
			FrRechnungen window = FrRechnungen.getOrCreateMainInstance(frame);
			JTable table = JobsTestDatabase.find(window.getContentPane(), JTable.class);
			for (int row = 0; row < table.getRowCount(); row++) {
				// Marks only the row of this invoice, leaving other invoices in the database
				// untouched.
				if (Integer.valueOf(rechnNr).equals(table.getValueAt(row, 1))) {
					table.setValueAt(true, row, 0);
				}
			}
			// The button is found by the framework's resource text for apply. If no button has
			// that text, button returns null and doClick throws.
			button(window.getContentPane(), GlobalInWui.getInstance().getFrameworkResourceString("TEXT_APPLY_BUTTON")).doClick();
			window.closeInstance();
		});

		// The invoice row must be gone after applying.
		doRechnung.select("*", "RechnNr = " + rechnNr, null);
		assertFalse(doRechnung.nextRow());
		doRechnung.closeQuery();
	}

	/**
	 * Searches depth-first through nested containers and returns the first MustButton whose text
	 * equals text, or null if none does.
	 */
	private static MustButton button(Container container, String text) {
		for (Component component : container.getComponents()) {
			if (component instanceof MustButton && text.equals(((MustButton) component).getText())) {
				return (MustButton) component;
			}
			MustButton found = component instanceof Container ? button((Container) component, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void loanListByLoanGroupShowsTheGroupsLoans() throws Exception {
		int leserNi = JobsTestDatabase.newReader("RM-L1", JobsTestDatabase.newLoanGroup("RM 8c"));
		JobsTestDatabase.lentCopy(JobsTestDatabase.newTitle("Gruppenbuch"), "RM-L01", leserNi, 14);
		// These parameters choose how the loan list is sorted and which variant is printed. The
		// list is then expected to show the group's name with its reader and copy.
		Parameter.getInstance().set(Parameter.LOAN_LIST_SORT, "G");
		Parameter.getInstance().set(Parameter.LIST_VARIANT, "B");

		String html = ok(() -> new FrSbLoan(frame), "loan.html");
		assertTrue(html.contains("RM 8c") && html.contains("Leser RM-L1") && html.contains("RM-L01"), html);
	}

	@Test
	void groupLendListCountsTheTitlesLentToTheGroup() throws Exception {
		int group = JobsTestDatabase.newLoanGroup("RM 9d");
		int katalogNi = JobsTestDatabase.newTitle("Klassensatz Goethe");
		JobsTestDatabase.lentCopy(katalogNi, "RM-G01", JobsTestDatabase.newReader("RM-G1", group), 30);
		JobsTestDatabase.lentCopy(katalogNi, "RM-G02", JobsTestDatabase.newReader("RM-G2", group), 30);

		String html = ok(() -> new FrSbGroupLendList(frame), "grouplend.html");
		// Cuts the HTML at the group's name, so the counts below are looked for after it. If the
		// name is missing, indexOf gives -1 and substring throws.
		String block = html.substring(html.indexOf("RM 9d"));
		// Two readers of the group each borrow a copy of the same title, so both a "(2 " and a
		// cell holding 2 before the title's name are expected.
		assertTrue(block.contains("(2 ") && block.matches("(?s).*>\\s*2\\s*<.*Klassensatz Goethe.*"), block);
	}

	@Test
	void multipleCopyOverviewCountsLentAndAvailableCopies() throws Exception {
		int katalogNi = JobsTestDatabase.newTitle("Mehrfach vorhanden");
		set(new DoKata(), katalogNi, "SystemId", "RMX 1");
		JobsTestDatabase.newMedium(katalogNi, "RM-X01");
		JobsTestDatabase.lentCopy(katalogNi, "RM-X02", JobsTestDatabase.newReader("RM-X1", ""), 7);
		JobsTestDatabase.newMedium(JobsTestDatabase.newTitle("Nur einmal"), "RM-X03");

		String html = ok(() -> new FrSbLoanAvailabilityList(frame), "loanAvail.html");
		// With all whitespace removed, the title reads Mehrfachvorhanden, and the row must hold
		// cells 2, empty, 1 and 1, then one cell, then the title. The title with a single copy
		// must not be listed.
		assertTrue(html.replaceAll("\\s", "").matches("(?s).*<TD[^>]*>2</TD><TD[^>]*></TD><TD[^>]*>1</TD><TD[^>]*>1</TD><TD>[^<]*</TD><TD>Mehrfachvorhanden</TD>.*"), html);
		assertFalse(html.contains("Nur einmal"));
	}

	@Test
	void dailyLoanListShowsTodaysLoans() throws Exception {
		JobsTestDatabase.lentCopy(JobsTestDatabase.newTitle("Heute geliehen"), "RM-T01", JobsTestDatabase.newReader("RM-T1", ""), 21);
		// This list is written to projectloan.html, the same name the project list uses.
		String html = ok(() -> new FrSbLoanTodayList(frame), "projectloan.html");
		assertTrue(html.contains("RM-T01") && html.contains("Heute geliehen") && html.contains("Leser RM-T1"), html);
	}

	@Test
	void projectLoanListShowsTheCopiesOfTheProject() throws Exception {
		int projektNi = row(new DoProjekt(), "ProjektBz", "RM Bauprojekt");
		int katalogNi = JobsTestDatabase.newTitle("Statik");
		int medienNi = JobsTestDatabase.lentCopy(katalogNi, "RM-P01", JobsTestDatabase.newReader("RM-P1", ""), 30);
		DoMedien doMedien = new DoMedien();
		doMedien.load(medienNi);
		// Only the first copy is assigned to the project. The second is lent the same way but must
		// not appear on the list.
		doMedien.setInt("ProjektNi", projektNi);
		doMedien.save();
		JobsTestDatabase.lentCopy(katalogNi, "RM-P02", JobsTestDatabase.newReader("RM-P2", ""), 30);

		String html = ok(() -> new FrSbProjectLoanList(frame), "projectloan.html");
		assertTrue(html.contains("RM Bauprojekt") && html.contains("Leser RM-P1") && html.contains("RM-P01"), html);
		assertFalse(html.contains("RM-P02"));
	}

	@Test
	void inventoryListShowsTheCopiesOfTheRoom() throws Exception {
		int katalogNi = JobsTestDatabase.newTitle("Im Lesesaal");
		set(new DoMedien(), JobsTestDatabase.newMedium(katalogNi, "RM-I01"), "RaumBez", "RMLS");
		set(new DoMedien(), JobsTestDatabase.lentCopy(katalogNi, "RM-I02", JobsTestDatabase.newReader("RM-I1", ""), 5), "RaumBez", "RMLS");

		String html = ok(() -> new FrSbInventoryList(frame), "inventory.html");
		String room = html.substring(html.indexOf("RMLS"));
		assertTrue(room.contains("Im Lesesaal") && room.contains("RM-I01") && room.contains("RM-I02"), room);
	}

	@Test
	void catchwordListIsRebuiltFromTheTitlesCatchwords() throws Exception {
		int katalogNi = JobsTestDatabase.newTitle("Vulkane");
		set(new DoKata(), katalogNi, "Schlagwort", "Rmvulkan; Rmgeologie");
		set(new DoKata(), JobsTestDatabase.newTitle("Erdbeben"), "Schlagwort", "Rmgeologie");

		// The lambda selects the dialog's check box before returning it, so ok() presses OK only
		// after the box is set.
		String html = ok(() -> {
			FrSbCatchwordList dialog = new FrSbCatchwordList(frame);
			JobsTestDatabase.find(dialog.getContentPane(), de.lorvatra.wuic.MustCheckBox.class).setSelected(true);
			return dialog;
		}, "Schlagworte.html");
		// Rmgeologie is the catchword of two titles and Rmvulkan of one. Flag i makes the
		// lowercase pattern match the stored spelling.
		assertTrue(html.matches("(?is).*rmgeologie\\s*</TD>\\s*<TD[^>]*>2</TD>.*"), html);
		assertTrue(html.matches("(?is).*rmvulkan\\s*</TD>\\s*<TD[^>]*>1</TD>.*"), html);
	}
}
