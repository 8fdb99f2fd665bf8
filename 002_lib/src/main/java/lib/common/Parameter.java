/*
 * Holds the application's stored settings behind one shared instance that wraps a DoParam data
 * object. Most settings are static ParameterStore.Entry constants, registered at class
 * initialization with a short storage key, a label (usually looked up through R) and a default.
 * The rest are raw string keys read by hand-written getters that return a fixed fallback when
 * nothing is stored. Callers obtain the object through getInstance(), which builds a new one when
 * none exists or its data object or connection has gone. The instance methods add cached booking
 * keys, an invoice counter, weekday flags packed into text, proxy setup for outgoing URLs and
 * charge lookups by dunning level.
 */
package lib.common;

import de.lorvatra.dataobj.ParameterStd;
import de.lorvatra.io.Logger;
import de.lorvatra.io.SimpleAuthenticator;
import de.lorvatra.middle.ParameterStore;
import de.lorvatra.util.Crypt;

import java.io.File;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.util.Properties;

import lib.data.DoParam;

/**
 * The private constructor hands a new DoParam to ParameterStd, and getInstance is the only place
 * that calls it. The inherited parameterDataObject, load, getInt, getText, getBoolean, getDate,
 * getValue, getValueAsInt and set helpers carry every read and write below.
 */
public class Parameter extends ParameterStd {

  /**
   * The single shared instance. getInstance replaces it when it is missing or its data object has
   * lost its connection, and destroyInstance sets it back to null.
   */
  private static Parameter instance;
  /**
   * Default query prefixes for the eight ISBN lookup endpoints, used by index 0 to 7 as the
   * defaults of SRU_URL_BEFORE_ISBN through SRU8_URL_BEFORE_ISBN. Each non-empty string stops
   * right after the search operator of its query, so the ISBN can follow it directly. Static
   * fields initialize top to bottom, so this array must stay above the entries that index it, or
   * those entries would see null.
   */
  private static String[] URLS = { 
        "https://services.dnb.de/sru/dnb?version=1.1&operation=searchRetrieve&recordSchema=MARC21-xml&query=isbn%3D",
        "https://sru.k10plus.de/gvk?version=1.1&operation=searchRetrieve&recordSchema=marcxml&maximumRecords=10&query=pica.isb+%3D",
        "https://sru.k10plus.de/swb?version=1.1&operation=searchRetrieve&recordSchema=marcxml&maximumRecords=10&query=pica.isb+%3D",
        "https://sru.k10plus.de/oevk?version=1.1&operation=searchRetrieve&recordSchema=marcxml&maximumRecords=10&query=pica.isb+%3D",  
        "http://bvbr.bib-bvb.de:5661/bvb01sru?version=1.1&recordSchema=marcxml&operation=searchRetrieve&maximumRecords=10&query=marcxml.isbn=",  
        "http://lx2.loc.gov:210/lcdb?version=1.1&operation=searchRetrieve&startRecord=1&maximumRecords=10&recordSchema=marcxml&query=bath.isbn=",
        "", ""
    };
  
  /**
   * Two parallel rows, where row 0 holds the stored codes and row 1 the localized text shown for
   * them. Column i pairs a code with its label; for example, column 3 pairs "R" with the text for
   * nur_RVK, and column 0 pairs "" with the text for alle. The codes are the same strings as the
   * IMPORT_SIGN_* constants, so both rows must keep the same length and order.
   */
  public static String[][] IMPORT_SIGN_CHOICE = new String[][]{
    { "", "A", "S", "R", "D", "N" },
    { R.getString("alle"), R.getString("nur_ASB"), R.getString("nur_SfB"), R.getString("nur_RVK"), R.getString("nur_Dewey"), R.getString("keine") }
  };
  
  /**
   * Fallback provider names for getMABProvider(index), used when nothing is stored under "MABProv"
   * plus the index. With five names, only indexes 0 to 4 have a fallback. The array is public and
   * not final, so code that writes into it changes what unset slots report.
   */
  public static String[] defaultMabProvider = new String[]{ "bvb", "swb", "hbz", "abebooks", "kobv_se" };
  
  /**
   * The register(...) call returns the Entry that is kept in this constant, so the constant can
   * later be passed to getValue, getValueAsInt, getText or set. The constructor takes the storage
   * key, a label and a default, and the default's Java type (here the int 1000) is the kind of
   * value the entry starts with.
   */
  public static final ParameterStore.Entry MAX_ENTRIES
    = register (new ParameterStore.Entry ("maxEnt", R.getString("Listbegrenzung"), 1000));

  /**
   * The label joins two resource strings with a space. Labels and defaults are computed once,
   * while the class initializes, so a later change in what R returns does not alter entries that
   * already exist.
   */
  public static final ParameterStore.Entry AUSLEIHEN_IN_LESERUEBSICHT_ANZEIGEN
    = register (new ParameterStore.Entry ("LesSlAusl", R.getString ("Ausleihemenge") + " " + R.getString ("in_der_Leserübersicht_anzeigen"), false));

  /**
   * The first lookup endpoint is split into a prefix (this entry, default URLS[0]) and a suffix
   * (the matching AFTER entry, default empty) placed around the ISBN. The SRU2 to SRU8 pairs below
   * follow the same pattern with URLS[1] to URLS[7], and their labels are empty strings.
   */
  public static final ParameterStore.Entry SRU_URL_BEFORE_ISBN
    = register (new ParameterStore.Entry ("SruUrlBef", "", URLS[0]));
  
  public static final ParameterStore.Entry SRU_URL_AFTER_ISBN
    = register (new ParameterStore.Entry ("SruUrlAft", "", ""));
  
  public static final ParameterStore.Entry SRU2_URL_BEFORE_ISBN
    = register (new ParameterStore.Entry ("Sru2UrlBef", "", URLS[1]));
  
  public static final ParameterStore.Entry SRU2_URL_AFTER_ISBN
    = register (new ParameterStore.Entry ("Sru2UrlAft", "", ""));
  
  public static final ParameterStore.Entry SRU3_URL_BEFORE_ISBN
    = register (new ParameterStore.Entry ("Sru3UrlBef", "", URLS[2]));
  
  public static final ParameterStore.Entry SRU3_URL_AFTER_ISBN
    = register (new ParameterStore.Entry ("Sru3UrlAft", "", ""));
  
  public static final ParameterStore.Entry SRU4_URL_BEFORE_ISBN
    = register (new ParameterStore.Entry ("Sru4UrlBef", "", URLS[3]));
  
  public static final ParameterStore.Entry SRU4_URL_AFTER_ISBN
    = register (new ParameterStore.Entry ("Sru4UrlAft", "", ""));
  
  public static final ParameterStore.Entry SRU5_URL_BEFORE_ISBN
    = register (new ParameterStore.Entry ("Sru5UrlBef", "", URLS[4]));
  
  public static final ParameterStore.Entry SRU5_URL_AFTER_ISBN
    = register (new ParameterStore.Entry ("Sru5UrlAft", "", ""));
  
  public static final ParameterStore.Entry SRU6_URL_BEFORE_ISBN
    = register (new ParameterStore.Entry ("Sru6UrlBef", "", URLS[5]));
  
  public static final ParameterStore.Entry SRU6_URL_AFTER_ISBN
    = register (new ParameterStore.Entry ("Sru6UrlAft", "", ""));
  
  /**
   * URLS[6] and URLS[7] are empty strings, so the seventh and eighth prefixes start with an empty
   * default until someone sets them.
   */
  public static final ParameterStore.Entry SRU7_URL_BEFORE_ISBN
    = register (new ParameterStore.Entry ("Sru7UrlBef", "", URLS[6]));
  
  public static final ParameterStore.Entry SRU7_URL_AFTER_ISBN
    = register (new ParameterStore.Entry ("Sru7UrlAft", "", ""));
  
  public static final ParameterStore.Entry SRU8_URL_BEFORE_ISBN
    = register (new ParameterStore.Entry ("Sru8UrlBef", "", URLS[7]));
  
  public static final ParameterStore.Entry SRU8_URL_AFTER_ISBN
    = register (new ParameterStore.Entry ("Sru8UrlAft", "", ""));
  
  /**
   * Prefix/suffix pair for ISSN lookups. Its default prefix is written out here instead of taken
   * from URLS, and its query field differs from the one used in the ISBN prefixes.
   */
  public static final ParameterStore.Entry SRU_URL_BEFORE_ISSN
    = register (new ParameterStore.Entry ("SruIssnBef", "", "https://sru.k10plus.de/gvk?version=1.1&operation=searchRetrieve&recordSchema=marcxml&maximumRecords=10&query=pica.iss+%3D"));
  
  public static final ParameterStore.Entry SRU_URL_AFTER_ISSN
    = register (new ParameterStore.Entry ("SruIssnAft", "", ""));
  
  public static final ParameterStore.Entry SRU_TIMEOUT
    = register (new ParameterStore.Entry ("SruTimeout", "Timeout", 20));
  
  /**
   * Four independent booleans for what goes into slow letters. Signature, label and date default
   * to true and price to false, and all four labels are empty strings.
   */
  public static final ParameterStore.Entry SLOW_LETTER_USE_SIGNATURE
    = register (new ParameterStore.Entry ("SlowLSign", "", true));
  
  public static final ParameterStore.Entry SLOW_LETTER_USE_LABEL
    = register (new ParameterStore.Entry ("SlowLLabel", "", true));
  
  public static final ParameterStore.Entry SLOW_LETTER_USE_DATE
    = register (new ParameterStore.Entry ("SlowLDate", "", true));
  
  public static final ParameterStore.Entry SLOW_LETTER_USE_PRICE
    = register (new ParameterStore.Entry ("SlowLPrice", "", false));
  
  /**
   * Read and written through getDueText1/setDueText1 and getDueText2/setDueText2 further down. The
   * defaults are localized texts resolved at class initialization.
   */
  public static final ParameterStore.Entry DUE_TEXT_1
    = register (new ParameterStore.Entry ("dueText1", "", R.getString("Saeumnis-Einleitungs-Text")));

  public static final ParameterStore.Entry DUE_TEXT_2
    = register (new ParameterStore.Entry ("dueText2", "", R.getString("Saeumnis-Abschluss-Text")));

  public static final ParameterStore.Entry PRINT_LABEL_WITH_MEDIA_GENERATION
    = register (new ParameterStore.Entry ("PrtMedGen", "", true));

  /**
   * The default is the text "no", not a boolean, so readers compare strings for this entry.
   */
  public static final ParameterStore.Entry LOGGING
    = register (new ParameterStore.Entry ("Logging", R.getString("Aenderungs-Logging"), "no"));
  
  /**
   * The default comes from the path of Global's all-users data directory, or null when Global
   * reports no such directory, so this entry may start without a value. Global.getInstance() is
   * therefore called while this class initializes, and the directory lookup runs twice: once for
   * the null check and once for getPath().
   */
  public static final ParameterStore.Entry LOGGING_DIR
    = register (new ParameterStore.Entry ("LogFile", R.getString("Logging-Ordner"), ((Global.getInstance().getPerpustakaanAllUserDataDir() != null) ? Global.getInstance().getPerpustakaanAllUserDataDir().getPath(): null)));
  
  public static final ParameterStore.Entry LOGGING_PROBLEMS_INIT
      = register (new ParameterStore.Entry ("LogProbIni", R.getString("Datei_application.log_bei_jedem_Start_neu_beginnen"), true));
  
  public static final ParameterStore.Entry LOAN_LIST_SORT
    = register (new ParameterStore.Entry ("LoanLiSo", R.getString("Sortierung"), "T"));

  /**
   * Stored values for SALUTATION and SALUTATION_GUARDIAN. Two of them are spelled like booleans
   * ("false", "true") and the third is a word, so the stored text has to be compared with these
   * constants rather than parsed as a boolean. Both entries default to SALUTATION_GEEHRT.
   */
  public static final String SALUTATION_GEEHRT = "false";
  public static final String SALUTATION_HALLO = "true";
  public static final String SALUTATION_LIEBER = "Lieber";

  public static final ParameterStore.Entry SALUTATION
    = register (new ParameterStore.Entry ("anrVorn", R.getString("Anrede"), SALUTATION_GEEHRT));

  public static final ParameterStore.Entry SALUTATION_GUARDIAN
    = register (new ParameterStore.Entry ("anrGuard", R.getString("Anrede_Erz.berecht."), SALUTATION_GEEHRT));

  /**
   * Single-letter codes stored in OUTPUT_PRINTER_WORD; the default is OUTPUT_PRINTER ("P").
   */
  public static final String OUTPUT_PRINTER = "P";
  public static final String OUTPUT_WORD_PRINTING = "W";
  public static final String OUTPUT_WORD_DOCUMENT = "D";
  public static final String OUTPUT_PDF_DOCUMENT = "F";

  public static final ParameterStore.Entry OUTPUT_PRINTER_WORD
    = register (new ParameterStore.Entry ("outPrtWrd", R.getString("Ausgabe"), OUTPUT_PRINTER));

  /**
   * Holds the last invoice number handed out. getNextInvoiceNbr reads it, adds one and stores the
   * result. With the default 0, the first number returned is 1 and 1 is stored.
   */
  public static final ParameterStore.Entry INVOICE_NBR
    = register (new ParameterStore.Entry ("invNbr", R.getString("Rechnungs-Nr."), 0));

  public static final ParameterStore.Entry DEPRICATION_YEARS
    = register (new ParameterStore.Entry ("depYears", R.getString("Abschreibung"), 4));

  public static final ParameterStore.Entry AMOUNT_OF_DUNNING_LEVELS
    = register (new ParameterStore.Entry ("dunnLvls", R.getString("Anzahl_Mahnstufen"), 3));

  public static final ParameterStore.Entry DAYS_BETWEEN_REMINDER_AND_INVOICE
    = register (new ParameterStore.Entry ("daysRemInv", R.getString("Wartetage"), 14));

  public static final ParameterStore.Entry BUCHUNGZEICHEN_FIX
    = register (new ParameterStore.Entry ("BuZeiFix", R.getString("Buchungszeichen"), "5.2424.2"));

  public static final ParameterStore.Entry SHOW_PROLONG
    = register (new ParameterStore.Entry ("ShowProl", R.getString("Anzahl_Verlaengerungen_anzeigen"), false));

  /**
   * Field counts for SIGNATUR_FELDZAHL, stored as the strings "1" to "3" rather than ints; the
   * entry defaults to "2".
   */
  public static final String SIGNATUR_FELDZAHL_1 = "1";
  public static final String SIGNATUR_FELDZAHL_2 = "2";
  public static final String SIGNATUR_FELDZAHL_3 = "3";

  public static final ParameterStore.Entry SIGNATUR_FELDZAHL
    = register (new ParameterStore.Entry ("signFZahl", R.getString("Signatur"), SIGNATUR_FELDZAHL_2));

  public static final ParameterStore.Entry VERRECHNUNGSPREIS_PROZENT
    = register (new ParameterStore.Entry ("verPreisPr", R.getString("Verrechnungspreis"), 70));

  /**
   * The same codes as row 0 of IMPORT_SIGN_CHOICE. IMPORT_SIGN defaults to IMPORT_SIGN_ANY, which
   * is the empty string.
   */
  public static final String IMPORT_SIGN_ANY = "";
  public static final String IMPORT_SIGN_ASB = "A";
  public static final String IMPORT_SIGN_SFB = "S";
  public static final String IMPORT_SIGN_DEWEY = "D";
  public static final String IMPORT_SIGN_RVK = "R";
  public static final String IMPORT_SIGN_NONE = "N";

  public static final ParameterStore.Entry IMPORT_SIGN
    = register (new ParameterStore.Entry ("impSign", R.getString("Signatur-Import"), IMPORT_SIGN_ANY));

  /**
   * Codes for SYSTEMID_CONCEPT. The empty-string code stands for hierarchy by length and is also
   * the entry's default; the other concepts use single letters.
   */
  public static final String SYSTEMID_CONCEPT_HIERARCHY_BY_LENGTH = "";
  public static final String SYSTEMID_CONCEPT_HIERARCHY_BY_DELIMITER = "D";
  public static final String SYSTEMID_CONCEPT_HIERARCHY_NONE = "N";
  public static final String SYSTEMID_CONCEPT_CLEARTEXT = "K";

  public static final ParameterStore.Entry SYSTEMID_CONCEPT
    = register (new ParameterStore.Entry ("signConc", R.getString("Signatur-Konzept"), SYSTEMID_CONCEPT_HIERARCHY_BY_LENGTH));

