/*
 * Runs the HTML report and list classes against a few rows made once before all tests. Each output
 * goes into the JUnit temporary folder, and its text is searched for what must and must not
 * appear. The fixture holds two titles, one copy of each in room LLR, and a reader in Jahrgang 07
 * who has the first copy on a loan overdue by five days. Single tests add check-ins, groups,
 * pupils and learning aids. JobsTestDatabase gives each reader the Nachname Leser plus its card
 * id, hence searches such as Leser LL-R1.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.middle.FileOutputThread;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

import lib.data.DoAnwesend;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;
import lib.data.DoSchlagwort;
import lib.report.StocktakingList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The HTML lists of the Reports and Readers menus, each run on a few rows and read back.
 */
class ListsTest {

	static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * Fixed once when the class loads, so the fixture and every test use the same day.
	 */
	static final Date TODAY = new Date(System.currentTimeMillis());

	@TempDir
	Path dir;

	/**
	 * Shared by all tests; filled once by fill before any of them runs.
	 */
	static int lehrbuch, zauberberg, lent, notLent, leserNi;

	@BeforeAll
	static void fill() {
		JobsTestDatabase.ensure();
		lehrbuch = JobsTestDatabase.newTitle("Lehrbuch Algebra");
		set(new DoKata(), lehrbuch, "SystemId", "Ma 1", "ISBN", "978-3-00-000001-1");
		zauberberg = JobsTestDatabase.newTitle("Der Zauberberg");
		set(new DoKata(), zauberberg, "ISBN", "978-3-00-000002-2");
		lent = JobsTestDatabase.newMedium(lehrbuch, "LL-A01");
		set(new DoMedien(), lent, "RaumBez", "LLR", "InventDat", Date.valueOf("2020-01-01"));
		notLent = JobsTestDatabase.newMedium(zauberberg, "LL-B02");
		set(new DoMedien(), notLent, "RaumBez", "LLR", "InventDat", TODAY);
		leserNi = JobsTestDatabase.newReader("LL-R1", "07");
		// Due five days ago, so this copy is overdue.
		loan(lent, leserNi, -5);
	}

