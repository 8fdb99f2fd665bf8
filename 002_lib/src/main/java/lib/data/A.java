/*
 * Declares shared column descriptors, each built once as a public static final constant from a
 * descriptive label, a column name and, for many, a size, so table classes can list the same
 * object instead of repeating the column definition. DoAnwesend, for one, puts ANWESEND_NI and
 * LESER_NI into its attribute array and uses LESER_NI for its foreign key. Because the instances
 * are shared, editing one changes every table that lists it. Other code also reaches some of these
 * columns by their plain names, such as "LeserNi", "NichtVfNi" and "position", so a column name
 * changed here is not changed there.
 */
package lib.data;

import de.lorvatra.dataobj.BlobAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.DecimalAttribute;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

/**
 * Holds only static constants; the blank-line comments inside group them by the table or topic
 * they belong to.
 */
public class A {

	/**
	 * Creation date and creating user; the user column takes up to 20 characters, the same width
	 * as AUSL_ANW further down.
	 */
	public static final DateAttribute ERFASS_DAT = new DateAttribute(
			"Erfassungsdatum",
			"ErfassDat");

	public static final VarcharAttribute ERFASS_ANW = new VarcharAttribute(
			"Erfassungsanwender",
			"ErfassAnw",
			20);

	// Personen

	public static final NumericAttribute LESER_NI = new NumericAttribute(
			"Leser, iinterne Nummer",
			"LeserNi");

	/**
	 * The card ID is a 20-wide character column, kept apart from the numeric internal key LESER_NI
	 * above it.
	 */
	public static final CharAttribute AUSWEIS_ID = new CharAttribute(
			"Ausweis-ID",
			"AusweisId",
			20);

	// MedienKatalog

	public static final NumericAttribute KATALOG_NI = new NumericAttribute(
			"Katalognummer intern",
			"KatalogNi");

	public static final NumericAttribute MEDIEN_NI = new NumericAttribute(
			"Mediennummer intern",
			"MedienNi");

	/**
	 * Three characters wide, the same width as ZWEIGST_KB near the end.
	 */
	public static final CharAttribute MEDART_KB = new CharAttribute(
			"Medienart",
			"MedArtKb",
			3);

	/**
	 * JAHRGANG and KLASSENSTU both take five characters.
	 */
	public static final CharAttribute JAHRGANG = new CharAttribute(
			"Jahrgang (Schild-NRW)",
			"Jahrgang",
			5);

	public static final CharAttribute KLASSENSTU = new CharAttribute(
			"Klassenstufe (Jahrgang)",
			"Klassenstu",
			5);

	/**
	 * The only BooleanAttribute in the class; its column name drops the umlaut of the label, as
	 * other column names here do.
	 */
	public static final BooleanAttribute NICHTOEFF = new BooleanAttribute(
			"Nicht-öffentlich",
			"Nichtoeff");

	/**
	 * SYSTEMID, SYSTEM2ID and SYSTEM3ID share type and width 15 but are separate objects, so each
	 * must be edited on its own.
	 */
	public static final CharAttribute SYSTEMID = new CharAttribute(
			"Systematikgruppe",
			"SystemId",
			15);

	public static final CharAttribute SYSTEM2ID = new CharAttribute(
			"Systematikgruppe 2",
			"System2Id",
			15);

	public static final CharAttribute SYSTEM3ID = new CharAttribute(
			"Systematikgruppe 3",
			"System3Id",
			15);

	public static final NumericAttribute KLARSYST_NI = new NumericAttribute(
			"Klartext-Systematik, interne Nummer",
			"KlarSystNi");

	public static final VarcharAttribute SIGNFORT = new VarcharAttribute(
			"Signaturfortsetzung",
			"SignFort",
			20);

	/**
	 * Base usage period, followed by four per-language variants whose column names only append the
	 * digits 1 to 4.
	 */
	public static final NumericAttribute NUTZUNGSDAUER = new NumericAttribute(
			"Nutzungsdauer",
			"NutzDauer");

	public static final NumericAttribute NUTZUNGSDAUER_FS1 = new NumericAttribute(
			"Nutzungsdauer Fremdsprache 1",
			"NutzDauer1");

	public static final NumericAttribute NUTZUNGSDAUER_FS2 = new NumericAttribute(
			"Nutzungsdauer Fremdsprache 2",
			"NutzDauer2");

	public static final NumericAttribute NUTZUNGSDAUER_FS3 = new NumericAttribute(
			"Nutzungsdauer Fremdsprache 3",
			"NutzDauer3");

	public static final NumericAttribute NUTZUNGSDAUER_FS4 = new NumericAttribute(
			"Nutzungsdauer Fremdsprache 4",
			"NutzDauer4");

	public static final CharAttribute KURS_KB = new CharAttribute(
			"Kurs-Kurzbezeichnung",
			"KursKb",
			20);