  public static final ParameterStore.Entry SHOW_MEDIENETIK
    = register (new ParameterStore.Entry ("showMedEti", R.getString("Medien-Barcode") + " " + R.getString("in_Recherche-Uebersicht_anzeigen"), false));

  public static final ParameterStore.Entry SHOW_ROOM
    = register (new ParameterStore.Entry ("showRoom", R.getString("Raum") + " " + R.getString("in_Recherche-Uebersicht_anzeigen"), false));

  /**
   * Integer default 0. Like the other numeric defaults here, it is stored as an int, so readers
   * use getValueAsInt.
   */
  public static final ParameterStore.Entry WARN_ALREADY_LOAN_YEARS
    = register (new ParameterStore.Entry ("warnLoanYr", R.getString("Ausleih-Abstand"), 0));

  public static final ParameterStore.Entry WARN_BOOK_ONLY
    = register (new ParameterStore.Entry ("warnBkOnly", R.getString("nur_bei_Buechern_warnen"), false));

  /**
   * The storage key "addCols" is also read and written directly by getAdditionalCols and
   * setAdditionalCols, so the entry and those two methods share one stored value. The entry's
   * default "" matches the raw getter's fallback.
   */
  public static final ParameterStore.Entry ADDITIONAL_COLUMNS
    = register (new ParameterStore.Entry ("addCols", R.getString("Spalten"), ""));

  public static final ParameterStore.Entry ACCOUNT_HEADER
    = register (new ParameterStore.Entry ("accHead", R.getString("Konto-Kopf"), ""));

  public static final ParameterStore.Entry SCHULJAHRESENDE
    = register (new ParameterStore.Entry ("schulJaEnd", R.getString("Ausleihe_bis"), 0));

  public static final ParameterStore.Entry RUECKGABEDATUM_DYNAMISCH_NEUBERECHNEN
    = register (new ParameterStore.Entry ("rueckDynNb", R.getString("Neuberechnen"), false));

  /**
   * A switch for handling more than one currency. VALID_CURRENCIES holds a comma-and-space
   * separated list of codes, while the default currency is a separate raw key read by
   * getDefaultCurrency, whose fallback is "EUR".
   */
  public static final ParameterStore.Entry DIFFERENT_CURRENCIES
    = register (new ParameterStore.Entry ("DiffCurren", R.getString("Verschiedene_Waehrungen"), false));
  
  public static final ParameterStore.Entry VALID_CURRENCIES
  = register (new ParameterStore.Entry ("ValidCurr", R.getString("Waehrung"), "EUR, CHF, USD, GBP"));

  /**
   * The label states the unit as seconds, so the default 900 equals 15 minutes (900 / 60).
   */
  public static final ParameterStore.Entry SECONDS_OF_TOLERATED_INACTIVITY
    = register (new ParameterStore.Entry ("secInact", R.getString("Bereithaltung_der_Session_trotz_Inaktivitaet_in_Sekunden"), 900));

  public static final ParameterStore.Entry PRINTER_ADJUSTMENT_X
    = register (new ParameterStore.Entry ("prtAdjustX", R.getString("Druck-Korrektur_horizontal"), 0));

  public static final ParameterStore.Entry PRINTER_ADJUSTMENT_Y
    = register (new ParameterStore.Entry ("prtAdjustY", R.getString("Druck-Korrektur_vertikal"), 0));

  /**
   * IMPORT_IMAGE_NONE is the only code defined here for IMPORT_IMAGE, and it is also the default.
   * The label is a literal, not a resource lookup.
   */
  public static final String IMPORT_IMAGE_NONE = "N";

  public static final ParameterStore.Entry IMPORT_IMAGE
    = register (new ParameterStore.Entry ("impImage", "Bild-Import", IMPORT_IMAGE_NONE));

  /**
   * Codes for CHOOSE_USER. "false" means on demand and "true" means always, so the stored text
   * must be compared with these constants; "N" means never. The default is on demand.
   */
  public static final String CHOOSE_USER_NEVER = "N";
  public static final String CHOOSE_USER_ON_DEMAND = "false";
  public static final String CHOOSE_USER_ALWAYS = "true";

  public static final ParameterStore.Entry CHOOSE_USER
    = register (new ParameterStore.Entry ("userChoose", R.getString("Leserauswahl"), CHOOSE_USER_ON_DEMAND));

  /**
   * Fixed text and layout for barcode labels: the text defaults to empty, the font size to 12, and
   * the millimetre X/Y positions to 0.
   */
  public static final ParameterStore.Entry BARCODELABELTEXT
    = register (new ParameterStore.Entry ("barcodetxt", R.getString("Gleichbleibender_Text"), ""));

  public static final ParameterStore.Entry BARCODELABELTEXTSIZE
    = register (new ParameterStore.Entry ("barctxtsiz", R.getString("Schriftgroesse"), 12));

  public static final ParameterStore.Entry MEDIALABEL_FIXTEXT_POS_X
    = register (new ParameterStore.Entry ("medLabFtX", R.getString("X-Position_(mm)"), 0));

  public static final ParameterStore.Entry MEDIALABEL_FIXTEXT_POS_Y
    = register (new ParameterStore.Entry ("medLabFtY", R.getString("Y-Position_(mm)"), 0));

  /**
   * The label is a literal English string, and the default is 7.
   */
  public static final ParameterStore.Entry BACKUP_REMINDER_DAYS
    = register (new ParameterStore.Entry ("backupRem", "Backup to remind afer n days", 7));

  /**
   * Sound settings come in pairs of a file name and a loudness entry. There are five pairs (good
   * number, bad number, delay, Beilagen, other). Each loudness default is 0 and each loudness
   * label is a literal English string, while the file labels come from R.
   */
  public static final ParameterStore.Entry SOUND_FILE_GOOD_NBR
    = register (new ParameterStore.Entry ("soundGood", R.getString("Buchung_OK"), "GoodNbr.wav"));

  public static final ParameterStore.Entry LOUDNESS_FILE_GOOD_NBR
    = register (new ParameterStore.Entry ("loudGood", "Loudness good number sound", 0));

  public static final ParameterStore.Entry SOUND_FILE_BAD_NBR
    = register (new ParameterStore.Entry ("soundBad", R.getString("Nummer_nicht_vorhanden"), "BadNbr.wav"));

  public static final ParameterStore.Entry LOUDNESS_FILE_BAD_NBR
    = register (new ParameterStore.Entry ("loudBad", "Loudness bad number sound", 0));

  public static final ParameterStore.Entry SOUND_FILE_DELAYES
    = register (new ParameterStore.Entry ("soundDelay", R.getString("Saeumnis"), "cashtill.wav"));

  public static final ParameterStore.Entry LOUDNESS_FILE_DELAYED
    = register (new ParameterStore.Entry ("loudDelay", "Loudness delay sound", 0));

  public static final ParameterStore.Entry SOUND_FILE_BEILAGN
    = register (new ParameterStore.Entry ("soundBeila", R.getString("Beilagen"), "beilagen.wav"));

  public static final ParameterStore.Entry LOUDNESS_FILE_BEILAGEN
    = register (new ParameterStore.Entry ("loudBeila", "Loudness Beilagen sound", 0));

  public static final ParameterStore.Entry SOUND_FILE_OTHER
    = register (new ParameterStore.Entry ("soundOther", R.getString("Sonstiges"), "bus_horn.wav"));

  public static final ParameterStore.Entry LOUDNESS_FILE_OTHER
    = register (new ParameterStore.Entry ("loudOther", "Loudness other sound", 0));

  public static final ParameterStore.Entry SHOW_LANGUAGE
    = register (new ParameterStore.Entry ("showLang", R.getString("Als_Recherche-Auswahl_anbieten"), false));

  public static final ParameterStore.Entry SHOW_AGE
    = register (new ParameterStore.Entry ("showAge", R.getString("Altersempfehlung") + ": " + R.getString("Als_Recherche-Auswahl_anbieten"), false));

  /**
   * Codes for the reader import format stored in IMPORT_READER. The empty code means unspecified
   * and is the default; the others are short lowercase or mixed-case identifiers that readers
   * compare as exact strings.
   */
  public static final String IMPORT_READER_UNSPECIFIED = "";
  public static final String IMPORT_READER_ASV_BW = "asvbw";
  public static final String IMPORT_READER_ASV_BAYERN = "asvbayern";
  public static final String IMPORT_READER_SIBANK = "sibank";
  public static final String IMPORT_READER_ISERV = "iserv";
  public static final String IMPORT_READER_SVP = "svp";
  public static final String IMPORT_READER_SPLAN = "splan";
  public static final String IMPORT_READER_SCHULKARTEI = "schkartei";
  public static final String IMPORT_READER_WINSCHOOL = "winschool";
  public static final String IMPORT_READER_SCHILD = "schild";
  public static final String IMPORT_READER_BAYERISCHE_SCHUELERDATEI = "baySD";
  public static final String IMPORT_READER_FUX_SCHOOL = "fuxschool";

  public static final ParameterStore.Entry IMPORT_READER
    = register (new ParameterStore.Entry ("importRea", R.getString("Leser-Import"), IMPORT_READER_UNSPECIFIED));

  public static final ParameterStore.Entry PRESENT_SUGGESTION
    = register (new ParameterStore.Entry ("suggest", R.getString("Eingabe-Vorschlaege_anbieten"), true));

  public static final ParameterStore.Entry OPAC_SYNCH
    = register (new ParameterStore.Entry ("opacSynch", R.getString("OPAC-Synchronisation"), ""));

  public static final ParameterStore.Entry OPAC_SYNCH_ID
    = register (new ParameterStore.Entry ("opaSynchId", R.getString("Synch-ID"), ""));

  /**
   * The ID card layout block starts here. Each printed element (fixed texts, reader name, birth
   * date, street, postcode/town, loan group, image, barcode, back side) has X and Y entries
   * labelled in millimetres. Most elements also have a font-size entry, all defaulting to 0, and a
   * bold flag, all defaulting to false.
   */
  public static final ParameterStore.Entry AUSWEIS_FORM
    = register (new ParameterStore.Entry ("auswForm", R.getString("Formular"), 0));

  public static final ParameterStore.Entry AUSWEIS_RAHMEN
    = register (new ParameterStore.Entry ("auswRahmen", R.getString("Rahmen_drucken"), false));

  public static final ParameterStore.Entry AUSWEIS_FIXTEXT
    = register (new ParameterStore.Entry ("auswFt", R.getString("Gleichbleibender_Text"), R.getString("Ausweis")));

  public static final ParameterStore.Entry AUSWEIS_FIXTEXT_POS_X
    = register (new ParameterStore.Entry ("auswFtPosX", R.getString("X-Position_(mm)"), 10));

  public static final ParameterStore.Entry AUSWEIS_FIXTEXT_POS_Y
    = register (new ParameterStore.Entry ("auswFtPosY", R.getString("Y-Position_(mm)"), 4));

  public static final ParameterStore.Entry AUSWEIS_FIXTEXT_FONT_SIZE
    = register (new ParameterStore.Entry ("auswFtFs", R.getString("Schriftgroesse"), 0));

  public static final ParameterStore.Entry AUSWEIS_FIXTEXT_BOLD
    = register (new ParameterStore.Entry ("auswFtBo", R.getString("fett"), false));
  
  public static final ParameterStore.Entry AUSWEIS_FIXTEXT2
    = register (new ParameterStore.Entry ("auswFt2", R.getString("Gleichbleibender_Text"), ""));

  public static final ParameterStore.Entry AUSWEIS_FIXTEXT2_POS_X
    = register (new ParameterStore.Entry ("auswFt2PoX", R.getString("X-Position_(mm)"), 0));

  public static final ParameterStore.Entry AUSWEIS_FIXTEXT2_POS_Y
    = register (new ParameterStore.Entry ("auswFt2PoY", R.getString("Y-Position_(mm)"), 0));

  public static final ParameterStore.Entry AUSWEIS_FIXTEXT2_FONT_SIZE
    = register (new ParameterStore.Entry ("auswFt2Fs", R.getString("Schriftgroesse"), 0));

  public static final ParameterStore.Entry AUSWEIS_FIXTEXT2_BOLD
    = register (new ParameterStore.Entry ("auswFt2Bo", R.getString("fett"), false));

  public static final ParameterStore.Entry AUSWEIS_LOGO
    = register (new ParameterStore.Entry ("auswLogo", R.getString("Leser"), ""));

  public static final ParameterStore.Entry AUSWEIS_LOGO_POS_X
    = register (new ParameterStore.Entry ("auswLoPosX", R.getString("X-Position_(mm)"), 0));

  public static final ParameterStore.Entry AUSWEIS_LOGO_POS_Y
    = register (new ParameterStore.Entry ("auswLoPosY", R.getString("Y-Position_(mm)"), 0));

  public static final ParameterStore.Entry AUSWEIS_LESER_POS_X
    = register (new ParameterStore.Entry ("auswLesX", R.getString("X-Position_(mm)"), 10));

  public static final ParameterStore.Entry AUSWEIS_LESER_POS_Y
    = register (new ParameterStore.Entry ("auswLesY", R.getString("Y-Position_(mm)"), 12));

  public static final ParameterStore.Entry AUSWEIS_LESER_FONT_SIZE
    = register (new ParameterStore.Entry ("auswLesFs", R.getString("Schriftgroesse"), 0));

  public static final ParameterStore.Entry AUSWEIS_LESER_BOLD
    = register (new ParameterStore.Entry ("auswLesBo", R.getString("fett"), false));

  /**
   * Name order on the ID card: "NV" puts the last name first and "VN" the first name first,
   * matching the entry label "Name,_Vorname". The default is NV.
   */
  public static final String AUSWEIS_LESER_REIHENFOLGE_NV = "NV";
  public static final String AUSWEIS_LESER_REIHENFOLGE_VN = "VN";

  public static final ParameterStore.Entry AUSWEIS_LESER_REIHENFOLGE
    = register (new ParameterStore.Entry ("auswLesRf", R.getString("Name,_Vorname"), AUSWEIS_LESER_REIHENFOLGE_NV));

  public static final ParameterStore.Entry AUSWEIS_GEBOREN_POS_X
    = register (new ParameterStore.Entry ("auswGebX", R.getString("X-Position_(mm)"), 0));

  public static final ParameterStore.Entry AUSWEIS_GEBOREN_POS_Y
    = register (new ParameterStore.Entry ("auswGebY", R.getString("Y-Position_(mm)"), 0));

  public static final ParameterStore.Entry AUSWEIS_GEBOREN_FONT_SIZE
    = register (new ParameterStore.Entry ("auswGebFs", R.getString("Schriftgroesse"), 0));

  public static final ParameterStore.Entry AUSWEIS_GEBOREN_BOLD
    = register (new ParameterStore.Entry ("auswGebBo", R.getString("fett"), false));

  public static final ParameterStore.Entry AUSWEIS_STRASSE_POS_X
    = register (new ParameterStore.Entry ("auswStraX", R.getString("X-Position_(mm)"), 10));

  public static final ParameterStore.Entry AUSWEIS_STRASSE_POS_Y
    = register (new ParameterStore.Entry ("auswStraY", R.getString("Y-Position_(mm)"), 20));

  public static final ParameterStore.Entry AUSWEIS_STRASSE_FONT_SIZE
    = register (new ParameterStore.Entry ("auswStraFs", R.getString("Schriftgroesse"), 0));

  public static final ParameterStore.Entry AUSWEIS_STRASSE_BOLD
    = register (new ParameterStore.Entry ("auswStraBo", R.getString("fett"), false));

  public static final ParameterStore.Entry AUSWEIS_PLZ_ORT_POS_X
    = register (new ParameterStore.Entry ("auswPlOX", R.getString("X-Position_(mm)"), 10));

  public static final ParameterStore.Entry AUSWEIS_PLZ_ORT_POS_Y
    = register (new ParameterStore.Entry ("auswPlOY", R.getString("Y-Position_(mm)"), 24));

  public static final ParameterStore.Entry AUSWEIS_PLZ_ORT_FONT_SIZE
    = register (new ParameterStore.Entry ("auswPlOFs", R.getString("Schriftgroesse"), 0));

  public static final ParameterStore.Entry AUSWEIS_PLZ_ORT_BOLD
    = register (new ParameterStore.Entry ("auswPlOBo", R.getString("fett"), false));

  public static final ParameterStore.Entry AUSWEIS_AUSLEIHGRUPPE_POS_X
    = register (new ParameterStore.Entry ("auswAgX", R.getString("X-Position_(mm)"), 0));

