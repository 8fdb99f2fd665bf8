/*
 * Maps the reader table "Leser" (its columns and indices) and works on one current reader row. It
 * finds a reader by card barcode, acronym, external id, name or birth date, and steps to the
 * previous or next reader in name order. It builds address lines, salutations and display names
 * from the row, and works out the dunning level, dunning fees and what stops a deletion. Most
 * lookups run select, then nextRow, then closeQuery inside synchronized(this), and a successful
 * call leaves the matched row current. Helper data objects are created lazily on this connection,
 * registered and reused. The dunning level is cached per LeserNi.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BlobAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.MemoAttribute;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.util.HintContainer;
import de.lorvatra.util.Miscellaneous;
import de.lorvatra.util.MustCalendar;

import java.sql.Connection;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;

public class DoLeser extends DataObjectWithSessionData {

    /**
     * Returned by getTableName; hasPreviousInAlphabet and hasNextInAlphabet also write "Leser"
     * literally into their SQL, so a rename must touch both places.
     */
    public static final String  TABLE_NAME = "Leser";

    /**
     * Column list returned by getAttributes; the second constructor argument is the column name
     * that the string lookups in this class (such as "Kuerzel", "Nachname", "ErBeNanam",
     * "LastIBAN") refer to, so renaming an entry means changing those literals too.
     */
    public static final AbstractAttribute[] attributes = {
        A.LESER_NI,
        A.AUSWEIS_ID,
        new CharAttribute("K\u00fcrzel zur Verbuchung alternativ zur Ausweis-ID", "Kuerzel", 20),
        A.EXTERN_ID,
        A.LESERGRUNI,
        A.AUSLGRUNI,
        new VarcharAttribute ("Institution", "Institut", 60),
        new VarcharAttribute ("Adre\u00dfzusatz 1", "AdrZusatz1", 40),
        new VarcharAttribute ("Adre\u00dfzusatz 2.", "AdrZusatz2", 40),
        new VarcharAttribute ("Nachname", "Nachname", 40),
        new VarcharAttribute ("Vorname", "Vorname", 60),
        A.GESCHLECHT,
        new VarcharAttribute ("Akademische Grade", "AkademGrad", 20),
        new VarcharAttribute ("Stra\u00dfe", "Strasse", 60),
        new CharAttribute ("Land-ID", "LandId", 3),
        A.PLZ,
        new VarcharAttribute ("PLZ bei Postfach", "PLZPostfa", 5),
        new VarcharAttribute ("Postfach", "Postfach", 10),
        new VarcharAttribute ("Ortsbezeichnung", "Ort", 60),
        new VarcharAttribute ("Country (English version)", "Country", 60),

        new VarcharAttribute ("e-mail-Adresse privat", "emailPriv", 120),
        new VarcharAttribute ("Telefonnummer privat", "FonPrivat", 20),
        new VarcharAttribute ("Fax-Rufnummer privat", "FaxPrivat", 20),
        new VarcharAttribute ("e-mail-Adresse gesch\u00e4ftlich", "emailGesch", 120),
        new VarcharAttribute ("Telefonnummer gesch\u00e4ftlich", "FonGesch", 20),
        new VarcharAttribute ("Fax-Rufnummer gesch\u00e4ftlich", "FaxGesch", 20),
        new VarcharAttribute ("Rufnummer Mobiltelefon", "HandyNr", 20),
        new VarcharAttribute ("URL", "URL", 120),
        new NumericAttribute("Sperrgrund, interne Nummer", "SperrungNi"),
        new DateAttribute("Geburtsdatum", "Geboren"),
        A.GEBURTSJAHR,
        new DateAttribute("Ausleihberechtigt bis", "AusleihBis"),
        new VarcharAttribute("Passwort", "LsPasswort", 20),
        A.JAHRGANG,
        new DateAttribute("Datum letzter Import-Abgleich", "ImportDat"),

        new BlobAttribute("Passbild", "PassbDaten"),
        new VarcharAttribute("Passbild (Link zu Bilddatei)", "Passbild", 254),
        A.RELIGIONID,
        new CharAttribute("Fremdsprache 1", "FrSpra1Id", A.FRMDSPRAKB),
        new CharAttribute("Fremdsprache 2", "FrSpra2Id", A.FRMDSPRAKB),
        new CharAttribute("Fremdsprache 3", "FrSpra3Id", A.FRMDSPRAKB),
        new CharAttribute("Fremdsprache 4", "FrSpra4Id", A.FRMDSPRAKB),
        A.ZWEIGID,
        A.BILINGUAL_ID,
        new VarcharAttribute("Nachricht","Nachricht", 254),
        new VarcharAttribute ("Erziehungsberechtigter, Nachname", "ErBeNanam", 30),
        new VarcharAttribute ("Erziehungsberechtigter, Vorname", "ErBeVornam", 30),
        new CharAttribute ("Erziehungsberechtigter, Geschlecht", "ErBeSex", 1),
        new VarcharAttribute ("Erziehungsberechtigter, e-mail-Adresse", "ErBeEmail", 120),
        new CharAttribute("SEPA-Status", "SEPAStatus", 1),
        new VarcharAttribute("SEPA-ID", "SEPAID", 20),
        new DateAttribute("SEPA-Mandatsdatum", "DtMandat"),
        new VarcharAttribute("IBAN f\u00fcr Lastschriften", "LastIBAN", 35),
        new VarcharAttribute("BIC f\u00fcr Lastschriften", "LastBIC", 11),
        new VarcharAttribute("Kontoinhaber", "KontoInhab", 254),
        new BooleanAttribute("SEPA-Nutzung nicht vorgesehen", "keinSEPA"),
        new NumericAttribute("Buechersatz (mehrfach aushaendigen)", "Buchsatz", 2),
        new NumericAttribute("Folge-Ausleihgruppe (Ausnahme)", "FoAuslGrNi"),
        new CharAttribute("Folge-Jahrgang (Ausnahme)", "FoJahrgang", 5),
        A.DAT_AUSL_LTZ,
        A.MANDANT_NI,
        new MemoAttribute("Notizen", "Notizen"),

        A.ERFASS_DAT,
        A.ERFASS_ANW,
    };

    /**
     * The second, third and fourth indices cover the columns filtered by loadByBarcode,
     * loadByAcronym and loadByExternalId; the "Kuerzel" index refers to its column by name, so it
     * must match the attribute above.
     */
    public static final Index[] indices = {
        new Index( new IndexItem[]{new IndexItem(A.LESER_NI)},                  1),
        new Index( new IndexItem[]{new IndexItem(A.AUSWEIS_ID)},                0),
        new Index( new IndexItem[]{new IndexItem("Kuerzel")},                   0),
        new Index( new IndexItem[]{new IndexItem(A.EXTERN_ID)},                 0)
    };

    /**
     * Codes compared with Geschlecht or ErBeSex in getAdresslines and getSalutation; any other
     * value, including an empty one, falls through to the neutral wording.
     */
    public static final String  SEX_FEMALE = "W";
    public static final String  SEX_MALE = "M";
    public static final String  SEX_DIVERS = "D";

    /**
     * Value of SEPAStatus written by setRepeatedDebit and tested by isRepeatedDebit.
     */
    public static final String  REPEATED_DEBIT = "R";

    /**
     * Used only by loadByNameFromImageFile to read the birth-date part of a file name, e.g.
     * "2008-03-14".
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Helper data objects below start as null; each method that needs one creates it with this
     * object's connection on first use, passes it to register, and reuses it afterwards.
     */
    private DoAusl                  doAusl;
    private DoVormerkung            doVormerkung;
    private DoLeserGru              doLeserGru;
    private DoLeserKurse            doLeserKurse;
    private DoMahnung               doMahnung;
    private DoAuslHist              doAuslHist;
    private DoRechnung              doRechnung;
    private DoKauf                  doKauf;
    private DoLeserAbg              doLeserAbg;
    /**
     * A second reader instance that delete loads the row into before archiving, so the current row
     * of this object is not overwritten by that load.
     */
    private DoLeser                 doLeserAsTrashSource;
    private DoLeserBuchInfo         doLeserBuchInfo;
    private DoAuslGru               doAuslGru;
    private DoAnwesend              doAnwesend;
    private DoLizenz                doLizenz;
    private DoBeschaed              doBeschaed;

    /**
     * Cached result of computeDunningLevel; it is valid only while leserNiOfDunningLevel equals
     * the current LeserNi.
     */
    private int                     dunnLev;
    /**
     * Both start at 0, so for a current id of 0 getDunningLevel returns the cached 0 without
     * querying; the cache is not refreshed when dunning rows change for the same reader.
     */
    private int                     leserNiOfDunningLevel;

    /**
     * Created on the first call to getAgeAt that needs a birth year as a date.
     */
    private SimpleDateFormat        bornFormat;

    /**
     * Receives this object so that the titled-name methods below can pass it column names of the
     * current row.
     */
    private DoLeserAddOn doLeserAddOn = new DoLeserAddOn(this);

    public DoLeser() {
        this( Global.getInstance() );
    }

    public DoLeser(ExtendedDataObjectConstructionDetails edocd) {
        super(edocd);
    }

    public DoLeser(DataObjectConstructionDetails dataObjectConstructionDetails) {
        super(dataObjectConstructionDetails);
    }

    public DoLeser(Connection connection) {
        super(connection);
    }

    public DoLeser(Connection connection, ExtendedDataObjectConstructionDetails edocd) {
        super( connection, edocd );
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns the shared static array itself, so a change made by a caller affects every instance.
     */
    public AbstractAttribute[] getAttributes() {
        return attributes;
    }

    public Index[] getIndices() {
        return indices;
    }

    /**
     * select first row of DoLeser
     * @param   barcode comparison criterium
     * @return  true if found, false otherwise
     */
    public boolean loadByBarcode(String barcode) {
        // The lock keeps select, nextRow and closeQuery on this object's single query from being
        // interleaved by another thread; with several matching rows the first one returned by the
        // database becomes current, as no order is given.
        synchronized(this) {
            if( select(new WhereConditionForPrepStmts(A.AUSWEIS_ID, barcode)) ) {
                boolean result = nextRow();
                closeQuery();
                return result;
            }
            else
                return false;
        }
    }

    /**
     * select first row of DoLeser
     * @param   acronym comparison criterium
     * @return  true if found, false otherwise
     */
    public boolean loadByAcronym(String acronym) {
        synchronized(this) {
            // Same pattern as loadByBarcode, filtering on the "Kuerzel" column by its literal
            // name.
            if( select(new WhereConditionForPrepStmts("Kuerzel", acronym)) ) {
                boolean result = nextRow();
                closeQuery();
                return result;
            }
            else
                return false;
        }
    }

    /**
     * Tries the barcode, then the acronym, and only when both miss and the value has exactly 36
     * characters (the length of a hyphenated UUID such as 8-4-4-4-12 hex digits) the external id;
     * value must not be null once both lookups miss, because length() is called on it.
     */
    public boolean loadByBarcodeOrAcronym(String value) {
        if( loadByBarcode(value) )
	        return true;
        else
            if( loadByAcronym(value) )
                return true;
            else if (value.length() == 36) // assume uid
                return loadByExternalId(value);
            else
				return false;
    }

    /**
     * select first row of DoLeser regarding external id
     * @param   id comparison criterium
     * @return  true if found
     */
    public boolean loadByExternalId(String id) {
        // Same pattern as loadByBarcode, on the A.EXTERN_ID column.
        synchronized(this) {
            if( select(new WhereConditionForPrepStmts(A.EXTERN_ID, id)) ) {
                boolean result = nextRow();
                closeQuery();
                return result;
            }
            else
                return false;
        }
    }

    /**
     * Reads at most two rows and returns true only when exactly one reader has this last and first
     * name; with two or more it logs the ambiguity and returns false, and the object has then
     * already advanced to the second match, so its data must not be used.
     */
    public boolean loadByNameUnique(String name, String vorname){
        synchronized(this) {
            WhereConditionForPrepStmts whereCondition = new WhereConditionForPrepStmts(this);
            whereCondition.append("Nachname", name);
            whereCondition.append("Vorname", vorname);
            if( select("*", whereCondition) ) {
                boolean result = nextRow();
                if (result)
                    if (nextRow()) {
                        // Only the first two matches are read; the total number of duplicates is
                        // not counted.
                        Logger.getInstance().debug(getClass(), name+", "+vorname+" ambiguous");
                        result = false;
                    }
                closeQuery();
                return result;
            }
            else
                return false;
        }
    }


    /**
     * Select first row from table Leser
     */
    public boolean loadByName(String name, String vorname){
        // Unlike loadByNameUnique this accepts the first of several matches.
        synchronized(this) {
            WhereConditionForPrepStmts whereCondition = new WhereConditionForPrepStmts(this);
            whereCondition.append("Nachname", name);
            whereCondition.append("Vorname", vorname);
            if( select("*", whereCondition) ) {
                boolean result = nextRow();
                closeQuery();
                return result;
            }
            else
                return false;
        }
    }

    /**
     * Select first row from table Leser
     */
    public boolean loadByNameGebdatNotNull(String name, String vorname){
        // Adds "Geboren is not null" as a raw fragment, so only readers with a stored birth date
        // can match; the first match becomes current.
        synchronized(this) {
            WhereCondition whereCondition = new WhereCondition(this);
            whereCondition.append("Nachname", name);
            whereCondition.append("Vorname", vorname);
            whereCondition.append("Geboren is not null");
            if( select("*", whereCondition) ) {
                boolean result = nextRow();
                closeQuery();
                return result;
            }
            else
                return false;
        }
    }

    /**
     * Select first row from table Leser
     */
    public boolean loadByNameWithOrWithoutBirthday(String name, String vorname, Date geburtsdatum){
        // Runs up to four searches, each only when the previous ones found nothing: last name,
        // first name and birth date; last name and first name; then each space-separated word of
        // the first name with last name and birth date; then each word with last name only. The
        // first row found stays current.
        boolean result = false;

        synchronized(this) {
            WhereConditionForPrepStmts whereCondition = new WhereConditionForPrepStmts(this);
            whereCondition.append("Nachname", name);
            whereCondition.append("Vorname", vorname);
            whereCondition.append("Geboren", geburtsdatum);
            if( select("*", whereCondition) )
                result = nextRow();
            // The query is closed whether or not select succeeded, so the next stage starts with
            // no open cursor.
            closeQuery();
        }

        if (!result) {
            synchronized(this) {
                WhereConditionForPrepStmts whereCondition = new WhereConditionForPrepStmts(this);
                whereCondition.append("Nachname", name);
                whereCondition.append("Vorname", vorname);
                if( select("*", whereCondition) )
                    result = nextRow();
                closeQuery();
            }
        }

        if (!result) {
            // The word-by-word stages run only for first names with more than one word; a single
            // word was already tried in the first two stages. vorname must not be null here, since
            // StringTokenizer reads it.
            StringTokenizer tok = new StringTokenizer(vorname, " ");
            if (tok.countTokens() > 1) {
                while (tok.hasMoreTokens()) {
                    String vornameElement = tok.nextToken();
                    synchronized(this) {
                        WhereConditionForPrepStmts whereCondition = new WhereConditionForPrepStmts(this);
                        whereCondition.append("Nachname", name);
                        whereCondition.append("Vorname", vornameElement);
                        whereCondition.append("Geboren", geburtsdatum);
                        if( select("*", whereCondition) )
                            result = nextRow();
                        closeQuery();
                        // Words are tried left to right and the first one that matches ends the
                        // loop; e.g. "Anna Maria" tries "Anna", then "Maria".
                        if (result)
                            break;
                    }
                }
            }
        }

        if (!result) {
            StringTokenizer tok = new StringTokenizer(vorname, " ");
            if (tok.countTokens() > 1) {
                while (tok.hasMoreTokens()) {
                    String vornameElement = tok.nextToken();
                    synchronized(this) {
                        WhereCondition whereCondition = new WhereCondition(this);
                        whereCondition.append("Nachname", name);
                        whereCondition.append("Vorname", vornameElement);
                        if( select("*", whereCondition) )
                            result = nextRow();
                        closeQuery();
                        if( result)
                            break;
                    }
                }
            }
        }

	    return result;
    }

	/**
	 * @return false if parsing failed, otherwise result of the select execution
	 */
	public boolean loadByNameFromImageFile(String fileNameWoExt) {
	    // Expects a file name without extension in the form Nachname_Vorname_yyyy-MM-dd; e.g.
	    // "Doe_Jane_2008-03-14" gives firstDiv 3, secDiv 8, name "Doe", vorname "Jane" and date
	    // text "2008-03-14". Only the first two underscores split the text, so a name containing
	    // an underscore is cut in the wrong place.
	    String name, vorname;
	    Date   geburtsdatum;

		int firstDiv = fileNameWoExt.indexOf("_");
		// Fewer than two underscores cannot hold all three parts, so the method gives up without
		// querying.
		if (firstDiv < 0)
		    return false;
        int secDiv = fileNameWoExt.indexOf("_", firstDiv+1);
		if (secDiv < 0)
		    return false;
		name = fileNameWoExt.substring(0, firstDiv);
		vorname = fileNameWoExt.substring(firstDiv+1, secDiv);
		String geborenString = fileNameWoExt.substring(secDiv+1);
        geburtsdatum = null;
        try {
            // The java.util.Date returned by the parser is turned into a java.sql.Date through its
            // millisecond value, as the where condition needs it.
            geburtsdatum = new Date(this.dateFormat.parse(geborenString).getTime());
        }
        catch (ParseException e) {
            return false;
        }
		// Delegates to the three-argument loadByName, which demands a single match.
		return loadByName(name, vorname, geburtsdatum);
	}

	/**
	 * Returns true only when exactly one reader matches last name, first name and birth date; a
	 * failed select returns false.
	 */
	public boolean loadByName(String name, String vorname, Date geburtsdatum){
	    boolean result = false;

	    synchronized(this) {
            WhereConditionForPrepStmts whereCondition = new WhereConditionForPrepStmts(this);
            whereCondition.append("Nachname", name);
            whereCondition.append("Vorname", vorname);
            whereCondition.append("Geboren", geburtsdatum);
            if( select("*", whereCondition) ) {
                result = nextRow();
                // A second row makes the match ambiguous, so the result is reset to false even
                // though a row was read.
                if (result && nextRow())    // unique identifier
                    result = false;
                closeQuery();
                return result;
            }
            else
                return false;
	    }
	}

    /**
     * Needs a loaded row, as the condition is built from its values; sorting descending makes the
     * first row the direct predecessor, and since it becomes current, repeated calls walk
     * backwards through the list.
     */
    public boolean loadPreviousInAlphabet() {
        WhereCondition wc = getPreviousWhereCondition();
        select("*", wc, "Nachname desc, Vorname desc, Geboren desc");
        boolean result = nextRow();
        closeQuery();
        return result;
    }

    /**
     * Builds SQL from the string form of the same condition, so it counts the same rows that
     * loadPreviousInAlphabet would select.
     */
    public boolean hasPreviousInAlphabet(){
        return isQueryFindingRecords("select LeserNi from Leser where " + getPreviousWhereCondition());
    }

    /**
     * Describes readers that sort before the current one: the same name with an earlier birth date
     * (added only when the current birth date is set), the same last name with a smaller first
     * name, or a smaller last name. When the current row has a loan group (AuslGruNi above 0), all
     * of this is bracketed and restricted to that group.
     */
    protected WhereCondition getPreviousWhereCondition(){
        int auslGruNi = getInt(A.AUSLGRUNI);
        String nachname = getText("Nachname");
        String vorname = getText("Vorname");
        java.sql.Date geboren = getDate("Geboren");
        WhereCondition wc = new WhereCondition(this);
        if(auslGruNi > 0){
            wc.append(A.AUSLGRUNI, auslGruNi);
            wc.openBracket();
        }
        if(geboren != null){
            wc.append("Nachname", nachname);
            wc.append("Vorname", vorname);
            wc.append("Geboren", "<", geboren);
        }
        wc.openBracketAsOrCombination();
        wc.append("Nachname", nachname);
        wc.append("Vorname", "<", vorname);
        wc.closeBracket();
        wc.appendOr("Nachname", "<", nachname);
        if(auslGruNi > 0){
            wc.closeBracket();
        }
        return wc;
    }

    /**
     * Ascending order makes the first row the direct successor of the current reader; it becomes
     * current, so repeated calls walk forwards.
     */
    public boolean loadNextInAlphabet(){
        WhereCondition wc = getNextWhereCondition();
        select("*", wc, "Nachname, Vorname, Geboren");
        boolean result = nextRow();
        closeQuery();
        return result;
    }

    /**
     * Counts the same rows that loadNextInAlphabet would select, using the string form of the
     * condition.
     */
    public boolean hasNextInAlphabet(){
        return isQueryFindingRecords("select LeserNi from Leser where " + getNextWhereCondition());
    }

    /**
     * Mirror of getPreviousWhereCondition with greater-than comparisons. When the current row has
     * no birth date, a reader with the same name counts as following only if that reader has a
     * birth date.
     */
    protected WhereCondition getNextWhereCondition(){
        int auslGruNi = getInt(A.AUSLGRUNI);
        String nachname = getText("Nachname");
        String vorname = getText("Vorname");
        java.sql.Date geboren = getDate("Geboren");
        WhereCondition wc = new WhereCondition(this);
        if(auslGruNi > 0){
            wc.append(A.AUSLGRUNI, auslGruNi);
            wc.openBracket();
        }
        wc.append("Nachname", nachname);
        wc.append("Vorname", vorname);
        if(geboren != null)
            wc.append("Geboren", ">", geboren);
        else
            wc.append("Geboren is not null");
        wc.openBracketAsOrCombination();
        wc.append("Nachname", nachname);
        wc.append("Vorname", ">", vorname);
        wc.closeBracket();
        wc.appendOr("Nachname", ">", nachname);
        if(auslGruNi > 0){
            wc.closeBracket();
        }
        return wc;
    }

    /**
     * Counts readers, not rows: first those whose private address equals email, then those whose
     * business address does. A business hit is skipped when its id equals the last id seen in the
     * private pass, so one reader holding the address in both columns counts once, e.g. result 1
     * instead of 2.
     */
    public int loadByEmail(String email){
        int result = 0;
        int leserNi = 0;
        WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(this);
        wc.append("emailPriv", email);
        synchronized(this) {
            select(wc);
            while( nextRow() ) {
                result++;
                leserNi = getIdentifyValueInt();
            }
            closeQuery();
        }
        wc = new WhereConditionForPrepStmts(this);
        wc.append("emailGesch", email);
        synchronized(this) {
            select(wc);
            while( nextRow() ) {
                if (getIdentifyValueInt() != leserNi)
                    result++;
            }
            closeQuery();
            return result;
        }
    }

    /**
     * Loads the reader with the given id into this object before combining its addresses.
     */
    public String getEmail(int identifier) {
        setIdentityValue(identifier);
        load();
        return getEmail();
    }

    /**
     * Joins both addresses with a comma and no space, e.g. "a@x" and "b@y" give "a@x,b@y"; a
     * single filled address is returned alone, and two empty ones give "". getText must return
     * non-null here, as equals is called on its result.
     */
    public String getEmail() {
        String email = getText("emailPriv");
        String emailGesch = getText("emailGesch");
        if (!emailGesch.equals("")) {
            if (!email.equals(""))
                email = email + ",";
            email = email + emailGesch;
        }
        return email;
    }

    //---------------------------------------------------------------------+
    // Adresszeilen ermitteln (für Anschreiben etc.)+
    //---------------------------------------------------------------------+

    public String[] getAdresslines(int identifier, boolean writeToGuardianIfAvailable) {
        // Replaces the current row with the reader of the given id before building the lines.
        setIdentityValue(identifier);
        load();
        return getAdresslines(writeToGuardianIfAvailable);
    }

    /**
     * Builds the lines in order: institution, two address additions, a name line, postbox or
     * street, postal code with town, and country. With guardian mode the name and sex come from
     * the ErBe columns. At most seven lines are filled, which fits the eight-slot buffer.
     */
    public String[] getAdresslines(boolean writeToGuardianIfAvailable) {
        String colLastName = "Nachname";
        String colFirstName = "Vorname";
        String colSex = "Geschlecht";
        String anrede = Parameter.getInstance().getValue(Parameter.SALUTATION);
        if (isToWriteToGuardian(writeToGuardianIfAvailable)) {
            colLastName = "ErBeNanam";
            colFirstName = "ErBeVornam";
            colSex = "ErBeSex";
            anrede = Parameter.getInstance().getValue(Parameter.SALUTATION_GUARDIAN);
        }

        boolean isPostbox = false;
        String[] tempLines = new String[8];
        // Starts at -1 so that each increment before an assignment points to the next free slot,
        // and countLines+1 is the final line count.
        int countLines = -1;            // Index der letzten belegten Adresszeile

        String temp;
        if (!(temp = getText("Institut")).equals("")) {
            countLines++;
            tempLines[countLines] = temp;
        }

        if (!(temp = getText("AdrZusatz1")).equals("")) {
            countLines++;
            tempLines[countLines] = temp;
        }

        if (!(temp = getText("AdrZusatz2")).equals("")) {
            countLines++;
            tempLines[countLines] = temp;
        }

        // Any SALUTATION value other than "false" gives a plain "Vorname Nachname" line without
        // title; "false" gives a line with the translated "Frau" or "Herrn" for W or M and the
        // titled name, but only when the reader's own Nachname column is filled.
        if (!anrede.equals("false")) {
            countLines++;
            tempLines[countLines] = (getText(colFirstName) + " " + getText(colLastName)).trim();
        }
        else if (!getText("Nachname").equals("")) {
            String sex = getText(colSex);
            countLines++;
            tempLines[countLines] = "";
            if (sex.equals(SEX_FEMALE))
                tempLines[countLines] += getTranslation("Frau") + " ";
            else
            if (sex.equals(SEX_MALE))
                tempLines[countLines] += getTranslation("Herrn") + " ";

            tempLines[countLines] += doLeserAddOn.getTitledFullNameVN("AkademGrad", colLastName, colFirstName);
        }

        // A postbox replaces the street line and, further down, switches the postal code to
        // PLZPostfa; the street line is added even when Strasse is empty.
        if (!(temp = getText("Postfach")).equals("")) {
            isPostbox = true;
            countLines++;
            tempLines[countLines] = "Postfach " + temp;
        }
        else {
            countLines++;
            tempLines[countLines] = getText("Strasse");
        }

        // The postal line is always added; e.g. LandId "D", PLZ "12345" and Ort "Town" give
        // "D-12345 Town", and without LandId just "12345 Town".
        countLines++;
        tempLines[countLines] = "";
        if (!(temp = getText("LandId").trim()).equals(""))
            tempLines[countLines] += temp + "-";

        if (isPostbox)
            tempLines[countLines] += (getText("PLZPostfa") + " " + getText("Ort")).trim();
        else
            tempLines[countLines] += (getText("PLZ") + " " + getText("Ort")).trim();

        if (!(temp = getText("Country")).equals("")) {
            countLines++;
            tempLines[countLines] = temp;
        }

        // Copies only the filled slots, so the array length equals the number of lines built.
        String[] lines = new String[countLines+1];
        for (int i=0; i<= countLines; i++)
            lines[i] = tempLines[i];

        return lines;
    }

    /**
     * Is reader organised with guardian
     */
    public boolean isGuarded() {
        // True only when the ADMINISTER_GUARDIAN parameter is on and the guardian's last name is
        // not blank.
        if (Parameter.getInstance().getValueAsBoolean(Parameter.ADMINISTER_GUARDIAN))
            if (getText("ErBeNanam").trim().length() > 0)
                return true;
        return false;
    }

	/**
	 * get salutation for Leser. Salutation type is derived from Leser.Geschlecht
	 * and Parameter.SALUTATION.
	 */
	public String getSalutation(int identifier, boolean writeToGuardianIfAvailable) {
		// Wraps the int id in an Identifier and loads that reader.
		return getSalutation(new Identifier(identifier), writeToGuardianIfAvailable);
	}

    /**
     * get salutation for Leser. Salutation type is derived from Leser.Geschlecht
     * and Parameter.SALUTATION.
     */
    public String getSalutation(Identifier identifier, boolean writeToGuardianIfAvailable) {
        // Loads the reader into this object, replacing the current row.
        setIdentifier(identifier);
        load();
        return getSalutation(writeToGuardianIfAvailable);
    }

    /**
     * Chooses the salutation mode in three steps: the SALUTATION parameter, then a non-empty
     * "Anrede" of the reader's group when LeserGruNi is above 0, then SALUTATION_GUARDIAN in
     * guardian mode, so the guardian setting wins over the group.
     */
    public String getSalutation(boolean writeToGuardianIfAvailable) {
        String colLastName = "Nachname";
        String colFirstName = "Vorname";
        String colSex = "Geschlecht";
        String anrede = Parameter.getInstance().getValue(Parameter.SALUTATION);
        int leserGruNi;
        if ((leserGruNi = getInt("LeserGruNi")) > 0) {
            if (doLeserGru == null)
                    register(doLeserGru = new DoLeserGru( getConnection() ));
            doLeserGru.load(leserGruNi);
            String gruAnrede = doLeserGru.getText("Anrede");
            if (gruAnrede.length() > 0)
                anrede = gruAnrede;
        }

        if (isToWriteToGuardian(writeToGuardianIfAvailable)) {
            colLastName = "ErBeNanam";
            colFirstName = "ErBeVornam";
            colSex = "ErBeSex";
            anrede = Parameter.getInstance().getValue(Parameter.SALUTATION_GUARDIAN);
        }
        String sex = getText(colSex);
        String firstName = getText(colFirstName);
        // Mode "true" gives an informal greeting with the first name only, ignoring sex.
        if (anrede.equals("true"))
            return getTranslation("Hallo")+" "+firstName+",";
        else if (anrede.equals("Lieber")) {
            if (getText(colSex).equals(SEX_FEMALE))
                return getTranslation("Liebe")+" "+firstName+",";
            else if(getText(colSex).equals(SEX_MALE))
                return getTranslation("Lieber")+" "+firstName+",";
            else if(getText(colSex).equals(SEX_DIVERS))
                return getTranslation("Lieb*")+" "+firstName+",";
            else return getTranslation("Liebe(r)")+" "+firstName+",";
        }
        else {
            // The formal mode needs a last name; e.g. sex D, AkademGrad "Dr.", first name "Sam",
            // last name "Doe" give the translated "Guten_Tag" followed by " Dr. Sam Doe,", while
            // sex M without a title gives the "Sehr_geehrter_Herr" text followed by " Doe,". The
            // title always comes from the reader's AkademGrad, even in guardian mode.
            String temp = getText(colLastName);
            if (temp.equals(""))
                return getTranslation("Guten_Tag")+",";
            if (!SEX_FEMALE.equals(sex) && !SEX_MALE.equals(sex)) {
                if (!"".equals(firstName))
                    temp = firstName + " " + temp;
            }
            String title = getText("AkademGrad");
            if (title.length() > 0)
                temp = title + " " + temp;

            if (SEX_FEMALE.equals(sex))
                return getTranslation("Sehr_geehrte_Frau") + " " + temp + ",";
            else if (SEX_MALE.equals(sex))
                return getTranslation("Sehr_geehrter_Herr") + " " + temp + ",";
            else
                return getTranslation("Guten_Tag") + " " + temp + ",";
        }
    }

    /**
     * Returns how many reader rows carry the given loan group number.
     */
    public int countAuslgru(int auslGruNi){
            synchronized(this) {
                WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(this);
                wc.append(A.AUSLGRUNI, auslGruNi);
                return getNbrOfFittingItems(wc);
            }
    }

	/**
     * Delivers the translated String.
	 */
	private String getTranslation(String key) {
		// Looks up the key with R.getString and passes the text through
		// Miscellaneous.getReplacement before use.
		return Miscellaneous.getReplacement(R.getString(key));
	}

    /**
     * Adds ", " and the loan group's AuslGruBz only when AuslGruNi is above 0; otherwise it equals
     * getTitledFullNameWithAusweisId.
     */
    public String getTitledFullNameWithAusweisIdAndAusgruNi() {
        String name = getTitledFullNameWithAusweisId();
        int auslGruNi = getInt("AuslGruNi");
        if (auslGruNi > 0) {
            if (doAuslGru == null)
                register(doAuslGru = new DoAuslGru(getConnection()));
            doAuslGru.load(auslGruNi);
            name += ", " + doAuslGru.getText("AuslGruBz");
        }
        return name;
    }

    /**
     * Appends the card id in brackets when it is set, e.g. " (4711)".
     */
    public String getTitledFullNameWithAusweisId() {
        String result = doLeserAddOn.getTitledFullName("AkademGrad", "Nachname", "Vorname");
        String ausweisId = getText(A.AUSWEIS_ID);
        if (!"".equals(ausweisId))
            result += " (" + ausweisId + ")";
        return result;
    }

    public String getTitledFullName() {
        return doLeserAddOn.getTitledFullName("AkademGrad", "Nachname", "Vorname");
    }

    /**
     * Uses the guardian's names but the reader's own AkademGrad column.
     */
    public String getTitledFullNameErBe() {
        return doLeserAddOn.getTitledFullName("AkademGrad", "ErBeNanam", "ErBeVornam");
    }

    public String getTitledFullNameVN() {
        return doLeserAddOn.getTitledFullNameVN("AkademGrad", "Nachname", "Vorname");
    }

    /**
     * Is reader organised with guardian
     */
    public boolean isToWriteToGuardian(boolean writeToGuardianIfAvailable) {
        // Like isGuarded, but the caller's flag must also be true; getAdresslines and
        // getSalutation use it to switch to the ErBe columns.
        if (writeToGuardianIfAvailable && Parameter.getInstance().getValueAsBoolean(Parameter.ADMINISTER_GUARDIAN))
            if (getText("ErBeNanam").trim().length() > 0)
                return true;
        return false;
    }

    /**
     * Jahrgang of actual DoLeser
     */
    public String getKlassenstufe() {
        // Same as getKlassenstufe(false): the stored A.JAHRGANG value is returned unchanged.
        return getKlassenstufe(false);
    }


    public String getKlassenstufe(boolean preview) {
        return getKlassenstufe(getText(A.JAHRGANG), preview);
    }

    /**
     * @param preview consider next year if true
     */
    public String getKlassenstufe(String jahrgang, boolean preview) {
        if (jahrgang.length() != 0)
            "0".equals(jahrgang);
        // Only with preview and a value other than "0" is the value passed to the data manager's
        // increase; every other case returns the value as given and logs "Jahrgang missing", also
        // when preview is false.
        if ( preview && !"0".equals(jahrgang) )
            jahrgang = Global.getInstance().getDataManager().increase(jahrgang);
        else
            Logger.getInstance().debug(getClass(), "Jahrgang missing");
        return jahrgang;
    }

    /**
     * Uses Geboren; without it, a birth year between 1801 and 2999 is taken as 1 July of that
     * year, e.g. 2010 gives 2010-07-01. With neither, or if that parse fails, the result is -1.
     */
    public int getAgeAt(Date date) {
        Date born = getDate("Geboren");
        if (born == null) {
            int geburtsjahr = getInt(A.GEBURTSJAHR);
            if (geburtsjahr > 1800 && geburtsjahr < 3000) {
                if (bornFormat == null)
                    bornFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    born = new Date(bornFormat.parse(Integer.toString(geburtsjahr) + "-07-01").getTime());
                } catch (ParseException e) {
                    Logger.getInstance().error(getClass(), e);
                }
            }
        }

        int age = -1;
        if (born != null)
            age = MustCalendar.getDiffYears(born, date);

        return age;
    }

    /**
     * Answers the same question as getDeletionHindrance as a single boolean: any loan blocks
     * deletion, and with the invoice module or cloud so does any invoice row for this LeserNi.
     */
    public boolean isDeletionAllowed(Identifier identifier) {
        if (doAusl == null)
                register( doAusl = new DoAusl( getConnection() ) );
        if (doAusl.countLends(identifier) > 0)
            return false;

        if (Global.isInvoiceModuleOrCloud()) {
            if (doRechnung == null)
                register( doRechnung = new DoRechnung( getConnection() ) );

            if (doRechnung.count(A.LESER_NI, identifier.getIntIdentifier()) > 0)
                // (closed => disposal possible ?)
                return false;
        }
        return true;
    }

    /**
     * Collects a readable hint per blocking reason instead of a boolean; an empty container means
     * nothing blocks. Purchases are checked here but not in isDeletionAllowed.
     */
    public HintContainer getDeletionHindrance(Identifier identifier) {
        HintContainer hc = new HintContainer();
        if (doAusl == null)
                register( doAusl = new DoAusl( getConnection() ) );
        if (doAusl.countLends(identifier) > 0)
            hc.addHint(R.getString("Ausleihe"));

        if (Global.isInvoiceModuleOrCloud()) {
            if (doRechnung == null)
                register( doRechnung = new DoRechnung( getConnection() ) );
            if (doRechnung.contains("LeserNi", identifier)) {
                synchronized(doRechnung) {
                    // The invoice number shown is taken from the first invoice row selected by
                    // getWcCurrent, that is for the current row's LeserNi.
                    doRechnung.select("*", getWcCurrent(doRechnung));
                    doRechnung.nextRow();
                    hc.addHint(R.getString("Rechnung_offen")+": " + doRechnung.getInt("RechnNr"));
                    doRechnung.closeQuery();
                }
            }

            if (doKauf == null)
                    register( doKauf = new DoKauf( getConnection() ));
            if (doKauf.getSum(identifier) > 0)
                hc.addHint(R.getString("Kauf"));
        }
		return hc;
    }

    //---------------------------------------------------------------------+
    // Mahnung
    //---------------------------------------------------------------------+

    /**
     * @return   first date of doAusl
     */
    public Date hasGotDueMediaLongerThan(int dueDays) {
        // Returns the earliest due date among the current reader's loans that are due at or before
        // the cutoff, or null when there is none; sorting by Rueckgabe makes the first row the
        // earliest.
        Date result = null;
        if (doAusl == null)
                register( doAusl = new DoAusl( getConnection() ) );

        synchronized(doAusl) {
            WhereCondition wc = getWhereConditionDueMediaLongerThan(dueDays, doAusl);
            wc.append(A.LESER_NI, getIdentifyValueInt());
            doAusl.select("Rueckgabe", wc, "Rueckgabe");
            if( doAusl.nextRow() )
                result = doAusl.getDate("Rueckgabe");
            doAusl.closeQuery();
        }
        return result;
    }

    /**
     * The cutoff is 23:59 of the day dueDays before today; e.g. with 14, a loan due on that day
     * still counts, and a loan due the day after does not.
     */
    public WhereCondition getWhereConditionDueMediaLongerThan(int dueDays, DoAusl doAusl) {
        WhereCondition wc = new WhereCondition(doAusl);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE,      59);
        cal.add(Calendar.DAY_OF_YEAR, -dueDays);
        wc.append("Rueckgabe", "<=", new Date( cal.getTimeInMillis() ));
        return wc;
    }

    /**
     * delivers true if there is an open invoice
     */
    public boolean hasGotOpenInvoices(Identifier identifier) {
        // Without the invoice module or cloud this returns false at once; otherwise any invoice
        // row with this LeserNi counts, since the select filters on nothing else.
        Logger.getInstance().debug(getClass(), "open invoices, module = " + Global.isInvoiceModuleOrCloud());
        if(!Global.isInvoiceModuleOrCloud())
	        return false;
        boolean result = false;
        if (doRechnung == null)
                register( doRechnung = new DoRechnung( getConnection() ) );
        synchronized(doRechnung) {
            WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doRechnung);
            wc.append(A.LESER_NI, identifier.getIntIdentifier());
            doRechnung.select(wc);
            if( doRechnung.nextRow() ) {
                result = true;
            }
            doRechnung.closeQuery();
        }
        Logger.getInstance().debug(getClass(), "invoices found = " + result);
        return result;
    }

    /**
     * Gets the current Mahnstufe of actual reader.
     */
    public int getDunningLevel() {
        // Recomputes only when the current reader differs from the one cached in
        // leserNiOfDunningLevel.
        if( getIdentifyValueInt() != leserNiOfDunningLevel )
            computeDunningLevel();

        return dunnLev;
    }

    /**
     * Computes the current dunning level of actual reader.
     * Take DoMahnung elements to initialise this method.
     */
    private int computeDunningLevel() {
        // Reads the reader's dunning rows ordered by MedienNi, then Mahndatum, and returns the
        // highest level over all media; e.g. three rows for one medium, each with the same
        // Rueckgabe as its current loan, give levels 1, 2, 3 and the result 3.
        dunnLev = 0;
        int medLev = -99999;
        // -2 makes the first row always count as a new medium; -99999 marks a medium whose loan
        // could not be loaded, so it can never raise dunnLev above 0.
        int lastMedienNi = -2;
        boolean loan = false;
        if (doMahnung == null)
                register( doMahnung = new DoMahnung(getConnection()) );
        if (doAusl == null)
                register( doAusl = new DoAusl(getConnection()) );
        synchronized(doMahnung) {
            doMahnung.select("*", getWcCurrent(doMahnung), "MedienNi, Mahndatum");
            while( doMahnung.nextRow() ) {
                int medienNi = doMahnung.getInt("MedienNi");
                if( medienNi != lastMedienNi ) {                     // new loan
                    // The loan must stay loaded in doAusl, because fits compares the following
                    // dunning rows of the same medium with it.
                    if( (loan = doAusl.load(medienNi)) )             // an loan-attribute of doAusl must be present
                        if( fits() )
                            medLev = 1;
                        else
                            medLev = 0;
                    else
                        medLev = -99999;
                    lastMedienNi = medienNi;
                }
                else if( loan && fits() )                                // further dunning for actual loan
                    medLev++;

                if( medLev > dunnLev )                               // maximum for original dunning level for actual or new media
                    dunnLev = medLev;
            }
            doMahnung.closeQuery();
        }
        leserNiOfDunningLevel = getIdentifyValueInt();
        return dunnLev;
    }

    /**
     * Adds each row's MaGebuehr, using DUNNING_CHARGE_PER_MEDIA times 0.01 when it is 0, plus
     * DUNNING_CHARGE_PER_REMINDER times 0.01 per letter. E.g. rows with fees 0, 0 and 2.00, where
     * the first two share one timestamp, with parameters 150 and 200: 1.50 + 1.50 + 2.00 plus 2
     * letters at 2.00, giving 9.00.
     */
    public double getFee() {
        double result = 0d;
        double standardCharge = Parameter.getInstance().getValueAsInt(Parameter.DUNNING_CHARGE_PER_MEDIA) * 0.01;
        Date lastMahn = null;
        int letters = 0;
        if (doMahnung == null)
                register( doMahnung = new DoMahnung(getConnection()));
        synchronized(doMahnung) {
            doMahnung.select("*", getWcCurrent(doMahnung), "Mahndatum");
            while( doMahnung.nextRow() ) {
                Date mahndatum = doMahnung.getDate("Mahndatum");
                if (mahndatum != null) {
                    if (lastMahn == null)
                        letters++;
                    else {
                        // Rows whose dunning dates lie within 10000 ms (10 seconds) of the
                        // previous row are treated as one letter; a row without a date adds no
                        // letter and makes the next dated row start a new one.
                        if (Math.abs(mahndatum.getTime() - lastMahn.getTime()) > 10000)
                            letters++;
                    }
                }
                double maGebuehr = doMahnung.getDouble("MaGebuehr");
                if (maGebuehr == 0d)
                    maGebuehr = standardCharge;
                result += maGebuehr;
                lastMahn = mahndatum;
            }
            doMahnung.closeQuery();
            result +=  letters * Parameter.getInstance().getValueAsInt(Parameter.DUNNING_CHARGE_PER_REMINDER) * 0.01;
            return result;
        }
    }

    /**
     * Is actual DoMahnung belonging to actual DoAusl (with a MedienNi but no other parameter ?)
     */
    private boolean fits() {
        // Both doMahnung and doAusl must have a current row; Date.equals compares milliseconds, so
        // the two due dates must match exactly, time included.
        if(doMahnung.getDate("Rueckgabe") != null  &&
           doMahnung.getDate("Rueckgabe").equals(doAusl.getDate("Rueckgabe")))
        {
            return true;
        }
        return false;
    }

    /**
     * Requires an IBAN of at least 22 characters and a non-empty BIC and account holder;
     * extendReadyForSepa only asks for non-empty values, so a row matched there can still fail
     * this check.
     */
    public boolean isReadyForSepa() {
        if (getText("LastIBAN").length() >= 22  && getText("LastBIC").length() > 0 && getText("KontoInhab").length() > 0)
            return true;
        else
            return false;
    }

    /**
     * Adds three non-empty conditions to the caller's condition.
     */
    public void extendReadyForSepa(WhereCondition wc) {
        wc.append("LastIBAN", "<>", "");
        wc.append("LastBIC", "<>", "");
        wc.append("KontoInhab", "<>", "");
	}

	/**
	 * Bracketed so that the three alternatives join the caller's other conditions as one group:
	 * any empty IBAN, BIC or account holder matches.
	 */
	public void extendNotReadyForSepa(WhereCondition wc) {
	    wc.openBracket();
        wc.appendOr("LastIBAN", "");
        wc.appendOr("LastBIC", "");
        wc.appendOr("KontoInhab", "");
        wc.closeBracket();
	}
    /**
     * Readers who lack SEPA data and have not been marked keinSEPA.
     */
    public void extendMissingSepa(WhereCondition wc) {
		extendNotReadyForSepa(wc);
		wc.append("keinSEPA", false);
    }

    public boolean isRepeatedDebit() {
        return REPEATED_DEBIT.equals(getText("SEPAStatus"));
    }

    public void setRepeatedDebit() {
        setText("SEPAStatus", REPEATED_DEBIT);
    }

    /**
     *  Delete reader together with dependent entries;
     *  a reader that is not yet archived is copied to LeserAbg first.
     */
    public boolean delete() {
        // An archived reader loses its loan history; any other reader is first copied to the
        // archive through doLeserAsTrashSource, before any related data is removed.
        if (this instanceof DoLeserAbg) {
            if (doAuslHist == null)
                    register( doAuslHist = new DoAuslHist(getConnection()));
            doAuslHist.deleteAllForReader(getIdentifyValueInt());
        }
        else {
            // Leser => LeserAbg
            if (doLeserAsTrashSource == null)
                register(doLeserAsTrashSource = new DoLeser(getConnection(), edocd));
            if (doLeserAbg == null)
                register(doLeserAbg = new DoLeserAbg(getConnection(), edocd));
            doLeserAsTrashSource.load(getIdentifier());
            doLeserAbg.createEntry(doLeserAsTrashSource);
        }
        // Related rows are removed, and damage records anonymized, before the reader row itself;
        // none of this is undone here when super.delete returns false.
        if (doVormerkung == null)
                register( doVormerkung = new DoVormerkung(getConnection()));
        doVormerkung.deleteAllForReader(getIdentifyValueInt());
        if (doMahnung == null)
                register( doMahnung = new DoMahnung(getConnection()));
        doMahnung.deleteReader(getIdentifyValueInt());
        if (doLeserBuchInfo == null)
                register( doLeserBuchInfo = new DoLeserBuchInfo(getConnection()) );
        doLeserBuchInfo.deleteAllForReader(getIdentifyValueInt());
        if (doAnwesend == null)
                register( doAnwesend = new DoAnwesend(getConnection()) );
        doAnwesend.deleteAllForReader(getIdentifyValueInt());
        if (doLizenz == null)
                register( doLizenz = new DoLizenz(getConnection()) );
        doLizenz.deleteAllForReader(getIdentifyValueInt());

        if (doBeschaed == null)
            register(doBeschaed = new DoBeschaed(getConnection()));
        doBeschaed.anonymizeForUser(getIdentifyValueInt());

        boolean result = super.delete();

        // Course links and purchases are removed only after the reader row was deleted.
        if (result) {
            if (doLeserKurse == null) {
                register(doLeserKurse =new DoLeserKurse(getConnection()));
            }
            doLeserKurse.unlinkAllKurse(getIdentifier());

            if (doKauf == null) {
                register(doKauf = new DoKauf(getConnection()));
            }
            doKauf.deleteReader(getIdentifyValueInt());
        }

        return result;
    }

    /**
     * Builds a condition on A.LESER_NI equal to the current row's id, for the table of the given
     * data object.
     */
    private WhereConditionForPrepStmts getWcCurrent(DataObject dataObject) {
        WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(dataObject);
        wc.append(A.LESER_NI, getIdentifyValueInt());
        return wc;
    }

}
