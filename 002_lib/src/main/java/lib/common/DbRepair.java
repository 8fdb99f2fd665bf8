/*
 * Supplies the database-specific work for the repair routine in DbRepairStd, bound to the main
 * connection and a DoIdent object. getSQLStatements lists description and SQL pairs that delete or
 * neutralise rows whose keys are null, non-positive or point to missing parent rows, with extra
 * entries depending on active modules. getIDCorrections names key columns with their tables.
 * doSpecials re-saves every catalogue record and recreates missing lookup rows still referenced
 * elsewhere, reporting a count for each step.
 */
package lib.common;

import de.lorvatra.dataobj.DbRepairStd;
import de.lorvatra.io.Logger;

import java.util.Vector;

import lib.data.A;
import lib.data.DoIdent;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;
import lib.data.DoNichtVf;
import lib.data.DoRechnung;
import lib.data.DoSperrKat;
import lib.data.DoSperrung;

public class DbRepair extends DbRepairStd {

	public DbRepair(String title) {
		super(title, Global.getInstance().getMainConnection(), new DoIdent());
	}

	@Override
	protected String[][] getSQLStatements() {
		// Each entry pairs a description with exactly one delete or update statement.
		Vector<String[]> items = new Vector<>();
		items.add(new String[] { R.getString("Leser_mit_Null-LesernNi"),
				"delete from Leser where LeserNi is null or LeserNi <= 0" });
		items.add(new String[] { R.getString("Medien_mit_Null-KatalogNi"),
				"delete from Medien where KatalogNi is null or KatalogNi <= 0" });
		items.add(new String[] { R.getString("Medien_mit_Null-MedienNi"),
				"delete from Medien where MedienNi is null or MedienNi <= 0" });
		items.add(new String[] { R.getString("Katalogdaten_mit_Null-KatalogNi"),
				"delete from Katalog where KatalogNi is null or KatalogNi <= 0" });
		items.add(new String[] { R.getString("Ausleihe_mit_Null-MedienNi_oder_Null-LeserNi"),
				"delete from Ausleihe where MedienNi is null or LeserNi is null" });
		// Media rows without a catalogue record are listed before the Ausleihe, Mahnung and
		// Beschaed checks that test against Medien, so when the list runs in order, rows that
		// belonged to just-removed media rows are caught as well.
		items.add(new String[] { R.getString("Medien_ohne_Katalogdaten"),
				"delete from Medien where not exists (select KatalogNi from Katalog where Katalog.KatalogNi = Medien.KatalogNi)" });
		items.add(new String[] { R.getString("Wizard-Eintraege_ohne_Katalogdaten"),
				"delete from KatPending where KatalogNi not in (select KatalogNi from Katalog)" });
		items.add(new String[] { R.getString("Ausleihen_ohne_Medien"),
				"delete from Ausleihe where MedienNi not in (select MedienNi from Medien)" });
		items.add(new String[] { R.getString("Ausleihen_ohne_Leser"),
				"delete from Ausleihe where LeserNi not in (select LeserNi from Leser)" });
		// History rows survive as long as the MedienNi exists in either Medien or MedienAbg; the
		// LeserNi check below uses LeserAbg the same way.
		items.add(new String[] { R.getString("Ausleihhistorie_ohne_Medien"),
				"delete from AuslHist where MedienNi not in (select MedienNi from Medien) and MedienNi not in (select MedienNi from MedienAbg)" });
		items.add(new String[] { R.getString("Ausleihhistorie_ohne_Leser"),
				"delete from AuslHist where LeserNi not in (select LeserNi from Leser) and LeserNi not in (select LeserNi from LeserAbg)" });
		// Only entries with a non-zero KlarSyUeNi are checked, so entries with KlarSyUeNi 0 are
		// kept.
		items.add(new String[] { R.getString("Klartext-Systematik"),
				"delete from KlarSyst where KlarSyUeNi <> 0 and KlarSyUeNi not in (select KlarSystNi from KlarSyst)" });
		items.add(new String[] { R.getString("Vormerkungen_ohne_Titel"),
				"delete from Vormerkung where KatalogNi not in (select KatalogNi from Katalog)" });
		items.add(new String[] { R.getString("Vormerkungen_ohne_Leser"),
				"delete from Vormerkung where LeserNi not in (select LeserNi from Leser)" });
		items.add(new String[] { R.getString("Mahnung_ohne_Ausleihen"),
				"delete from Mahnung where MedienNi not in (select MedienNi from Ausleihe)" });
		items.add(new String[] { R.getString("Beschaedigungen_ohne_Medien"),
				"delete from Beschaed where MedienNi not in (select MedienNi from Medien)" });
		// Beschaed rows are kept and only lose their reader link, which is set to 0, unlike the
		// orphan checks above that delete.
		items.add(new String[] { R.getString("Beschaedigungen_ohne_Leser"),
				"update Beschaed set LeserNi = 0 where LeserNi > 0 and LeserNi not in (select LeserNi from Leser)" });
		items.add(new String[] { R.getString("Kurszuordnungen_ohne_Leser"),
				"delete from LeserKurse where LeserNi not in (select LeserNi from Leser)" });
		items.add(new String[] { R.getString("Kurszuordnungen_ohne_Katalogdaten"),
				"delete from KataKurse where KatalogNi not in (select KatalogNi from Katalog)" });
		// Leser rows are kept; a group reference pointing to a missing group is reset to 0, and 0
		// itself is never touched.
		items.add(new String[] { R.getString("Ausleihgruppen-Korrektur"),
				"update Leser set AuslGruNi = 0 where AuslGruNi > 0 and AuslGruNi not in (select AuslGruNi from AuslGrupp)" });
		items.add(new String[] { R.getString("Lesergruppen-Korrektur"),
				"update Leser set LeserGruNi = 0 where LeserGruNi > 0 and LeserGruNi not in (select LeserGruNi from LeserGrupp)" });
		// These three entries delete rows whose text key is the empty string, and their
		// descriptions are not looked up through R.
		items.add(new String[] { "Special Zweig", "delete from Zweig where ZweigId = ''" });
		items.add(new String[] { "Special Bilingual", "delete from Bilingual where BilingId = ''" });
		items.add(new String[] { "Special Kurse", "delete from Kurse where KursKb = ''" });
		items.add(new String[] { R.getString("Katalog-Nutzung_ohne_Katalogdaten"),
				"delete from KataNutz where KatalogNi not in (select KatalogNi from Katalog)" });
		items.add(new String[] { R.getString("Katalog-Dateien_ohne_Katalogdaten"),
				"delete from KatDatei where KatalogNi not in (select KatalogNi from Katalog)" });
		items.add(new String[] { R.getString("Leihcode-Ausleihen_ohne_Katalogdaten"),
				"delete from AuslK where KatalogNi not in (select KatalogNi from Katalog)" });
		items.add(new String[] { R.getString("Leihcode-Ausleihen_ohne_Leserdaten"),
				"delete from AuslK where LeserNi not in (select LeserNi from Leser)" });
		items.add(new String[] { "Anwesenheit ohne Leserbezug",
				"delete from Anwesend where LeserNi not in (select LeserNi from Leser)" });
		// Lizenz rows with KatalogNi 0 or below are left alone; only positive references to
		// missing catalogue records are deleted.
		items.add(new String[] { "Nutzungslizenzen mit gebrochenem Katalogbezug",
				"delete from Lizenz where KatalogNi > 0 and KatalogNi not in (select KatalogNi from Katalog)" });
		// Module-dependent entries are appended only when the matching Global flag is set, so the
		// number of statements varies per installation.
		if (Global.isOrderModule()) {
            items.add(new String[]{"Erwerbungs-Klassenzuordnung ohne Katalogdaten",
                    "delete from KatAuslgru where KatalogNi not in (select KatalogNi from Katalog)"});
            items.add(new String[]{"Erwerbungs-Klassenzuordnung ohne Ausleihgruppendaten",
                    "delete from KatAuslgru where AuslGruNi not in (select AuslGruNi from AuslGrupp)"});
        }
		if (Global.areVersion61FunctionsToOffer() || Global.isInvoiceModuleOrCloud()) {
			items.add(new String[] { R.getString("Mahnung_ohne_Medien"),
					"delete from Mahnung where MedienNi not in (select MedienNi from Medien)" });
			items.add(new String[] { R.getString("Mahnung_ohne_Leser"),
					"delete from Mahnung where LeserNi not in (select LeserNi from Leser)" });
		}
		if (Global.isInvoiceModuleOrCloud()) {
			// Rechnung rows with MedienNi 0 or below are exempt from the media check, but every
			// Rechnung row must still reference an existing Leser row.
			items.add(new String[] { R.getString("Rechnung_ohne_Medien"),
					"delete from Rechnung where MedienNi > 0 and MedienNi not in (select MedienNi from Medien)" });
			items.add(new String[] { R.getString("Rechnung_ohne_Leser"),
					"delete from Rechnung where LeserNi not in (select LeserNi from Leser)" });
			items.add(new String[] { R.getString("Kaufdaten_ohne_Katalogdaten"),
					"delete from Kauf where KatalogNi not in (select KatalogNi from Katalog)" });
			items.add(new String[] { R.getString("Kaufdaten_ohne_Leserdaten"),
					"delete from Kauf where LeserNi not in (select LeserNi from Leser)" });
		}
		// Each element becomes a two-element row, with the description first and the SQL second.
		return items.toArray(new String[items.size()][2]);
	}