  public static final ParameterStore.Entry AUSWEIS_AUSLEIHGRUPPE_POS_Y
    = register (new ParameterStore.Entry ("auswAgY", R.getString("Y-Position_(mm)"), 0));

  public static final ParameterStore.Entry AUSWEIS_AUSLEIHGRUPPE_FONT_SIZE
    = register (new ParameterStore.Entry ("auswAgFs", R.getString("Schriftgroesse"), 0));

  public static final ParameterStore.Entry AUSWEIS_AUSLEIHGRUPPE_BOLD
    = register (new ParameterStore.Entry ("auswAgBo", R.getString("fett"), false));

  public static final ParameterStore.Entry AUSWEIS_IMAGE_POS_X
    = register (new ParameterStore.Entry ("auswImgX", R.getString("X-Position_(mm)"), 0));

  public static final ParameterStore.Entry AUSWEIS_IMAGE_POS_Y
    = register (new ParameterStore.Entry ("auswImgY", R.getString("Y-Position_(mm)"), 0));

  /**
   * The only image-size entry, with a literal label "width" and default 0.
   */
  public static final ParameterStore.Entry AUSWEIS_IMAGE_WIDTH
    = register (new ParameterStore.Entry ("auswImgW", "width", 0));

  public static final ParameterStore.Entry AUSWEIS_BARCODE_POS_X
    = register (new ParameterStore.Entry ("auswBcX", R.getString("X-Position_(mm)"), 20));

  public static final ParameterStore.Entry AUSWEIS_BARCODE_POS_Y
    = register (new ParameterStore.Entry ("auswBcY", R.getString("Y-Position_(mm)"), 28));

  public static final ParameterStore.Entry AUSWEIS_RUECKSEITE
    = register (new ParameterStore.Entry ("auswRs", R.getString("Rueckseite"), ""));

  public static final ParameterStore.Entry AUSWEIS_RUECKSEITE_POS_X
    = register (new ParameterStore.Entry ("auswRsPosX", R.getString("X-Position_(mm)"), 0));

  public static final ParameterStore.Entry AUSWEIS_RUECKSEITE_POS_Y
    = register (new ParameterStore.Entry ("auswRsPosY", R.getString("Y-Position_(mm)"), 0));

  /**
   * The default is null, so this entry starts with no font name at all rather than an empty one.
   */
  public static final ParameterStore.Entry AUSWEIS_FONT_NAME
    = register (new ParameterStore.Entry ("auswFontNa", R.getString("Schriftart"), null));
  
  /**
   * The label is written with underscores as a literal and is not passed through R, unlike most
   * labels here.
   */
  public static final ParameterStore.Entry GENERATE_ID_WITH_ID_CARD_PRINTING
    = register (new ParameterStore.Entry ("genIdWCard", "Ausweis-Nummern_zuweisen", false));

  /**
   * ID_CARD_LENGTH defaults to 4, and ID_CARD_LAST_NUMBER holds the last assigned number, starting
   * at 0.
   */
  public static final ParameterStore.Entry ID_CARD_LENGTH
    = register (new ParameterStore.Entry ("idCardLen", "Mindest-Laenge", 4));

  public static final ParameterStore.Entry ID_CARD_LAST_NUMBER
    = register (new ParameterStore.Entry ("idCardLast", "", 0));

  public static final ParameterStore.Entry ID_CARD_AUTOMATIC
    = register (new ParameterStore.Entry ("idCardAuto", R.getString("automatisch_vergeben_bei_Neuanlage"), false));

  public static final ParameterStore.Entry AUSLEIH_MENGENBEGRENZUNG
    = register (new ParameterStore.Entry ("auslMngMax", R.getString("Max_Menge_TT"), 0));

  /**
   * Codes for IMPORT_LOESCH_ANGEBOT. IMPORT_RESET_ANGEBOT below reuses the same three codes and
   * the same default (only imported).
   */
  public static final String IMPORT_LOESCH_ANGEBOT_KEINE = "K";
  public static final String IMPORT_LOESCH_ANGEBOT_NUR_IMPORTIERTE = "I";
  public static final String IMPORT_LOESCH_ANGEBOT_ALLE = "A";

  public static final ParameterStore.Entry IMPORT_LOESCH_ANGEBOT
    = register (new ParameterStore.Entry ("impLoeAng", R.getString("Loesch-Angebot"), IMPORT_LOESCH_ANGEBOT_NUR_IMPORTIERTE));

  public static final ParameterStore.Entry IMPORT_RESET_ANGEBOT
    = register (new ParameterStore.Entry ("impResAng", R.getString("Faellig_setzen"), IMPORT_LOESCH_ANGEBOT_NUR_IMPORTIERTE));

  public static final ParameterStore.Entry IMPORT_RESET_ANGEBOT_FAELLIG
    = register (new ParameterStore.Entry ("impFaellig", R.getString("Ausleihen_dieser_Leser_faellig_setzen"), true));

  public static final ParameterStore.Entry IMPORT_RESET_ANGEBOT_EHEMALIG
    = register (new ParameterStore.Entry ("impEhem", R.getString("zu_ehemaligen_machen"), true));

  /**
   * Codes for ANTOLIN_SOURCE: "U" reads from ANTOLIN_URL and "F" from ANTOLIN_FILE. The source
   * entry and the URL entry share the label looked up for "URL".
   */
  public static final String ANTOLIN_SOURCE_URL = "U";
  public static final String ANTOLIN_SOURCE_FILE = "F";

  public static final ParameterStore.Entry ANTOLIN_SOURCE
    = register (new ParameterStore.Entry ("antolinSrc", R.getString("URL"), ANTOLIN_SOURCE_URL));

  public static final ParameterStore.Entry ANTOLIN_URL
    = register (new ParameterStore.Entry ("antolinUrl", R.getString("URL"), "https://www.antolin.de/all/downloads/antolingesamt.csv"));
  
  public static final ParameterStore.Entry ANTOLIN_FILE
    = register (new ParameterStore.Entry ("antoliFile", R.getString("Datei"), ""));

  public static final ParameterStore.Entry ANTOLIN_TITLE
    = register (new ParameterStore.Entry ("antolinTit", R.getString("zusaetzlich_ueber_Autor_und_Titel_abgleichen"), false));
  
  /**
   * Codes for CATCHWORD_MODE, which defaults to replace. Its label is a literal English string.
   */
  public static final String CATCHWORD_MODE_REPLACE = "R";
  public static final String CATCHWORD_MODE_APPEND = "A";

  public static final ParameterStore.Entry CATCHWORD_MODE
    = register (new ParameterStore.Entry ("catchwMode", "cachtword apply mode", CATCHWORD_MODE_REPLACE));


  /**
   * Codes for LIST_VARIANT; the default is LIST_VARIANT_BUECHEREI ("B").
   */
  public static final String LIST_VARIANT_BUECHEREI = "B";
  public static final String LIST_VARIANT_LERNMITTEL = "L";

  public static final ParameterStore.Entry LIST_VARIANT
    = register (new ParameterStore.Entry ("listVarBuL", R.getString("Variante"), LIST_VARIANT_BUECHEREI));

  /**
   * The default path is built from the user.dir system property at class initialization, followed
   * by a templates folder and the file name, joined with the platform separator. For example, with
   * user.dir /opt/app on a system that separates with '/', the result is
   * /opt/app/templates/Mahnung1.dotx. The other template entries below build their defaults the
   * same way.
   */
  public static final ParameterStore.Entry DUE_TEMPLATE_PATH_1
    = register (new ParameterStore.Entry ("dueTemplP", R.getString("Vorlage") + " 1",
      System.getProperty ("user.dir") + File.separatorChar + "templates" + File.separatorChar + "Mahnung1.dotx"));

  public static final ParameterStore.Entry DUE_TEMPLATE_PATH_2
    = register (new ParameterStore.Entry ("dueTemplP2", R.getString("Vorlage") + " 2",
      System.getProperty ("user.dir") + File.separatorChar + "templates" + File.separatorChar + "Mahnung2.dotx"));
  
  public static final ParameterStore.Entry DUE_TEMPLATE_PATH_3
      = register (new ParameterStore.Entry ("dueTemplP3", R.getString("Vorlage") + " 3",
        System.getProperty ("user.dir") + File.separatorChar + "templates" + File.separatorChar + "Mahnung3.dotx"));


  public static final ParameterStore.Entry ADMINISTER_GUARDIAN
    = register (new ParameterStore.Entry ("erziehBer", R.getString("Erziehungsberechtigte_zum_Leser_verwalten"), false));

  /**
   * The default is a fixed string written here as a literal.
   */
  public static final ParameterStore.Entry RFID_LIBRARY_ID
    = register (new ParameterStore.Entry ("rfidLibrId", "Library ID", "9999"));
  
  /**
   * Codes for RFID_WRITE and RFID_READ; the defaults are "P" and "L".
   */
  public static final String RFID_WRITE_PERPUSTAKAAN = "P";
  public static final String RFID_WRITE_OUTSIDE = "O";

  public static final ParameterStore.Entry RFID_WRITE
    = register (new ParameterStore.Entry ("rfidWrite", R.getString("Transponder_schreiben"), RFID_WRITE_PERPUSTAKAAN));
  
  public static final String RFID_READ_ALWAYS = "A";
  public static final String RFID_READ_LEND_OPEN = "L";

  public static final ParameterStore.Entry RFID_READ
    = register (new ParameterStore.Entry ("rfidRead", R.getString("Transponder_lesen"), RFID_READ_LEND_OPEN));

  public static final ParameterStore.Entry RFID_CHECK_IN_OUT
    = register (new ParameterStore.Entry ("rfidChInOu", R.getString("Bei_Ausleihe_Transponder_freigeben_und_bei_Ruecknahme_sperren"), false));

  public static final ParameterStore.Entry LOG_COUNTER_ACTIVITY
    = register (new ParameterStore.Entry ("logCounter", R.getString("Bericht_ueber_Thekenaktivitaet_erstellen"), false));
  
  /**
   * Codes for SHOW_LENDING_PERSON. Two are spelled like booleans and the third is "staffonly", so
   * readers compare the stored text rather than parsing it. The default is staff only.
   */
  public static final String SHOW_LENDING_PERSON_NEVER = "false";
  public static final String SHOW_LENDING_PERSON_ALWAYS = "true";
  public static final String SHOW_LENDING_PERSON_STAFF_ONLY = "staffonly";
  
  public static final ParameterStore.Entry SHOW_LENDING_PERSON
  = register (new ParameterStore.Entry ("persShow", R.getString("Anzeige_ausleihende_Person"), SHOW_LENDING_PERSON_STAFF_ONLY));
  
  public static final ParameterStore.Entry DUE_MAIL_ADDRESS_GUARDIAN_BEGINNING_WITH
  = register (new ParameterStore.Entry ("dueAddrBeg", R.getString("Erziehungsberechtigte_anschreiben_ab_Mahnstufe"), 1));
  
  public static final ParameterStore.Entry DELETE_LOAN_WITH_INVOICE
  = register (new ParameterStore.Entry ("delLoanInv", R.getString("Ausleihe_loeschen_TTT"), true));
  
  public static final ParameterStore.Entry PRINT_COPIES
  = register (new ParameterStore.Entry ("prtCopies", R.getString("Ausfertigung(en)"), 1));
  
  /**
   * The default 465 pairs with the MAIL_PROTOCOL default "smtps"; 465 is the port registered for
   * SMTP over implicit TLS.
   */
  public static final ParameterStore.Entry MAIL_PORT
    = register (new ParameterStore.Entry ("mailPort", "Port", 465));
  
  /**
   * Day counts for the reminder sequence: 0 days of grace before the first reminder, and 7 days
   * between reminders.
   */
  public static final ParameterStore.Entry DAYS_BETWEEN_RETURN_DATE_AND_FIRST_REMINDER
    = register (new ParameterStore.Entry ("daysBefRem", R.getString("Kulanztage"), 0));
  
  public static final ParameterStore.Entry DAYS_BETWEEN_REMINDER_AND_NEXT_REMINDER
    = register (new ParameterStore.Entry ("daysBtwRem", R.getString("Wartetage"), 7));
  
  /**
   * Export column lists are stored as one comma-separated string of column names. This class does
   * not parse or check them.
   */
  public static final ParameterStore.Entry MEDIEN_EXPORT_COLUMNS
    = register (new ParameterStore.Entry ("medExpCols", "Columns to export", "MedartKb, Autor, Titel, SystemId, SignFort,Verfuegbarkeit"));
  
  /**
   * The default file name is built from the static Global.getPerpustakaanUserDataDir() at class
   * initialization, plus a subfolder and file name. This differs from LOGGING_DIR, which goes
   * through Global.getInstance().
   */
  public static final ParameterStore.Entry MEDIEN_EXPORT_OUTPUT_FILE_NAME
    = register (new ParameterStore.Entry ("medExpOut", R.getString("Export-Datei"),
      Global.getPerpustakaanUserDataDir() + File.separatorChar + "Literaturlisten" + File.separatorChar + "Neu.csv"));
  
  public static final ParameterStore.Entry MEDIEN_ABGANG_EXPORT_COLUMNS
    = register (new ParameterStore.Entry ("mAbExpCols", "Columns to export", "MedartKb, Autor, Titel, SystemId, SignFort"));
  
  public static final ParameterStore.Entry MEDIEN_ABGANG_EXPORT_OUTPUT_FILE_NAME
    = register (new ParameterStore.Entry ("mAbExpOut", R.getString("Export-Datei"),
      Global.getPerpustakaanUserDataDir() + File.separatorChar + "Abgaenge.csv"));
  
  public static final ParameterStore.Entry LESER_EXPORT_COLUMNS
    = register (new ParameterStore.Entry ("lesExpCols", "Columns to export", "AusweisId, Nachname, Vorname, Strasse"));
  
  public static final ParameterStore.Entry LESER_EXPORT_OUTPUT_FILE_NAME
    = register (new ParameterStore.Entry ("lesExpOut", R.getString("Export-Datei"),
      Global.getPerpustakaanUserDataDir() + File.separatorChar + "Leser.csv"));
  
  /**
   * Per-medium dunning charge, default 50. The three per-reminder charges below are read by level
   * through getDunningChargePerReminder.
   */
  public static final ParameterStore.Entry DUNNING_CHARGE_PER_MEDIA
    = register (new ParameterStore.Entry ("dunChaMed", R.getString("Mahngebuehr_je_Medium"), 50));
  
  public static final ParameterStore.Entry DUNNING_CHARGE_PER_REMINDER
    = register (new ParameterStore.Entry ("dunChaRem", R.getString("Mahngebuehr_je_Schreiben"), 0));
  
  public static final ParameterStore.Entry DUNNING_CHARGE_PER_REMINDER_LEVEL_2
    = register (new ParameterStore.Entry ("dunChaRem2", R.getString("Mahngebuehr_je_Schreiben") + " 2", 0));
  
  public static final ParameterStore.Entry DUNNING_CHARGE_PER_REMINDER_LEVEL_3
    = register (new ParameterStore.Entry ("dunChaRem3", R.getString("Mahngebuehr_je_Schreiben") + " 3", 0));
  
  /**
   * Codes for MAIL_SEND: "C" hands mail to a mail client and "S" sends it through the configured
   * SMTP server. The default is the client.
   */
  public static final String MAIL_SEND_VIA_MAIL_CLIENT = "C";
  public static final String MAIL_SEND_VIA_SMTP_SERVER = "S";
  
  public static final ParameterStore.Entry MAIL_SEND
    = register (new ParameterStore.Entry ("mailSend", R.getString("Email-Versand"), MAIL_SEND_VIA_MAIL_CLIENT));
  
  public static final ParameterStore.Entry DAYS_BETWEEN_REMINDER_AND_RETURN
    = register (new ParameterStore.Entry ("daysRemRet", R.getString("Rueckgabetage"), 7));
  
  /**
   * The reservation email has an on/off flag (default false), a subject and a closing text. Both
   * texts default to localized strings resolved at class initialization.
   */
  public static final ParameterStore.Entry RESERVATION_EMAIL_MESSAGE
    = register (new ParameterStore.Entry ("resMailYN", R.getString("Benachrichtigung"), false));
  
  public static final ParameterStore.Entry RESERVATION_EMAIL_SUBJECT
    = register (new ParameterStore.Entry ("resMailSbj", R.getString("Betreff"), R.getString("Ihr_vorgemerktes_Medium_ist_da")));
  
