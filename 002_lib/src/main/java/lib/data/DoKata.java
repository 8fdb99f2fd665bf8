/*
 * Maps the Katalog table of title records, one row per title, onto a data object and builds the
 * library logic around it. The column and index arrays feed the inherited persistence. set copies
 * imported CatalogData into the row, save derives the display, sort and search columns and keeps
 * the catchword chain table in step, and delete cascades to the dependent tables. The read helpers
 * create companion data objects on first use, query them with a KatalogNi = current id condition
 * and turn the results into counts and localized availability texts. Lend counts are cached per
 * KatalogNi, and a listener on the media object resets that cache when media rows change.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.AbstractTextAttribute;
import de.lorvatra.dataobj.BlobAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataChangeListener;
import de.lorvatra.dataobj.DataChangedEvent;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DecimalAttribute;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.MemoAttribute;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.SessionResources;
import de.lorvatra.util.DateString;
import de.lorvatra.util.HintContainer;
import de.lorvatra.util.StringFunctions;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import lib.common.Author;
import lib.common.CatalogData;
import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;

/**
 * The <code>DoKata</code>'s class represents the table Katalog.
 * Katalog is the book file containing titles and descriptions
 * but not the copies of media referring to the title.
 */
public class DoKata extends DataObjectWithSessionData {
    public final static String TABLE_NAME = "Katalog";
    /**
     * Column list that getAttributes hands to the inherited persistence; each entry pairs a
     * descriptive name with a column name and, for text types, a maximum length, while the shared
     * A constants stand for columns used across tables. The second names are the ones the
     * string-based calls below use (getText, setText, select column lists), so renaming a column
     * means changing those literals too.
     */
    public final static AbstractAttribute[] attributes = {
        A.KATALOG_NI,
        new VarcharAttribute("Sortierfolge", "SortFolge", 254),
        new VarcharAttribute("RAK-Aufbereitung kurz", "RAKkurz", 254),
        A.MEDART_KB,
        new VarcharAttribute("Körperschaft","Koerpers", 254),
        new VarcharAttribute("Einheitssachtitel","EinhSaTit", 254),
        new VarcharAttribute("Titel","Titel", 254),
        new VarcharAttribute("Titel-Suchfeld", "TitelSF", 254),
        new VarcharAttribute("abweichender Titel 1", "AbwTitel1", 254),
        new VarcharAttribute("abweichender Titel 2", "AbwTitel2", 254),
        new VarcharAttribute("Untertitel","UntTitel", 254),
        new VarcharAttribute("Bandangabe","Bandangabe", 254),
        new VarcharAttribute("Thema des Zeitschriftenhefts","ThemaZH", 254),
        new MemoAttribute("Autor","Autor"),
        new MemoAttribute("Autor-Suchfeld", "AutorSF"),
        new BooleanAttribute("Verfasserwerk", "VerfWerk"),
        new MemoAttribute("Nebeneintr\344ge","NebenEintr"),
        new VarcharAttribute("Herausgeber","Herausgeb", 254),
        new VarcharAttribute("Übersetzt aus","Uebersetzt", 60),
        new VarcharAttribute("Verlag", "Verlag", 120),
        new VarcharAttribute("Verlagsort", "Verlagsort", 120),
        new VarcharAttribute("Reihe","Reihe", 254),
        A.SYSTEMID,
        A.SIGNFORT,
        new VarcharAttribute("Signatur, Teil 3", "SignTeil3", 20),
        A.SYSTEM2ID,
        A.SYSTEM3ID,
        A.KLARSYST_NI,
        new VarcharAttribute("Auflage","Auflage", 60),
        new VarcharAttribute("Erscheinungs-Bemerkung","ErschBem", 10),
        new NumericAttribute("Erscheinungsjahr","ErschJahr"),
        new VarcharAttribute("Umfangsangabe","Umfang", 60),
        new VarcharAttribute("Illustration","Illust", 60),
        new VarcharAttribute("Beilagen","Beilagen", 60),
        new MemoAttribute("Fu\337note","Fussnote"),
        A.ISBN,
        new CharAttribute("EAN", "EAN", 17),
        new MemoAttribute("Schlagworte","Schlagwort"),
        new MemoAttribute("Schlagwort-Suchfeld","SchlagwSF"),
        new NumericAttribute("Altersempfehlung", "AltEmpf"),
        new VarcharAttribute("Altersempfehlungs-Bemerkung", "AltEmpfBem", 20),
        new BooleanAttribute("Alterskontrolle analog FSK", "AlterKontr"),
        new VarcharAttribute("Interessenskreise","InterKreis", 254),
        new NumericAttribute("Sperrgrund Katalogisat", "SperrKatNi"),
        new NumericAttribute("Ausleihfrist","Frist"),
        new NumericAttribute("Verlängerungsfrist in Tagen","FristVerl"),
        new NumericAttribute("Maximale Anzahl Verlängerungen","MaxVerl"),
        new VarcharAttribute("Erscheinungsweise (Zeitschriften)", "ErschWeis", 40),
        new VarcharAttribute("Einzelheft (Zeitschriften)", "Heft", 20),
        new NumericAttribute("Aufnahmejahr", "AufnJahr"),
        new VarcharAttribute("Bestellnummer","BestNr", 30),
        new MemoAttribute("Annotation","Annotation"), // inhaltsangabe
        new CharAttribute("Statistikgruppe", "StatGruppe", 15),
        A.ERFASS_DAT,
        A.ERFASS_ANW,
        new VarcharAttribute("Zeitschriftentitel", "ZeitsTitel", 254),
        new VarcharAttribute("Zs erschien auch u.d.T.", "ZeitsTiAlt", 254),
        new NumericAttribute("Zählung des Jahrgangs", "Jahrgang", 4),
        new VarcharAttribute("Erscheinungsverlauf", "ErschVerl", 254),
        A.ISSN,
        new CharAttribute("Escheinungsland", "ErschLand", 2),
        new CharAttribute("Sprache","Sprache", 2),
        new VarcharAttribute("Fachnotation","Fachnota", 254),
        new VarcharAttribute("Bibliographischer Hinweis","BiblHinw", 254),
        new NumericAttribute("Dokumentennummer", "DokNr"),
        new VarcharAttribute("Link zu weiteren Informationen", "InfoLink", 254),
        new VarcharAttribute("Antolin-Klasse", "KlasseAnto", 20),
        new VarcharAttribute("Spieleranzahl", "Spieler", 60),
        new VarcharAttribute("Alter geignet von bis", "AlterVoBi", 60),
        new VarcharAttribute("Dauer", "Dauer", 60),
        new VarcharAttribute("Spielart", "Spielart", 254),
        new DecimalAttribute("Normalpreis", "NormPreis"),
        new CharAttribute("Kauf-Code / Medien-Etikett zum Verkauf", "KaufCode", 20),
        new NumericAttribute("Fachbereich, interne Nummer", "FachberNi"),
        new BooleanAttribute("Nur zum Kauf", "NurKauf"),
        new BooleanAttribute("Vergriffen", "Vergriffen"),
        new NumericAttribute("Sprache, interne Nummer", "SpracheNi"), // Erscheinungssprache, Eintrag innerhalb der Kategorie Sprache
        A.MANDANT_NI,
        new VarcharAttribute("Tonspuren (bei Videos) = verfügbare Sprachen", "Tonspuren", 254),
        new CharAttribute("Externe Katalogdaten-ID", "ExtKatID", 20),
        new VarcharAttribute("Produzierenden Mediengesellschaft(en)", "MedienGese", 254),
        new MemoAttribute("Geistige(r) Schöpfer", "GeiSchoepf"),
        new CharAttribute("Art der geistigen Schöpfung", "SchoepfArt", 10),
        A.RELIGIONID,
        new CharAttribute("Fremdsprache 1", "FrSpra1Id", A.FRMDSPRAKB),
        new CharAttribute("Fremdsprache 2", "FrSpra2Id", A.FRMDSPRAKB),
        new CharAttribute("Fremdsprache 3", "FrSpra3Id", A.FRMDSPRAKB),
        new CharAttribute("Fremdsprache 4", "FrSpra4Id", A.FRMDSPRAKB),
        A.ZWEIGID,
        A.BILINGUAL_ID,
        A.KLASSENSTU, // Klassenstufe für Fremdsprache 1
        new CharAttribute("Klassenstufe (Jahrgang) für Fremdsprache 2 falls abweichend", "Klassenst2", 5),
        new CharAttribute("Klassenstufe (Jahrgang) für Fremdsprache 3 falls abweichend", "Klassenst3", 5),
        new CharAttribute("Klassenstufe (Jahrgang) für Fremdsprache 4 falls abweichend", "Klassenst4", 5),
        A.NICHTOEFF,
        A.NUTZUNGSDAUER,
        A.NUTZUNGSDAUER_FS1,
        A.NUTZUNGSDAUER_FS2,
        A.NUTZUNGSDAUER_FS3,
        A.NUTZUNGSDAUER_FS4,
        new VarcharAttribute("Interne Bemerkung", "Bemerkung", 254),
        new CharAttribute("Verleih-Code / Medien-Etikett zum anonymen Verleih", "LeihCode", 20),
        new BooleanAttribute("Verbrauchsmaterial", "Verbrauch"),
        new BlobAttribute("Eigenes Bild", "BildEigen"),
        new CharAttribute("eBook-Artikelnummer", "eBookArtNr", 20),
        new BooleanAttribute("RIFD-Ausnahme: auf Schreibversuche verzichten", "NoRFIDWrt"),

    };
    
    /**
     * Indices for KatalogNi alone, ISBN and EAN; loadByISBN looks rows up through the latter two.
     * Only the KatalogNi index passes 1 as its second constructor argument.
     */
    public final static Index[] indices = {
        new Index(new IndexItem[]{new IndexItem(A.KATALOG_NI)}, 1),
        new Index(new IndexItem[]{new IndexItem("ISBN")}, 0),
        new Index(new IndexItem[]{new IndexItem("EAN")}, 0),
    };

