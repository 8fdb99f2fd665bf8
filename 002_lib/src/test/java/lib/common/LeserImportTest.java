/*
 * Runs each pupil import class on small UTF-8 files written into the JUnit temporary folder, the
 * way their dialogs do. The check method runs first and must return null to accept the file; then
 * the import runs, and the readers are loaded back by external id, card id or name. Before each
 * test the reader limit in Global.MAX_READER is raised to five above the current count, and it is
 * restored afterwards. The helpers file, run and assertReader write a file, check and import it,
 * and verify one reader.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.Identifier;

import java.awt.Dialog;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import lib.data.DoLeser;
import lib.data.DoLeserKurse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The pupil imports of the Readers menu, each read as its dialog reads it. */
class LeserImportTest {

	@TempDir
	Path dir;

	/**
	 * The limit found before each test, put back afterwards because MAX_READER is a static field
	 * every test sees.
	 */
	private int maxReader;

	@BeforeEach
	void roomForTheImportedReaders() {
		JobsTestDatabase.ensure();
		// evaluation: the imports stop at the reader limit, whatever other tests left behind
		maxReader = Global.MAX_READER;
		// Five above the current count leaves room for the few readers each test imports.
		Global.MAX_READER = Global.getInstance().getReaderCount() + 5;
	}

	@AfterEach
	void limitBack() {
		Global.MAX_READER = maxReader;
	}

	@Test
	void asvBwImportsPupilsAndOffersFormerlyImportedOnesForDeletion() throws Exception {
		// A reader with the external id BW-alt, which the file does not contain, so it is the one
		// to be offered for deletion.
		int earlier = JobsTestDatabase.newReader("BW-0", "");
		DoLeser doLeser = new DoLeser();
		doLeser.load(earlier);
		doLeser.setText("ExternId", "BW-alt");
		doLeser.save();
		AsvBwImport asvBwImport = new AsvBwImport(JobsTestDatabase.esr());
		String file = file("id|Familienname|Vornamen|Geburtsdatum\nBW-1|Adler|Anna|01.02.2012\nBW-2|Bär|Ben|03.04.2011\n");
		assertNull(asvBwImport.checkSchuelerFile(file, "Standard"));
		asvBwImport.importSchueler(file);

		assertReader("BW-1", "Adler", "Anna");
		assertReader("BW-2", "Bär", "Ben");
		// determineNotMatched fills the deletion candidates: the earlier reader must be among them
		// and the imported BW-1 must not.
		asvBwImport.determineNotMatched("I");
		assertTrue(asvBwImport.getToDeleteIds().contains(doLeser.getIdentifier()));
		doLeser.loadByExternalId("BW-1");
		assertFalse(asvBwImport.getToDeleteIds().contains(doLeser.getIdentifier()));
		// the delete dialog lists the reader by a few columns and deletes it by the identifier read with them
		DoLeser listed = new DoLeser();
		assertTrue(listed.load(new Identifier(earlier), "Nachname, Vorname, AuslGruNi, LeserGruNi"));
		assertTrue(listed.delete(listed.getIdentifier()));
		// After the delete, the row can no longer be loaded.
		assertFalse(listed.load(earlier));
	}

	@Test
	void evaluationStopsTheImportAtTheReaderLimit() throws Exception {
		// Only one more reader fits, so of the two file rows SB-1 is imported and SB-2 is stopped.
		Global.MAX_READER = Global.getInstance().getReaderCount() + 1;
		SibankImport sibankImport = new SibankImport(JobsTestDatabase.esr());
		String file = file("IDENTNUMMER;FAMILIENNAME;RUFNAME;KL_STUFE\nSB-1;Sommer;Sina;07\nSB-2;Winter;Willi;8\n");
		assertNull(sibankImport.checkSchuelerFile(file, "Standard"));
		// The cast picks the importSchueler overload whose second parameter is a String.
		sibankImport.importSchueler(file, (String) null);

		// KL_STUFE 07 is kept as it stands in Jahrgang.
		assertEquals("07", assertReader("SB-1", "Sommer", "Sina").getText("Jahrgang"));
		assertFalse(new DoLeser().loadByExternalId("SB-2"));
	}

	@Test
	void fileWithoutTheMandatoryColumnsIsRefused() throws Exception {
		String file = file("Nummer;Name;Vorname\n1;Ohne;Id\n");
		// The file lacks a column the format requires, so the check returns a message instead of
		// null.
		assertNotNull(new FuxSchoolImport(JobsTestDatabase.esr()).checkSchuelerFile(file, "Standard"));
	}