  public static final ParameterStore.Entry RESERVATION_EMAIL_FOOTER
    = register (new ParameterStore.Entry ("resMailFoo", R.getString("Abschluss_(Reservierung)"), R.getString("Abschluss_(Reservierung)_default")));
  
  public static final ParameterStore.Entry LOOK_AND_FEEL
    = register (new ParameterStore.Entry ("lookAnFeel", R.getString("Look_and_Feel"), ""));
  
  public static final ParameterStore.Entry MAX_EMAIL_BODY_LENGTH
    = register (new ParameterStore.Entry ("maxBodyLen", R.getString("Max_Laenge"), 1190));
  
  /**
   * The default is one pipe-separated string of nine fields. This class stores and returns it as
   * text without splitting it.
   */
  public static final ParameterStore.Entry USER_DEFINED_LABEL_1
    = register (new ParameterStore.Entry ("useDefLab1", R.getString("Benutzerdefiniertes_Etikett") + " 1",
        "1|10.0|12.0|60.0|30.0|3|8|60.0|30.0"));
  
  /**
   * Grouping and sorting codes for the loaner barcode list. Group defaults to class ("K"), sort
   * defaults to last name ("N"), and genders are listed separately by default.
   */
  public static final String LOANER_BARCODE_LIST_GROUP_CLASS = "K";
  public static final String LOANER_BARCODE_LIST_GROUP_LEVEL = "J";
  
  public static final ParameterStore.Entry LOANER_BARCODE_LIST_GROUP
    = register (new ParameterStore.Entry ("loanBaLiGr", R.getString("Gruppen"), LOANER_BARCODE_LIST_GROUP_CLASS));
  
  public static final String LOANER_BARCODE_LIST_SORT_LAST_NAME = "N";
  public static final String LOANER_BARCODE_LIST_SORT_SURNAME = "V";
  
  public static final ParameterStore.Entry LOANER_BARCODE_LIST_SORT
    = register (new ParameterStore.Entry ("loanBaLiSo", R.getString("Sortierung"), LOANER_BARCODE_LIST_SORT_LAST_NAME));
  
  public static final ParameterStore.Entry LOANER_BARCODE_SEPARATE_GENDER
    = register (new ParameterStore.Entry ("loanBaGend", R.getString("separat_listen"), true));
  
  /**
   * Three levels of overdue charges, each a pair of days and price. Only level 1 has a non-zero
   * default: 3 days.
   */
  public static final ParameterStore.Entry DUE_CHARGE_LEVEL1_DAYS
    = register (new ParameterStore.Entry ("dueCh1Days", R.getString("Tage") + "1", 3));
  
  public static final ParameterStore.Entry DUE_CHARGE_LEVEL1_PRICE
    = register (new ParameterStore.Entry ("dueCh1Pric", R.getString("Preis") + "1", 0));
  
  public static final ParameterStore.Entry DUE_CHARGE_LEVEL2_DAYS
    = register (new ParameterStore.Entry ("dueCh2Days", R.getString("Tage") + "2", 0));
  
  public static final ParameterStore.Entry DUE_CHARGE_LEVEL2_PRICE
    = register (new ParameterStore.Entry ("dueCh2Pric", R.getString("Preis") + "2", 0));
  
  public static final ParameterStore.Entry DUE_CHARGE_LEVEL3_DAYS
    = register (new ParameterStore.Entry ("dueCh3Days", R.getString("Tage") + "3", 0));
  
  public static final ParameterStore.Entry DUE_CHARGE_LEVEL3_PRICE
    = register (new ParameterStore.Entry ("dueCh3Pric", R.getString("Preis") + "3", 0));
  
  /**
   * Cover source codes. The empty code turns covers off, and COVER_SOURCE defaults to
   * COVER_SOURCE_MVB.
   */
  public static final String COVER_SOURCE_NONE = "";
  public static final String COVER_SOURCE_MVB = "MVB";
  
  public static final ParameterStore.Entry COVER_SOURCE
    = register(new ParameterStore.Entry("coverSrc", R.getString("Cover_zeigen"), COVER_SOURCE_MVB));
  
  /**
   * Single-letter size codes; the default is medium ("m").
   */
  public static final String COVER_SIZE_SMALL = "s";
  public static final String COVER_SIZE_MEDIUM = "m";
  public static final String COVER_SIZE_LARGE = "l";
  
  public static final ParameterStore.Entry COVER_SIZE
    = register(new ParameterStore.Entry("coverSize", R.getString("Groesse"), COVER_SIZE_MEDIUM));
  
  public static final ParameterStore.Entry LAST_PRINTED_LABELS
    = register(new ParameterStore.Entry("lastPrtLbl", R.getString("zuletzt_gedruckte_Etiketten"), ""));
  
  public static final ParameterStore.Entry EXCEPTIONAL_AGE_LOAN_POSSIBLE
    = register(new ParameterStore.Entry("exeptAge", R.getString("Ausnahmen_bei_Altersbeschraenkungen_ermoeglichen"), true));
  
  public static final String TOOLBAR_TYPE_TEXT = "text";
  public static final String TOOLBAR_TYPE_ICONS = "icons";
  
  public static final ParameterStore.Entry TOOLBAR_TYPE
    = register(new ParameterStore.Entry("toolbarTI", R.getString("Toolbar"), TOOLBAR_TYPE_ICONS));
  
  public static final ParameterStore.Entry SECONDS_OF_INACTIVTY_FOR_CLOSING
    = register (new ParameterStore.Entry ("cloSecInac", R.getString ("Sekunden_nach_letzter_Benutzer-Aktivitaet"), 0));
  
  public static final ParameterStore.Entry READER_IMAGE_DIR
    = register (new ParameterStore.Entry ("readImgDir", R.getString("Bilder-Ordner"), ""));
  
  public static final ParameterStore.Entry OPEN_SELL_WINDOW_WITH_LOAN_WINDOW
    = register (new ParameterStore.Entry ("opnSellWin", R.getString("Kauffenster_oeffnen"), true));
  
  /**
   * Codes for USAGE. The empty code means not specified and is the default.
   */
  public static final String USAGE_NOT_SPECIFIED = "";
  public static final String USAGE_PUBLIC_LIBRARY = "publicLib";
  public static final String USAGE_SCHOOL_LIBRARY = "schoolLib";
  public static final String USAGE_LEARNING_AID = "learnAid";
  public static final String USAGE_COMPANY = "company";
  
  public static final ParameterStore.Entry USAGE
    = register (new ParameterStore.Entry ("usage", R.getString ("Nutzung"), USAGE_NOT_SPECIFIED));
  
  public static final ParameterStore.Entry PREVIEW_NEXT_SCHOOL_YEAR
    = register (new ParameterStore.Entry ("preview", R.getString("Ausgabe_fuer_naechstes_Schuljahr"), false));
  
  public static final ParameterStore.Entry OVERVIEW_TO_LOAN
    = register (new ParameterStore.Entry ("oveToLoan", R.getString ("Oeffnung_Auszuleihendes"), false));

  public static final ParameterStore.Entry CATALOG_IDENTIFICATION_VIA_ISBN
    = register (new ParameterStore.Entry ("cataIdIsbn", R.getString("ISBN"), true));

  public static final ParameterStore.Entry CATALOG_IDENTIFICATION_VIA_MAB001
    = register (new ParameterStore.Entry ("cataIdMAB", R.getString("MAB-Nr._001"), true));
  
  /**
   * The OPAC header and footer defaults are HTML or plain-text fragments that appear to be stored
   * and returned verbatim. Their wording asks the operator to replace them through the application
   * parameters.
   */
  public static final ParameterStore.Entry OPAC_HEADER
    = register (new ParameterStore.Entry ("opacHeader", R.getString("OPAC-Kopf"), "<b>OPAC der Stadtbücherei Musterstadt</b> ... (-> Anwendungsparameter)"));
  
  public static final ParameterStore.Entry OPAC_FOOTER
    = register (new ParameterStore.Entry ("opacFooter", R.getString("OPAC-Fusszeile"), "Impressum: Die Seite wird betrieben von ... (Pflege in Perpustakaan Anwendungsparameter) - Öffnungszeiten: Di - Sa von ....."));
  
