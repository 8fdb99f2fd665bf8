/*
 * Runs the catalogue menu's tools as their screens run them. Covered are the inventory scan with
 * its stocktaking report, the request file for catalogue data, the damage-code tab, the
 * licence-key list, the pending-titles wizard, a new periodical issue, the classification tree and
 * the damage list. Each test writes its rows through the data objects and drives the screen on the
 * Swing event thread. Where the screen fills its list later, the test then polls from the test
 * thread. The helpers collect, button and radios search component trees depth-first.
 * closeTheNotice waits for and closes the modal dialog a background job ends with.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.middle.GlobalStd;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextField;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.WinContr;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import lib.common.Global;
import lib.common.JobsTestDatabase;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoBeschaed;
import lib.data.DoKata;
import lib.data.DoKatPending;
import lib.data.DoKlarSyst;
import lib.data.DoLizenz;
import lib.data.DoMedien;
import lib.data.DoSchadCodes;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tools of the catalogue menu, each run as its screen runs it. */
class CatalogueToolsTest {

	@Test
	void theInventoryScanStampsTheCopyAndBooksItBackWhenAskedTo() throws Exception {
		JobsTestDatabase.ensure();
		GlobalInWui.getInstance();
		// The reader, the title and copy IV-A, which is lent to that reader, are the copy that
		// will be scanned.
		int leserNi = JobsTestDatabase.newReader("IV-1", "");
		int katalogNi = JobsTestDatabase.newTitle("Inventurbuch");
		int medienNi = JobsTestDatabase.lentCopy(katalogNi, "IV-A", leserNi, 5);
		DoMedien doMedien = new DoMedien();
		// Copy IV-B is in room Keller with an inventory date 400 days back and is never scanned,
		// so the report must list it.
		doMedien.load(JobsTestDatabase.newMedium(katalogNi, "IV-B"));
		doMedien.setText("RaumBez", "Keller");
		doMedien.setDate("InventDat", JobsTestDatabase.day(-400));
		doMedien.save();
		// The parameter value set here makes scanning a lent copy end its loan, as the final
		// DoAusl check shows.
		Parameter.getInstance().set(Parameter.INVENTORY_ON_LOAN, "R");
		boolean[] booked = new boolean[2];
		java.io.StringWriter differences = new java.io.StringWriter();
		SwingUtilities.invokeAndWait(() -> {
			FrInventoryScan frame = new FrInventoryScan();
			frame.medienEtik.setText("IV-A");
			frame.raum.setText("Keller");
			// A known barcode is booked and returns true.
			booked[0] = frame.book(false);
			frame.medienEtik.setText("IV-UNBEKANNT");
			// An unknown barcode returns false.
			booked[1] = frame.book(false);
			frame.dispose();
			FrSbStocktakingReport report = new FrSbStocktakingReport(null);
			report.setRaum("Keller");
			try {
				((de.lorvatra.middle.FileOutputThread) report.getHTMLOutputThread()).writeTo(differences);
			}
			catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(booked[0]);
		assertFalse(booked[1]);
		// Only the copy not scanned, IV-B, appears among the differences.
		assertTrue(differences.toString().contains("IV-B") && !differences.toString().contains("IV-A"), differences.toString());
		doMedien.load(medienNi);
		// The scanned copy carries today's date and the room typed in the frame.
		assertEquals(new Date(System.currentTimeMillis()).toString(), String.valueOf(doMedien.getDate("InventDat")));
		assertEquals("Keller", doMedien.getText("RaumBez"));
		assertFalse(new DoAusl().load(medienNi));
	}

	@Test
	void requestingCatalogueDataWritesTheIsbnsOfTitlesWithoutText(@TempDir Path home) throws Exception {
		JobsTestDatabase.ensure();
		GlobalInWui.getInstance();
		// Only the second title has an empty title text, so only its ISBN is expected in the file.
		isbn(JobsTestDatabase.newTitle("Vollstaendig"), "978-OC-1");
		isbn(JobsTestDatabase.newTitle(""), "978-OC-2");
		// The home directory is moved to the temporary directory so ISBN.txt is written there. The
		// finally block puts back user.home.
		GlobalStd.setHomeDir(home.toString());
		try {
			new File(Global.getPerpustakaanUserDataDir()).mkdirs();
			File file = new File(Global.getPerpustakaanUserDataDir(), "ISBN.txt");
			// invokeLater is used because act ends with a modal notice. invokeAndWait would not
			// return until closeTheNotice closes it.
			SwingUtilities.invokeLater(() -> {
				FrSbOrderCatData dialog = new FrSbOrderCatData(null);
				for (JRadioButton button : radios(dialog)) {
					// The option is picked by comparing the radio buttons' texts with the resource
					// string for ISBNs without a title.
					if (button.getText().equals(dialog.getAppResStr("ISBN_ohne_Titel"))) {
						button.setSelected(true);
					}
				}
				dialog.act();
			});
			closeTheNotice();
			// The file is read only after the notice, the end of the job, has been closed.
			String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			assertTrue(written.contains("978-OC-2"));
			assertFalse(written.contains("978-OC-1"));
		}
		finally {
			GlobalStd.setHomeDir(System.getProperty("user.home"));
		}
	}

	@Test
	void aDamageCodeEnteredInItsTabIsSaved() throws Exception {
		JobsTestDatabase.ensure();
		SwingUtilities.invokeAndWait(() -> {
			WinContr.create(null);
			Main.rebuildMainMenu();
			MainMenu menu = Main.getMainMenu();
			// open receives the inlay class and a supplier that builds it.
			SchadCodesInlay inlay = (SchadCodesInlay) menu.open(SchadCodesInlay.class, () -> new SchadCodesInlay(menu));
			DataPropertyAdministrationInlay detail = inlay.getPropertyAdministrationInlay();
			// newInput starts an empty entry. The first DataTextField found then receives the
			// code's name.
			detail.newInput();
			JobsTestDatabase.find(detail, DataTextField.class).setText("Wasserschaden-SC");
			// The OK button of the detail inlay saves the entry.
			button(detail, GlobalInWui.getInstance().getFrameworkResourceString("TEXT_OK_BUTTON")).doClick();
			menu.dispose();
		});
		DoSchadCodes doSchadCodes = new DoSchadCodes();
		// Exactly one damage-code row carries the name.
		assertEquals(1, doSchadCodes.getNbrOfFittingItems(new WhereConditionForPrepStmts("SchdCdBz", "Wasserschaden-SC")));
	}

	@Test
	void theLicenceKeyListShowsTheKeyWithItsTitle() throws Exception {
		JobsTestDatabase.ensure();
		DoLizenz doLizenz = new DoLizenz();
		doLizenz.newRow();
		// A licence key is tied to a new title through its catalogue number.
		doLizenz.setText(A.LIZENZ_SCHL, "LZ-4711-TEST");
		doLizenz.setInt(A.KATALOG_NI, JobsTestDatabase.newTitle("Das digitale Buch"));
		doLizenz.save();
		JTable[] table = new JTable[1];
		SwingUtilities.invokeAndWait(() -> {
			WinContr.create(null);
			Main.rebuildMainMenu();
			MainMenu menu = Main.getMainMenu();
			table[0] = JobsTestDatabase.find(menu.open(LizenzInlay.class, () -> new LizenzInlay(menu)), JTable.class);
		});
		String[] shown = { "" };
		// Polls up to 50 times, 100 ms apart. shown is not cleared between passes, so rows from
		// every pass pile up.
		for (int i = 0; i < 50 && !shown[0].contains("LZ-4711"); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (int row = 0; row < table[0].getRowCount(); row++) {
					// Columns 1 and 2 are joined with "|", so a matching row reads
					// "LZ-4711-TEST|Das digitale Buch".
					shown[0] += table[0].getValueAt(row, 1) + "|" + table[0].getValueAt(row, 2) + "\n";
				}
			});
		}
		SwingUtilities.invokeAndWait(() -> Main.getMainMenu().dispose());
		assertTrue(shown[0].contains("LZ-4711-TEST|Das digitale Buch"), shown[0]);
	}