	@Test
	void schoolAdministrationFormatsGiveTheirReaders() throws Exception {
		AsvBayernImport asvBayern = new AsvBayernImport(JobsTestDatabase.esr());
		// Each format is told apart by its own header columns; run checks and imports each one the
		// same way.
		run(asvBayern, "Ordnungsmerkmal;Nachname;Vorname\nBY-1;Huber;Hans\n");
		assertReader("BY-1", "Huber", "Hans");

		SchulKarteiImport schulKartei = new SchulKarteiImport(JobsTestDatabase.esr());
		run(schulKartei, "ESTAT_ID|Nachname|Vorname|Schule\nSK-1|Kartei|Karl|GS Nord\n");
		// The Schule column lands in the reader's Institut column.
		assertEquals("GS Nord", assertReader("SK-1", "Kartei", "Karl").getText("Institut"));

		IServImport iServ = new IServImport(JobsTestDatabase.esr());
		// The external id is taken from Import-ID, not from the UUID in the first column.
		run(iServ, "UUID;Import-ID;Nachname;Vorname\n0a1b;IS-1;Serv;Isa\n");
		assertReader("IS-1", "Serv", "Isa");

		FuxSchoolImport fuxSchool = new FuxSchoolImport(JobsTestDatabase.esr());
		String file = file("Tabellen_ID;Schüler_Name;Schüler_Vorname;Schüler_Klasse\nFX-1;Fuchs;Fritz;5b\n");
		assertNull(fuxSchool.checkSchuelerFile(file, "Standard"));
		fuxSchool.importSchueler(file, true);
		// Tabellen_ID gives both the external id and the card id AusweisId.
		assertEquals("FX-1", assertReader("FX-1", "Fuchs", "Fritz").getText("AusweisId"));
	}

	@Test
	void svpBwAndBavarianPupilFileAndWinSchool() throws Exception {
		SvpBwImport svpBw = new SvpBwImport(JobsTestDatabase.esr());
		String file = file("id;Name;Vorname\nSV-1;Schwab;Susi\n");
		assertNull(svpBw.checkSchuelerFile(file, "Standard"));
		svpBw.importFromTextFile(file, false);
		assertReader("SV-1", "Schwab", "Susi");

		BayerSchuelerDatImport bayer = new BayerSchuelerDatImport(JobsTestDatabase.esr());
		file = file("SCHUELER_ID;FAMILIENNAME;VORNAMEN;GEBURTSDATUM\nBS-1;Maier;Mia;05.06.2010\n");
		assertNull(bayer.checkSchuelerFile(file));
		bayer.importFromTextFile(file, false, false);
		// The birth date written day first comes back in ISO order.
		assertEquals("2010-06-05", assertReader("BS-1", "Maier", "Mia").getDate("Geboren").toString());

		WinSCHOOLImport winSchool = new WinSCHOOLImport(JobsTestDatabase.esr());
		file = file("Nr;Name;Vorname\nWS-1;Schule;Winni\n");
		assertNull(winSchool.checkSchuelerFile(file));
		winSchool.importSchueler(file, false);
		assertReader("WS-1", "Schule", "Winni");
	}

	@Test
	void sPlanMatchesByCardNumber() throws Exception {
		// A reader with card id SP-1, the number the first file row carries.
		int known = JobsTestDatabase.newReader("SP-1", "");
		// the question whether to delete the other readers is answered no (needs a display)
		Thread no = new Thread(() -> {
			try {
				while (true) {
					// Every 50 ms each showing dialog is disposed; the sleep is where interrupt
					// ends the loop through InterruptedException.
					for (Window window : Window.getWindows()) {
						if (window instanceof Dialog && window.isShowing()) {
							window.dispose();
						}
					}
					Thread.sleep(50);
				}
			} catch (InterruptedException e) {
				// the import is done
			}
		});
		no.start();
		try {
			new SPlanImport(() -> true, JobsTestDatabase.esr())
					.importFromTextFile(file("SchuelerNr;Name;Vorname;Klasse\nSP-1;Plan;Paula;6a\nSP-2;Plan;Peter;6a\n"));
		} finally {
			// Interrupting in finally stops the loop even when the import throws.
			no.interrupt();
		}

		DoLeser doLeser = new DoLeser();
		assertTrue(doLeser.load(known));
		// SP-1 matched the existing reader by card number, so its first name was updated in place
		// instead of a second reader being made.
		assertEquals("Paula", doLeser.getText("Vorname"));
		// SP-2 had no match and was added with that card number.
		assertTrue(doLeser.loadByBarcode("SP-2"));
		assertEquals("Peter", doLeser.getText("Vorname"));
	}