  public static final ParameterStore.Entry OPAC_HEADER_MOBILE
  = register (new ParameterStore.Entry ("opacHeadMo", R.getString("OPAC-Kopf_mobile"), "mobile OPAC"));

public static final ParameterStore.Entry OPAC_IMAGE_MOBILE
  = register (new ParameterStore.Entry ("opacImgMo", R.getString("OPAC-Startbild"), "https://opac-images.example/startMobileOPAC.png"));

public static final ParameterStore.Entry OPAC_FOOTER_MOBILE
  = register (new ParameterStore.Entry ("opacFootMo", R.getString("OPAC-Fuss_mobile"),
    "<a class=\"inverse\" href=\"https://mydomain.de/impress.html\">Impressum (Anwendungsparameter)</a>"));

public static final ParameterStore.Entry ACCOUNT_BACKGROUND_IMAGE_PATH
  = register (new ParameterStore.Entry ("accouBaImg", R.getString("Konto-Grafik"), ""));

public static final ParameterStore.Entry AUTOMATIC_ACCOUNT_PRINT
  = register (new ParameterStore.Entry ("autoAccPri", R.getString("automatisch_nach_Beendigung_der_Ausleihe"), false));

public static final ParameterStore.Entry ID_CARD_SORT_LOAN_GROUP
  = register (new ParameterStore.Entry ("sortLoanGr", R.getString("Sortierung_nach_Ausleihgruppe"), false));

public static final ParameterStore.Entry ALLOW_LOAN_IF_ON_LOAN_BY_OTHER
= register (new ParameterStore.Entry ("alwLoanOth", R.getString("Ausleihe_auch_ermoeglichen,_wenn_Medium_schon_an_anderen_Leser_verliehen_(Umbuchung)"), true));

public static final ParameterStore.Entry CLASSMARK_ADD_ON_IS_COUNTER
  = register (new ParameterStore.Entry ("cmAddCount", R.getString("Zusatz_zur_Systematikgruppe_automatisch_hochzaehlen"), false));

/**
 * Codes for LABEL_AMOUNT ("1", "n", "a"); the default is the newest label ("n").
 */
public static final String LABEL_AMOUNT_1 = "1";
public static final String LABEL_AMOUNT_NEWEST = "n";
public static final String LABEL_AMOUNT_ALL = "a";

public static final ParameterStore.Entry LABEL_AMOUNT 
  = register (new ParameterStore.Entry ("labelAmoun", R.getString ("Druck-Anzahl"), LABEL_AMOUNT_NEWEST));

/**
 * Internal bookkeeping with an integer default 0 and an English label, like the other "last ..."
 * entries further down.
 */
public static final ParameterStore.Entry LAST_SUCCESSFUL_HTTP_SYNCH_CONTACT 
  = register (new ParameterStore.Entry ("lstSucSync", 
      "last successful HTTP synchronization contact", 0));

/**
 * The default is the string "1", not the int 1, so this count is held as text.
 */
public static final ParameterStore.Entry SYSTEMID_AMOUNT 
  = register (new ParameterStore.Entry ("systamount", R.getString ("Anzahl_Systematikgruppen"), "1"));

/**
 * The default is a fixed code string, like the fallbacks of getLendKey, getProlKey and
 * getReturnKey and the defaults of DAMAGE_KEY and WIZARD_KEY. Unlike those getters, this entry is
 * not cached in a field.
 */
public static final ParameterStore.Entry ACCOUNT_PRINT_KEY 
  = register (new ParameterStore.Entry ("accprntkey", R.getString ("Konto-Druck"), "9999904"));

/**
 * Codes for RETURN_PREFERENCE. The empty code returns everything and is the default; "I" restricts
 * returns to the identified user.
 */
public static final String RETURN_ALL = "";
public static final String RETURN_FROM_IDENTIFIED_USER_ONLY = "I";
public static final ParameterStore.Entry RETURN_PREFERENCE 
  = register (new ParameterStore.Entry ("returnPref", R.getString ("Rueckgabe-Praeferenz"), RETURN_ALL));

/**
 * Codes for ISBN_LITERATURLISTE: no ISBN ("O"), the same line ("G") or a new line ("N"). The
 * default is no ISBN.
 */
public static final String ISBN_LITERATURLISTE_OHNE = "O";
public static final String ISBN_LITERATURLISTE_IN_GLEICHER_ZEILE = "G";
public static final String ISBN_LITERATURLISTE_IN_NEUER_ZEILE = "N";

public static final ParameterStore.Entry ISBN_LITERATURLISTE 
  = register (new ParameterStore.Entry ("isbnLitlis", R.getString ("Literaturliste"), ISBN_LITERATURLISTE_OHNE));

public static final ParameterStore.Entry ALLOW_MEDIA_RESERVATION 
  = register (new ParameterStore.Entry ("reservMedi", R.getString ("Reservierung"), false));

public static final ParameterStore.Entry CENTER_BOOK_LABEL 
  = register (new ParameterStore.Entry ("centLabel", R.getString ("zentriert"), false));

public static final ParameterStore.Entry CENTER_BOOK_LABEL_VERTICAL 
  = register (new ParameterStore.Entry ("centLabelV", R.getString ("zentriert"), true));

/**
 * The default is the integer 0, although the label refers to a reader group.
 */
public static final ParameterStore.Entry DELETE_GROUP_ONLY_AFTER_READER_IMPORT
  = register (new ParameterStore.Entry ("delGrpOnly", R.getString ("Lesergruppe"), 0));

public static final ParameterStore.Entry JAHRESGEBUEHR_KALENDERJAHRBEZOGEN
  = register (new ParameterStore.Entry ("jahrGebKal", R.getString ("Kalenderjahr"), false));

public static final ParameterStore.Entry MAB2_EXPORT_OUTPUT_FILE_NAME
  = register (new ParameterStore.Entry ("mab2ExpOut", R.getString ("Export-Datei"),
    Global.getPerpustakaanUserDataDir() + File.separatorChar + "Katalog.pmab"));

public static final ParameterStore.Entry BELLETRISTIK_BEREICHE
  = register (new ParameterStore.Entry ("belletrist", R.getString ("Belletristik"), ""));

public static final ParameterStore.Entry ACCOUNT_PRINT_COPIES 
  = register (new ParameterStore.Entry ("accPriCpy", R.getString ("Exemplarzahl"), 1));

/**
 * File entries for the reader import. The Kurs42 variants reuse the literal labels of the first
 * three entries but have their own keys, so the two sets are stored separately.
 */
public static final ParameterStore.Entry SCHUELER_IMPORT_FILE
  = register (new ParameterStore.Entry ("schImpFile", "Schüler-Datei", ""));

public static final ParameterStore.Entry KURSE_IMPORT_FILE
  = register (new ParameterStore.Entry ("kurseFile", "Kurse-Datei", ""));

public static final ParameterStore.Entry KURSZUORDNUNG_IMPORT_FILE
  = register (new ParameterStore.Entry ("kuZuoFile", "Kurs-Zuordnungs-Datei", ""));

public static final ParameterStore.Entry SCHUELER_IMPORT_FILE_KURS42
  = register (new ParameterStore.Entry ("schImpFi42", "Schüler-Datei", ""));

public static final ParameterStore.Entry KURSE_IMPORT_FILE_KURS42
  = register (new ParameterStore.Entry ("kurseFi42", "Kurse-Datei", ""));

public static final ParameterStore.Entry KURSZUORDNUNG_IMPORT_FILE_KURS42
  = register (new ParameterStore.Entry ("kuZuoFi42", "Kurs-Zuordnungs-Datei", ""));

public static final ParameterStore.Entry AUSWEIS_IMPORT_FILE
  = register (new ParameterStore.Entry ("ausweiFile", "Ausweis-Datei", ""));

public static final ParameterStore.Entry ERZIEHER_IMPORT_FILE
  = register (new ParameterStore.Entry ("erziehFile", "Erzieher-Datei", ""));

public static final ParameterStore.Entry WINPROSA_IMPORT_FILE
  = register (new ParameterStore.Entry ("winProFile", "Winprosa-Import", ""));

public static final ParameterStore.Entry SCHUELER_ID_IN_AUSWEIS_NR
  = register (new ParameterStore.Entry ("schIdAusw", R.getString ("Schueler-ID_in_Ausweis-Nr._(Barcode)_uebernehmen"), false));

/**
 * The default language comes from Global.getDefaultLanguage() while this class initializes.
 */
public static final ParameterStore.Entry GUI_LANGUAGE 
  = register (new ParameterStore.Entry("guiLang", R.getString ("Sprache"), Global.getDefaultLanguage ()));

public static final ParameterStore.Entry STATISTIC_CUMULATION_LOCK 
  = register (new ParameterStore.Entry("statCumLck", "statistic cumulation lock", ""));

public static final ParameterStore.Entry MINIMAL_ITEM_AMOUNT_TO_APPLY_SCHOOLYEAR_ENDING 
  = register (new ParameterStore.Entry("schuJaMiEx", R.getString ("Medien_mit_Mindestexemplarzahl"), 0));

/**
 * Media label layout: millimetre positions default to 0, the ID and class mark font sizes to 18,
 * and the title font size to 12.
 */
public static final ParameterStore.Entry MEDIALABEL_BARCODE_POS_X
  = register (new ParameterStore.Entry ("medLabBcX", R.getString ("X-Position_(mm)"), 0));

public static final ParameterStore.Entry MEDIALABEL_BARCODE_POS_Y
  = register (new ParameterStore.Entry ("medLabBcY", R.getString ("Y-Position_(mm)"), 0));

public static final ParameterStore.Entry MEDIALABEL_ID_POS_X
  = register (new ParameterStore.Entry ("medLabIdX", R.getString ("X-Position_(mm)"), 0));

public static final ParameterStore.Entry MEDIALABEL_ID_POS_Y
  = register (new ParameterStore.Entry ("medLabIdY", R.getString ("Y-Position_(mm)"), 0));

public static final ParameterStore.Entry MEDIALABEL_ID_FONT_SIZE
  = register (new ParameterStore.Entry ("medLabIdFs", R.getString ("Schriftgroesse"), 18));

public static final ParameterStore.Entry MEDIALABEL_CLASS_MARC_POS_X
  = register (new ParameterStore.Entry ("medLabCmX", R.getString ("X-Position_(mm)"), 0));

public static final ParameterStore.Entry MEDIALABEL_CLASS_MARC_POS_Y
  = register (new ParameterStore.Entry ("medLabCmY", R.getString ("Y-Position_(mm)"), 0));

public static final ParameterStore.Entry MEDIALABEL_CLASS_MARC_FONT_SIZE
  = register (new ParameterStore.Entry ("medLabCmFs", R.getString ("Schriftgroesse"), 18));

public static final ParameterStore.Entry MEDIALABEL_TITLE_POS_X
  = register (new ParameterStore.Entry ("medLabTiX", R.getString ("X-Position_(mm)"), 0));

public static final ParameterStore.Entry MEDIALABEL_TITLE_POS_Y
  = register (new ParameterStore.Entry ("medLabTiY", R.getString ("Y-Position_(mm)"), 0));

public static final ParameterStore.Entry MEDIALABEL_TITLE_FONT_SIZE
  = register (new ParameterStore.Entry ("medLabTiFs", R.getString ("Schriftgroesse"), 12));

public static final ParameterStore.Entry NEW_VERSION_INFO_ALREADY_CLOSED
  = register (new ParameterStore.Entry ("newVerClos", "closed new version info", ""));

public static final ParameterStore.Entry SUPPRESS_NEWS_PERMANENTLY
  = register (new ParameterStore.Entry ("supNewsPer", R.getString ("Toolbar-Icon_fuer_Neuerungen_dauerhaft_unterdruecken"), false));

public static final ParameterStore.Entry CHECK_FOR_DELETION_AFTER_USER_IMPORT
  = register (new ParameterStore.Entry ("checkImDel", "Leserlöschung prüfen", true));

public static final ParameterStore.Entry WARN_IF_MEDIA_ITEM_IS_NOT_TO_ISSUE
  = register (new ParameterStore.Entry ("warnNotIss", R.getString ("Warnen,_wenn_Medium_ausgeliehen_wird,_das_nicht_als_auszuhaendigen_ermittelt_wurde"), true));

public static final ParameterStore.Entry AUSWEIS_PREFIX
  = register (new ParameterStore.Entry ("auswPrefix", R.getString ("Ausweis-Praefix"), ""));

/**
 * Codes for ID_CARD_PRINTING, defaulting to "4". getAccountPrintFormat also uses
 * ID_CARD_BY_DINA4_PRINTER as its fallback, so both settings share this code.
 */
public static final String ID_CARD_BY_DINA4_PRINTER = "4";
public static final String ID_CARD_BY_CARD_PRINTER = "C";

public static final ParameterStore.Entry ID_CARD_PRINTING 
  = register (new ParameterStore.Entry ("cardPrint", R.getString ("Kartendrucker"), ID_CARD_BY_DINA4_PRINTER));

public static final ParameterStore.Entry AUTOMATIC_RETURN_PRINT
  = register (new ParameterStore.Entry ("autoRetPri", R.getString("automatisch_nach_Beendigung_der_Ruecknahme"), false));

public static final ParameterStore.Entry RETURN_HEADER
  = register (new ParameterStore.Entry ("retHead", R.getString ("Rueckgabebeleg-Kopf"), ""));

/**
 * Codes for USER_SELECTION_TYPE; the default is combined ("C").
 */
public static final String USER_SELECTION_TYPE_LAST_NAME = "N";
public static final String USER_SELECTION_TYPE_FIRST_NAME = "F";
public static final String USER_SELECTION_TYPE_COMBINED = "C";

public static final ParameterStore.Entry USER_SELECTION_TYPE
  = register (new ParameterStore.Entry ("usrSelType", R.getString ("Leserauswahl"), USER_SELECTION_TYPE_COMBINED));

/**
 * The subject, opening and closing of the password reset mail. All three defaults are localized
 * texts; the subject's label is empty.
 */
public static final ParameterStore.Entry RESET_SUBJECT
  = register (new ParameterStore.Entry ("resetSubj", "", R.getString ("Passwort_wurde_zurueckgesetzt")));

public static final ParameterStore.Entry RESET_HEADER
  = register (new ParameterStore.Entry ("resetHead", R.getString ("Mail-Einleitung"), R.getString ("Mail-Einleitung_Vorschlag")));

public static final ParameterStore.Entry RESET_FOOTER
  = register (new ParameterStore.Entry ("resetFoot", R.getString ("Mail-Abschluss"), R.getString ("Mail-Abschluss_Vorschlag")));

public static final ParameterStore.Entry OPAC_LOGIN_VIA_EMAIL
  = register (new ParameterStore.Entry ("emailLogin", "E-Mail_als_Benutzer-Login_zulassen", true));

/**
 * Codes for OPAC_USER_PASSWORD_BIRTHDAY_ALLOWED. Two are spelled like booleans and the third is
 * "ifpwe", so the value is compared as text. The default is "true".
 */
public static final String OPAC_USER_PASSWORD_BIRTHDAY_ALLOWED_TRUE = "true";
public static final String OPAC_USER_PASSWORD_BIRTHDAY_ALLOWED_FALSE = "false";
public static final String OPAC_USER_PASSWORD_BIRTHDAY_ALLOWED_IF_PASSWORD_EMPTY = "ifpwe";

public static final ParameterStore.Entry OPAC_USER_PASSWORD_BIRTHDAY_ALLOWED 
  = register (new ParameterStore.Entry ("birthdPwd", "Geburtsdatum_als_Passwort_zulassen", OPAC_USER_PASSWORD_BIRTHDAY_ALLOWED_TRUE));

public static final ParameterStore.Entry LAST_RESERVATION_LIST_CREATION 
  = register (new ParameterStore.Entry ("lstResList", "last reservation list creation", 0));

public static final ParameterStore.Entry LAST_RESERVED_KATALOGNI 
  = register (new ParameterStore.Entry ("lstResKatN", "last reserved KatalogNi", 0));

/**
 * Codes for RESERVATION_INFO; the default is none ("N").
 */
public static final String RESERVATION_INFO_NONE = "N";
public static final String RESERVATION_INFO_MESSAGE = "M";
public static final String RESERVATION_INFO_LIST = "L";

public static final ParameterStore.Entry RESERVATION_INFO
  = register (new ParameterStore.Entry ("reserInfo", R.getString ("Reservierungs-Info"), RESERVATION_INFO_NONE));

/**
 * Codes for SEPA_LASTSCHRIFT_ANWENDEN. The default "N" leaves direct debit unused, and the account
 * name, BIC, IBAN, ID and subject entries below all start empty.
 */
public static final String SEPA_LASTSCHRIFT_ANWENDEN_NICHT = "N";
public static final String SEPA_LASTSCHRIFT_ANWENDEN_RECHNUNGEN = "R";

public static final ParameterStore.Entry SEPA_LASTSCHRIFT_ANWENDEN
  = register (new ParameterStore.Entry ("spAnwend", R.getString ("Anwenden"), SEPA_LASTSCHRIFT_ANWENDEN_NICHT));

public static final ParameterStore.Entry SEPA_ABBUCHER_KONTO_NAME
  = register (new ParameterStore.Entry ("spKontoNam", R.getString ("Konto-Name"), ""));

public static final ParameterStore.Entry SEPA_ABBUCHER_BIC
  = register (new ParameterStore.Entry ("spBic", R.getString ("Abbucher-BIC"), ""));

public static final ParameterStore.Entry SEPA_ABBUCHER_IBAN
  = register (new ParameterStore.Entry ("spIban", R.getString ("Abbucher-IBAN"), ""));

public static final ParameterStore.Entry SEPA_ABBUCHER_ID
  = register (new ParameterStore.Entry ("spAbbId", R.getString ("Abbucher-ID"), ""));

public static final ParameterStore.Entry SEPA_ABBUCHUNGS_BETREFF
  = register (new ParameterStore.Entry ("spBetreff", R.getString ("Abbuchungs-Betreff"), ""));

/**
 * The payment hints default to German literal text rather than resource lookups.
 */
public static final ParameterStore.Entry ZAHLUNGS_HINWEIS_ABBUCHUNG
  = register (new ParameterStore.Entry ("zaHinwAbbu", R.getString ("Hinweis_Abbuchung"), "Bitte nicht überweisen, der Betrag wird von Ihrem Konto abgebucht."));

public static final ParameterStore.Entry ZAHLUNGS_HINWEIS_UEBERWEISUNG
  = register (new ParameterStore.Entry ("zaHinwUebw", R.getString ("Hinweis_Ueberweisung"), "Bitte überweisen Sie den Betrag auf folgendes Konto: ....."));

public static final ParameterStore.Entry OPAC_PRINT_COLUMNS
  = register (new ParameterStore.Entry ("printCols", R.getString("Spalten"), ""));

public static final ParameterStore.Entry DUE_DAYS_CAUSING_NO_LOAN
  = register (new ParameterStore.Entry ("dueNoLoan", R.getString("Tagen_ueberfaelligen_Medien"), 0));

public static final ParameterStore.Entry INPUT_DATE_OF_BIRTH_ALLOWED
  = register (new ParameterStore.Entry ("birthAllow", R.getString("Eingabe_des_Geburtsdatums_ist_moeglich"), true));

public static final ParameterStore.Entry LIST_ISBN
  = register (new ParameterStore.Entry ("isbnList", R.getString("ISBN") + " " + R.getString("in_Liste_auffuehren"), false));

public static final ParameterStore.Entry LIST_LOAN_DATE
  = register (new ParameterStore.Entry ("loanList", R.getString("Ausgeliehen") + " " + R.getString("in_Liste_auffuehren"), false));

public static final ParameterStore.Entry LIST_PROLONGATIONS
  = register (new ParameterStore.Entry ("prolonList", R.getString("Verlaengerungen") + " " + R.getString("in_Liste_auffuehren"), false));

/**
 * Public so callers can tell the default apart from a configured limit. It is the default of
 * PROLONGATION_MAX_AMOUNT.
 */
public static final int PROLONGATION_MAX_AMOUNT_DEFAULT = 99999;

public static final ParameterStore.Entry PROLONGATION_MAX_AMOUNT
  = register (new ParameterStore.Entry ("prolonMax", R.getString("Verlaengerungen_max"), PROLONGATION_MAX_AMOUNT_DEFAULT));

public static final ParameterStore.Entry SLOW_LETTER_PREVIEW_DAYS
  = register (new ParameterStore.Entry ("SlowLPrev", R.getString("Vorschau"), 0));

public static final ParameterStore.Entry NEUANSCHAFFUNGSTAGE
  = register (new ParameterStore.Entry ("NeuAnscTag", R.getString("Neuanschaffung"), 0));

public static final ParameterStore.Entry OPAC_RESULT_AS_TABLE
  = register (new ParameterStore.Entry ("OPACResTab", R.getString("Ergebnis_als_Tabelle"), false));

public static final ParameterStore.Entry USER_LOGIN_MANDATORY
  = register (new ParameterStore.Entry ("userLogin", R.getString ("Benutzeranmeldung"), false));

public static final ParameterStore.Entry SHOW_SIGNATUR_AT_RETURN
  = register (new ParameterStore.Entry ("ShowSignRt", R.getString ("Signatur_bei_Rueckgabe_anzeigen"), false));

public static final ParameterStore.Entry SHOW_MEDIA_STATE_AT_RETURN
  = register (new ParameterStore.Entry ("ShowStatRt", R.getString ("Medienzustand_bei_Rueckgabe_anzeigen"), false));

public static final ParameterStore.Entry DELETE_HISTORY_AFTER_DAYS
  = register (new ParameterStore.Entry ("delHistDay", R.getString ("Tage_aufbewahren"), 365));

public static final ParameterStore.Entry USE_TMPLATE_FOR_LOAN_LIST
  = register (new ParameterStore.Entry ("loLUseTmpl", R.getString ("Dokumentvorlage"), false));

public static final ParameterStore.Entry LOAN_LIST_NBR
  = register (new ParameterStore.Entry ("loanLstNbr", R.getString ("Ausleihprotokoll-Nr"), 0));

/**
 * Whether a document template is used for the loan list (USE_TMPLATE_FOR_LOAN_LIST), the running
 * loan list number starting at 0, and the template path built from user.dir like the other
 * template defaults.
 */
public static final ParameterStore.Entry TEMPLATE_LOAN_LIST
  = register (new ParameterStore.Entry ("tmplLoaLst", R.getString ("Vorlage"),
    System.getProperty ("user.dir") + File.separatorChar + "templates" + File.separatorChar + "Ausleihliste.dotx"));

/**
 * The damage booking key has a fixed-string default; DAMGAGE_CAUSES_INVOICE decides whether damage
 * is invoiced and defaults to false.
 */
public static final ParameterStore.Entry DAMAGE_KEY
  = register (new ParameterStore.Entry ("damagekey", R.getString ("Beschaedigung"), "9999905"));

public static final ParameterStore.Entry DAMGAGE_CAUSES_INVOICE
  = register (new ParameterStore.Entry ("damageInv", R.getString ("in_Rechnung_zu_stellen"), false));

/**
 * Codes for SPINE_LABEL_PRINT_TYPE, spelled like booleans. isBufferedLabelPrint compares the
 * stored text with "true", so only the A4 buffered code, which is the default, counts as buffered.
 */
public static final String SPINE_LABEL_PRINT_TYPE_LABEL_PRINTER = "false";
public static final String SPINE_LABEL_PRINT_TYPE_A4_BUFFERED = "true";

public static final ParameterStore.Entry SPINE_LABEL_PRINT_TYPE
  = register (new ParameterStore.Entry ("BREPuffer", R.getString ("DIN_A4_(mehrere_Etiketten_auf_ein_Blatt,_gepuffert)"), SPINE_LABEL_PRINT_TYPE_A4_BUFFERED));

/**
 * Spine label geometry and style. Ribbon width 24, length 40, orientation 0, top margin 10 and
 * line spacing 6, plus one bold flag for each of three lines. The matching font sizes and left
 * margin are raw keys (breSize1 to breSize3, breLeftM) read by getters further down.
 */
public static final ParameterStore.Entry SPINE_LABEL_RIBBON_WIDTH
  = register (new ParameterStore.Entry ("breBaBrei", "Bandbreite", 24));

public static final ParameterStore.Entry SPINE_LABEL_LENGTH
  = register (new ParameterStore.Entry ("breBaLaeng", "Länge", 40));

public static final ParameterStore.Entry SPINE_LABEL_ORIENTATION
  = register (new ParameterStore.Entry ("breOrient", "Orientation", 0));

public static final ParameterStore.Entry SPINE_LABEL_TOP_MARGIN
  = register (new ParameterStore.Entry ("breTopM", R.getString ("Oberer_Rand"), 10));

public static final ParameterStore.Entry SPINE_LABEL_LINE_SPACING
  = register (new ParameterStore.Entry ("breLinSpac", R.getString("Zeilenabstand"), 6));

public static final ParameterStore.Entry SPINE_LABEL_BOLD_1
  = register (new ParameterStore.Entry ("breBold1", R.getString ("fett"), false));

public static final ParameterStore.Entry SPINE_LABEL_BOLD_2
  = register (new ParameterStore.Entry ("breBold2", R.getString ("fett"), false));

public static final ParameterStore.Entry SPINE_LABEL_BOLD_3
  = register (new ParameterStore.Entry ("breBold3", R.getString ("fett"), false));

/**
 * Five residual-value levels, all defaulting to 0. getResidualValues copies them into an array in
 * this order, so RESTWERT_1 is at index 0.
 */
public static final ParameterStore.Entry RESTWERT_1
  = register (new ParameterStore.Entry ("restwert1", R.getString ("Restwert_Zustand") + "1", 0));

public static final ParameterStore.Entry RESTWERT_2
  = register (new ParameterStore.Entry ("restwert2", R.getString ("Restwert_Zustand") + "2", 0));

public static final ParameterStore.Entry RESTWERT_3
  = register (new ParameterStore.Entry ("restwert3", R.getString ("Restwert_Zustand") + "3", 0));

public static final ParameterStore.Entry RESTWERT_4
  = register (new ParameterStore.Entry ("restwert4", R.getString ("Restwert_Zustand") + "4", 0));

public static final ParameterStore.Entry RESTWERT_5
  = register (new ParameterStore.Entry ("restwert5", R.getString ("Restwert_Zustand") + "5", 0));

/**
 * Codes for RESTWERT_ENTWICKLUNGSMETHODE: based on age ("A") or on media condition ("S"). The
 * default is condition.
 */
public static final String RESTWERT_ENTWICKLUNGSMETHODE_ALTER = "A";
public static final String RESTWERT_ENTWICKLUNGSMETHODE_MEDIENZUSTAND = "S";

public static final ParameterStore.Entry RESTWERT_ENTWICKLUNGSMETHODE
  = register (new ParameterStore.Entry ("restwMetho", R.getString ("Basierend_auf"), RESTWERT_ENTWICKLUNGSMETHODE_MEDIENZUSTAND));

/**
 * Codes for INVENTORY_ON_LOAN (ignore, hint, return); the default is hint ("H").
 */
public static final String INVENTORY_ON_LOAN_IGNORE = "I";
public static final String INVENTORY_ON_LOAN_HINT = "H";
public static final String INVENTORY_ON_LOAN_RETURN = "R";

public static final ParameterStore.Entry INVENTORY_ON_LOAN
  = register (new ParameterStore.Entry ("hntInvloan", R.getString ("Falls_ausgeliehen"), INVENTORY_ON_LOAN_HINT));

public static final ParameterStore.Entry PRICE_ACTUALISATION_USE_EXTERNAL_DATA
  = register (new ParameterStore.Entry ("priActData", R.getString ("Fremddatenbezug"), true));

public static final ParameterStore.Entry PRICE_ACTUALISATION_OF_ITEMS
  = register (new ParameterStore.Entry ("priActItem", R.getString ("auch_bei_Exemplaren_Preis_aktualisieren"), false));

public static final ParameterStore.Entry IMAGE_DIRECTORY
  = register (new ParameterStore.Entry ("impImgDir", R.getString ("Bilder-Verzeichnis"), ""));

public static final ParameterStore.Entry SHOW_PRICE_A4
  = register (new ParameterStore.Entry ("showPrice4", R.getString ("Preis") + " " + R.getString ("in_A4-Kontodruck_anzeigen"), false));

public static final ParameterStore.Entry SHOW_SHELF_MARK_A4
  = register (new ParameterStore.Entry ("showShMkD4", R.getString ("Signatur") + " " + R.getString ("in_A4-Kontodruck_anzeigen"), false));

public static final ParameterStore.Entry SHOW_RETURN_DATE_A4
  = register (new ParameterStore.Entry ("showRtrnD4", R.getString ("Rueckgabe") + " " + R.getString ("in_A4-Kontodruck_anzeigen"), true));

public static final ParameterStore.Entry SHOW_LOAN_DATE_A4
  = register (new ParameterStore.Entry ("showLoanD4", R.getString ("Ausleihe") + " " + R.getString ("in_A4-Kontodruck_anzeigen"), false));

/**
 * The white list defaults to empty. The black list default is one comma-and-space separated string
 * of agent name fragments, stored as text and not split here.
 */
public static final ParameterStore.Entry BOT_WHITE_LIST
  = register (new ParameterStore.Entry ("botWhite", R.getString ("Weisse_Liste_IPs"), ""));

public static final ParameterStore.Entry BOT_BLACK_LIST
  = register (new ParameterStore.Entry ("botBlack", R.getString ("Schwarze_Liste_Agents"), 
    "mj12bot.com, DotBot, PetalBot, babbar.tech/crawler, dataforseo.com, Amazonbot" ));

public static final ParameterStore.Entry MAIL_PROTOCOL
  = register (new ParameterStore.Entry ("mailProt", "Mail Protocol", "smtps"));

public static final ParameterStore.Entry PRINT_ACCOUNT_WITH_USER_BOOK_LIST
  = register (new ParameterStore.Entry ("accWthUbkL", R.getString ("Ausgeliehene_Medien_ebenfalls_drucken"), false));

public static final ParameterStore.Entry INVENTORY_LIST_ITEMS
  = register (new ParameterStore.Entry ("invLiExemp", R.getString ("Exemplarangaben"), true));

public static final ParameterStore.Entry SHOW_PRICE_IN_ACCOUNT
  = register (new ParameterStore.Entry ("preisInKon", R.getString ("Preis_in_Konto_anzeigen"), false));

public static final ParameterStore.Entry SHOW_USER_IN_ACCOUNT
  = register (new ParameterStore.Entry ("benuInKon", R.getString ("Buchender_Benutzer_in_Konto_anzeigen"), false));

public static final ParameterStore.Entry DAYS_CHECKIN_STORAGE
  = register (new ParameterStore.Entry ("daysChkIn", R.getString ("Check-In-Speicherung"), 28));

public static final ParameterStore.Entry LICENCE_KEY
  = register (new ParameterStore.Entry ("licenceKey", "licence key", ""));

/**
 * Valid lengths are stored as one comma-separated string of numbers (default "10, 12, 14, 25"),
 * not as a list.
 */
public static final ParameterStore.Entry DIGITAL_MEDIA_KEY_LENGTH
  = register (new ParameterStore.Entry ("digMediaKl", R.getString ("gueltige_Laengen_digitaler_Medien"), "10, 12, 14, 25"));

/**
 * Start and end position inside the QR code, defaulting to 1 and 14. The end label begins with a
 * space and adds "bis" and "in_QR-Code", so the two labels read as one phrase when shown side by
 * side.
 */
public static final ParameterStore.Entry QR_LICENSE_BEGIN
  = register (new ParameterStore.Entry ("qrLicBeg", R.getString ("Position_von"), 1));

public static final ParameterStore.Entry QR_LICENSE_ENDING
  = register (new ParameterStore.Entry ("qrLicEnd", " " + R.getString ("bis") + " " + R.getString ("in_QR-Code"), 14));

public static final ParameterStore.Entry RETURN_HINT_IF_REMINDED
  = register (new ParameterStore.Entry ("rtrnHntRmd", R.getString ("wenn_Medium_gemahnt"), false));

public static final ParameterStore.Entry RETURN_HINT_IF_INVOICED
  = register (new ParameterStore.Entry ("rtrnHntInv", R.getString ("wenn_Medium_in_Rechnung_gestellt"), true));

public static final ParameterStore.Entry WIZARD_KEY
  = register (new ParameterStore.Entry ("wizardkey", R.getString ("Wizard"), "9999906"));

/**
 * Codes for OPAC_EBOOK_OPEN; the default is always ("a").
 */
public static final String OPAC_EBOOK_OPEN_NEVER = "n";
public static final String OPAC_EBOOK_OPEN_IF_LOGGED_IN = "l";
public static final String OPAC_EBOOK_OPEN_ALWAYS = "a";

public static final ParameterStore.Entry OPAC_EBOOK_OPEN 
  = register (new ParameterStore.Entry ("opacEBook", R.getString ("eBook_lesen"), OPAC_EBOOK_OPEN_ALWAYS));

public static final ParameterStore.Entry SHORT_LOAN_DAYS
  = register (new ParameterStore.Entry ("shortLoan", R.getString ("Kurzausleihe"), 1));

public static final ParameterStore.Entry MAIL_SMTP_SSL_TRUST
  = register (new ParameterStore.Entry ("smtpSslTru", R.getString ("SSL_Trust"), "*"));

public static final ParameterStore.Entry HINT_WHILE_RETURN_OF_MAX_LOAN
  = register (new ParameterStore.Entry ("maxLoanMsg", R.getString ("Hinweis_max_Ausleihe"), 0));

/**
 * Codes for DELIVERY_VARIANT; the default is to-deliver only ("D").
 */
public static final String DELIVERY_VARIANT_TO_DELIVER_ONLY = "D";
public static final String DELIVERY_VARIANT_ALL = "A";

public static final ParameterStore.Entry DELIVERY_VARIANT
  = register (new ParameterStore.Entry ("deliverVar", R.getString ("Variante"), DELIVERY_VARIANT_TO_DELIVER_ONLY));

public static final ParameterStore.Entry SPECIAL_WORDPROCESSING_DATA_FOLDER
  = register (new ParameterStore.Entry ("wpDataFldr", "WordProcessing data folder", ""));

/**
 * Automatic account mail after a loan or after a return. Both flags default to false, and the
 * subject, opening and closing default to localized texts.
 */
public static final ParameterStore.Entry AUTOMATIC_ACCOUNT_MAILING
  = register (new ParameterStore.Entry ("autAccMail", R.getString("automatisch_nach_Beendigung_der_Ausleihe"), false));

public static final ParameterStore.Entry AUTOMATIC_ACCOUNT_MAILING_AFTER_RETURN
  = register (new ParameterStore.Entry ("autAccMlRt", R.getString("automatisch_nach_Beendigung_der_Rueckgabe"), false));

public static final ParameterStore.Entry ACCOUNT_MAIL_SUBJECT
  = register (new ParameterStore.Entry ("accMlSubjt", "Account mail subject", R.getString("Kontoinformation_nach_Ausleihe")));

public static final ParameterStore.Entry ACCOUNT_MAIL_BEGIN
  = register (new ParameterStore.Entry ("accMlBegin", "Account mail begin", R.getString ("Derzeit_haben_Sie_folgende_Medien_ausgeliehen")));

public static final ParameterStore.Entry ACCOUNT_MAIL_ENDING
  = register (new ParameterStore.Entry ("accMlEnd", "Account mail ending", R.getString ("zu_Ihrer_Information")));

public static final ParameterStore.Entry ACCOUNT_MAIL_BCC
  = register (new ParameterStore.Entry ("accMlBCC", "Account mail BCC", ""));

/**
 * The return confirmation mail. Its opening default is the localized text followed by a newline
 * added here, so the first item starts on a new line.
 */
public static final ParameterStore.Entry AUTOMATIC_RETURN_MAILING_AFTER_RETURN
  = register (new ParameterStore.Entry ("autRtnMlRt", R.getString("automatisch_nach_Beendigung_der_Rueckgabe"), false));

public static final ParameterStore.Entry RETURN_MAIL_SUBJECT
  = register (new ParameterStore.Entry ("rtnMlSubjt", "Return mail subject", R.getString("Rueckgabebestaetigung")));

public static final ParameterStore.Entry RETURN_MAIL_BEGIN
  = register (new ParameterStore.Entry ("rtnMlBegin", "Return mail begin", R.getString ("Sie_haben_heute_folgende_Medien_zurueckgegeben") + "\n"));

public static final ParameterStore.Entry RETURN_MAIL_ENDING
  = register (new ParameterStore.Entry ("rtnMlEnd", "Return mail ending", R.getString ("zu_Ihrer_Information")));

public static final ParameterStore.Entry RETURN_MAIL_BCC
  = register (new ParameterStore.Entry ("rtnMlBCC", " mail BCC", ""));

public static final ParameterStore.Entry VERBUND_PARTNER
  = register (new ParameterStore.Entry ("verbuPartn", R.getString("Verbundpartner"), ""));

public static final ParameterStore.Entry SHOW_NAME_IN_ACCOUNT_PRINTING 
  = register (new ParameterStore.Entry ("shoNameAcc", R.getString("Name") + " " + R.getString("in_Kontodruck_anzeigen"), true));

/**
 * Text and amount of the fixed invoice charge share one label; the amount defaults to 0.
 */
public static final ParameterStore.Entry INVOICE_FIX_CHARGE_TEXT 
  = register (new ParameterStore.Entry ("invChaTxt", R.getString("Rechnungsgrundgebuehr"), R.getString("Rechnungsgrundgebuehr")));

public static final ParameterStore.Entry INVOICE_FIX_CHARGE_AMOUNT 
  = register (new ParameterStore.Entry ("invChaAmt", R.getString("Rechnungsgrundgebuehr"), 0));

public static final ParameterStore.Entry UI_FONT_NAME
  = register (new ParameterStore.Entry ("uiFontName", "UI Font", ""));

/**
 * Invoice dunning templates for levels 1 to 3, built from user.dir. The three charge entries below
 * are read by level through getInvoiceDunningCharge.
 */
public static final ParameterStore.Entry INVOICE_DUNNING_TEMPLATE_PATH_1
  = register (new ParameterStore.Entry ("invDunTP1", R.getString("Vorlage") + " 1",
    System.getProperty ("user.dir") + File.separatorChar + "templates" + File.separatorChar + "RechnMahnung1.dotx"));

public static final ParameterStore.Entry INVOICE_DUNNING_TEMPLATE_PATH_2
  = register (new ParameterStore.Entry ("invDunTP2", R.getString("Vorlage") + " 2",
    System.getProperty ("user.dir") + File.separatorChar + "templates" + File.separatorChar + "RechnMahnung2.dotx"));

public static final ParameterStore.Entry INVOICE_DUNNING_TEMPLATE_PATH_3
  = register (new ParameterStore.Entry ("invDunTP3", R.getString("Vorlage") + " 3",
    System.getProperty ("user.dir") + File.separatorChar + "templates" + File.separatorChar + "RechnMahnung3.dotx"));

public static final ParameterStore.Entry INVOICE_DUNNING_CHARGE_LEVEL_1
  = register (new ParameterStore.Entry ("invDunCha1", R.getString("Mahngebuehr_je_Schreiben"), 0));

public static final ParameterStore.Entry INVOICE_DUNNING_CHARGE_LEVEL_2
  = register (new ParameterStore.Entry ("invDunCha2", R.getString("Mahngebuehr_je_Schreiben") + " 2", 0));

public static final ParameterStore.Entry INVOICE_DUNNING_CHARGE_LEVEL_3
  = register (new ParameterStore.Entry ("invDunCha3", R.getString("Mahngebuehr_je_Schreiben") + " 3", 0));

public static final ParameterStore.Entry NO_LOAN_IF_INVOICE_IS_OUTSTANDING
  = register (new ParameterStore.Entry ("invNoLoan", R.getString ("Rechnung_offen"), false));

/**
 * Codes for USER_NOTE (inactive, active, active and presented); the default is inactive.
 */
public static final String USER_NOTE_INACTIVE = "I";
public static final String USER_NOTE_ACTIVE = "A";
public static final String USER_NOTE_ACTIVE_AND_PRESENTED = "P";

public static final ParameterStore.Entry USER_NOTE
  = register (new ParameterStore.Entry ("userNote", R.getString ("Lesernotizen"), USER_NOTE_INACTIVE));

/**
 * A sentinel stored in LAST_LICENSE_KEY_ASKED_TO_REPLACE when an empty key was asked about. It
 * differs from that entry's own default, "not asked yet", so the two states can be told apart.
 */
public static final String LAST_LICENSE_KEY_ASKED_TO_REPLACE_EMPTY = "empty";

public static final ParameterStore.Entry LAST_LICENSE_KEY_ASKED_TO_REPLACE
  = register (new ParameterStore.Entry ("llkAskRpl", "last license key asked to replace", "not asked yet"));

public static final ParameterStore.Entry EXCLUDE_ARCHIVE_GROUPS
  = register (new ParameterStore.Entry ("exclArcGrp", R.getString ("ArchivAusleihgruppen_ausschliessen"), false));

/**
 * The default -1 sits outside the range of ordinary group numbers used elsewhere as defaults here.
 */
public static final ParameterStore.Entry DEFAULT_READER_GROUP_ON_IMPORT
  = register (new ParameterStore.Entry ("impDRdrGrp", R.getString ("allen_importierten_Lesern_zuweisen"), -1));

public static final ParameterStore.Entry PRINT_SYSTEMCODES
  = register (new ParameterStore.Entry ("prtSysCode", R.getString ("Auch_System-Steuercodes_drucken"), false));

public static final ParameterStore.Entry PRINT_FIXTEST
  = register (new ParameterStore.Entry ("prtFixText", R.getString ("Fixtext,_z.B._Schuljahr"), ""));

public static final ParameterStore.Entry PRINT_FIXTEXT_SCHADCODE
  = register (new ParameterStore.Entry ("prtFixScCd", R.getString ("Fixtext,_z.B._Schuljahr"), R.getString ("Schadcodes")));

public static final ParameterStore.Entry PRINT_COLOR
  = register (new ParameterStore.Entry ("prtColor", R.getString ("Details_in_Farbe_drucken"), false));

/**
 * The default is the four-character text "0000", held as a string. PRINT_COURSES below reuses the
 * same label under a different key.
 */
public static final ParameterStore.Entry PRINT_LANG
  = register (new ParameterStore.Entry ("prtLang", R.getString ("Fremdsprachen_drucken"), "0000"));

public static final ParameterStore.Entry PRINT_COURSES
  = register (new ParameterStore.Entry ("prtCours", R.getString ("Fremdsprachen_drucken"), false));

public static final ParameterStore.Entry PRINT_SUBDIR
  = register (new ParameterStore.Entry ("prtFolder", R.getString ("Unterordner_Druck"), "invoiceTemp"));

public static final ParameterStore.Entry MAIL_MERGE_TO_GUARDIAN
  = register (new ParameterStore.Entry ("mlMrgGuard", R.getString ("Brief_an_Erziehungsberechtigte_falls_gegeben"), false));

public static final ParameterStore.Entry MAIL_MERGE_TEMPLATE
  = register (new ParameterStore.Entry ("tmplMlMrg", R.getString ("Vorlage"),
    System.getProperty ("user.dir") + File.separatorChar + "templates" + File.separatorChar + "Serienbrief.dotx"));

public static final ParameterStore.Entry MAIL_MERGE_OUTPUT
  = register (new ParameterStore.Entry ("mailMrgOut", R.getString ("Ausgabe"), ""));

/**
 * Codes for SLOW_MEDIA_OUTPUT_TYPE; the default is HTML ("H"). The CSV file path is built from the
 * user data directory.
 */
public static final String SLOW_MEDIA_OUTPUT_TYPE_HTML = "H";
public static final String SLOW_MEDIA_OUTPUT_TYPE_CSV = "C";

public static final ParameterStore.Entry SLOW_MEDIA_OUTPUT_TYPE
  = register (new ParameterStore.Entry ("slowOutTyp", R.getString ("Ausgabe"), SLOW_MEDIA_OUTPUT_TYPE_HTML));

public static final ParameterStore.Entry CSV_OUTPUT_SLOW_MEDIA
  = register (new ParameterStore.Entry ("slowCsvOut", R.getString ("Export-Datei"),
    Global.getPerpustakaanUserDataDir() + File.separatorChar + "Sauemnis.csv"));

/**
 * The storage key "brcLogo" differs from "barcLogo", the raw key used by getBarcodeLogo and
 * setBarcodeLogo, so the entry and those methods keep separate values.
 */
public static final ParameterStore.Entry BARCODE_LOGO
  = register(new ParameterStore.Entry ("brcLogo", R.getString("Logo-Datei"), ""));

/**
 * The boolean default comes from Global.isEsov() at class initialization, so it is fixed for the
 * life of the class.
 */
public static final ParameterStore.Entry SAVE_LOCATION
  = register(new ParameterStore.Entry ("locSave", R.getString("Standorte_speichern"), Global.isEsov ()));

public static final ParameterStore.Entry LIMIT_LOCATION
  = register(new ParameterStore.Entry ("locLimit", R.getString("Standorte_begrenzen"), Global.isEsov ()));

/**
 * Codes for SORT_READER_CHOOSING. The entry reuses the label "Gruppen", which
 * LOANER_BARCODE_LIST_GROUP also uses.
 */
public static final String SORT_READER_CHOOSING_NAME = "N";
public static final String SORT_READER_CHOOSING_SURNAME = "S";

public static final ParameterStore.Entry SORT_READER_CHOOSING 
  = register(new ParameterStore.Entry ("sortRdrChs", R.getString("Gruppen"), SORT_READER_CHOOSING_NAME));

public static final ParameterStore.Entry SORT_GROUPLOAN_SORT_ZUSTAND
  = register (new ParameterStore.Entry ("sortZust", R.getString ("Sortierung_nach_Zustand"), true));

/**
 * Returns the shared instance, building a new one when there is none, when its data object is
 * null, or when that object reports no connection. A rebuilt instance starts with empty buffered
 * keys and a fresh getResidualValues snapshot. The method is not synchronized.
 */
public static final Parameter getInstance() {
    // The null checks are short-circuited left to right, so getConnection() is called only on an
    // existing data object.
    if ((instance == null) || (instance.parameterDataObject == null) || (instance.parameterDataObject.getConnection() == null)) {
      Logger.getInstance().debug (Parameter.class, "building parameter instance");
      instance = new Parameter();
    }
    return instance;
  }

/**
 * Frees the current data object and drops the instance, so the next getInstance() builds a new one
 * with a new DoParam.
 */
public static void destroyInstance() {
    if (instance != null) {
      instance.parameterDataObject.free();
    }
    instance = null;
  }