	@Override
	protected String[][] getIDCorrections() {
		return new String[][] { { "LeserNi", "Leser" }, { "KatalogNi", "Katalog" }, { "MedienNi", "Medien" },
				{ "IntKreisNi", "InterKreis" }, { "SperrungNi", "Sperrung" }, { "SperrKatNi", "SperrKat" },
				{ "BenutzerNi", "Benutzer" }, { "NichtVfNi", "Nichtverf" }, { "AuslGruNi", "AuslGrupp" },
				{ "LeserGruNi", "LeserGrupp" }, { "KlarSystNi", "KlarSyst" }, { "SpracheNi", "Sprache" },
				{ "ReiheNi", "Reihe" }, { "IntKreisNi", "InterKreis" }, { "MandantNi", "Mandant" },
				{ "SynonymeNi", "Synonyme" }, { "BeschaedNi", "Beschaed" }, { "ProjektNi", "Projekt" },
				{ "KataNutzNi", "KataNutz" }, { "ChangeNi", "ChangeLog" },
				{ A.RECHPOST_NI.getFieldName(), "Rechnung" }, { A.ANWESEND_NI.getFieldName(), "Anwesend" },
				{ A.MED_ABG_GRND_NI.getFieldName(), "MedAbgGrNi" } };
	}

	/**
	 * Runs the catalogue re-save and then three lookup recovery passes, reporting each one with
	 * the count its method returns.
	 */
	@Override
	protected void doSpecials() {
		setStatusInformation(R.getString("Katalog-Aktualisierungen"));
		report(R.getString("Katalog-Aktualisierungen"), checkKataSavings());
		Global.isInvoiceModuleOrCloud();
		report(R.getString("Wiederherstellen") + " " + R.getString("Nichtverfuegbarkeitsgruende"), recoverNichtverf());
		report(R.getString("Wiederherstellen") + " " + R.getString("Titel-Sperrung"), recoverSperrKat());
		report(R.getString("Wiederherstellen") + " " + R.getString("Sperrungsarten"), recoverSperrung());
	}