	public static final CharAttribute RELIGIONID = new CharAttribute(
			"Kurzbezeichnung Religion",
			"ReligionId",
			10);

	public static final CharAttribute ZWEIGID = new CharAttribute(
			"Kurzbezeichnung Zweig / Profil",
			"ZweigId",
			10);

	public static final CharAttribute FRMDSPRAKB = new CharAttribute(
			"Kurzbezeichnung Fremdsprache",
			"FrmdSpraKb",
			10);

	public static final CharAttribute BILINGUAL_ID = new CharAttribute(
			"Bilingual, ID",
			"BilingId",
			10);

	/**
	 * At 64 characters this is the widest CharAttribute here.
	 */
	public static final CharAttribute EXTERN_ID = new CharAttribute(
			"Externe ID, z.B. in Schulverwaltung",
			"ExternId",
			64);

	public static final CharAttribute PARM_ID = new CharAttribute(
			"Parameter-Id",
			"ParmId",
			10);

	/**
	 * One character wide, as is LES_POS_VAL.
	 */
	public static final CharAttribute GESCHLECHT = new CharAttribute(
			"Geschlecht, ID",
			"Geschlecht",
			1);

	// Statistik Kumulationen

	public static final DateAttribute KUMULDATUM = new DateAttribute(
			"Kumlationsdatum / Kumulationstag",
			"KumulDatum");

	/**
	 * The date is also split into year, month, day and weekday columns of four, two, two and one
	 * digits, unlike most numeric attributes here, which give no size.
	 */
	public static final NumericAttribute KUMULJAHR = new NumericAttribute(
			"Kumulationsjahr",
			"KumulJahr",
			4);

	public static final NumericAttribute KUMULMONAT = new NumericAttribute(
			"Kumulationsmonat",
			"KumulMonat",
			2);

	public static final NumericAttribute KUMULTAG = new NumericAttribute(
			"Kumulationstag",
			"KumulTag",
			2);

	public static final NumericAttribute KUMULWOCHENTAG = new NumericAttribute(
			"Kumulations-Wochentag",
			"KumulWoTag",
			1);

	// Statistik 

	public static final NumericAttribute ALTER = new NumericAttribute(
			"Alter",
			"Alter",
			3);

	/**
	 * Count columns for the statistics: stock, additions, removals, visits and loans, none given a
	 * size.
	 */
	public static final NumericAttribute BESTAND = new NumericAttribute(
			"Bestand",
			"Bestand");

	public static final NumericAttribute NEUZUGANG = new NumericAttribute(
			"Neuzugang",
			"Neuzugang");

	public static final NumericAttribute ABGANG = new NumericAttribute(
			"Abgang",
			"Abgang");

	public static final NumericAttribute BESUCHE = new NumericAttribute(
			"Besuche",
			"Besuche");

	public static final NumericAttribute ANZLEIH = new NumericAttribute(
			"Anzahl Ausleihen",
			"AnzLeih");

	/**
	 * A five-wide VarcharAttribute fits a five-digit postcode exactly and, being text, keeps any
	 * leading zero.
	 */
	public static final VarcharAttribute PLZ = new VarcharAttribute(
			"Postleitzahl",
			"PLZ",
			5);

	public static final NumericAttribute LESERGRUNI = new NumericAttribute(
			"Leser-Gruppe",
			"LeserGruNi");

	// Datei

	public static final NumericAttribute DATEI_NI = new NumericAttribute(
			"Dateinummer intern",
			"DateiNi");

	/**
	 * 254 characters for the file name, the largest size among the VarcharAttribute constants.
	 */
	public static final VarcharAttribute DATEINAME = new VarcharAttribute(
			"Dateiname",
			"DateiName",
			254);

	/**
	 * The only BlobAttribute; the file content is stored in this column next to DATEINAME.
	 */
	public static final BlobAttribute DATEIDATEN = new BlobAttribute(
			"Dateidaten",
			"DateiDaten");

	// AuslGrup

	public static final NumericAttribute AUSLGRUNI = new NumericAttribute(
			"Ausleihgruppe, Ni",
			"AuslGruNi");

	public static final VarcharAttribute AUSLGRUBZ = new VarcharAttribute(
			"Ausleihgruppe, Bezeichnung",
			"AuslGruBz",
			60);

	/**
	 * Same width 60 as AUSLGRUBZ, but with its own column AuslGruBzF.
	 */
	public static final VarcharAttribute AUSLGRUBZF = new VarcharAttribute(
			"Ausleihgruppe nachfolgend, Bezeichnung",
			"AuslGruBzF",
			60);

	// Benutzer

	public static final NumericAttribute BENUTZER_NI = new NumericAttribute(
			"Benutzer, Identnummer",
			"BenutzerNi");