  /**
   * Caches for the lend, prolong and return keys. Null means not read yet; the first getter call
   * fills the cache from storage or from the fixed fallback. The matching setters overwrite the
   * cache, and nothing else clears it apart from building a new instance.
   */
  private String bufferedLendKey;
  private String bufferedProlongKey;
  private String bufferedReturnKey;

  /**
   * The field initializers (the buffered keys and getResidualValues) run after super(...) returns,
   * so getResidualValues can already read through the data object handed in here.
   */
  private Parameter() {
    super (new DoParam());
  }

  /**
   * Raw-key getters hold parameterDataObject's monitor because load(key) selects a stored value
   * and the following getInt reads from that selection. Without the lock, another thread's load
   * could run in between and this call would return that thread's value. When load returns false,
   * the fixed fallback (here 0) is returned and nothing is written back.
   */
  public int getWritableLaunch() {
    synchronized (parameterDataObject) {
      if (load("wriLau")) {
        return getInt();
      }
      return 0;
    }
  }

  /**
   * Raw-key setters call the inherited set with exactly the getter's key string. A mismatch would
   * store the value where the getter never reads it, and the getter would keep returning its
   * fallback.
   */
  public void setWritableLaunch (int value) {
    set("wriLau", value);
  }

  /**
   * Falls back to 9 when nothing is stored under "expLevel".
   */
  public int getExpLevel() {
    synchronized (parameterDataObject) {
      if (load("expLevel")) {
        return getInt();
      }
      return 9;
    }
  }