	/** Sets text or date columns of a loaded row and saves it. */
	static void set(DataObject dataObject, int id, Object... columnsAndValues) {
		dataObject.load(id);
		// Arguments come in column and value pairs: a Date goes to setDate, an Integer to setInt,
		// and anything else is cast to String.
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			if (columnsAndValues[i + 1] instanceof Date) {
				dataObject.setDate((String) columnsAndValues[i], (Date) columnsAndValues[i + 1]);
			} else if (columnsAndValues[i + 1] instanceof Integer) {
				dataObject.setInt((String) columnsAndValues[i], (Integer) columnsAndValues[i + 1]);
			} else {
				dataObject.setText((String) columnsAndValues[i], (String) columnsAndValues[i + 1]);
			}
		}
		dataObject.save();
	}

	static void loan(int medienNi, int leserNi, int dueInDays) {
		DoAusl doAusl = new DoAusl();
		doAusl.newRow();
		doAusl.setInt("MedienNi", medienNi);
		doAusl.setInt("LeserNi", leserNi);
		// The loan starts twenty days before today and is due dueInDays from today; a negative
		// number makes it overdue.
		doAusl.setDate("AuslDatum", new Date(TODAY.getTime() - 20 * DAY));
		doAusl.setDate("Rueckgabe", new Date(TODAY.getTime() + dueInDays * DAY));
		doAusl.insert();
	}

	/** Runs the list into the temporary folder and returns its HTML. */
	String run(FileOutputThread list) throws Exception {
		list.setOutputFolder(dir.toString());
		// runCore writes the list in this thread, so the file is ready to read on return.
		list.runCore();
		return read(list.getOutputPath());
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Path.of(path)), StandardCharsets.UTF_8);
	}

	@Test
	void completeLoanListShowsTitleCopyAndReader() throws Exception {
		CompleteLoanList list = new CompleteLoanList(JobsTestDatabase.esr(), true);
		list.set(0, null, 0, false);
		String html = run(list);
		assertTrue(html.contains("Lehrbuch Algebra") && html.contains("LL-A01") && html.contains("Leser LL-R1"), html);
		assertFalse(html.contains("LL-B02"));
	}

	@Test
	void availableMediaListLeavesOutLentCopies() throws Exception {
		AvailableMediaList list = new AvailableMediaList(JobsTestDatabase.esr());
		list.set("T");
		String html = run(list);
		assertTrue(html.contains("LL-B02") && html.contains("Der Zauberberg"), html);
		// The copy on loan is left out.
		assertFalse(html.contains("LL-A01"));
	}

	@Test
	void checkInListShowsOnlyTheDaysAsked() throws Exception {
		int earlier = JobsTestDatabase.newReader("LL-R2", "");
		checkIn(leserNi, System.currentTimeMillis());
		// One check-in is today and one ten days back; the list for today must show only the
		// first.
		checkIn(earlier, System.currentTimeMillis() - 10 * DAY);
		String html = run(new CheckInList(JobsTestDatabase.esr(), TODAY, null));
		assertTrue(html.contains("LL-R1") && html.contains("Leser LL-R1"), html);
		assertFalse(html.contains("LL-R2"));
	}

	private static void checkIn(int leserNi, long time) {
		DoAnwesend doAnwesend = new DoAnwesend();
		doAnwesend.newRowWithNextIdentifierAllocation();
		doAnwesend.setInt("LeserNi", leserNi);
		doAnwesend.setTimestamp("BeginnAnwd", new Timestamp(time));
		doAnwesend.save();
	}

	@Test
	void mediaListKeepsToTheSignatureRangeAndShowsTheChosenColumns() throws Exception {
		// The range Ma to Mz takes in Ma 1 only. ISBN and Barcode are the headings, and ISBN and
		// MedienEtik the columns behind them.
		MediaList list = new MediaList(JobsTestDatabase.esr(), "Ma", "Mz", null, new Vector<String>(List.of("ISBN", "Barcode")),
				new Vector<String>(List.of("ISBN", "MedienEtik")));
		list.set("S");
		String html = run(list);
		assertTrue(html.contains("978-3-00-000001-1") && html.contains("LL-A01"), html);
		assertFalse(html.contains("LL-B02"));
	}

	@Test
	void slowMediaListShowsTheOverdueCopyWithItsReader() throws Exception {
		SlowMediaList list = new SlowMediaList(JobsTestDatabase.esr());
		// The copy due five days ago is the only slow one.
		list.set("S", 0);
		String html = run(list);
		assertTrue(html.contains("LL-A01") && html.contains("LL-R1"), html);
		assertFalse(html.contains("LL-B02"));
	}

	@Test
	void kataLoanListShowsTheLentCopiesOfTheChosenTitle() throws Exception {
		KataLoanList list = new KataLoanList(JobsTestDatabase.esr());
		list.setOutputFolder(dir.toString());
		list.setJahrgang("07");
		list.create(new Identifier[] { new Identifier(lehrbuch), new Identifier(zauberberg) });
		// join waits for the list to be written before the file is read.
		list.join();
		String html = read(list.getOutputPath());
		assertTrue(html.contains("Lehrbuch Algebra") && html.contains("LL-A01") && html.contains("Leser LL-R1"), html);
		// The title with no lent copy is still listed.
		assertTrue(html.contains("Der Zauberberg"));
	}

	@Test
	void deliveryTableMarksWhatAPupilStillLacks() throws Exception {
		int group = group("LL 7a", false);
		int pupil = pupil("LL-P1", group, "M");
		int mathe = learningAid("Mathe LL 7");
		learningAid("Deutsch LL 7");
		int copy = JobsTestDatabase.newMedium(mathe, "LL-M01");
		// The Mathe copy is lent to the pupil for 300 days; the Deutsch title has no copy at all.
		loan(copy, pupil, 300);
		DeliveryTableList list = new DeliveryTableList(JobsTestDatabase.esr());
		list.setAuslGruNi(group);
		list.setVariant("D");
		String html = run(list);
		assertTrue(html.contains("LL 7a") && html.contains("Leser LL-P1") && html.contains("Deutsch LL 7"), html);
		// The lent copy's cell holds its barcode, and an X marks the title the pupil still lacks.
		assertTrue(html.contains("<TD>LL-M01</TD>") && html.contains("<TD>X</TD>"));
	}

	@Test
	void deliveryTableEsovListsGendersApartAndLeavesOutArchiveGroups() throws Exception {
		int group = group("LL 7b", false);
		pupil("LL-P2", group, "M");
		pupil("LL-P3", group, "W");
		pupil("LL-P4", group("LL 7b alt", true), "M");
		learningAid("Physik LL 7");
		DeliveryTableListESOV list = new DeliveryTableListESOV(JobsTestDatabase.esr());
		list.setGenderSeparation(true);
		list.setWithoutArchive(true);
		String html = run(list);
		assertTrue(html.contains("Leser LL-P2") && html.contains("Leser LL-P3"), html);
		// Splitting by the heading gives one more part than there are headings, so this means two
		// headings, one per gender. The archive group LL 7b alt does not match, since its heading
		// has no dash right after LL 7b.
		assertEquals(2, html.split("<H2>LL 7b - ").length - 1);
		assertFalse(html.contains("LL-P4"));
	}

	private static int group(String name, boolean archive) {
		DoAuslGru doAuslGru = new DoAuslGru();
		doAuslGru.newRowWithNextIdentifierAllocation();
		doAuslGru.setText("AuslGruBz", name);
		// The archive flag decides whether setWithoutArchive leaves the group out.
		doAuslGru.setBoolean("AuslGruIstArchiv", archive);
		doAuslGru.save();
		return doAuslGru.getIdentifyValueInt();
	}

	private static int pupil(String ausweisId, int group, String sex) {
		// Jahrgang 07 matches the Klassenstu 07 set on the learning aids.
		int pupil = JobsTestDatabase.newReader(ausweisId, "07");
		set(new DoLeser(), pupil, "AuslGruNi", group, "Geschlecht", sex);
		return pupil;
	}

	private static int learningAid(String titel) {
		int katalogNi = JobsTestDatabase.newTitle(titel);
		set(new DoKata(), katalogNi, "Klassenstu", "07", "SperrKatNi", 0);
		return katalogNi;
	}

	@Test
	void catchwordReportListsTheCatchwordsWithTheirHits() throws Exception {
		JobsTestDatabase.ensure();
		DoSchlagwort doSchlagwort = new DoSchlagwort();
		doSchlagwort.newRow();
		doSchlagwort.setSchlagwort("Vulkanismus");
		doSchlagwort.setFundst(4);
		doSchlagwort.save();
		// This report takes the file path itself rather than an output folder.
		String path = dir.resolve("Schlagworte.html").toString();
		new CatchwordReport(path, JobsTestDatabase.esr()).runCore();
		String html = read(path);
		assertTrue(html.contains("<TD>Vulkanismus</TD>") && html.contains("<TD ALIGN=RIGHT>4</TD>"), html);
	}

	@Test
	void bibliographyListsTheTitlesFoundWithTheirIsbn() throws Exception {
		Parameter.getInstance().set(Parameter.ISBN_LITERATURLISTE, Parameter.ISBN_LITERATURLISTE_IN_GLEICHER_ZEILE);
		// The where clause limits the list to the zauberberg title, so the other title must not
		// appear.
		BibliographyStd list = new Bibliography(JobsTestDatabase.esr(), "KatalogNi = " + zauberberg);
		String html = run(list);
		// The ISBN setting is put back right after the run, before any assertion can fail.
		Parameter.getInstance().set(Parameter.ISBN_LITERATURLISTE, Parameter.ISBN_LITERATURLISTE_OHNE);
		assertTrue(html.contains("Der Zauberberg.") && html.contains("ISBN 978-3-00-000002-2"), html);
		assertFalse(html.contains("Lehrbuch"));
	}

	@Test
	void stocktakingListShowsTheCopiesNotScannedSinceTheDate() throws Exception {
		// Covers rooms LLR to LLR from today, with no other limits. The copy inventoried earlier
		// has not been scanned since the date and is shown as lent; the copy inventoried today is
		// left out.
		StocktakingList list = new StocktakingList(JobsTestDatabase.esr(), TODAY, "LLR", "LLR", new ClassMarkLimitation("", ""), "",
				new Vector<String>(), new Vector<String>());
		list.set("T");
		String html = run(list);
		assertTrue(html.contains("LL-A01") && html.contains(R.getString("verliehen")), html);
		assertFalse(html.contains("LL-B02"));
	}
}