	public static final CharAttribute BENUTZER_ID = new CharAttribute(
			"Benutzer-ID",
			"BenutzerId",
			20);

	public static final CharAttribute MEDIENETIK = new CharAttribute(
			"Medien-Etikett",
			"MedienEtik",
			20);

	public static final CharAttribute SERIENNR = new CharAttribute(
			"Seriennummer",
			"SerienNr",
			20);

	/**
	 * 17 characters fit a 13-digit ISBN written with its four hyphens.
	 */
	public static final CharAttribute ISBN = new CharAttribute(
			"ISBN (Druckausgabe)",
			"ISBN",
			17);

	/**
	 * Nine characters fit the eight ISSN digits and their hyphen.
	 */
	public static final CharAttribute ISSN = new CharAttribute(
			"ISSN",
			"ISSN",
			9);

	public static final NumericAttribute GEBURTSJAHR = new NumericAttribute(
			"Geburtsjahr",
			"GeburtJahr");

	public static final DateAttribute KAUF_DAT = new DateAttribute(
			"Kaufdatum",
			"KaufDat");

	public static final DateAttribute DAT_AUSL_LTZ = new DateAttribute(
			"Datum der letzten Ausleihe",
			"DatAuslLtz");

	public static final CharAttribute POSTEN_KB = new CharAttribute(
			"Standard-Posten, Kurzbezeichnung",
			"PostenKb",
			20);

	public static final CharAttribute LES_POS_VAL = new CharAttribute(
			"Leserposten-Wert",
			"LesPosVal",
			1);

	/**
	 * PREIS and MAHNGEBUEHR are the only DecimalAttribute constants, both built without a size
	 * argument.
	 */
	public static final DecimalAttribute PREIS = new DecimalAttribute(
			"Preis",
			"Preis");

	public static final NumericAttribute FRIST = new NumericAttribute(
			"Ausleihfrist in Tagen",
			"Frist");

	public static final NumericAttribute RECHPOST_NI = new NumericAttribute(
			"Rechnungsposten, interne Nummer",
			"RechPostNi");

	public static final NumericAttribute BESCHAED_NI = new NumericAttribute(
			"Beschädigungsnummer intern",
			"BeschaedNi");

	public static final NumericAttribute MANDANT_NI = new NumericAttribute(
			"Mandant, interne Nummer",
			"MandantNi");

	public static final NumericAttribute ANWESEND_NI = new NumericAttribute(
			"Anwesenheitseintrag, interne Nummer",
			"AnwesendNi");

	public static final CharAttribute LIZENZ_SCHL = new CharAttribute(
			"Lizenzschluessel",
			"LizenzSchl",
			30);

	public static final VarcharAttribute RAUMBEZ = new VarcharAttribute(
			"Raum",
			"RaumBez",
			60);
	
	public static final CharAttribute ZWEIGST_KB = new CharAttribute(
			"Kurzbezeichnung der Zweigstelle",
			"ZweigstKb",
			3);

	/**
	 * The column name "position" differs from the label "Pos"; BarcodeBuffer reads the sort order
	 * under that column name, so renaming it here alone would not reach that lookup.
	 */
	public static final NumericAttribute SORTPOS= new NumericAttribute("Pos", "position");
	public static final NumericAttribute ZUSTAND = new NumericAttribute("Medienzustand", "Zustand");
	public static final NumericAttribute MED_ABG_GRND_NI = new NumericAttribute("Medien-Abgangsgrund, interne Nummer", "MedAbgGrNi");
	public static final DateAttribute MAHNDATUM = new DateAttribute("Mahndatum", "Mahndatum");
	public static final DecimalAttribute MAHNGEBUEHR = new DecimalAttribute("Mahngebühr", "MaGebuehr");
	public static final  NumericAttribute RECHN_NR = new NumericAttribute("Rechnungsnummer", "RechnNr");
	public static final VarcharAttribute AUSL_ANW = new VarcharAttribute("Ausleihanwender", "AuslAnw", 20);
	public static final NumericAttribute KATADUPL_NI = new NumericAttribute("Katalogduplikatsgruppe, interne Nummer", "KataDuplNi"); 
	/**
	 * Its column "NichtVfNi" is also read by name in BarcodeBuffer; NICHTVF_BZ below is the
	 * 60-wide text column beside it.
	 */
	public static final NumericAttribute NICHTVF_NI =  new NumericAttribute("Nichtverfuegbarkeitsgrund, interne Nummer", "NichtVfNi");
	
	public static final VarcharAttribute NICHTVF_BZ = new VarcharAttribute("Nichtverfügbarkeitsgrund", "NichtVfBz", 60);

	/**
	 * Location key, numeric and without a size, like the other internal numbers ending in NI.
	 */
	public static final NumericAttribute STORTNI = new NumericAttribute(
			"Standort, interne Nummer",
			"StOrtNi");
	
}
