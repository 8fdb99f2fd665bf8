/*
 * Writes reader letters as Word documents and reads their text back with Apache POI. Before each
 * test, AbstractWordProcessing is pointed at a fresh temporary folder and the browser used to open
 * finished documents is replaced. The shared settings are put back after each test. document()
 * waits until exactly one .docx in the folder can be parsed. Each test fills a dialog, fires its
 * OK action and checks the text for the chosen data only.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.util.AbstractWordProcessing;
import de.lorvatra.util.Browser;
import de.lorvatra.middle.GlobalStd;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import lib.common.JobsTestDatabase;
import lib.common.Parameter;
import lib.data.DoLeser;
import lib.data.DoMahnung;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The reader letters, written as Word documents into a temporary folder and read back. */
class LettersTest {

	/**
	 * JUnit gives each test its own new folder. This keeps document()'s rule of exactly one .docx
	 * valid from test to test.
	 */
	@TempDir
	Path folder;

	/**
	 * A single hidden frame serves as the owner of every dialog the tests create.
	 */
	static JFrame frame = new JFrame();

	@BeforeEach
	void wordDocumentsIntoTheFolder() {
		JobsTestDatabase.ensure();
		GlobalInWui.getInstance();
		// dataFolder is static, so this redirect affects all later Word output until back() resets
		// it.
		AbstractWordProcessing.dataFolder = folder.toString();
		Browser.setBrowserPath("true"); // the finished document is "opened" by a program that does nothing
		Parameter.getInstance().set(Parameter.OUTPUT_PRINTER_WORD, "D");
	}

	/**
	 * Puts the static browser path and data folder back, so later tests do not write into a folder
	 * JUnit has already deleted.
	 */
	@AfterEach
	void back() {
		Browser.setBrowserPath(null);
		AbstractWordProcessing.dataFolder = GlobalStd.getEigeneDateien();
	}

	/** the text of the one Word document in the folder, once it has been written whole */
	private String document() throws Exception {
		// Tries for up to 300 × 100 ms, which is 30 seconds. Each round lists the .docx files and
		// reads one only when it is alone.
		for (int i = 0; i < 300; i++) {
			File[] documents = folder.toFile().listFiles((dir, name) -> name.endsWith(".docx"));
			if (documents.length == 1) {
				// A file that cannot yet be parsed counts as still being written, and the loop
				// tries again after the pause.
				try (XWPFDocument document = new XWPFDocument(new FileInputStream(documents[0]))) {
					return new XWPFWordExtractor(document).getText();
				} catch (Exception e) {
					// still being written
				}
			}
			Thread.sleep(100);
		}
		// Reached when, after 30 seconds, there is still no .docx, or more than one, or the file
		// never parses.
		throw new AssertionError("no single document in " + folder);
	}

	@Test
	void mailMergeTypesTheReadersNameAddressAndGroupAtTheBookmarks() throws Exception {
		// The reader is put in a loan group, so that the group name can turn up in the letter.
		int leserNi = JobsTestDatabase.newReader("LT-S1", JobsTestDatabase.newLoanGroup("LT Gruppe"));
		DoLeser doLeser = new DoLeser();
		doLeser.load(leserNi);
		doLeser.setText("Vorname", "Lena");
		doLeser.setText("Strasse", "Lindenweg 7");
		doLeser.setText("PLZ", "12345");
		doLeser.setText("Ort", "Musterstadt");
		doLeser.save();
		JobsTestDatabase.newReader("LT-S2", ""); // not chosen
		// The template path is resolved against the working directory, so the test expects to run
		// where a templates folder exists.
		Parameter.getInstance().set(Parameter.MAIL_MERGE_TEMPLATE, new File("templates/Serienbrief.dotx").getAbsolutePath());
		Parameter.getInstance().set(Parameter.MAIL_MERGE_OUTPUT, folder.toString());

		SwingUtilities.invokeAndWait(() -> {
			FrSbMailMerge dialog = new FrSbMailMerge(frame, JobsTestDatabase.esr());
			// The expert condition restricts the selection to the first reader, which is why the
			// second reader's ID must be missing from the letter.
			dialog.expert.setText("AusweisId = 'LT-S1'");
			dialog.refreshTable();
			dialog.actionPerformed(new ActionEvent(dialog, 0, "OK"));
		});

		String text = document();
		// One check covers first name, street, postcode with town, and group together. The
		// extracted text is passed as the failure message.
		assertTrue(text.contains("Lena") && text.contains("Leser LT-S1") && text.contains("Lindenweg 7")
				&& text.contains("12345 Musterstadt") && text.contains("LT Gruppe"), text);
		assertTrue(!text.contains("LT-S2"), text);
	}

	@Test
	void reminderFromTheAccountHoldsTheReaderAndTheOverdueMedium() throws Exception {
		// Due offsets of -4 and +5 days give one loan already overdue and one not yet due.
		int leserNi = JobsTestDatabase.newReader("LT-D1", "");
		JobsTestDatabase.lentCopy(JobsTestDatabase.newTitle("Ueberfaellig LT"), "LT-D01", leserNi, -4);
		JobsTestDatabase.lentCopy(JobsTestDatabase.newTitle("Noch nicht faellig LT"), "LT-D02", leserNi, 5);

		SwingUtilities.invokeAndWait(() -> {
			FrSbDue dialog = new FrSbDue(frame);
			// The reminder template is set directly on the dialog's link, not through a parameter.
			dialog.templateLink.setTemplatePath(new File("templates/Mahnung1.dotx").getAbsolutePath());
			// what present(leserNi) does before it shows the dialog
			dialog.doLeser.load(leserNi);
			dialog.refreshTable();
			dialog.actionPerformed(new ActionEvent(dialog, 0, "OK"));
		});

		String text = document();
		assertTrue(text.contains("LT-D1") && text.contains("Ueberfaellig LT") && text.contains("LT-D01"), text);
		assertTrue(!text.contains("LT-D02"), text); // not overdue, so not chosen
		DoMahnung doMahnung = new DoMahnung();
		// Reads the reminder rows stored for this reader. A row must exist because sending the
		// reminder also books it.
		doMahnung.select("*", "LeserNi = " + leserNi, null);
		assertTrue(doMahnung.nextRow()); // the reminder is booked
		doMahnung.closeQuery();
	}
}