    /**
     * Companion data objects, each created on first use with this object's connection and passed
     * to register, then reused on later calls; the read helpers synchronize on the shared instance
     * while they iterate its result set.
     */
    private DoMedien doMedien;
    private DoKatPending doKatPending;
    private DoSperrKat doSperrKat;
    private DoNichtVf doNichtVf;
    private DoAusl doAusl1;
    private DoLeser doLeser;
    private DoVormerkung doVormerkung;
    private DoKataNutz doKataNutz;
    private DoSchlagwKet doSchlagwKet;
    private DoKauf doKauf;
    private DoAuslK doAuslK;
    private DoAuslGru doAuslGru;
    private DoMedienAbg doMedienAbg;
    private DoAuslHist doAuslHist;
    private DoKatDatei doKatDatei;
    private DoLeserBuchInfo doLeserBuchInfo;
    private DoKataKurse doKataKurse;
    private DoKatAuslgru doKatAuslgru;
    private DoLizenz doLizenz;
    private DoKata doKata2;
    private DoKataDupl doKataDupl;
    /**
     * Length of the SchlagwKet column, read from DoSchlagwKet when the first new chain is created
     * and reused for truncation afterwards; 0 means it has not been read yet.
     */
    private int schlKetLen;
    /**
     * KatalogNi whose lend counts are held in nbrOfMedia, nbrNotAvailable, nbrOfLends and
     * earliestAvailability; analyzeLendState skips its queries while this matches the current id,
     * and the media listener sets it to 0 to force a rescan.
     */
    private int lastCompleteAnalyzedKatalogNi;
    private int nbrOfMedia;
    private int nbrOfLends;
    private int nbrNotAvailable;
    private int nbrOfReservations;
    /**
     * Earliest due date among lent media; it becomes null as soon as one lendable medium is found
     * not on loan, and it keeps its start value of the largest possible date when nothing was
     * lent.
     */
    private Date earliestAvailability;
    /**
     * When false and the row is in mode 1, setTextIfNotNull and setDoubleIfNotZero only fill
     * fields that are still empty or zero.
     */
    private boolean overrideExistent = true;
    /**
     * When true, delete also removes the title's media and may write a MedienAbg entry; when false
     * both steps are skipped.
     */
    private boolean writeReduction = true;
    /**
     * Listener that createDoMedienIfNull attaches to doMedien, kept so that free can detach it
     * again.
     */
    private DataChangeListener medienDataChangeListener;
    private DoKataAddOn doKataAddOn = new DoKataAddOn(this);
    
    /**
     * Values for the variant argument of set(CatalogData, int); only a variant below
     * VARIANT_DO_NOT_OVERRIDE_SYSTEMID copies SystemId.
     */
    public final static int VARIANT_OVERRIDE_SYSTEMID = 0;
    public final static int VARIANT_DO_NOT_OVERRIDE_SYSTEMID = 1;
    
    /**
     * Delegates to another constructor with the value of Global.getInstance().
     */
    public DoKata() {
        this(Global.getInstance());
    }

    public DoKata(ExtendedDataObjectConstructionDetails edocd) {
        super(edocd);        
    }
    
    public DoKata(java.sql.Connection connection) {
        super(connection);
    }
    
    public DoKata(DataObjectConstructionDetails dataObjectConstructionDetails) {
        super(dataObjectConstructionDetails);        
    }       

    public DoKata(java.sql.Connection connection, ExtendedDataObjectConstructionDetails edocd) {
        super(connection, edocd);        
    }    

    public String getTableName() {
        return TABLE_NAME;
    }

    public AbstractAttribute[] getAttributes() {
        return attributes;
    }

    public Index[] getIndices() {
        return indices;
    }
    
    /**
     * Returns only the inherited column condition, without the classification, systematics and
     * language subqueries that getGlobalWhereCondition adds.
     */
    public String getGlobalWhereConditionPure(String textToFind) {
        return super.getGlobalWhereCondition(textToFind, null);
    }

    /**
     * Extends the inherited search condition with OR branches, so a row also matches when the name
     * of its classification, systematics entry or language contains the text.
     */
    public String getGlobalWhereCondition(String textToFind, String additionalCondition) {
        String gwc = super.getGlobalWhereCondition(textToFind, additionalCondition);        
        // A SYSTEMID_CONCEPT value of K switches from the flat Systematik table to the KlarSyst
        // hierarchy, where KlarSyUeNi points from a class to its parent class.
        if ("K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT))) {
            // scan on recursive classification
            WhereCondition wc2 = new WhereCondition(this);
            // The %text% pattern makes the class name test a substring match; the same condition
            // text is reused at each of the three levels below.
            wc2.append("KlarSystBz", "%" + textToFind + "%");
            // The three branches match a row whose own class name fits, whose parent class name
            // fits, or whose grandparent class name fits; example: searching a top class name
            // finds rows filed two levels below it but not three. The KlarSystNi > 0 and
            // KlarSyUeNi > 0 guards keep unset links out of the subqueries.
            gwc += " or KlarSystNi > 0 and KlarSystNi in (select KlarSystNi from KlarSyst where " + wc2.toString() + ")";
            // exactly one subclass deeper
            gwc += " or KlarSystNi > 0 and KlarSystNi in (select KlarSystNi from KlarSyst where KlarSyUeNi > 0 and KlarSyUeNi in (select KlarSystNi from KlarSyst where " + wc2.toString() + "))";
            // exactly two subclasses deeper
            gwc += " or KlarSystNi > 0 and KlarSystNi in (select KlarSystNi from KlarSyst where KlarSyUeNi > 0 and KlarSyUeNi in (select KlarSystNi from KlarSyst where KlarSyUeNi > 0 and KlarSyUeNi in (select KlarSystNi from KlarSyst where " + wc2.toString() + ")))";
        } else {
        // scan on systematics
        WhereCondition wc2 = new WhereCondition(this);
        // Without the hierarchy, only the name of the row's own Systematik entry is searched.
        wc2.append("SystemBz", "%" + textToFind + "%");
        gwc += " or SystemId in (select SystemId from Systematik where " + wc2.toString() + ")";
        }

        // The language name test is added in both branches, through the SpracheNi link to the
        // Sprache table.
        WhereCondition wc2 = new WhereCondition(this);
        wc2.append("SpracheBz", "%" + textToFind + "%");
        gwc += " or SpracheNi in (select SpracheNi from Sprache where " + wc2.toString() + ")";
        
        return gwc;
    }

    /**
     * Removes these columns from the inherited per-column text scan and leaves all others to the
     * superclass; classification and language are matched by name in getGlobalWhereCondition
     * instead.
     */
    protected boolean isColumnToUseForGlobalSearch(String columnName) {
        if (
            "KatalogNi".equalsIgnoreCase(columnName)
            || "RAKkurz".equalsIgnoreCase(columnName)
            || "MedArtKb".equalsIgnoreCase(columnName)
            || "TitelSF".equalsIgnoreCase(columnName)
            || "SchlagwSF".equalsIgnoreCase(columnName)
            || "SperrKatNi".equalsIgnoreCase(columnName)
            || "KlarSystNi".equalsIgnoreCase(columnName)
            || "FachberNi".equalsIgnoreCase(columnName)
            || "SpracheNi".equalsIgnoreCase(columnName)
            || "MandantNi".equalsIgnoreCase(columnName)
        ) {
            return false;
        } else {
            return super.isColumnToUseForGlobalSearch(columnName);
        }
    }
    
    /**
     * Loads the first row whose ExtKatID equals the given id and closes the query; returns false
     * without querying for null or empty input, and false when select fails or no row exists.
     */
    public boolean loadByExtKatID(String extKatID) {
        if (extKatID == null || extKatID.length() == 0) {
            return false;
        }
        // select, nextRow and closeQuery all act on this object's current query, so the lock keeps
        // another thread from interleaving its own calls between them.
        synchronized (this) {
            // The value is placed inside a quoted SQL literal after escapeQuotes has doubled any
            // single quotes.
            if (!select("*", "ExtKatID = '" + escapeQuotes(extKatID) + "'")) {
                return false;
            }
            boolean result = nextRow();
            closeQuery();
            return result;
        }
    }
    
    /**
     * Passes 0, so no MandantNi condition is added and rows of every mandant can match.
     */
    public boolean loadByISBN(String isbn) {
        return loadByISBN(isbn, 0);
    }
    
    /**
     * Loads the first row whose ISBN equals the input as typed or whose EAN equals its hyphen-free
     * form, optionally limited to one mandant, and returns whether a row was found.
     */
    public boolean loadByISBN(String isbn, int mandantNi) {
        boolean result;

        synchronized (this) {
            WhereCondition whereCondition = new WhereCondition(this);
            // Bracketing the ISBN and EAN alternatives keeps the MandantNi condition appended
            // after closeBracket applying to all of them, not only to the last one.
            if (mandantNi > 0) {
                whereCondition.openBracket();
            }
            // Example: 3-16-148410-0 also matches a row whose EAN is stored as 3161484100.
            whereCondition.append("ISBN = '" + escapeQuotes(isbn) + "' or EAN = '" + escapeQuotes(removeHyphen(isbn)) + "'");
            // Example: 978-3-16-148410-0 loses its first four characters, giving 3-16-148410-0
            // with 13 characters, which is cut to 12 as 3-16-148410- and used as a LIKE prefix, so
            // a row stored in the short form matches whatever its check digit.
            if (isbn.startsWith("978-") || isbn.startsWith("979-")) {
                // also find entries stored without the 978/979 prefix
                String isbnWo978h = isbn.substring(4);
                if (isbnWo978h.length() > 12) {
                    isbnWo978h = isbnWo978h.substring(0, 12);
                }
                whereCondition.append(" or ISBN like '" + escapeQuotes(isbnWo978h) + "%'");
            }
            if (mandantNi > 0) {
                whereCondition.closeBracket();
                whereCondition.append(A.MANDANT_NI, mandantNi);
            }
            // The first row, if any, becomes the loaded row; the cursor is closed again before the
            // lock is released.
            select("*", whereCondition);
            result = nextRow();
            closeQuery();
        }
        return result;
    }
    
    /**
     * Loads the first row with this KaufCode, with the same locking and result rules as
     * loadByExtKatID.
     */
    public boolean loadByKaufcode(String kaufCode) {
        synchronized (this) {
            if (!select("*", "KaufCode = '" + escapeQuotes(kaufCode) + "'")) {
                return false;
            }
            boolean result = nextRow();
            closeQuery();
            return result;
        }
    }
    
    /**
     * Loads the first row with this LeihCode, with the same locking and result rules as
     * loadByExtKatID.
     */
    public boolean loadByLeihcode(String leihCode) {
        synchronized (this) {
            if (!select("*", "LeihCode = '" + escapeQuotes(leihCode) + "'")) {
                return false;
            }
            boolean result = nextRow();
            closeQuery();
            return result;
        }
    }

    /**
     * doubles single quotes so that the value can be used inside an SQL string literal.
     */
    private String escapeQuotes(String text) {
        if (text == null) {
            return null;
        }
        // Example: it's becomes it''s; null is returned as it is.
        return text.replace("'", "''");
    }

    /**
     * Removes every hyphen, so 978-3-16 becomes 978316; loadByISBN uses this form for the EAN
     * comparison.
     */
    private String removeHyphen(String text) {
        return StringFunctions.replaceAll(text, "-", "");
    }
    
    public String getMedartKb() {
        return getText("MedArtKb");
    }
    
    public void setOverrideExistent(boolean overrideExistent) {
        this.overrideExistent = overrideExistent;
    }
    
    public void setWriteReduction(boolean writeReduction) {
        this.writeReduction = writeReduction;
    }
    
