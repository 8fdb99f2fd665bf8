package lib.data;

import de.lorvatra.dataobj.BlobAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.DecimalAttribute;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

/**
 * Shared column definitions reused by many table classes; each holds a display label, the database
 * column name and, where given, a length. Changing a column name here changes it in every table
 * that lists the attribute, so existing tables must match.
 */
public class A {

	public static final DateAttribute ERFASS_DAT = new DateAttribute("Erfassungsdatum", "ErfassDat");
	public final static VarcharAttribute ERFASS_ANW = new VarcharAttribute("Erfassungsanwender", "ErfassAnw", 20);
	/**
	 * Foreign key to the reader table; loans, statistics and history rows all reference readers
	 * through this column.
	 */
	public final static NumericAttribute LESER_NI = new NumericAttribute("Leser, iinterne Nummer", "LeserNi");
	public final static CharAttribute AUSWEIS_ID = new CharAttribute("Ausweis-ID", "AusweisId", 20);
	public final static NumericAttribute KATALOG_NI = new NumericAttribute("Katalognummer intern", "KatalogNi");
	public final static NumericAttribute MEDIEN_NI = new NumericAttribute("Mediennummer intern", "MedienNi");
	public final static CharAttribute MEDART_KB = new CharAttribute("Medienart", "MedArtKb", 3);
	/**
	 * Length 5 is the column width; values longer than that cannot be stored.
	 */
	public final static CharAttribute JAHRGANG = new CharAttribute("Jahrgang (Schild-NRW)", "Jahrgang", 5);
	public final static CharAttribute KLASSENSTU = new CharAttribute("Klassenstufe (Jahrgang)", "Klassenstu", 5);
	public final static BooleanAttribute NICHTOEFF = new BooleanAttribute("Nicht-öffentlich", "Nichtoeff");
	public final static CharAttribute SYSTEMID = new CharAttribute("Systematikgruppe", "SystemId", 15);
	public final static CharAttribute SYSTEM2ID = new CharAttribute("Systematikgruppe 2", "System2Id", 15);
	public final static CharAttribute SYSTEM3ID = new CharAttribute("Systematikgruppe 3", "System3Id", 15);
	public final static NumericAttribute KLARSYST_NI = new NumericAttribute("Klartext-Systematik, interne Nummer", "KlarSystNi");
	public final static VarcharAttribute SIGNFORT = new VarcharAttribute("Signaturfortsetzung", "SignFort", 20);
	public final static NumericAttribute NUTZUNGSDAUER = new NumericAttribute("Nutzungsdauer", "NutzDauer");
	public final static NumericAttribute NUTZUNGSDAUER_FS1 = new NumericAttribute("Nutzungsdauer Fremdsprache 1", "NutzDauer1");
	public final static NumericAttribute NUTZUNGSDAUER_FS2 = new NumericAttribute("Nutzungsdauer Fremdsprache 2", "NutzDauer2");
	public final static NumericAttribute NUTZUNGSDAUER_FS3 = new NumericAttribute("Nutzungsdauer Fremdsprache 3", "NutzDauer3");
	public final static NumericAttribute NUTZUNGSDAUER_FS4 = new NumericAttribute("Nutzungsdauer Fremdsprache 4", "NutzDauer4");
	public final static CharAttribute KURS_KB = new CharAttribute("Kurs-Kurzbezeichnung", "KursKb", 20);
	public final static CharAttribute RELIGIONID = new CharAttribute("Kurzbezeichnung Religion", "ReligionId", 10);
	public final static CharAttribute ZWEIGID = new CharAttribute("Kurzbezeichnung Zweig / Profil", "ZweigId", 10);
	public final static CharAttribute FRMDSPRAKB = new CharAttribute("Kurzbezeichnung Fremdsprache", "FrmdSpraKb", 10);
	public final static CharAttribute BILINGUAL_ID = new CharAttribute("Bilingual, ID", "BilingId", 10);
	public final static CharAttribute EXTERN_ID = new CharAttribute("Externe ID, z.B. in Schulverwaltung", "ExternId", 64);
	public final static CharAttribute PARM_ID = new CharAttribute("Parameter-Id", "ParmId", 10);
	public final static CharAttribute GESCHLECHT = new CharAttribute("Geschlecht, ID", "Geschlecht", 1);
	public final static DateAttribute KUMULDATUM = new DateAttribute("Kumlationsdatum / Kumulationstag", "KumulDatum");
	/**
	 * The kumulation fields split one date into year, month, day and weekday columns so statistics
	 * can be grouped without date functions; the lengths 4, 2, 2 and 1 fit those parts.
	 */
	public final static NumericAttribute KUMULJAHR = new NumericAttribute("Kumulationsjahr", "KumulJahr", 4);
	public final static NumericAttribute KUMULMONAT = new NumericAttribute("Kumulationsmonat", "KumulMonat", 2);
	public final static NumericAttribute KUMULTAG = new NumericAttribute("Kumulationstag", "KumulTag", 2);
	public final static NumericAttribute KUMULWOCHENTAG = new NumericAttribute("Kumulations-Wochentag", "KumulWoTag", 1);
	public final static NumericAttribute ALTER = new NumericAttribute("Alter", "Alter", 3);
	public final static NumericAttribute BESTAND = new NumericAttribute("Bestand", "Bestand");
	public final static NumericAttribute NEUZUGANG = new NumericAttribute("Neuzugang", "Neuzugang");
	public final static NumericAttribute ABGANG = new NumericAttribute("Abgang", "Abgang");
	public final static NumericAttribute BESUCHE = new NumericAttribute("Besuche", "Besuche");
	public final static NumericAttribute ANZLEIH = new NumericAttribute("Anzahl Ausleihen", "AnzLeih");
	public final static VarcharAttribute PLZ = new VarcharAttribute("Postleitzahl", "PLZ", 5);
	public final static NumericAttribute LESERGRUNI = new NumericAttribute("Leser-Gruppe", "LeserGruNi");
	public final static NumericAttribute DATEI_NI = new NumericAttribute("Dateinummer intern", "DateiNi");
	public final static VarcharAttribute DATEINAME = new VarcharAttribute("Dateiname", "DateiName", 254);
	public final static BlobAttribute DATEIDATEN = new BlobAttribute("Dateidaten", "DateiDaten");
	/**
	 * Loan group key; a value of 0 is treated as "no group" by the buffer lookup.
	 */
	public final static NumericAttribute AUSLGRUNI = new NumericAttribute("Ausleihgruppe, Ni", "AuslGruNi");
	public final static VarcharAttribute AUSLGRUBZ = new VarcharAttribute("Ausleihgruppe, Bezeichnung", "AuslGruBz", 60);
	/**
	 * Names the successor loan group by its designation rather than by number; the archive search
	 * in the buffer follows this chain.
	 */
	public final static VarcharAttribute AUSLGRUBZF = new VarcharAttribute("Ausleihgruppe nachfolgend, Bezeichnung", "AuslGruBzF",
			60);
	public final static NumericAttribute BENUTZER_NI = new NumericAttribute("Benutzer, Identnummer", "BenutzerNi");
	public final static CharAttribute BENUTZER_ID = new CharAttribute("Benutzer-ID", "BenutzerId", 20);
	public final static CharAttribute MEDIENETIK = new CharAttribute("Medien-Etikett", "MedienEtik", 20);
	public final static CharAttribute SERIENNR = new CharAttribute("Seriennummer", "SerienNr", 20);
	public final static CharAttribute ISBN = new CharAttribute("ISBN (Druckausgabe)", "ISBN", 17);
	public final static CharAttribute ISSN = new CharAttribute("ISSN", "ISSN", 9);
	public final static NumericAttribute GEBURTSJAHR = new NumericAttribute("Geburtsjahr", "GeburtJahr");
	public final static DateAttribute KAUF_DAT = new DateAttribute("Kaufdatum", "KaufDat");
	public final static DateAttribute DAT_AUSL_LTZ = new DateAttribute("Datum der letzten Ausleihe", "DatAuslLtz");
	public final static CharAttribute POSTEN_KB = new CharAttribute("Standard-Posten, Kurzbezeichnung", "PostenKb", 20);
	public final static CharAttribute LES_POS_VAL = new CharAttribute("Leserposten-Wert", "LesPosVal", 1);
	public final static DecimalAttribute PREIS = new DecimalAttribute("Preis", "Preis");
	public final static NumericAttribute FRIST = new NumericAttribute("Ausleihfrist in Tagen", "Frist");
	public final static NumericAttribute RECHPOST_NI = new NumericAttribute("Rechnungsposten, interne Nummer", "RechPostNi");
	public final static NumericAttribute BESCHAED_NI = new NumericAttribute("Beschädigungsnummer intern", "BeschaedNi");
	public final static NumericAttribute MANDANT_NI = new NumericAttribute("Mandant, interne Nummer", "MandantNi");
	public final static NumericAttribute ANWESEND_NI = new NumericAttribute("Anwesenheitseintrag, interne Nummer", "AnwesendNi");
	public final static CharAttribute LIZENZ_SCHL = new CharAttribute("Lizenzschluessel", "LizenzSchl", 30);
	public final static VarcharAttribute RAUMBEZ = new VarcharAttribute("Raum", "RaumBez", 60);
	public final static CharAttribute ZWEIGST_KB = new CharAttribute("Kurzbezeichnung der Zweigstelle", "ZweigstKb", 3);
	/**
	 * The column name is "position" while the label is "Pos"; the buffer reads it under
	 * "position", so both must change together.
	 */
	public final static NumericAttribute SORTPOS = new NumericAttribute("Pos", "position");
	/**
	 * Used as a usage counter: booking adds one and a short loan takes one away again.
	 */
	public final static NumericAttribute ZUSTAND = new NumericAttribute("Medienzustand", "Zustand");
	public final static NumericAttribute MED_ABG_GRND_NI = new NumericAttribute("Medien-Abgangsgrund, interne Nummer", "MedAbgGrNi");
	public final static DateAttribute MAHNDATUM = new DateAttribute("Mahndatum", "Mahndatum");
	public final static DecimalAttribute MAHNGEBUEHR = new DecimalAttribute("Mahngebühr", "MaGebuehr");
	public final static NumericAttribute RECHN_NR = new NumericAttribute("Rechnungsnummer", "RechnNr");
	public final static VarcharAttribute AUSL_ANW = new VarcharAttribute("Ausleihanwender", "AuslAnw", 20);
	public final static NumericAttribute KATADUPL_NI = new NumericAttribute("Katalogduplikatsgruppe, interne Nummer", "KataDuplNi");
	public final static NumericAttribute NICHTVF_NI = new NumericAttribute("Nichtverfuegbarkeitsgrund, interne Nummer", "NichtVfNi");
	public final static VarcharAttribute NICHTVF_BZ = new VarcharAttribute("Nichtverfügbarkeitsgrund", "NichtVfBz", 60);
	/**
	 * Location key, also read into the loan group buffer.
	 */
	public final static NumericAttribute STORTNI = new NumericAttribute("Standort, interne Nummer", "StOrtNi");

}