  public void setExpLevel (int expLevel) {
    set("expLevel", expLevel);
  }

  public int getBarcodeType() {
    synchronized (parameterDataObject) {
      if (load("barcodeTyp")) {
        return getInt();
      }
      return 0;
    }
  }

  public void setBarcodeType (int barcodeType) {
    set("barcodeTyp", barcodeType);
  }

  /**
   * Uses getLong rather than getInt, so barcode numbers beyond the int range survive a round trip;
   * the fallback is 0.
   */
  public long getLastBarcodeNbr() {
    synchronized (parameterDataObject) {
      if (load("barcodeNbr")) {
        return getLong();
      }
      return 0;
    }
  }

  public void setLastBarcodeNbr (long value) {
    set("barcodeNbr", value);
  }

  /**
   * Falls back to 4 when nothing is stored.
   */
  public int getLastBarcodeLength() {
    synchronized (parameterDataObject) {
      if (load("barcodeLen")) {
        return getInt();
      }
      return 4;
    }
  }

  public void setLastBarcodeLength (int value) {
    set("barcodeLen", value);
  }

  /**
   * getBreForm and getBarcodeForm both fall back to 2, but they read separate keys.
   */
  public int getBreForm() {
    synchronized (parameterDataObject) {
      if (load("breForm")) {
        return getInt();
      }
      return 2;
    }
  }

  public void setBreForm (int value) {
    set("breForm", value);
  }

  public int getBarcodeForm() {
    synchronized (parameterDataObject) {
      if (load("barForm")) {
        return getInt();
      }
      return 2;
    }
  }

  public void setBarcodeForm (int value) {
    set("barForm", value);
  }

  /**
   * One raw size key per spine label line (breSize1 to breSize3), matching the three
   * SPINE_LABEL_BOLD entries. Each falls back to 0.
   */
  public int getBreSize1() {
    synchronized (parameterDataObject) {
      if (load("breSize1")) {
        return getInt();
      }
      return 0;
    }
  }

  public void setBreSize1 (int value) {
    set("breSize1", value);
  }

  public int getBreSize2() {
    synchronized (parameterDataObject) {
      if (load("breSize2")) {
        return getInt();
      }
      return 0;
    }
  }

  public void setBreSize2 (int value) {
    set("breSize2", value);
  }

  public int getBreSize3() {
    synchronized (parameterDataObject) {
      if (load("breSize3")) {
        return getInt();
      }
      return 0;
    }
  }

  public void setBreSize3 (int value) {
    set("breSize3", value);
  }

  /**
   * The left margin is a raw key with fallback 10, while the top margin is the
   * SPINE_LABEL_TOP_MARGIN entry, which also defaults to 10.
   */
  public int getBreLeftM() {
    synchronized (parameterDataObject) {
      if (load("breLeftM")) {
        return getInt();
      }
      return 10;
    }
  }

  public void setBreLeftM (int value) {
    set("breLeftM", value);
  }

  /**
   * Falls back to "EUR". Nothing here checks the stored value against VALID_CURRENCIES.
   */
  public String getDefaultCurrency() {
    synchronized (parameterDataObject) {
      if (load("dftCur")) {
        return getText();
      }
      return "EUR";
    }
  }

  public void setDefaultCurrency (String defaultCurrency) {
    set("dftCur", defaultCurrency);
  }

  /**
   * The cache is checked outside the lock; after the first call, the stored value is not read
   * again by this instance.
   */
  public String getLendKey() {
    if (bufferedLendKey != null) {
      return bufferedLendKey;
    }
    // The lock covers the load/getText pair and the cache fill, so the cache receives the text
    // belonging to "lendKey".
    synchronized (parameterDataObject) {
      if (load("lendKey")) {
        bufferedLendKey = getText();
      } else {
        // With nothing stored, the fixed fallback is cached, so later calls return it without
        // touching storage until setLendKey changes it.
        bufferedLendKey = "9999901";
      }
      return bufferedLendKey;
    }
  }

  /**
   * The cache is updated before storing, so this instance reports the new key from the moment of
   * the call.
   */
  public void setLendKey (String lendKey) {
    bufferedLendKey = lendKey;
    set("lendKey", lendKey);
  }

  /**
   * Same caching as getLendKey, with its own key and fallback.
   */
  public String getProlKey() {
    if (bufferedProlongKey != null) {
      return bufferedProlongKey;
    }
    synchronized (parameterDataObject) {
      if (load("prolKey")) {
        bufferedProlongKey = getText();
      } else {
        bufferedProlongKey = "9999902";
      }
      return bufferedProlongKey;
    }
  }

  /**
   * Updates the cache first, then stores, as setLendKey does.
   */
  public void setProlKey (String prolKey) {
    bufferedProlongKey = prolKey;
    set("prolKey", prolKey);
  }

  /**
   * Same caching as getLendKey, with its own key and fallback.
   */
  public String getReturnKey() {
    if (bufferedReturnKey != null) {
      return bufferedReturnKey;
    }
    synchronized (parameterDataObject) {
      if (load("returnKey")) {
        bufferedReturnKey = getText();
      } else {
        bufferedReturnKey = "9999903";
      }
      return bufferedReturnKey;
    }
  }

  /**
   * Updates the cache first, then stores, as setLendKey does.
   */
  public void setReturnKey (String returnKey) {
    bufferedReturnKey = returnKey;
    set("returnKey", returnKey);
  }

  /**
   * Falls back to an empty host. getURL passes the value into the http.proxyHost system property
   * as it is.
   */
  public String getProxyHost() {
    synchronized (parameterDataObject) {
      if (load("proxyHost")) {
        return getText();
      }
      return "";
    }
  }

  public void setProxyHost (String proxyHost) {
    set("proxyHost", proxyHost);
  }

  /**
   * The default group is held as text, with fallback "1".
   */
  public String getDefaultUserGroup() {
    synchronized (parameterDataObject) {
      if (load("dftUsrGrp")) {
        return getText();
      }
      return "1";
    }
  }

  public void setDefaultUserGroup (String defaultUserGroup) {
    set("dftUsrGrp", defaultUserGroup);
  }

  /**
   * Falls back to -1 when unset. getURL turns the value into text, so an unset port becomes the
   * property value "-1".
   */
  public int getProxyPort() {
    synchronized (parameterDataObject) {
      if (load("proxyPort")) {
        return getInt();
      }
      return -1;
    }
  }

  public void setProxyPort (int proxyPort) {
    set("proxyPort", proxyPort);
  }

  public String getProxyUser() {
    synchronized (parameterDataObject) {
      if (load("proxyUser")) {
        return getText();
      }
      return "";
    }
  }

  public void setProxyUser (String proxyUser) {
    set("proxyUser", proxyUser);
  }

  /**
   * The value is kept in encrypted form, and Crypt.decrypt runs on every read. The empty fallback
   * is returned directly, without decrypting.
   */
  public String getProxyPassword() {
    synchronized (parameterDataObject) {
      if (load("proxyPwd")) {
        return Crypt.decrypt(getText());
      }
      return "";
    }
  }

  /**
   * Encrypts before storing, so storage never receives the plain value from this path.
   */
  public void setProxyPassword (String proxyPassword) {
    set("proxyPwd", Crypt.encrypt (proxyPassword));
  }

  /**
   * Goes through the inherited getText(Entry), so the fallback is DUE_TEXT_1's registered default
   * rather than a literal here.
   */
  public String getDueText1() {
    return getText (DUE_TEXT_1);
  }

  public void setDueText1 (String dueText1) {
    set (DUE_TEXT_1, dueText1);
  }

  public String getDueText2() {
    return getText (DUE_TEXT_2);
  }

  public void setDueText2 (String dueText2) {
    set (DUE_TEXT_2, dueText2);
  }

  /**
   * Stored values live under "MABProv" plus the index; index 2, for example, reads "MABProv2".
   * With nothing stored, the index must be 0 to 4, or the lookup in defaultMabProvider throws
   * ArrayIndexOutOfBoundsException.
   */
  public String getMABProvider (int index) {
    synchronized (parameterDataObject) {
      if (load("MABProv" + index)) {
        return getText();
      }
      return defaultMabProvider[index];
    }
  }

  /**
   * Builds the same key as the getter, so the value set for index n is read back by
   * getMABProvider(n).
   */
  public void setMABProvider (int index, String mABProv) {
    set("MABProv" + index, mABProv);
  }

  public String getMailServer() {
    synchronized (parameterDataObject) {
      if (load("mailServer")) {
        return getText();
      }
      return "";
    }
  }

  public void setMailServer (String mailServer) {
    set("mailServer", mailServer);
  }

  public String getMailSender() {
    synchronized (parameterDataObject) {
      if (load("mailSender")) {
        return getText();
      }
      return "";
    }
  }

  public void setMailSender (String mailSender) {
    set("mailSender", mailSender);
  }

  public String getMailUser() {
    synchronized (parameterDataObject) {
      if (load("mailUser")) {
        return getText();
      }
      return "";
    }
  }

  public void setMailUser (String mailUser) {
    set("mailUser", mailUser);
  }

  /**
   * Decrypts the stored value on each read, like getProxyPassword.
   */
  public String getMailPassw() {
    synchronized (parameterDataObject) {
      if (load("mailPassw")) {
        return Crypt.decrypt(getText());
      }
      return "";
    }
  }