	/**
	 * Loads every catalogue record and saves it again; each record for which save returns true is
	 * logged as changed and counted.
	 */
	private int checkKataSavings() {
		int result = 0;
		DoKata doKata = new DoKata();
		doKata.select("*");
		while (doKata.nextRow()) {
			if (doKata.save()) {
				Logger.getInstance().info(getClass(), "changed: " + doKata.getRAKline1());
				result++;
			}
		}
		doKata.closeQuery();
		return result;
	}

	@SuppressWarnings("unused")
	private int repareInvoices() {
		int firstLeserNiOfThisInvoice = -1;
		int counter = 0;
		int newRechnNr = -1;
		int lastRechnNr = -2;
		int lastLeserNi = -2;
		DoRechnung doRechnung = new DoRechnung();
		doRechnung.select("*", (String) null, "RechnNr, LeserNi, KatalogNi, MedienNi");
		while (doRechnung.nextRow()) {
			int rechnNr = doRechnung.getInt("RechnNr");
			int leserNi = doRechnung.getInt("LeserNi");
			if (rechnNr == lastRechnNr) {
				if (lastLeserNi != -2) {
					if (leserNi != lastLeserNi)
						// eine neue Rechnungsnummer
						if (leserNi != firstLeserNiOfThisInvoice) // damit nach 2 neuen nicht noch eine neue kommt
							newRechnNr = Parameter.getInstance().getNextInvoiceNbr();
					if (leserNi != firstLeserNiOfThisInvoice) {
						counter++;
						doRechnung.setInt("RechnNr", newRechnNr);
						doRechnung.save();
					}
				}
				lastLeserNi = leserNi;
			} else {
				firstLeserNiOfThisInvoice = leserNi;
				lastRechnNr = rechnNr;
				lastLeserNi = -2;
			}
		}
		doRechnung.closeQuery();
		return counter;
	}