	@Test
	void theWizardDropsAHandedOverTitleWhoseRecordIsGone() throws Exception {
		JobsTestDatabase.ensure();
		DoKatPending doKatPending = new DoKatPending(GlobalInWui.getInstance());
		doKatPending.newRowWithNextIdentifierAllocation();
		doKatPending.setText(A.ISBN, "9783161484100");
		doKatPending.setText(A.MEDIENETIK, "WZ-OHNE-TITEL");
		// No title with this catalogue number is created by the test.
		doKatPending.setInt(A.KATALOG_NI, 987654);
		doKatPending.save();
		int pendingNi = doKatPending.getIdentifyValueInt();
		SwingUtilities.invokeAndWait(() -> {
			WinContr.create(null);
			Main.rebuildMainMenu();
			// The wizard opens on the pending titles, and the row with no title record is expected
			// to be deleted.
			Main.getMainMenu().openKatPending();
		});
		boolean gone = false;
		for (int i = 0; i < 50 && !gone; i++) {
			Thread.sleep(100);
			// The loop ends as soon as load reports the row missing, or after 5 s.
			gone = !new DoKatPending().load(pendingNi);
		}
		SwingUtilities.invokeAndWait(() -> Main.getMainMenu().dispose());
		assertTrue(gone);
	}