    /**
     * Set catalog data to fields in Katalog table.
     * @param data
     */
    public void set(CatalogData data) {
       set(data, 0);
    }

    /**
     * Set catalog data to fields in Katalog table.
     * @param data
     */
    public void set(CatalogData data, int variant) {
        // Text fields go through setTextIfNotNull and the price through setDoubleIfNotZero, while
        // VerfWerk, ErschJahr and DokNr are set unconditionally, so these three overwrite existing
        // values even when overrideExistent is false.
        setTextIfNotNull("ExtKatID", data.id);
        setTextIfNotNull("Autor", data.autor);
        setBoolean("VerfWerk", data.verfasserWerk);
        setTextIfNotNull("Titel", data.titel);
        setTextIfNotNull("AbwTitel1", data.abwTitel1);
        setTextIfNotNull("AbwTitel2", data.abwTitel2);
        setTextIfNotNull("Reihe", data.reihe);
        setTextIfNotNull("Koerpers", data.koerpers);
        setTextIfNotNull("EinhSaTit", data.einhSaTit);
        setTextIfNotNull("UntTitel", data.untTitel);
        setTextIfNotNull("Bandangabe", data.bandangabe);
        setTextIfNotNull("NebenEintr", data.nebenEintr);
        setTextIfNotNull("Herausgeb", data.herausgeb);
        setTextIfNotNull("Uebersetzt", data.uebersetzt);
        setTextIfNotNull("Verlag", data.verlag);
        setTextIfNotNull("Verlagsort", data.verlagsort);
        setInt("ErschJahr", data.erschJahr);
        setTextIfNotNull("Reihe", data.reihe);
        // Only VARIANT_OVERRIDE_SYSTEMID or a negative variant copies SystemId; with
        // VARIANT_DO_NOT_OVERRIDE_SYSTEMID the row keeps its existing systematics.
        if (variant < DoKata.VARIANT_DO_NOT_OVERRIDE_SYSTEMID) {
            setTextIfNotNull("SystemId", data.systemId);
        }
        setTextIfNotNull("SignFort", data.signFort);
        setTextIfNotNull("SignTeil3", data.signTeil3);
        setTextIfNotNull("Auflage", data.auflage);
        setTextIfNotNull("ErschBem", data.erschBem);
        setTextIfNotNull("Umfang", data.umfang);
        setTextIfNotNull("MedArtKb", data.medArtKb);
        setTextIfNotNull("ISBN", data.ISBN);
        setTextIfNotNull("Illust", data.illust);
        setTextIfNotNull("Beilagen", data.beilagen);
        setTextIfNotNull("Fussnote", data.fussnote);
        setTextIfNotNull("Schlagwort", data.schlagwort);
        setTextIfNotNull("BestNr", data.bestNr);
        setTextIfNotNull("Annotation", data.annotation);
        setTextIfNotNull("ErschWeis", data.erschWeise);
        setTextIfNotNull("Heft", data.heft);
        setTextIfNotNull("ZeitsTitel", data.zeitsTitel);
        setTextIfNotNull("ErschVerl", data.erschVerl);
        setTextIfNotNull("ISSN", data.ISSN);
        setTextIfNotNull("ErschLand", data.erschLand);
        setTextIfNotNull("Sprache", data.sprache);
        setTextIfNotNull("Fachnota", data.fachnota);
        setTextIfNotNull("BiblHinw", data.biblHinw);
        setTextIfNotNull("InfoLink", data.infoLink);
        setInt("DokNr", data.dokNr);  
        setDoubleIfNotZero("NormPreis", data.preis);
    }

    /**
     * A value of 0.0 is never written; otherwise the value is written unless the row is in mode 1
     * with overrideExistent false and a non-zero current value. Example: existing 12.5, new 9.9,
     * override off, mode 1 keeps 12.5.
     */
    private void setDoubleIfNotZero(String columnName, double columnValue) {
        if (columnValue != 0.0 && (overrideExistent || getMode() != 1 || 0.0 == getWorkedOnDouble(columnName))) {
            setDouble(columnName, columnValue);
        }
    }

    /**
     * Null is never written; otherwise the value is written when override is on and the value is
     * non-empty, when the row is not in mode 1, or when the current worked-on text is empty, since
     * && binds before ||. Example in mode 1: override on, existing Verlag set, new value empty
     * writes nothing, so an empty import never blanks a field; override off fills only empty
     * fields.
     */
    private void setTextIfNotNull(String columnName, String columnValue) {
        if (columnValue != null && (overrideExistent && columnValue.length() > 0 || getMode() != 1 || 0 == getWorkedOnText(columnName).length())) {
            setText(columnName, columnValue);
        }
    }
    
    @Override
    public boolean save() {
        // Derives the stored helper columns from the worked-on values before the inherited save,
        // so RAKkurz, SortFolge, EAN and the search columns are written together with the edited
        // Autor, Titel, ISBN and Schlagwort.
        String rakKurz = "";
        // The Autor: prefix is added only for author works (VerfWerk) and only when the media type
        // is not the one at StaticShortDescriptions index 1. Example: Autor X and Titel T with
        // VerfWerk set give RAKkurz X: T.
        if (getWorkedOnBoolean("VerfWerk") && !DoMedArt.StaticShortDescriptions[1].equals(getWorkedOnText(A.MEDART_KB))) {
            rakKurz += getWorkedOnText("Autor") + ": ";
        }
        rakKurz += getExtendedTitle();
        setText("RAKkurz", rakKurz);
        // SortFolge is the sort value of the complete short RAK text, so list order follows the
        // author prefix when one is present.
        setText("SortFolge", StringFunctions.getSortValue(rakKurz));
        
        // For the media type at index 1 the EAN is kept as entered; for every other type it is
        // rebuilt from the ISBN without hyphens, so ISBN 3-16-148410-0 stores EAN 3161484100.
        if (!DoMedArt.StaticShortDescriptions[1].equals(getWorkedOnText("MedArtKb"))) {
            setText("EAN", StringFunctions.replaceAll(getWorkedOnText("ISBN"), "-", ""));
        }
        // AutorSF, TitelSF and SchlagwSF hold StringFunctions search values; correctAuthor and the
        // catchword clean-up query these columns rather than the raw ones.
        setText("AutorSF", StringFunctions.getSearchValue(getWorkedOnText("Autor")));
        setText("TitelSF", StringFunctions.getSearchValue(getWorkedOnText("Titel")));
        setText("SchlagwSF", StringFunctions.getSearchValue(getWorkedOnText("Schlagwort")));
        
        // Runs before super.save; it compares getText with getWorkedOnText for Schlagwort to find
        // added and removed catchwords and updates the chain table accordingly.
        checkSchlagwortketten();
        return super.save();
    }

    /**
     * create extended title in a following order:
     * title + bandangabe (if available) + heft (if available and not an essay)
     * 
     * @return extended title
     */
    public String getExtendedTitle() {
        // Built from worked-on values, so save can use it for RAKkurz before those values are
        // stored.
        String result = getWorkedOnText("Titel");
        String bandangabe = getWorkedOnText("Bandangabe").trim();
        if (!bandangabe.equals("")) {
            // A volume text starting with a digit is wrapped with the localized word for Band;
            // example: Titel Atlas and Bandangabe 2 give Atlas. [Band 2] with the resource text,
            // while Bandangabe Teil A gives Atlas. Teil A.
            if (Character.isDigit(bandangabe.charAt(0))) {
                result += ". [" + R.getString("Band") + " " + bandangabe + "]";
            } else {
                result += ". " + bandangabe;
            }

        } 
        String temp;
        // Heft is appended for every media type except the one at index 5, which isMediaTypeEssay
        // tests.
        if (!getWorkedOnText("MedArtKb").equals(DoMedArt.StaticShortDescriptions[5])) {
            if (!(temp = getWorkedOnText("Heft").trim()).equals("")) {
                result += ". " + temp;
            }
        }
        return result;
    }
    
    /**
     * @return RAK first line
     */
    public String getRAKline1() {
        // Delegates to the add-on, which computes the first RAK line.
        return doKataAddOn.getRAKline1();
    }
    
    /**
     * @return RAK second line ff
     */
    public String getRAKline2toN(SessionResources sessionResources) {
        // Reads through getText, unlike getExtendedTitle. lastRAKnbr stays 0 until the first
        // element is appended and is non-zero afterwards; that choice picks the separator, so the
        // first element stands alone and later ones get a period, a period and dash, a comma or a
        // line break.
        int lastRAKnbr = 0;
        String currentElement;
        StringBuilder rAKString = new StringBuilder();

        if (!(currentElement = this.getText("UntTitel").trim()).equals("")) {
            switch (lastRAKnbr) {
                case 0:
                    rAKString.append(currentElement);
                    break;
                case 331:
                    rAKString.append(" : " + currentElement);
                    break;
                default:
                    rAKString.append(". " + currentElement);
                    break;
            }
            lastRAKnbr = 335;
        }

        if (!(currentElement = this.getText("Bandangabe").trim()).equals("")) {
            switch (lastRAKnbr) {
                case 0:
                    rAKString.append(currentElement);
                    break;
                default:
                    rAKString.append(". " + currentElement);
                    break;
            }
            lastRAKnbr = 89;
        }
        if (!(currentElement = this.getText("Heft").trim()).equals("")) {
            switch (lastRAKnbr) {
                case 0:
                    // A leading issue number gets the localized Einzelheft label; after an earlier
                    // element it is only joined with a period.
                    rAKString.append(sessionResources.getAppResStr("Einzelheft") + " " + currentElement);
                    break;
                default:
                    rAKString.append(". " + currentElement);
                    break;
            }
            lastRAKnbr = 123;
        }
        if (!(currentElement = this.getText("Auflage").trim()).equals("")) {
            switch (lastRAKnbr) {
                case 0:
                    rAKString.append(currentElement);
                    break;
                default:
                    rAKString.append(". " + currentElement);
                    break;
            }
            lastRAKnbr = 123;
        }

        // The publisher is written as Verlagsort: Verlag, preceded by . - when something came
        // before, and the place is used even when empty. Example: Auflage 2, place O, Verlag V and
        // year Y give 2. - O: V, Y.
        if (!(currentElement = this.getText("Verlag").trim()).equals("")) {
            String Verlagsort = this.getText("Verlagsort");
            switch (lastRAKnbr) {
                case 0:
                    rAKString.append(Verlagsort + ": " + currentElement);
                    break;
                default:
                    rAKString.append(". - " + Verlagsort + ": " + currentElement);
                    break;
            }
            lastRAKnbr = 123;
        }

        int currentInteger;
        // Year 0 counts as unset and is left out.
        if ((currentInteger = this.getInt("ErschJahr")) != 0) {
            switch (lastRAKnbr) {
                case 0:
                    rAKString.append(currentInteger + ".");
                    break;
                default:
                    rAKString.append(", " + currentInteger + ".");
                    break;
            }
            lastRAKnbr = 123;
        }

        // The level 2 signature always starts its own line with the localized label, whatever came
        // before it.
        if (!(currentElement = getSignature()).equals("")) {
            rAKString.append("\n" + sessionResources.getAppResStr("Signatur") + ": " + currentElement);
            lastRAKnbr = 123;
        }

        // The footnote and the secondary entries, the latter prefixed with NE:, each start a new
        // line once anything precedes them.
        if (!(currentElement = this.getText("Fussnote").trim()).equals("")) {
            switch (lastRAKnbr) {
                case 0:
                    rAKString.append(currentElement);
                    break;
                default:
                    rAKString.append("\n " + currentElement);
                    break;
            }
            lastRAKnbr = 123;
        }

        if (!(currentElement = this.getText("NebenEintr").trim()).equals("")) {
            switch (lastRAKnbr) {
                case 0:
                    rAKString.append(currentElement);
                    break;
                default:
                    rAKString.append("\nNE: " + currentElement);
                    break;
            }
            lastRAKnbr = 123;
        }

        return rAKString.toString();
    }