	/**
	 * Recreates missing Nichtverf rows: the query returns, ordered by id, every media row whose
	 * positive NichtVfNi has no Nichtverf row. Equal ids are adjacent, so one placeholder labelled
	 * "<id> = ?" is saved per distinct id while the counter counts media rows; ids 7, 7, 9 create
	 * two rows and return 3.
	 */
	private int recoverNichtverf() {
		int counter = 0;
		int lastNichtVfNi = -1;
		DoMedien doMedien = new DoMedien();
		DoNichtVf doNichtVf = new DoNichtVf();
		doMedien.select("NichtVfNi", "NichtVfNi > 0 and NichtVfNi not in (select NichtVfNi from Nichtverf)",
				"NichtVfNi");
		while (doMedien.nextRow()) {
			counter++;
			int nichtVfNi = doMedien.getInt("NichtVfNi");
			// lastNichtVfNi starts at -1, which no selected id can equal because all are above 0,
			// so the first row always creates a placeholder.
			if (nichtVfNi != lastNichtVfNi) { // gruppieren
				doNichtVf.newRow();
				doNichtVf.setInt("NichtVfNi", nichtVfNi);
				doNichtVf.setText("NichtVfBz", nichtVfNi + " = ?");
				doNichtVf.save();
			}
			lastNichtVfNi = nichtVfNi;
		}
		doMedien.closeQuery();
		return counter;
	}

	/**
	 * Follows the same scheme as recoverNichtverf for SperrKat: one "<id> = ?" row per distinct
	 * missing SperrKatNi, counting the catalogue records that refer to them.
	 */
	private int recoverSperrKat() {
		int counter = 0;
		int lastSperrKatNi = -1;
		DoKata doKata = new DoKata();
		DoSperrKat doSperrKat = new DoSperrKat();
		doKata.select("SperrKatNi", "SperrKatNi > 0 and SperrKatNi not in (select SperrKatNi from SperrKat)",
				"SperrKatNi");
		while (doKata.nextRow()) {
			counter++;
			int sperrKatNi = doKata.getInt("SperrKatNi");
			if (sperrKatNi != lastSperrKatNi) { // gruppieren
				doSperrKat.newRow();
				doSperrKat.setInt("SperrKatNi", sperrKatNi);
				doSperrKat.setText("SperrKatBz", sperrKatNi + " = ?");
				doSperrKat.save();
			}
			lastSperrKatNi = sperrKatNi;
		}
		doKata.closeQuery();
		return counter;
	}

	/**
	 * Follows the same scheme for Sperrung, grouped by missing SperrungNi and counting the Leser
	 * rows that refer to them.
	 */
	private int recoverSperrung() {
		int counter = 0;
		int lastSperrungNi = -1;
		DoLeser doLeser = new DoLeser();
		DoSperrung doSperrung = new DoSperrung();
		doLeser.select("SperrungNi", "SperrungNi > 0 and SperrungNi not in (select SperrungNi from Sperrung)",
				"SperrungNi");
		while (doLeser.nextRow()) {
			counter++;
			int sperrungNi = doLeser.getInt("SperrungNi");
			if (sperrungNi != lastSperrungNi) {
				doSperrung.newRow();
				doSperrung.setInt("SperrungNi", sperrungNi);
				doSperrung.setText("SperrungBz", sperrungNi + " = ?");
				doSperrung.save();
			}
			lastSperrungNi = sperrungNi;
		}
		doLeser.closeQuery();
		return counter;
	}

}