	@Test
	void aNewIssueOfAPeriodicalCopiesItsLatestIssueWithTheNextNumber() throws Exception {
		JobsTestDatabase.ensure();
		// The year is the first four characters of today's date in the form yyyy-mm-dd.
		String year = new Date(System.currentTimeMillis()).toString().substring(0, 4);
		DoKata doKata = new DoKata();
		doKata.load(JobsTestDatabase.newTitle("Die Zeitschrift"));
		doKata.setText(A.ISSN, "0317-8471");
		// The issue number is "year/07", so the next issue must be "year/08".
		doKata.setText("Heft", year + "/07");
		// The capture date is set to yesterday for this issue.
		doKata.setDate(A.ERFASS_DAT, JobsTestDatabase.day(-1));
		doKata.save();
		SwingUtilities.invokeAndWait(() -> {
			WinContr.create(null);
			Main.rebuildMainMenu();
			MainMenu menu = Main.getMainMenu();
			NewspaperAdmissionSearchListInlay list = JobsTestDatabase.find(
					menu.open(NewspaperAdmissionInlay.class, () -> new NewspaperAdmissionInlay(menu)), NewspaperAdmissionSearchListInlay.class);
			java.util.List<MustTextField> fields = new java.util.ArrayList<>();
			collect(list, fields);
			// Fields are picked by position from the end of the depth-first list. The fourth from
			// last gets the ISSN and the last gets the new copy's barcode.
			fields.get(fields.size() - 4).setText("0317-8471");
			fields.get(fields.size() - 1).setText("ZS-08");
			list.listButtonAction();
			menu.dispose();
		});
		DoMedien doMedien = new DoMedien();
		assertTrue(doMedien.loadByBarcode("ZS-08"));
		// The new copy's title is loaded through the copy's catalogue number.
		doKata.load(doMedien.getInt("KatalogNi"));
		assertEquals("Die Zeitschrift", doKata.getText("Titel"));
		// The title text is copied, and the number after the slash goes up by one.
		assertEquals(year + "/08", doKata.getText("Heft"));
	}

	@Test
	void theClassificationTreeShowsItsLevelsAndKeepsOnesInUse() throws Exception {
		JobsTestDatabase.ensure();
		int natur = classification("Natur-KS", 0);
		// Natur is top level with superordinate 0, and Tiere sits under Natur.
		int tiere = classification("Tiere-KS", natur);
		DoKata doKata = new DoKata();
		doKata.load(JobsTestDatabase.newTitle("Der Fuchs"));
		// Only Tiere is given to a title, so only it is in use.
		doKata.setInt("KlarSystNi", tiere);
		doKata.save();
		SwingUtilities.invokeAndWait(() -> {
			FrKlarSyst frame = FrKlarSyst.getOrCreateMainInstance();
			frame.open();
			JTree tree = JobsTestDatabase.find(frame.getContentPane(), JTree.class);
			StringBuilder shown = new StringBuilder();
			for (int row = 0; row < tree.getRowCount(); row++) {
				// Each row adds its path length and label. Natur-KS has length 2 because the root
				// counts as one, and Tiere-KS is one level deeper with 3.
				shown.append(tree.getPathForRow(row).getPathCount()).append(tree.getPathForRow(row).getLastPathComponent()).append(' ');
			}
			assertTrue(shown.toString().contains("2Natur-KS 3Tiere-KS "), shown.toString());
			// A level a title points to counts as in use. Its parent with no title of its own does
			// not.
			assertTrue(frame.isInUseRegardedLevel(tiere));
			assertFalse(frame.isInUseRegardedLevel(natur));
			frame.closeInstance();
		});
	}