    /**
     * True when the media type short code equals StaticShortDescriptions index 5.
     */
    public boolean isMediaTypeEssay() {
        return getMedartKb().equals(DoMedArt.StaticShortDescriptions[5]);
    }

    /**
     * @return long RAK
     */
    public String getRAKlong(SessionResources sessionResources) {
        // First line from the add-on, the remaining lines from getRAKline2toN, joined by a line
        // break.
        return getRAKline1() + "\n" + getRAKline2toN(sessionResources);
    }
    
    private void analyzeLendState() {
        analyzeLendState(false);
    }
    
    /**
     * Creates the reservation, media and loan helpers on first use, counts the title's media by
     * state through retrieveLendState and stores the reservation count; renewInAnyCase forces this
     * even when the cache already belongs to the current id.
     */
    private void analyzeLendState(boolean renewInAnyCase) {
        if (!renewInAnyCase && lastCompleteAnalyzedKatalogNi == getIdentifyValueInt()) {
            return;
        }
        Logger.getInstance().debug(this.getClass(), "analyzing lend state");
        if (doVormerkung == null) {
            register(doVormerkung = new DoVormerkung(getConnection()));
        }
        createDoMedienIfNull();
        if (doAusl1 == null) {
            register(doAusl1 = new DoAusl(getConnection()));
        }
        retrieveLendState(getWcCurrent(doMedien));
        getReservationCount();
    }
    
    private void retrieveLendState(WhereConditionForPrepStmts wc) {
        // Marks the cache as valid for the current id and resets every counter, so repeated calls
        // never accumulate; the caller's condition decides which media are counted, either the
        // whole title or one location in getAmountOverview.
        lastCompleteAnalyzedKatalogNi = getIdentifyValueInt();
        nbrOfMedia = 0;
        nbrNotAvailable = 0;
        nbrOfLends = 0;
        // The largest possible date is the start value for the minimum search below.
        earliestAvailability = new Date(Long.MAX_VALUE);
        // Locks doMedien and, inside it, doAusl1, because both are shared helpers whose cursor or
        // loaded row each call replaces.
        synchronized(doMedien) {
            doMedien.select("MedienNi, KatalogNi, NichtVfNi", wc);
            while (doMedien.nextRow()) {
                nbrOfMedia++;
                int nichtVfNi = doMedien.getInt("NichtVfNi");
                // Media with a not-lendable reason are counted separately and never checked for
                // loans.
                if (nichtVfNi > 0) {
                    nbrNotAvailable++;
                    continue;
                }
                synchronized (doAusl1) {
                    // A successful load means the medium has a current loan, and its due date
                    // competes for the minimum. Once a free lendable medium is seen,
                    // earliestAvailability is null and later loans no longer change it; example:
                    // one medium due at some date and one not lent give null in either order.
                    if (doAusl1.load(doMedien.getInt("MedienNi"))) {
                        nbrOfLends++;
                        java.sql.Date rueckgabe = doAusl1.getDate("Rueckgabe");
                        if (earliestAvailability != null 
                            && rueckgabe != null 
                            && (rueckgabe.compareTo(earliestAvailability) < 0)) {
                            earliestAvailability = rueckgabe;
                        }
                    } else {
                        earliestAvailability = null;
                    }
                }
            }
            doMedien.closeQuery();
        }
    }
    
    /**
     * Available means media minus not lendable minus lent minus reservations, clamped at 0, with
     * the reservation count getReservationCount last stored. Example: 3 media, 1 not lendable, 1
     * lent and 2 reservations give -1, returned as 0.
     */
    public int getNbrOfAvailableMedia() {
        analyzeLendState();
        int result = nbrOfMedia - nbrNotAvailable - nbrOfLends - nbrOfReservations;
        if (result < 0) {
            result = 0;
        }
        return result;
    }
    
    /**
     * Each of these getters calls analyzeLendState first, which queries again only when the cache
     * does not belong to the current id.
     */
    public int getNbrOfNotAvailableMedia() {
        analyzeLendState();
        return nbrNotAvailable;
    }
    
    public int getNbrOfLends() {
        analyzeLendState();
        return nbrOfLends;
    }
    
    /**
     * Returns null when some lendable medium is free; otherwise the earliest due date, or the
     * largest possible date when nothing was lent.
     */
    public java.sql.Date getEarliestAvailability() {
        analyzeLendState();
        return earliestAvailability;
    }
    
    /**
     * Splits the title's media by Zustand against the HINT_WHILE_RETURN_OF_MAX_LOAN parameter:
     * values at or above it go into countOld, lower ones into countNotOld. Example: limit 50 with
     * Zustand 10 and 60 gives the localized text with (50) followed by 1 (OK = 1).
     */
    public String getZustaende(SessionResources sr) {
        int maxLoan = Parameter.getInstance().getValueAsInt(Parameter.HINT_WHILE_RETURN_OF_MAX_LOAN);
        String result = sr.getAppResStr("max_Ausleihen") + "(" + maxLoan + ") " + sr.getAppResStr("erreicht") + ":  ";
        int countOld = 0;
        int countNotOld = 0;
        createDoMedienIfNull();
        synchronized(doMedien) {
            doMedien.select("MedienNi, Zustand", getWcCurrent(doMedien));
            while (doMedien.nextRow()) {
                if (doMedien.getInt(A.ZUSTAND) < maxLoan) {
                    countNotOld++;
                } else {
                    countOld++;
                }
            }
            doMedien.closeQuery();
        }
        result += countOld;
        result += " (OK = " + countNotOld + ")";
        return result;
    }
   
    
    /**
     * get media count for this katalog.
     * @return
     */
    public int getMediaCount() {
        createDoMedienIfNull();
        // Counts DoMedien rows with this row's KatalogNi.
        return doMedien.count(A.KATALOG_NI, getIdentifyValueInt());
    }
    
    /**
     * get lend codes (anonymous lending) count for this katalog.
     * @return
     */
    public int getAuslKCount() {
        if (doAuslK == null) {
            register(doAuslK = new DoAuslK(getConnection()));
        }
        // Counts DoAuslK rows with this row's KatalogNi, the loans made through lend codes.
        return doAuslK.count(A.KATALOG_NI, getIdentifyValueInt());
    }

    /**
     * get count of media of this katalog captured on the most recent capture day.
     * @return
     */
    public int getCountNewestMedia() {
        // Starts from the epoch and walks the media in query order: a medium on the same calendar
        // day, by year and day of year, as the newest seen so far adds 1, a later one restarts the
        // count at 1, and an earlier one is ignored. Example: capture days A, B, B with B after A
        // give 2.
        int result = 0;
        java.util.Calendar newestDate = java.util.Calendar.getInstance();
        newestDate.setTime(new java.sql.Date(0));
        java.util.Calendar erfassDat = java.util.Calendar.getInstance();
        java.sql.Date erfassDatMed;
        createDoMedienIfNull();
        synchronized(doMedien) {
            doMedien.select("ErfassDat", getWcCurrent(doMedien));
            while (doMedien.nextRow()) {
                erfassDatMed = doMedien.getDate("ErfassDat");
                erfassDat.setTime(erfassDatMed);
                if (newestDate.get(java.util.Calendar.YEAR) == erfassDat.get(java.util.Calendar.YEAR)
                    && newestDate.get(java.util.Calendar.DAY_OF_YEAR) == erfassDat.get(java.util.Calendar.DAY_OF_YEAR)) {
                    result++;
                } else if (erfassDat.after(newestDate)) {
                    newestDate.setTime(erfassDatMed);
                    result = 1;
                }
            }
            doMedien.closeQuery();
        }
        return result;
    }