	@Test
	void schildNrwImportsPupilsAndTheirCourses() throws Exception {
		SchildNRWImport schild = new SchildNRWImport(JobsTestDatabase.esr());
		// The pupil file has no id, so the assignment and card files name each pupil by Nachname,
		// Vorname and Geburtsdatum.
		String pupils = file("Nachname;Vorname;Geburtsdatum;Jahrgang\nSchild;Nora;07.08.2009;08\n");
		String kurse = file("KursBez;Jahrgang\nMathe LK;08\n");
		String zuordnung = file("Nachname;Vorname;Geburtsdatum;Kurs\nSchild;Nora;07.08.2009;Mathe LK\n");
		assertNull(schild.checkSchuelerFile(pupils, "Standard"));
		assertNull(schild.checkKurseFile(kurse, "Standard"));
		assertNull(schild.checkKursZuordnungFile(zuordnung, "Standard"));
		String ausweise = file("Interne ID-Nummer;Nachname;Vorname;Geburtsdatum\n4711;Schild;Nora;07.08.2009\n");
		assertNull(schild.checkAusweisFile(ausweise, "Standard"));
		// The prefix and the card file are taken in before the pupils are imported, and
		// importAusweisnummer runs last; 4711 with the prefix gives NRW-4711.
		schild.setAusweisPrefix("NRW-");
		schild.remindAusweisnummer(ausweise);
		schild.importSchueler(pupils);
		schild.importKurse(kurse, zuordnung);
		schild.importAusweisnummer(ausweise);

		DoLeser doLeser = new DoLeser();
		assertTrue(doLeser.loadByName("Schild", "Nora"));
		assertEquals("NRW-4711", doLeser.getText("AusweisId"));
		// Exactly one course link is expected for the pupil.
		assertEquals(1, new DoLeserKurse().count("LeserNi", doLeser.getIdentifyValueInt()));
	}

	@Test
	void courseImportsLinkKnownPupils() throws Exception {
		// A known reader in Jahrgang 09 with the external id KU-ext, which the first assignment
		// file refers to.
		int leserNi = JobsTestDatabase.newReader("KU-1", "09");
		DoLeser doLeser = new DoLeser();
		doLeser.load(leserNi);
		doLeser.setText("ExternId", "KU-ext");
		doLeser.setText("Vorname", "Kurt");
		doLeser.save();

		KursImportAllgemeinBeiID allgemein = new KursImportAllgemeinBeiID(JobsTestDatabase.esr());
		String kurse = file("Kuerzel;Jahrgang;Bezeichnung\nBIO;09;Biologie\n");
		// The row for an unknown id must not stop the link for the known one.
		String zuordnung = file("SchuelerID;Kuerzel\nKU-ext;BIO\nunbekannt;BIO\n");
		assertNull(allgemein.checkKurseFile(kurse, "Standard"));
		assertNull(allgemein.checkKursZuordnungFile(zuordnung, "Standard"));
		allgemein.importKurse(kurse, zuordnung);
		DoLeserKurse doLeserKurse = new DoLeserKurse();
		// Course links are keyed by course short name and Jahrgang, here BIO and 09.
		assertTrue(doLeserKurse.isLinked(doLeser.getIdentifier(), new Identifier(new Object[] { "BIO", "09" })));

		WinprosaImport winprosa = new WinprosaImport(JobsTestDatabase.esr());
		winprosa.setAliveConfirmer(() -> true);
		// The line names the reader by the Nachname and Vorname JobsTestDatabase gave it.
		// Afterwards the BIO link is expected to be replaced by a PH link in Jahrgang 09.
		winprosa.importFromTextFile(file("Leser KU-1,Kurt,CH-PH\n"), StandardCharsets.UTF_8);
		assertFalse(doLeserKurse.isLinked(doLeser.getIdentifier(), new Identifier(new Object[] { "BIO", "09" })));
		assertTrue(doLeserKurse.isLinked(doLeser.getIdentifier(), new Identifier(new Object[] { "PH", "09" })));

		Kurs42Import kurs42 = new Kurs42Import(JobsTestDatabase.esr());
		// The Jahrgang set here becomes part of each course key and, as checked below, the
		// reader's Jahrgang.
		kurs42.setJahrgang("Q1");
		zuordnung = file("Name;Vorname;Kursbezeichnung\nLeser KU-1;Kurt;ph1\n");
		assertNull(kurs42.checkKursZuordnungFile(zuordnung, "Standard"));
		kurs42.importKurse(file("Name;Fach\nph1;Physik\n"));
		kurs42.importKurszuordnung(zuordnung);
		assertTrue(doLeserKurse.isLinked(doLeser.getIdentifier(), new Identifier(new Object[] { "ph1", "Q1" })));
		assertFalse(doLeserKurse.isLinked(doLeser.getIdentifier(), new Identifier(new Object[] { "PH", "09" })));
		doLeser.load(leserNi);
		assertEquals("Q1", doLeser.getText("Jahrgang"));
	}

	/**
	 * For the formats whose check and import take only the file path; a refused file fails the
	 * test before anything is imported.
	 */
	private void run(LeserImport leserImport, String content) throws Exception {
		String file = file(content);
		assertNull(leserImport.checkSchuelerFile(file, "Standard"));
		leserImport.importSchueler(file);
	}

	private String file(String content) throws Exception {
		// Each call makes a new file in the temporary folder, so one test can hold several files
		// at once.
		Path file = Files.createTempFile(dir, "import", ".csv");
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
		return file.toString();
	}

	private static DoLeser assertReader(String externId, String nachname, String vorname) {
		DoLeser doLeser = new DoLeser();
		// The external id is the failure message, so a failure shows which reader is missing.
		assertTrue(doLeser.loadByExternalId(externId), externId);
		assertEquals(nachname, doLeser.getText("Nachname"));
		assertEquals(vorname, doLeser.getText("Vorname"));
		return doLeser;
	}
}