  /**
   * Encrypts the plain password before storing it.
   */
  public void setMailPassw (String mailPassw) {
    set("mailPassw", Crypt.encrypt (mailPassw));
  }
  
  /**
   * Stores the value unchanged. getMailPassw decrypts whatever is stored, so the argument must
   * already be output of Crypt.encrypt.
   */
  public void setMailPasswAlreadyEncrypted (String mailPassw) {
    set("mailPassw", mailPassw);
  }

  /**
   * The fallback is a German literal subject, not a resource lookup.
   */
  public String getMailSubject() {
    synchronized (parameterDataObject) {
      if (load("mailSubj")) {
        return getText();
      }
      return "Bitte um Medienrückgabe";
    }
  }

  public void setMailSubject (String mailSubject) {
    set("mailSubj", mailSubject);
  }

  /**
   * Reads the raw key "barcLogo", which is separate from the BARCODE_LOGO entry's "brcLogo".
   */
  public String getBarcodeLogo() {
    synchronized (parameterDataObject) {
      if (load("barcLogo")) {
        return getText();
      }
      return "";
    }
  }

  public void setBarcodeLogo (String value) {
    set("barcLogo", value);
  }

  /**
   * Shares the "addCols" key with ADDITIONAL_COLUMNS, so a value set through either path is what
   * both return.
   */
  public String getAdditionalCols() {
    synchronized (parameterDataObject) {
      if (load("addCols")) {
        return getText();
      }
      return "";
    }
  }

  public void setAdditionalCols (String value) {
    set("addCols", value);
  }

  /**
   * The fallback reuses ID_CARD_BY_DINA4_PRINTER ("4") as the account print format code.
   */
  public String getAccountPrintFormat() {
    synchronized (parameterDataObject) {
      if (load("accPriForm")) {
        return getText();
      }
      return ID_CARD_BY_DINA4_PRINTER;
    }
  }

  public void setAccountPrintFormat (String value) {
    set("accPriForm", value);
  }

  /**
   * Unlike the entry-based template paths, this fallback is rebuilt from user.dir on each call.
   * The due, sale and standard-item getters share the same default file name but use separate
   * keys.
   */
  public String getInvoiceTemplatePathDue() {
    synchronized (parameterDataObject) {
      if (load("invTemplP")) {
        return getText();
      }
      return System.getProperty ("user.dir") + File.separatorChar + "templates" + File.separatorChar + "Rechnung.dotx";
    }
  }

  public void setInvoiceTemplatePathDue (String value) {
    set("invTemplP", value);
  }
  
  public String getInvoiceTemplatePathSale() {
    synchronized (parameterDataObject) {
      if (load("invTemplPS")) {
        return getText();
      }
      return System.getProperty ("user.dir") + File.separatorChar + "templates" + File.separatorChar + "Rechnung.dotx";
    }
  }

  public void setInvoiceTemplatePathSale (String value) {
    set("invTemplPS", value);
  }

  public String getInvoiceTemplatePathStandardPosten() {
    synchronized (parameterDataObject) {
      if (load("invTemplSP")) {
        return getText();
      }
      return System.getProperty ("user.dir") + File.separatorChar + "templates" + File.separatorChar + "Rechnung.dotx";
    }
  }

  public void setInvoiceTemplatePathStandardPosten (String value) {
    set("invTemplSP", value);
  }

  /**
   * Same pattern, with its own key and a separate default file for damage invoices.
   */
  public String getInvoiceTemplatePathBeschaed() {
    synchronized (parameterDataObject) {
      if (load("invTemplPB")) {
        return getText();
      }
      return System.getProperty ("user.dir") + File.separatorChar + "templates" + File.separatorChar + "RechnungBeschaed.dotx";
    }
  }

  public void setInvoiceTemplatePathBeschaed (String value) {
    set("invTemplPB", value);
  }

  /**
   * getURL reads this flag on each call to decide whether to set proxy system properties; the
   * fallback is false.
   */
  public boolean isProxyPortToUse() {
    synchronized (parameterDataObject) {
      if (load("useProxy")) {
        return getBoolean();
      }
      return false;
    }
  }

  public void setProxyPortToUse (boolean useProxy) {
    set("useProxy", useProxy);
  }

  /**
   * Falls back to true, unlike most boolean raw keys here, which fall back to false.
   */
  public boolean isAutoAccount() {
    synchronized (parameterDataObject) {
      if (load("autoAcc")) {
        return getBoolean();
      }
      return true;
    }
  }

  public void setAutoAccount (boolean autoAcc) {
    set("autoAcc", autoAcc);
  }

  // one character per weekday, "1" meaning open
  public boolean[] getRegularOpenDays() {
    // Default pattern: positions 0 and 1 are closed and positions 2 to 6 are open. A stored value
    // replaces it only when it has at least seven characters.
    String regularOpenDayString = "0011111";
    // A fresh array is built on every call, so callers may change it without affecting storage.
    boolean[] regularOpenDays = new boolean[7];
    synchronized (parameterDataObject) {
      // The lock covers load, the text read and the decoding, because getText depends on the
      // preceding load.
      if (load("regOpn")) {
        String parmValue = getText();
        // Only the first seven characters are used, and longer text is accepted. Shorter text, for
        // example "0111", is logged as corrupted and the default pattern is used instead.
        if (parmValue.length() >= 7) {
          regularOpenDayString = parmValue;
        } else {
          Logger.getInstance().warn (getClass(), "Parameter regularOpenDayString corrupted");
        }
      }
      // Any character other than '1' counts as closed. For example, "1x10000" gives open, closed,
      // open, then four closed days.
      for (int i = 0; i < 7; i++) {
        if (regularOpenDayString.substring (i, i + 1).equals ("1")) {
          regularOpenDays[i] = true;
        } else {
          regularOpenDays[i] = false;
        }
      }
      return regularOpenDays;
    }
  }

  /**
   * Reads the first seven elements, so the array needs at least seven, or
   * ArrayIndexOutOfBoundsException is thrown. The encoding matches getRegularOpenDays: for
   * example, {false,false,true,true,true,true,true} is stored as "0011111".
   */
  public void setRegularOpenDays(boolean[] regularOpenDays) {
    String regularOpenDayString = "";
    for (int i = 0; i < 7; i++) {
      if (regularOpenDays[i]) {
        regularOpenDayString += "1";
      } else {
        regularOpenDayString += "0";
      }
    }
    set("regOpn", regularOpenDayString);
  }

  /**
   * The three enquiry print channels (paper, HTML, XML) are independent flags; only HTML falls
   * back to true.
   */
  public boolean isEnquiryPrintViaPaper() {
    synchronized (parameterDataObject) {
      if (load("enqPrPaper")) {
        return getBoolean();
      }
      return false;
    }
  }

  public void setEnquiryPrintViaPaper (boolean enqPrPaper) {
    set("enqPrPaper", enqPrPaper);
  }

  public boolean isEnquiryPrintViaHTML() {
    synchronized (parameterDataObject) {
      if (load("enqPrHTML")) {
        return getBoolean();
      }
      return true;
    }
  }

  public void setEnquiryPrintViaHTML (boolean enqPrHTML) {
    set("enqPrHTML", enqPrHTML);
  }

  public boolean isEnquiryPrintViaXML() {
    synchronized (parameterDataObject) {
      if (load("enqPrXML")) {
        return getBoolean();
      }
      return false;
    }
  }

  public void setEnquiryPrintViaXML (boolean enqPrXML) {
    set("enqPrXML", enqPrXML);
  }

  public boolean isSeparateAuthorTitle() {
    synchronized (parameterDataObject) {
      if (load("authTitle")) {
        return getBoolean();
      }
      return false;
    }
  }

  public void setSeparateAuthorTitle (boolean value) {
    set("authTitle", value);
  }

  public boolean isAntolin() {
    synchronized (parameterDataObject) {
      if (load("antolin")) {
        return getBoolean();
      }
      return false;
    }
  }

  public void setAntolin (boolean value) {
    set("antolin", value);
  }

  /**
   * The annual fee flag and its loan condition flag are stored separately, and both fall back to
   * false.
   */
  public boolean isJahresgebuehr() {
    synchronized (parameterDataObject) {
      if (load("jahrGebu")) {
        return getBoolean();
      }
      return false;
    }
  }

  public void setJahresgebuehr (boolean value) {
    set("jahrGebu", value);
  }

  public boolean isJahresgebuehrAusleihbdingung() {
    synchronized (parameterDataObject) {
      if (load("jahrGebBed")) {
        return getBoolean();
      }
      return false;
    }
  }

  public void setJahresgebuehrAusleihbdingung (boolean value) {
    set("jahrGebBed", value);
  }

  /**
   * Compares the stored text with "true", so a missing or null value gives false instead of
   * throwing.
   */
  public boolean isBufferedLabelPrint() {
    return "true".equals (getValue (SPINE_LABEL_PRINT_TYPE));
  }

  /**
   * Writes a boolean into SPINE_LABEL_PRINT_TYPE, whose default and constants are the strings
   * "true" and "false". The getter's check depends on how set stores the boolean as text.
   */
  public void setBufferedLabelPrint (boolean value) {
    set (SPINE_LABEL_PRINT_TYPE, value);
  }

  public boolean isAutomaticLabelPrint() {
    synchronized (parameterDataObject) {
      if (load("autEti")) {
        return getBoolean();
      }
      return false;
    }
  }

  public void setAutomaticLabelPrint (boolean value) {
    set("autEti", value);
  }

  public boolean isCatchwordNewLine() {
    synchronized (parameterDataObject) {
      if (load("catchwNL")) {
        return getBoolean();
      }
      return false;
    }
  }

  public void setCatchwordNewLine (boolean value) {
    set("catchwNL", value);
  }

  public boolean isOpacAccountService() {
    synchronized (parameterDataObject) {
      if (load("opacAcc")) {
        return getBoolean();
      }
      return false;
    }
  }

  public void setOpacAccountService (boolean value) {
    set("opacAcc", value);
  }

  public boolean isOpacLending() {
    synchronized (parameterDataObject) {
      if (load("opacLend")) {
        return getBoolean();
      }
      return false;
    }
  }

  public void setOpacLending (boolean value) {
    set("opacLend", value);
  }

  /**
   * The private and business mail flags both fall back to true.
   */
  public boolean isUseMailPrivate() {
    synchronized (parameterDataObject) {
      if (load("mailPriv")) {
        return getBoolean();
      }
      return true;
    }
  }

  public void setUseMailPrivate (boolean value) {
    set("mailPriv", value);
  }

  public boolean isUseMailBusiness() {
    synchronized (parameterDataObject) {
      if (load("mailBusi")) {
        return getBoolean();
      }
      return true;
    }
  }

  public void setUseMailBusiness (boolean value) {
    set("mailBusi", value);
  }

  public boolean isPageBreakOnLoanGroup() {
    synchronized (parameterDataObject) {
      if (load("pageBrLg")) {
        return getBoolean();
      }
      return true;
    }
  }

  public void setPageBreakOnLoanGroup (boolean value) {
    set("pageBrLg", value);
  }

  /**
   * Returns a java.sql.Date when a date is stored under "lendDate", otherwise null, so callers
   * must handle null.
   */
  public Date getSpecialLendDate() {
    synchronized (parameterDataObject) {
      if (load("lendDate")) {
        return getDate();
      }
      return null;
    }
  }

  public void setSpecialLendDate (Date value) {
    set("lendDate", value);
  }
  
  /**
   * True only when the inherited FRAME_VARIANT entry holds exactly "U".
   */
  public boolean isMultipleTabFrame() {
    return "U".equals (getValue (FRAME_VARIANT));
  }

  /**
   * The lock keeps the read, increment and store together for callers synchronizing on the same
   * data object, so two such callers cannot receive the same number. For example, a stored 41
   * makes this call store and return 42.
   */
  public int getNextInvoiceNbr() {
    synchronized (parameterDataObject) {
      // getValueAsInt gives the entry's default 0 when nothing has been stored, so the first
      // invoice number is 1.
      int invNbr = getValueAsInt (INVOICE_NBR);
      invNbr++;
      set (INVOICE_NBR, invNbr);
      return invNbr;
    }
  }

  /**
   * Builds a URL from finalURL and, when proxy use is on, sets JVM-wide proxy system properties
   * that affect later connections made in the process, not only this URL. The URL object is
   * created the same way in every branch; the proxy setting is applied only through properties. A
   * malformed finalURL throws MalformedURLException from the URL constructor.
   */
  public URL getURL (String finalURL) throws MalformedURLException {
    URL url = null;
    Logger.getInstance().debug (getClass(), finalURL);
    // The proxy flag, user, password, host and port are each loaded separately, each under its own
    // lock, rather than read together as one snapshot.
    if (isProxyPortToUse()) {
      String user = getProxyUser();
      String password = getProxyPassword();
      // A non-empty user selects the authenticated branch. An empty user, which is also the
      // fallback when none is stored, uses the proxy without credentials.
      if (user.length() > 0) {
        // Installs a process-wide default Authenticator before the URL is built, so it stays
        // installed even if the URL constructor throws.
        Authenticator.setDefault (new SimpleAuthenticator (user, password));

        url = new URL (finalURL);

        // The properties are set only after the URL was built successfully, so a malformed URL
        // leaves them as they were.
        Properties systemProperties = System.getProperties();
        systemProperties.setProperty ("proxySet", "true");
        systemProperties.setProperty ("http.proxyHost", getProxyHost());
        // The port is turned into text; an unset port gives "-1" through getProxyPort's fallback.
        systemProperties.setProperty ("http.proxyPort", Integer.toString (getProxyPort()));
        systemProperties.setProperty ("http.proxyUser", user);
        systemProperties.setProperty ("http.proxyPassword", password);

      } else {

        // The same as the authenticated branch, but without an Authenticator or proxy user and
        // password properties.
        url = new URL (finalURL);
        Properties systemProperties = System.getProperties();

        systemProperties.setProperty ("proxySet", "true");
        systemProperties.setProperty ("http.proxyHost", getProxyHost());
        systemProperties.setProperty ("http.proxyPort", Integer.toString (getProxyPort()));

      }
    } else {
      // Only proxySet is changed here; http.proxyHost and http.proxyPort keep whatever earlier
      // calls set.
      System.setProperty ("proxySet", "false");
      url = new URL (finalURL);
    }

    return url;
  }

  /**
   * An instance field, despite its getter-like name. It is filled once, when the instance is
   * built, with RESTWERT_1 to RESTWERT_5 in that order. Later changes to those entries show up
   * only after getInstance builds a new instance.
   */
  public int[] getResidualValues = {
    getValueAsInt (RESTWERT_1),
    getValueAsInt (RESTWERT_2),
    getValueAsInt (RESTWERT_3),
    getValueAsInt (RESTWERT_4),
    getValueAsInt (RESTWERT_5)
  };

  /**
   * Level numbering here starts at 0. Level 0, and any level other than 1 or 2, returns
   * DUNNING_CHARGE_PER_REMINDER. Level 1 returns the LEVEL_2 entry and level 2 the LEVEL_3 entry.
   * For example, with charges 0, 100 and 200 stored, level 1 yields 100.
   */
  public int getDunningChargePerReminder (int dunningLevel) {
    int result = getValueAsInt (DUNNING_CHARGE_PER_REMINDER);
    // The base value is read before the switch, so it also serves as the result for unmatched
    // levels.
    switch (dunningLevel) {
      case 1:
        result = getValueAsInt (DUNNING_CHARGE_PER_REMINDER_LEVEL_2);
        break;
      case 2:
        result = getValueAsInt (DUNNING_CHARGE_PER_REMINDER_LEVEL_3);
        break;
    }
    return result;
  }

  /**
   * Level numbering here starts at 1. Levels 2 and 3 return their own entries, and level 1 or any
   * other value, including 0 and 4, returns the LEVEL_1 entry.
   */
  public int getInvoiceDunningCharge (int dunningLevel) {
    int result = getValueAsInt (INVOICE_DUNNING_CHARGE_LEVEL_1);
    // LEVEL_1 is read before the switch, so it is the result for every level the switch does not
    // match.
    switch (dunningLevel) {
      case 2:
        result = getValueAsInt (INVOICE_DUNNING_CHARGE_LEVEL_2);
        break;
      case 3:
        result = getValueAsInt (INVOICE_DUNNING_CHARGE_LEVEL_3);
        break;
    }
    return result;
  }

}