    /**
     * count readers depending on auslGruNi and some properties
     * as these are Katalog properties.
     * @param auslGruNi
     * @return
     */
    public synchronized int countLeser(int auslGruNi) {
        // Counts readers of the given lending group whose branch, bilingual, religion and
        // foreign-language values equal this row's; each such value that is empty on the row adds
        // no condition, so a row with none set counts the whole group.
        if (doLeser == null) {
            register(doLeser = new DoLeser(getConnection(), edocd));
        }
        WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doLeser);
        wc.append(A.AUSLGRUNI, auslGruNi);
        AbstractTextAttribute[] attributes = { A.ZWEIGID, A.BILINGUAL_ID, A.RELIGIONID};
        for (AbstractTextAttribute attribute : attributes) {
            if (getText(attribute).length() > 0) {
                wc.append(attribute, getText(attribute));
            }
        }
        // The column names FrSpra1Id to FrSpra4Id are built by number; each language set on the
        // row must equal the reader's column of the same name.
        for (int i = 1; i <= 4; i++) {
            String frmdSpraId = "FrSpra" + i + "Id";
            if (!"".equals(getText(frmdSpraId))) {
                wc.append(frmdSpraId, getText(frmdSpraId));
            }
        }
        return doLeser.getNbrOfFittingItems(wc);
    }
    
    public String getMedienEtikInfo() {
        // Lists the title's media labels sorted by MedienEtik and compresses runs of consecutive
        // numbers. Example: 0001, 0002, 0003, 0005 give 0001..0003, 0005.
        StringBuilder result = new StringBuilder();
        createDoMedienIfNull();
        String lastMedienEtik = null;
        String beginMedienEtik = null;
        synchronized(doMedien) {
            doMedien.select("MedienEtik", getWcCurrent(doMedien), "MedienEtik");
            while (doMedien.nextRow()) {
                boolean skipItem = false;
                String medienEtik = doMedien.getText("MedienEtik");
                try {
                    // A label joins the run only when it has the same length as the previous one
                    // and is its numeric successor, so 9 followed by 10 stay separate; when a run
                    // breaks, its last label is written after two dots.
                    if (lastMedienEtik != null
                        && lastMedienEtik.length() == medienEtik.length()
                        && Integer.valueOf(medienEtik).intValue() == Integer.valueOf(lastMedienEtik).intValue() + 1) {
                        skipItem = true;
                        if (beginMedienEtik == null) {
                            beginMedienEtik = medienEtik;
                        }
                    } else {
                        if (beginMedienEtik != null && lastMedienEtik != null) {
                            result.append("..");
                            result.append(lastMedienEtik);
                        }
                        beginMedienEtik = null;
                    }
                } catch (NumberFormatException nfe) {
                    // ignore, that is not number at all
                }
                // A label that does not parse as a number raises NumberFormatException before
                // skipItem is set, so it is listed as it is.
                if (!skipItem) {
                    if (result.length() > 0) {
                        result.append(", ");
                    }
                    result.append(medienEtik);
                }
                lastMedienEtik = medienEtik;
            }
            doMedien.closeQuery();
            // Closes a run that is still open after the last row.
            if (beginMedienEtik != null && lastMedienEtik != null) {
                result.append("..");
                result.append(lastMedienEtik);
            }
            beginMedienEtik = null;
        }
        return result.toString();
    }

    public String getRaumInfo() {
        // Counts the title's media per non-empty RaumBez; the TreeMap keeps room names sorted.
        // Example: A, B, A give A(2), B, since a count of 1 is not shown.
        TreeMap<String, Integer> rooms = new TreeMap<>();
        String result = "";
        String raumBez;
        Integer amount;
        createDoMedienIfNull();
        synchronized(doMedien) {
            WhereCondition wc = new WhereCondition(doMedien);
            wc.append(A.KATALOG_NI, getIdentifyValueInt());
            wc.append("RaumBez", "<>", "");
            doMedien.select("RaumBez", wc);
            while (doMedien.nextRow()) {
                raumBez = doMedien.getText("RaumBez");
                if ((amount = rooms.get(raumBez)) != null) {
                    amount = amount.intValue() + 1;
                } else {
                    amount = 1;
                }
                rooms.put(raumBez, amount);
            }
            doMedien.closeQuery();
        }
        Iterator<Map.Entry<String, Integer>> it = rooms.entrySet().iterator();
        Map.Entry<String, Integer> entry;
        while (it.hasNext()) {
            entry = it.next();
            if (result.length() > 0) {
                result += ", ";
            }
            result += entry.getKey();
            if (entry.getValue().intValue() > 1) {
                result += "(" + entry.getValue().intValue() + ")";
            }
        }
        return result;
    }

    /**
     * get a cumulated lend state of all media of this katalog entry.
     * @param groupId 
     * @return
     */
    public String getLendStateCumulated(String groupId, SessionResources sessionResources) {
        // Condenses all media of the title into one phrase: blocked, no copy, not lendable,
        // lendable or lent, followed by the reservation count.
        int nbrOfMedia = 0;
        int notAvailable = 0;
        int loan = 0;
        int countAvailable = 0;
        int sperrKatNi = getInt("SperrKatNi");
        
        // A blocked title returns the block reason at once, with no media scan and no reservation
        // suffix.
        if (sperrKatNi > 0) {
            if (doSperrKat == null) {
                register(doSperrKat = new DoSperrKat(getConnection()));
            }
            synchronized (doSperrKat) {
                doSperrKat.load(sperrKatNi);
                return sessionResources.getAppResStr("gesperrt") + ": " + doSperrKat.getText("SperrKatBz");
            }
        }
        
        if (doAusl1 == null) {
            register(doAusl1 = new DoAusl(getConnection()));
        }
        createDoMedienIfNull();
        synchronized(doMedien) {
            // Only the columns needed for the state are read.
            doMedien.select("MedienNi, KatalogNi, NichtVfNi", getWcCurrent(doMedien));
            while (doMedien.nextRow()) {
                nbrOfMedia++;
                int nichtVfNi = doMedien.getInt("NichtVfNi");
                if (nichtVfNi > 0) {
                    notAvailable++;
                    continue;
                }
                // Any one free medium makes the title lendable; loans are only described when no
                // lendable medium is free.
                if (doAusl1.load(doMedien.getInt("MedienNi"))) {
                    loan++;
                } else {
                    countAvailable++;
                }
            }
            doMedien.closeQuery();
        }
        StringBuilder lendState = new StringBuilder();
        if (nbrOfMedia == 0) {
            if (getText("MedArtKb").equals(DoMedArt.StaticShortDescriptions[5])) {
                return "";
            } else {
                lendState.append(sessionResources.getAppResStr("Kein_Exemplar_vorhanden"));
            }
        } else {
            // Every medium carries a not-lendable reason.
            if (notAvailable == nbrOfMedia) {
                lendState.append(sessionResources.getAppResStr("nicht_verleihbar"));
            } else {
                if (countAvailable > 0) {
                    lendState.append(sessionResources.getAppResStr("verleihbar"));
                } else if (loan > 0) {
                    if (lendState.length() > 0) {
                        lendState.append(", ");
                    }
                    // The number is shown only for more than one loan; example: 3 lent media give
                    // 3 followed by the localized word for lent.
                    if (loan > 1) {
                        lendState.append(loan + " ");
                    }
                    lendState.append(sessionResources.getAppResStr("verliehen"));
                    // Reader and due date are added only when exactly one medium is lendable; its
                    // load was then the last call on doAusl1, so LeserNi and Rueckgabe there
                    // belong to the loan being described.
                    if (nbrOfMedia - notAvailable == 1) {
                        // don't mix if more than 1 loan!
                        if (isLendingPersonToShow(groupId)) {
                            if (doLeser == null) {
                                register(doLeser = new DoLeser(getConnection(), edocd));
                            }
                            // Loads only the columns needed for the titled name and the lending
                            // group.
                            doLeser.load(doAusl1.getInt("LeserNi"), "LeserNi, AkademGrad, Vorname, Nachname, AuslGruNi");
                            lendState.append(" " + sessionResources.getAppResStr("an") + " " + doLeser.getTitledFullName());
                            if (doLeser.getInt("AuslGruNi") > 0) {
                                if (doAuslGru == null) {
                                    register(doAuslGru = new DoAuslGru(getConnection()));
                                }
                                doAuslGru.load(doLeser.getInt("AuslGruNi"));
                                lendState.append(" (" + doAuslGru.getText("AuslGruBz") + ")");
                            }
                        }
                        lendState.append(" " + sessionResources.getAppResStr("bis") + " " 
                            + new DateString(sessionResources.getLocale(), doAusl1.getDate("Rueckgabe")).getEditableDateStringShort());
                    }
                }
            }
        }
            // getReservationCount runs a fresh query and stores the count in nbrOfReservations,
            // which the default branch prints.
            switch (getReservationCount()) {
                case 0:
                    break;
                case 1:
                    lendState.append(" / 1 " + sessionResources.getAppResStr("Vormerkung"));
                    break;
                default:
                    lendState.append(" / " + nbrOfReservations + " " + sessionResources.getAppResStr("Vormerkungen"));
                    break;
            }
        return lendState.toString();
    }

    /**
     * get the lend state of each medium of this katalog entry.
     * @param groupId 
     * @return
     */
    public String getLendState(String groupId, SessionResources sessionResources) {
        return getLendState(groupId, false, sessionResources);
    }
    
    /**
     * Describes each medium of the title: not-lendable reasons and loans with optional reader and
     * due date, then puts the number of free media in front and appends lend-code loans and
     * reservations. newLineEachUser chooses a line break or / as separator.
     */
    public String getLendState(String groupId, boolean newLineEachUser, SessionResources sessionResources) {
        StringBuilder lendState = new StringBuilder();
        int nbrOfMedia = 0;
        int countAvailable = 0;
        boolean loanGroupToShow = true;
        TreeMap<String, Integer> groupAmount = new TreeMap<String, Integer>();
        
        int sperrKatNi = getInt("SperrKatNi");
        // Blocked titles return the block reason immediately, as in getLendStateCumulated but
        // without locking doSperrKat.
        if (sperrKatNi > 0) {
            if (doSperrKat == null) {
                register(doSperrKat = new DoSperrKat(getConnection()));
            }
            doSperrKat.load(sperrKatNi);
            return sessionResources.getAppResStr("gesperrt") + ": " + doSperrKat.getText("SperrKatBz");
        }
      
        // Non-physical media types get an empty text and cause no further queries.
        if (!DoMedArt.isPhysical(getText(A.MEDART_KB))) {
            return "";
        }
        
        if (doAusl1 == null) {
            register(doAusl1 = new DoAusl(getConnection()));
        }
        createDoMedienIfNull();
        String itemState = "";
        String noGroupItem = "";
        synchronized(doMedien) {
            doMedien.select("MedienNi, KatalogNi, NichtVfNi", getWcCurrent(doMedien));
            while (doMedien.nextRow()) {
                nbrOfMedia++;
                int nichtVfNi = doMedien.getInt("NichtVfNi");
                // Each not-lendable medium adds its reason text; a separator comes only before
                // entries after the first.
                if (nichtVfNi > 0) {
                    if (!itemState.equals("")) {
                        if (newLineEachUser) {
                            itemState += "\n";
                        } else {
                            itemState += " / ";
                        }
                    }
                    if (doNichtVf == null) {
                        register(doNichtVf = new DoNichtVf(getConnection()));
                    }
                    synchronized (doNichtVf) {
                        doNichtVf.load(nichtVfNi);
                        itemState += sessionResources.getAppResStr("nicht_verleihbar") + ": " + doNichtVf.getText("NichtVfBz");
                    }
                    continue;
                }
                if (doAusl1.load(doMedien.getInt("MedienNi"))) {
                    if (!itemState.equals("")) {
                        if (newLineEachUser) {
                            itemState += "\n";
                        } else {
                            itemState += " / ";
                        }
                    }
                    itemState += sessionResources.getAppResStr("verliehen");
                    // loanGroupToShow is set true above, so the reader is loaded for every loan
                    // and lending groups can be counted even when names stay hidden.
                    if (isLendingPersonToShow(groupId) || loanGroupToShow) {
                        if (doLeser == null) {
                            register(doLeser = new DoLeser(getConnection(), edocd));
                        }
                        doLeser.load(doAusl1.getInt("LeserNi"), "LeserNi, AkademGrad, Vorname, Nachname, AuslGruNi");
                        String auslGruBz = null;
                        if (doLeser.getInt("AuslGruNi") > 0) {
                            if (doAuslGru == null) {
                                register(doAuslGru = new DoAuslGru(getConnection()));
                            }

                            doAuslGru.load(doLeser.getInt("AuslGruNi"));
                            auslGruBz = doAuslGru.getText("AuslGruBz");
                        } else if (isLendingPersonToShow(groupId)) {
                            if (!"".equals(noGroupItem)) {
                                noGroupItem += ", ";
                            }
                            noGroupItem += doLeser.getTitledFullName();
                        }
                        if (isLendingPersonToShow(groupId)) {
                            itemState += " " + sessionResources.getAppResStr("an") + " " + doLeser.getTitledFullName();
                            if (auslGruBz != null) {
                                itemState += " (" + auslGruBz + ")";
                            }
                        }
                        // Counts loans per lending group name for the compact form below.
                        if (loanGroupToShow && auslGruBz != null) {
                            Integer amount = groupAmount.get(auslGruBz);
                            if (amount == null) {
                                amount = 1;
                            } else {
                                amount += 1;
                            }
                            groupAmount.put(auslGruBz, amount);
                        }
                    }                    
                    // The due date is added for every loan, formatted for the session locale, even
                    // when no reader is shown.
                    itemState += " " + sessionResources.getAppResStr("bis") + " " 
                        + new DateString(sessionResources.getLocale(), doAusl1.getDate("Rueckgabe")).getEditableDateStringShort();
                } else {
                    countAvailable++;
                }
            }
            doMedien.closeQuery();
        }
        // When the per-item text exceeds 200 characters and groups were found, it is replaced by
        // per-group counts. Example: three loans to group G and one to group H give the localized
        // lent-to text with G (3), H (1), followed by any ungrouped names.
        if (loanGroupToShow && groupAmount.size() > 0 && itemState.length() > 200) {
            boolean first = true;
            Iterator<Map.Entry<String, Integer>> it = groupAmount.entrySet().iterator();
            Map.Entry<String, Integer> entry;     
            while (it.hasNext()) {
                entry = it.next();
                if (first) {
                    lendState.append(sessionResources.getAppResStr("verliehen") + " " + sessionResources.getAppResStr("an") + " ");
                } else {
                    lendState.append(", ");
                }
                lendState.append(entry.getKey());
                lendState.append(" (" + entry.getValue().intValue() + ")");
                first = false;
            }
            if (!"".equals(noGroupItem)) {
                lendState.append(", " + noGroupItem);
            }
        } else {
            lendState.append(itemState);
        }
        
        // Without media, the media type at index 5 returns an empty text, and every other type
        // replaces any content with the no-copy text.
        if (nbrOfMedia == 0) {
            if (getText("MedArtKb").equals(DoMedArt.StaticShortDescriptions[5])) {
                return "";
            } else {
                lendState = new StringBuilder();
                lendState.append(sessionResources.getAppResStr("Kein_Exemplar_vorhanden"));
            }
        } 
        // Free media go in front: one gives just the lendable word, more than one prefix the
        // number; any earlier text follows after a separator.
        if (countAvailable > 0) {
            String afterAvailable = lendState.toString();
            if (countAvailable == 1) {
                lendState = new StringBuilder();
                lendState.append(sessionResources.getAppResStr("verleihbar"));
            } else {
                lendState = new StringBuilder();
                lendState.append(countAvailable + " " + sessionResources.getAppResStr("verleihbar"));
            }
            if (!afterAvailable.equals("")) {
                if (newLineEachUser) {
                    lendState.append("\n");
                } else {
                    lendState.append(" / ");
                }
            }
            lendState.append(afterAvailable);
        }
        // Loans through lend codes are counted with getAuslKCount and appended with their own
        // resource text.
        int countLC = getAuslKCount();
        if (countLC > 0) {
            if (!lendState.equals("")) {
                if (newLineEachUser) {
                    lendState.append("\n");
                } else {
                    lendState.append(" / ");
                }
            }
            lendState.append(countLC + " " + sessionResources.getAppResStr("verliehen_per_Leih-Code"));
        }
            
            switch (getReservationCount()) {
                case 0:
                    break;
                case 1:
                    lendState.append(" / 1 " + sessionResources.getAppResStr("Vormerkung"));
                    break;
                default:
                    lendState.append(" / " + nbrOfReservations + " " + sessionResources.getAppResStr("Vormerkungen"));
                    break;
            }

        return lendState.toString();
    }
    
    /**
     * Methode to get medienZustaende as String.
     * @return medienZustaende as String
     */
    public String getMedienZustaendeString() {
        // Formats getMedienZustaende as zustand (count) pairs in ascending Zustand order, for
        // example 0 (2), 3 (1).
        String result = "";
        TreeMap<Integer, Integer> zustaende = getMedienZustaende();
        Iterator<Map.Entry<Integer, Integer>> it = zustaende.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Integer> entry = it.next();
            if (result.length() > 0) {
                result += ", ";
            }
            result += entry.getKey() + " (" + entry.getValue().intValue() + ")";
        }
        return result;
    }

    /**
     * Methode to get zustaende of medien assigned to this.
     * @return TreeMap<zustand, amount of media with this zustand>
     */
    public TreeMap<Integer, Integer> getMedienZustaende() {
        // Counts the title's media per Zustand value; the TreeMap keeps the keys ascending.
        TreeMap<Integer, Integer> result = new TreeMap<>();
        Integer zustand;
        createDoMedienIfNull();
        synchronized(doMedien) {
            WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doMedien);
            wc.append(A.KATALOG_NI, getIdentifyValueInt());
            doMedien.select("Zustand", wc);
            Integer amount;
            while (doMedien.nextRow()) {
                zustand = doMedien.getInt("Zustand");
                if ((amount = result.get(zustand)) != null) {
                    amount = amount.intValue() + 1;
                } else {
                    amount = 1;
                }
                result.put(zustand, amount);
            }
            doMedien.closeQuery();
        }
        return result;
    }
    
        /**
     * sum up statistical lending of all medias belonging to this catalog entry.
     * 
     * @return lending sum
     */
    public int getLendingSum() {
        createDoMedienIfNull();
        // Delegates to DoMedien, which sums the lending statistic over all media with this
        // KatalogNi.
        return doMedien.getLendingSumForKatalog(getIdentifyValueInt());
    }
    
    /**
     * True when SHOW_LENDING_PERSON is true, or when it is staffonly and groupId compares at or
     * below 5 as a string, since && binds before ||. The comparison is lexical, so 10 counts as
     * below 5.
     */
    private boolean isLendingPersonToShow(String groupId) {
        String parmShowLendingPerson = Parameter.getInstance().getValue(Parameter.SHOW_LENDING_PERSON);
        if ("true".equals(parmShowLendingPerson) || "staffonly".equals(parmShowLendingPerson) && groupId.compareTo("5") <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * get the readers (with ID card) who have reserved this katalog entry.
     * @return
     */
    public String getReservations() {
        // Lists each reserving reader as titled name followed by the AusweisId in brackets, joined
        // by /, in query order; the full reader row is loaded for each reservation.
        String result = "";
        if (doVormerkung == null) {
            register(doVormerkung = new DoVormerkung(getConnection()));
        }
        if (doLeser == null) {
            register(doLeser = new DoLeser(getConnection(), edocd));
        }
        synchronized(doVormerkung) {
            doVormerkung.select("KatalogNi, LeserNi", getWcCurrent(doVormerkung));
            while (doVormerkung.nextRow()) {
                doLeser.load(doVormerkung.getInt("LeserNi"));
                if (result.length() > 0) {
                    result += " / ";
                }
                result += doLeser.getTitledFullName() + " (" + doLeser.getText("AusweisId") + ")";
            }
            doVormerkung.closeQuery();
        }
        return result;
    }
    
    /**
     * get number of reservations for this katalog
     * (also stored to field nbrOfReservations).
     * @return count of reservations
     */
    public int getReservationCount() {
        // Resets and recounts by walking the rows; the stored value is the one
        // getNbrOfAvailableMedia subtracts.
        nbrOfReservations = 0;
        if (doVormerkung == null) {
            register(doVormerkung = new DoVormerkung(getConnection()));
        }
        synchronized(doVormerkung) {
            doVormerkung.select("KatalogNi", getWcCurrent(doVormerkung));
            while (doVormerkung.nextRow()) {
                nbrOfReservations++;
            }
            doVormerkung.closeQuery();
        }
        return nbrOfReservations;
    }

    /**
     * get number of available medias for this katalog.
     * @return count of availabe medias
     */
    public int getAvailableCount() {
        // Counts the title's media minus those with a current loan; unlike getNbrOfAvailableMedia
        // it includes not-lendable media, ignores reservations and bypasses the cache. Example: 3
        // media, 1 not lendable, 1 lent give 2.
        int nbrOfMedia = 0;
        int countLend = 0;
        if (doAusl1 == null) {
            register(doAusl1 = new DoAusl(getConnection()));
        }
        createDoMedienIfNull();
        synchronized(doMedien) {
            doMedien.select("MedienNi, KatalogNi, NichtVfNi", getWcCurrent(doMedien));
            while (doMedien.nextRow()) {
                nbrOfMedia++;
                if (doAusl1.load(doMedien.getInt("MedienNi"))) {
                    countLend++;
                }
            }
            doMedien.closeQuery();
        }
        return nbrOfMedia - countLend;
    }
    
    public String getAmountOverview(SessionResources sessionResources) {
        return getAmountOverview(sessionResources, false);
    }
    
    /**
     * Reports media, available and lent counts for the whole title, then, with SAVE_LOCATION on,
     * repeats them per location by adding StOrtNi to the media condition. retrieveLendState marks
     * the cache valid, so the getters in the loop reuse those per-location counts while
     * reservations stay those of the whole title; after the call the cached fields hold the last
     * location's counts.
     */
    public String getAmountOverview(SessionResources sessionResources, boolean renewInAnyCase) {
        analyzeLendState(renewInAnyCase);
        int available = getNbrOfAvailableMedia();
        int lends = getNbrOfLends();
        String result = nbrOfMedia + " " + sessionResources.getAppResStr("Exemplare") 
            + ", " + available + " " + sessionResources.getAppResStr("verfuegbar") 
            + ", " + lends + " " + sessionResources.getAppResStr("verliehen");
        if (Parameter.getInstance().getValueAsBoolean(Parameter.SAVE_LOCATION)) {
            // A new DoStandort is created on each call and reads every location.
            DoStandort doStandort = new DoStandort();
                doStandort.select("*");
                while (doStandort.nextRow()) {
                    WhereConditionForPrepStmts wc = getWcCurrent(doMedien);
                    wc.append("StOrtNi", doStandort.getInt("StOrtNi"));
                    retrieveLendState(wc);
                    available = getNbrOfAvailableMedia();
                    lends = getNbrOfLends();
                    result += "; " + doStandort.getText("StOrtBz") + ": " 
                        + nbrOfMedia + " " + sessionResources.getAppResStr("Exemplare") 
                        + ", " + available + " " + sessionResources.getAppResStr("verfuegbar") 
                        + ", " + lends + " " + sessionResources.getAppResStr("verliehen");

                }
                return result;
        } else {
            return result;
        }
        
    }

    public String getVerlagKomplett() {
        // Example: place O and Verlag V give O: V; an empty Verlag leaves just the place.
        String verlagComplete = getText("Verlagsort");
        String verlag = getText("Verlag");
        if (!verlag.equals("")) {
            verlagComplete += ": " + verlag;
        }
        return verlagComplete;
    }

    /**
     * constructs a Signatur String depending on systematics
     * @return systematics string
     */
    public String getSignature() {
        // Level 2 of the add-on's signature; getSignatureMedium and getSignatureMax are computed
        // by their own add-on methods.
        return getSignature(2);
    }
    
    /**
     * constructs a Signatur String depending on systematics
     * @return systematics string
     */
    public String getSignatureMedium() {
        return doKataAddOn.getSignatureMedium();
    }

    /**
     * constructs a Signatur String depending on systematics
     * @return systematics string
     */
    public String getSignatureMax() {
        return doKataAddOn.getSignatureMax();
    }
    
    /**
     * constructs a Signatur String depending on systematics
     * @param level detail level
     * @return systematics string
     */
    private String getSignature(int level) {
        return doKataAddOn.getSignature(level);
    }
    
    /**
     * Stops reading once amount media were seen, so large titles are not fully scanned; amount 0
     * is true without a query. Example: amount 2 with 5 media returns true after the second row.
     */
    public boolean hasGotItemsOrMore(int amount) {
        if (amount == 0) {
            return true;
        }
        boolean result = false;
        int count = 0;
        createDoMedienIfNull();
        synchronized(doMedien) {
            doMedien.select("MedienNi, KatalogNi", getWcCurrent(doMedien));
            while (doMedien.nextRow()) {
                count++;
                if (count >= amount) {
                    result = true;
                    break;
                }
            }
            doMedien.closeQuery();
        }
        return result;
    }

    public HintContainer getDeletionHindrance(Identifier identifier) {
        return getDeletionHindrance(identifier, false);
    }

    /**
     * Collects the reasons that block deletion of the given identifier, not of the loaded row:
     * each medium's own hindrances, then, unless bypassLoan, lend-code loans, and with the invoice
     * module or cloud, sale codes. An empty container means nothing was found.
     */
    public HintContainer getDeletionHindrance(Identifier identifier, boolean bypassLoan) {
        HintContainer hc = new HintContainer();
        createDoMedienIfNull();
        synchronized(doMedien) {
            doMedien.select("MedienNi, KatalogNi",
            new WhereConditionForPrepStmts(A.KATALOG_NI, identifier));
            while (doMedien.nextRow()) {
                hc.addHint(doMedien.getDeletionHindrance(doMedien.getIdentifier(), bypassLoan));
            }
            doMedien.closeQuery();
        }
        if (!bypassLoan) {
            if (doAuslK == null) {
                register(doAuslK = new DoAuslK(getConnection()));
            }
            if (doAuslK.contains("KatalogNi", identifier)) {
                hc.addHint(R.getString("Leih-Code"));
            }
        }
        if (Global.isInvoiceModuleOrCloud()) {
            if (doKauf == null) {
                register(doKauf = new DoKauf(getConnection()));
            }
            if (doKauf.contains("KatalogNi", identifier)) {
                hc.addHint(R.getString("Kauf-Code"));
            }
        }
        return hc;
    }

    /**
     * analyze autor string and returns each autor found
     * @return Author[] as new Autoren(Nachname, Vorname);
     */
    public Author[] getAuthors() {
        // Returns the main author, if not blank, followed by each element
        // StringFunctions.getElements yields for the secondary entries split on semicolons. The
        // array is sized from those two counts first, so the running index below fills each slot
        // exactly once.
        String author = getText("Autor");
        String ne = getText("NebenEintr");
        int nbrOfAuthors = 0;
        if (author.trim().length() > 0) {
            nbrOfAuthors++;
        }
        String[] neElements = StringFunctions.getElements(ne, ";");
        nbrOfAuthors += neElements.length;
                
        Author[] authors = new Author[nbrOfAuthors];
        int index = -1;
        if (author.trim().length() > 0) {
            index++;
            addAuthor(author, authors, index);
        }
        for (int i = 0; i < neElements.length; i++) {
            index++;
            addAuthor(neElements[i], authors, index);
        }
        
        return authors;
    }

    /**
     * Example: Last, First gives Author(Last, First) and Single gives Author(Single); more than
     * two comma parts keep the first two and log a debug note, and no parts store an empty author.
     */
    private void addAuthor(String author, Author[] authors, int index) {
        String[] names = StringFunctions.getElements(author, ",");
        if (names.length >= 2) {
            authors[index] = new Author(names[0], names[1]);
        }
        if (names.length == 1) {
            authors[index] = new Author(names[0]);
        }
        if (names.length == 0) {
            authors[index] = new Author("");
            Logger.getInstance().debug(this.getClass(), "What's author " + author + "?");
        }
        if (names.length > 2) {
            Logger.getInstance().debug(this.getClass(), "What's author " + author + "?");
        }
    }
    
    private void checkSchlagwortketten() {
        // Nothing to do when the catchword text is unchanged.
        if (getWorkedOnText("Schlagwort").equals(getText("Schlagwort"))) {
            return;
        }
        String[] schlwOri;
        String[] schlwWorkedOn;
        // Catchwords are split per line when isCatchwordNewLine is set, otherwise on semicolons
        // and line breaks through getCatchwords.
        if (Parameter.getInstance().isCatchwordNewLine()) {
            schlwOri = StringFunctions.getStringLines(getText("Schlagwort"));
            schlwWorkedOn = StringFunctions.getStringLines(getWorkedOnText("Schlagwort"));
        } else {
            schlwOri = getCatchwords(getText("Schlagwort"));
            schlwWorkedOn = getCatchwords(getWorkedOnText("Schlagwort"));
        }
        /*
         * delete links to schlagw_ket which don't exit anymore in Katalog
         */
        for (int i = 0; i < schlwOri.length; i++) {
            // search catchword in schlwWorkedOn
            boolean found = false;
            for (int j = 0; j < schlwWorkedOn.length; j++) {
                if (schlwWorkedOn[j].equals(schlwOri[i])) {
                    found = true;
                    break;
                }
            }
            // A removed catchword deletes its chain row only when no other catalog row still
            // contains it as a whole word in SchlagwSF; the current row is excluded because its
            // stored row is not yet updated by super.save.
            if (!found) {
                try {
                    ResultSet rs = getConnection().prepareStatement("select count(KatalogNi) from Katalog" +
                        " where ("
                        + WhereCondition.getEntireWordCondition("SchlagwSF", schlwOri[i], " ;\n")
                        + ")"
                        + " and KatalogNi <> " + getIdentifyValueInt()).executeQuery();
                    if (rs.next()
                        && rs.getInt(1) == 0) {
                        if (doSchlagwKet == null) {
                            register(doSchlagwKet = new DoSchlagwKet(getConnection()));
                        }
                        doSchlagwKet.delete(new Identifier(schlwOri[i]));
                    }
                    rs.close();
                } catch (java.sql.SQLException sqlEx) {
                    Logger.getInstance().error(this.getClass(), sqlEx);
                }
            }
        }
        /**
         * add links to schlagw_ket which now exit in Katalog
         */
        for (int i = 0; i < schlwWorkedOn.length; i++) {
            // search catchword in schlwOri
            boolean found = false;
            for (int j = 0; j < schlwOri.length; j++) {
                if (schlwOri[j].equals(schlwWorkedOn[i])) {
                    found = true;
                    break;
                }
            }
            // A catchword that is new gets a chain row unless one already exists.
            if (!found) {
                if (doSchlagwKet == null) {
                    register(doSchlagwKet = new DoSchlagwKet(getConnection()));
                }
                // The column length is read once, through a new row on doSchlagwKet, and cached in
                // schlKetLen.
                if (schlKetLen == 0) {
                    doSchlagwKet.newRow();
                    schlKetLen = doSchlagwKet.getColumnLength("SchlagwKet");
                }
                String schlKet = schlwWorkedOn[i];
                if (schlKet.length() > schlKetLen) {
                    schlKet = schlKet.substring(0, schlKetLen);
                }
                // The truncated text decides whether the chain exists, so two catchwords equal in
                // their first schlKetLen characters share one row.
                if (!doSchlagwKet.load(schlKet)) {
                    doSchlagwKet.newRow();
                    doSchlagwKet.setSchlagwortkette(schlKet);
                    doSchlagwKet.save();
                }
            }
        }
    
    }

    /**
     * Splits on semicolons and line breaks and trims each part; StringTokenizer skips empty parts
     * between adjacent delimiters, so a;;b gives two catchwords, while a blank part such as in a;
     * ;b gives an empty string.
     */
    private String[] getCatchwords(String cwArea) {                
        StringTokenizer tokenizer = new StringTokenizer(cwArea, ";\n", false);
        String[] result = new String[tokenizer.countTokens()];
        int i = -1;
        while (tokenizer.hasMoreTokens()) {
            i++;
            result[i] = tokenizer.nextToken().trim();
        }
        return result;
    }
    
    /**
     * Turns a two-word name First Last into Last, First unless the catalog already holds an author
     * starting with that text as written. Null, text without a space, text with a comma, or any
     * other word count is returned unchanged.
     */
    public String correctAuthor(String author) {
        if (author == null) {
            return author;
        }
        if (author.indexOf(" ") < 0) {
            // only one part, for example Fachzeitschrift.
            return author;
        }
        if (author.indexOf(",") >= 0) {
            // already nachname, vorname
            return author;
        }

        StringTokenizer tok = new StringTokenizer(author, " ");
        if (tok.countTokens() != 2) {
            return author;
        }
        // analyze if name already exits in catalog style
        boolean hasResults;
        // Looks for a prefix match of the text's search form in AutorSF; any hit keeps the input
        // order.
        synchronized (this) {
            WhereCondition whereCondition = new WhereCondition(this);
            whereCondition.append("AutorSF", StringFunctions.getSearchValue(author) + "%");
            select("KatalogNi", whereCondition);
            hasResults = nextRow();
            closeQuery();
        }
        if (hasResults) {
            return author;
        }
        String firstName, lastName;
        firstName = tok.nextToken();
        lastName = tok.nextToken();
        return lastName + ", " + firstName;
    }
    
    public void setClassMarkCounterIfApplicable() {
        // When SignFort is empty and SystemId is set, assigns the next counter within that
        // systematics: the highest numeric SignFort among rows with the same SystemId plus 1.
        // Example: 3, 7.5 and x give 7 as the maximum, since decimals are truncated and text is
        // ignored, so 8 is set; no numeric value at all gives 1.
        String systemId = getWorkedOnText(A.SYSTEMID);
        String signFort = getWorkedOnText(A.SIGNFORT);
        if ((signFort == null || signFort.length() == 0)
            && systemId != null && systemId.length() > 0) {
            int maxVal = 0;
            if (doKata2 == null) {
                register(doKata2 = new DoKata(edocd));
            }
            WhereCondition wc = new WhereCondition(doKata2);
            wc.append(A.SYSTEMID, systemId);
            synchronized(doKata2) {
                doKata2.select(A.SIGNFORT.getFieldName(), wc);
                while (doKata2.nextRow()) {
                    String signFort2 = doKata2.getText(A.SIGNFORT);
                    int val = 0;
                    try {
                        double valDouble = Double.parseDouble(signFort2);
                        val = (int) valDouble;
                    } catch (NumberFormatException nfe) {
                        // ignore, signFort is not a numeric expression
                    }
                    if (val > maxVal) {
                        maxVal = val;
                    }
                }
                doKata2.closeQuery();
            }
            setText(A.SIGNFORT, Integer.toString(maxVal + 1));
        }
    }

    public void closeQuery() {
        // Closes the add-on's query before this object's own.
        doKataAddOn.closeQuery();
        super.closeQuery();
    }

    
    /**
     * delete catalog entry in the course of a recovery; linked courses are kept.
     * 
     * @param identifier of catalog entry to be deleted.
     * @return true if entry found and delete performed.
     */
    public boolean deleteDueToRecovery(Identifier identifier) {
        // Makes the given identifier current and runs the recovery variant of delete.
        setIdentifier(identifier);
        return delete(true);
    }
    
    /**
     * delete performs some further actions:<br>
     * - write to MedienAbg
     * - delete all entries from KatPending where Katalog entry is referred
     * - delete all entries from Vormerkung where Katalog entry is referred
     * - delete all entries from LeserBuchInfo where Katalog entry is referred 
     * - unlink all entries from KataKurse where Katalog entry is referred
     * 
     * @return true if entry found and delete performed.
     */
    @Override
    public boolean delete() {
        return delete(false);
    }
    
    /**
     * delete performs some further actions:<br>
     * - write to MedienAbg
     * - delete all entries from KatPending where Katalog entry is referred
     * - delete all entries from Vormerkung where Katalog entry is referred
     * - delete all entries from LeserBuchInfo where Katalog entry is referred 
     * - unlink all entries from KataKurse where Katalog entry is referred (not on recovery)
     * 
     * @return true if entry found and delete performed.
     */
    private boolean delete(boolean recovery) {
        // Rows of DoMedienAbg skip the catalog cascade; for them a non-recovery delete removes the
        // KatDatei rows of the catalog and the lending history of the medium in MedienNi instead.
        if (!(this instanceof DoMedienAbg)) {
            load(getIdentifier()); // assure loaded as this might hav been changed
            if (writeReduction) {
                if (doMedienAbg == null) {
                    register(doMedienAbg = new DoMedienAbg(getConnection(), edocd));
                }
                createDoMedienIfNull();
                // The title's media are deleted with it; only when deleteWithKatalog returns 0 is
                // a MedienAbg entry written for this row.
                if (doMedien.deleteWithKatalog(getIdentifyValueInt()) == 0) {
                    doMedienAbg.createEntry(this);
                }
            }
            // Rows in KatPending, Vormerkung, LeserBuchInfo, KataNutz, KataDupl and KatAuslgru
            // that refer to this KatalogNi are deleted before the row itself.
            if (doKatPending == null) {
                register(doKatPending = new DoKatPending(getConnection()));
            }
            doKatPending.deleteWithKatalog(getIdentifyValueInt());
            if (doVormerkung == null) {
                register(doVormerkung = new DoVormerkung(getConnection()));
            }
            doVormerkung.deleteAllForKatalog(getIdentifyValueInt());
            if (doLeserBuchInfo == null) {
                register(doLeserBuchInfo = new DoLeserBuchInfo(getConnection()));
            }
            doLeserBuchInfo.deleteAllForKatalog(getIdentifyValueInt());
            if (doKataNutz == null) {
                register(doKataNutz = new DoKataNutz(getConnection()));
            }
            doKataNutz.deleteAllForKatalog(getIdentifyValueInt());
            if (doKataDupl == null) {
                register(doKataDupl = new DoKataDupl(getConnection()));
            }
            doKataDupl.deletelForKatalogNi(getIdentifyValueInt());
            if (doKatAuslgru == null) {
                register(doKatAuslgru = new DoKatAuslgru(getConnection()));
            }
            doKatAuslgru.deleteAllForKatalog(getIdentifyValueInt());
                
            
            if (doLizenz == null) {
                register(doLizenz = new DoLizenz(getConnection()));
            }
            // Licenses are kept but detached: each one gets KatalogNi 0 and is saved.
            synchronized(doLizenz) {
                WhereCondition wc = new WhereCondition(doLizenz);
                wc.append(A.KATALOG_NI, getIdentifyValueInt());
                doLizenz.select(wc);
                while (doLizenz.nextRow()) {
                    doLizenz.setInt(A.KATALOG_NI, 0);
                    doLizenz.save();
                }
                doLizenz.closeQuery();
            }
        } else if (!recovery){
            if (doKatDatei == null) {
                register(doKatDatei = new DoKatDatei(getConnection()));
            }
            doKatDatei.deleteAllForKatalog(getIdentifyValueInt());
            
            if (doAuslHist == null) {
                register(doAuslHist = new DoAuslHist(getConnection()));
            }
            doAuslHist.deleteAllForMedia(getInt("MedienNi"));
        }
        // Courses are unlinked only after a successful delete and only outside recovery.
        boolean result = super.delete();
        if (result && !recovery) {
            if (doKataKurse == null) {
                register(doKataKurse = new DoKataKurse(getConnection()));
            }
            doKataKurse.unlinkAllKurse(getIdentifier());
        }
        return result;
    }
    
    /**
     * Creates and registers doMedien on first use and attaches a listener that clears the lend
     * cache on media change events of mode 0 or 2; every media helper here calls this before using
     * doMedien.
     */
    private DoMedien createDoMedienIfNull() {
        if (doMedien == null) {
            register(doMedien = new DoMedien(getConnection(), edocd));
            doMedien.addDataChangeListener(medienDataChangeListener = new DataChangeListener() {
                public void dataChangePerformed(DataChangedEvent e) {
                    // media added or removed: lend state has to be analyzed again
                    if (e.getMode() == 0 
                        || e.getMode() == 2) {
                        // Resetting to 0 makes the next analyzeLendState rescan, unless the
                        // current id is itself 0.
                        lastCompleteAnalyzedKatalogNi = 0;
                    }
                }
            });
        }
        return doMedien;
    }
    
    /**
     * Builds the condition KatalogNi = current id for any data object with that column; most media
     * and reservation queries here use it.
     */
    private WhereConditionForPrepStmts getWcCurrent(DataObject dataObject) {
        WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(dataObject);
        wc.append(A.KATALOG_NI, getIdentifyValueInt());
        return wc;
    }
    
    public void free() {
        // Detaches the media listener and frees the add-on before the inherited free.
        if (doMedien != null && medienDataChangeListener != null) {
            doMedien.removeDataChangeListener(medienDataChangeListener);
        }
        if (doKataAddOn != null) {
            doKataAddOn.free();
        }
        super.free();
    }

    public DoKataDupl.KataDuplVector getDuplicateKatNis(Boolean forceOwnKatni) {
        // The overloads default forceOwnKatni to false and take the KatalogNi from the loaded row
        // or from an identifier; all of them end in DoKataDupl.getDuplicateKatNis.
        return getDuplicateKatNis(getInt(A.KATALOG_NI), forceOwnKatni);
    }
    
    public DoKataDupl.KataDuplVector getDuplicateKatNis() {
        return getDuplicateKatNis(getInt(A.KATALOG_NI), false);
    }
    
    public DoKataDupl.KataDuplVector getDuplicateKatNis(Identifier identifier, Boolean forceOwnKatni) {
        return getDuplicateKatNis(identifier.getIntIdentifier(), forceOwnKatni);
    }
    
    public DoKataDupl.KataDuplVector getDuplicateKatNis(Identifier identifier) {
        return getDuplicateKatNis(identifier.getIntIdentifier(), false);
    }
    
    public DoKataDupl.KataDuplVector getDuplicateKatNis(int katNi, Boolean forceOwnKatni) {
        if (doKataDupl == null) {
            // Created here with the construction details, while delete creates it with the
            // connection; whichever runs first is kept.
            register(doKataDupl = new DoKataDupl(this.edocd));
        }
	return doKataDupl.getDuplicateKatNis(katNi, forceOwnKatni);
    }
    
    public String getDuplicateHint(SessionResources sessionResources) {
        // Mode 0 returns an empty text at once. Otherwise duplicate titles are listed as Titel
        // (ISBN: x) joined by commas, and the last two characters are cut to drop the trailing
        // separator.
        if (this.getMode() == 0) return "";
        
        StringBuilder result = new StringBuilder();
        
        if (doKata2 == null) {
            register(doKata2 = new DoKata(this.edocd));
        }
        
        WhereCondition wc = this.getDuplicateWhereClause(doKata2);
        // An empty condition means no duplicates are known, so no query runs.
        if (wc.toString().isEmpty()) return "";
            
        synchronized (doKata2) {            
            doKata2.select(wc);
            
            while (doKata2.nextRow()) {
                result.append(doKata2.getText("Titel"));
                result.append(" (ISBN: ");
                result.append(doKata2.getText("ISBN"));
                result.append("), ");
            }
        }
        
        return result.substring(0, result.length() - 2);
    }
    
    /**
     * This method will create an WHERE Cause for the DataObject supplied.
     * The Where CLaue will essentially provide the conditions to
     * retrieve the duplicate Rows for this object.
     * @param dObject -
     * @return Return a WhereCondiiton Object
     */
    public WhereCondition getDuplicateWhereClause(DataObject dObject) {
        return this.getDuplicateWhereClause(dObject, false);
    }
    
    /**
     * This method will create an WHERE Cause for the DataObject supplied.
     * The Where CLaue will essentially provide the conditions to
     * retrieve the duplicate Rows for this object.
     * @param dObject -
     * @return Return a WhereCondiiton Object
     */
    public WhereCondition getDuplicateWhereClause(DataObject dObject, Boolean forceOwnKatni) {
        // ORs one KatalogNi equality per duplicate that getDuplicateKatNis returns; with none the
        // condition stays empty, which getDuplicateHint checks.
        WhereCondition wc = new WhereCondition(dObject);
        DoKataDupl.KataDuplVector dupVector = this.getDuplicateKatNis(forceOwnKatni);
        
        for (DoKataDupl.KatDuplBuffer k : dupVector) {
            wc.appendOr(A.KATALOG_NI.getFieldName(), k.KatNi.intValue());
        }        
        
        return wc;
    }

}