	@Test
	void theDamageListShowsTheDamagesFromTheDateOnward() throws Exception {
		JobsTestDatabase.ensure();
		GlobalInWui.getInstance();
		int leserNi = JobsTestDatabase.newReader("BS-1", "");
		int medienNi = JobsTestDatabase.newMedium(JobsTestDatabase.newTitle("Zerlesen"), "BS-A");
		// One damage lies 30 days back and one is today. Only the second is on or after the date
		// set below.
		damage(medienNi, leserNi, -30, "Eselsohren-BS");
		damage(medienNi, leserNi, 0, "Wasserfleck-BS");
		JTable[] table = new JTable[1];
		SwingUtilities.invokeAndWait(() -> {
			FrBeschaedSl frame = FrBeschaedSl.getOrCreateMainInstance((java.awt.Frame) null);
			frame.open();
			// The list starts from yesterday, and refreshList reloads it with that date.
			JobsTestDatabase.find(frame.getContentPane(), MustDateField.class).setDate(JobsTestDatabase.day(-1));
			frame.refreshList();
			table[0] = JobsTestDatabase.find(frame.getContentPane(), JTable.class);
		});
		String shown = "";
		// Polls up to 50 times, 100 ms apart, until today's damage is shown.
		for (int i = 0; i < 50 && !shown.contains("Wasserfleck-BS"); i++) {
			Thread.sleep(100);
			shown = rows(table[0]);
		}
		SwingUtilities.invokeAndWait(() -> FrBeschaedSl.getOrCreateMainInstance((java.awt.Frame) null).closeInstance());
		// The first row starts with the reader, and a row holds today's date, the damage and the
		// copy's barcode joined by "|".
		assertTrue(shown.startsWith("Leser BS-1") && shown.contains("|" + JobsTestDatabase.day(0) + "|Wasserfleck-BS|BS-A"), shown);
		assertFalse(shown.contains("Eselsohren-BS"), shown);
	}

	/**
	 * daysAhead is added to today, so negative values give past dates.
	 */
	private static void damage(int medienNi, int leserNi, int daysAhead, String bezeichnung) {
		DoBeschaed doBeschaed = new DoBeschaed(GlobalInWui.getInstance());
		doBeschaed.newRowWithNextIdentifierAllocation();
		doBeschaed.setInt("MedienNi", medienNi);
		doBeschaed.setInt("LeserNi", leserNi);
		doBeschaed.setDate("ErkennDat", JobsTestDatabase.day(daysAhead));
		doBeschaed.setText("BeschaedBz", bezeichnung);
		doBeschaed.save();
	}

	/**
	 * Reads the first four columns of every row on the event thread. The cells are joined by "|",
	 * with a line break after the fourth.
	 */
	private static String rows(JTable table) throws Exception {
		StringBuilder rows = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < table.getRowCount(); row++) {
				for (int column = 0; column < 4; column++) {
					rows.append(table.getValueAt(row, column)).append(column < 3 ? "|" : "\n");
				}
			}
		});
		return rows.toString();
	}

	/**
	 * Superordinate 0 makes a top-level entry. The new row's identifier is returned.
	 */
	private static int classification(String bezeichnung, int superordinate) {
		DoKlarSyst doKlarSyst = new DoKlarSyst();
		doKlarSyst.newRowWithNextIdentifierAllocation();
		doKlarSyst.setText("KlarSystBz", bezeichnung);
		doKlarSyst.setInt("KlarSyUeNi", superordinate);
		doKlarSyst.save();
		return doKlarSyst.getIdentifyValueInt();
	}

	/**
	 * Searches depth-first in component order. The position-based picking of fields in the
	 * periodical test relies on this order.
	 */
	static void collect(Container container, java.util.List<MustTextField> fields) {
		for (Component component : container.getComponents()) {
			if (component instanceof MustTextField) {
				fields.add((MustTextField) component);
			}
			else if (component instanceof Container) {
				collect((Container) component, fields);
			}
		}
	}

	/**
	 * Returns the first button whose text equals the given text, searching depth-first, or null if
	 * none matches.
	 */
	static AbstractButton button(Container container, String text) {
		for (Component component : container.getComponents()) {
			AbstractButton found = component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())
					? (AbstractButton) component : component instanceof Container ? button((Container) component, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Gathers every radio button depth-first, including those in nested containers.
	 */
	static java.util.List<JRadioButton> radios(java.awt.Container container) {
		java.util.List<JRadioButton> found = new java.util.ArrayList<>();
		for (java.awt.Component component : container.getComponents()) {
			if (component instanceof JRadioButton) {
				found.add((JRadioButton) component);
			}
			else if (component instanceof java.awt.Container) {
				found.addAll(radios((java.awt.Container) component));
			}
		}
		return found;
	}

	private static void isbn(int katalogNi, String isbn) {
		DoKata doKata = new DoKata();
		doKata.load(katalogNi);
		doKata.setText("ISBN", isbn);
		doKata.save();
	}

	/** waits for the modal notice the job ends with and closes it */
	static void closeTheNotice() throws Exception {
		// Checks the open windows every 100 ms for up to 10 s. It disposes the first modal JDialog
		// that is showing and returns, and otherwise fails.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && ((JDialog) window).isModal() && window.isShowing()) {
					SwingUtilities.invokeAndWait(window::dispose);
					return;
				}
			}
		}
		throw new AssertionError("no notice");
	}
}
