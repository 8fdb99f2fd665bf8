/*
 * Collects the application-wide constants used across the library, on top of those inherited from
 * ApplConstStd. These include the user group keys and their labelled table, the list of data
 * object classes, key/label tables for form selections and order decisions, import and order
 * status codes, paper format keys, image file names and a dunning limit. Several labels come from
 * R.getString inside field initializers or the static block. Those lookups therefore run once,
 * when the class is first initialized, and the text found then stays fixed for the rest of the
 * run.
 */
package lib.common;

import de.lorvatra.dataobj.DoChangeLog;
import de.lorvatra.middle.ApplConstStd;
import de.lorvatra.middle.UserGroup;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.util.KeyValuePairNum;

import lib.data.DoAnwesend;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoAuslHist;
import lib.data.DoAuslK;
import lib.data.DoBedarPos;
import lib.data.DoBedarfPl;
import lib.data.DoBeschaed;
import lib.data.DoBestellP;
import lib.data.DoBilingual;
import lib.data.DoClosed;
import lib.data.DoFachber;
import lib.data.DoFrmdSpra;
import lib.data.DoIdent;
import lib.data.DoInterKreis;
import lib.data.DoKatAuslgru;
import lib.data.DoKatDatei;
import lib.data.DoKatPending;
import lib.data.DoKata;
import lib.data.DoKataKurse;
import lib.data.DoKataNutz;
import lib.data.DoKauf;
import lib.data.DoKlarSyst;
import lib.data.DoKurse;
import lib.data.DoLegrMedart;
import lib.data.DoLeser;
import lib.data.DoLeserAbg;
import lib.data.DoLeserBuchInfo;
import lib.data.DoLeserGru;
import lib.data.DoLeserKurse;
import lib.data.DoLeserPostn;
import lib.data.DoLizenz;
import lib.data.DoMahnGeri;
import lib.data.DoMahnung;
import lib.data.DoMandant;
import lib.data.DoMedAbgGrnd;
import lib.data.DoMedArt;
import lib.data.DoMediAbh;
import lib.data.DoMedien;
import lib.data.DoMedienAbg;
import lib.data.DoNichtVf;
import lib.data.DoParam;
import lib.data.DoParamUser;
import lib.data.DoPosten;
import lib.data.DoProjekt;
import lib.data.DoRechMahn;
import lib.data.DoRechnung;
import lib.data.DoReihe;
import lib.data.DoReligion;
import lib.data.DoSchadCodes;
import lib.data.DoSchlagwKet;
import lib.data.DoSchlagwort;
import lib.data.DoSperrKat;
import lib.data.DoSperrung;
import lib.data.DoSprache;
import lib.data.DoStatMedien;
import lib.data.DoSynonyme;
import lib.data.DoSystem;
import lib.data.DoTermRepla;
import lib.data.DoUser;
import lib.data.DoVormerkung;
import lib.data.DoZweig;
import lib.data.DoZweigst;

/**
 * Application wide constants.
 */
public final class ApplConst extends ApplConstStd {
	
	public static final String COPYRIGHT = "(C) Copyright Max Mustermann 1999-2023";

	/**
	 * Holds two separator characters, a semicolon and a line feed, not a single two-character
	 * delimiter.
	 */
	public static final String CATCHWORD_SEPARATORS = ";\n";

	public static final String DATABASE_DEFAULT_NAME = "perpustakaan";

	/**
	 * Group keys are strings, and not all of them are digits ("5W", "E"). They must therefore be
	 * compared as strings and never parsed as numbers. The keys "4" and "8" are not assigned here.
	 */
	public static final String USER_GROUP_KEY_ADMIN = "1";
	public static final String USER_GROUP_KEY_ORGANIZER_ENHANCED = "2";
	public static final String USER_GROUP_KEY_ORGANIZER = "3";
	
	public static final String USER_GROUP_KEY_WORKER = "5";
	public static final String USER_GROUP_KEY_WORKER_WITHOUT_DELETION = "5W";
	
	public static final String USER_GROUP_KEY_LENDER = "6";
	public static final String USER_GROUP_KEY_LENDER_ONLY = "7";
	public static final String USER_GROUP_KEY_OPAC = "9";
	public static final String USER_GROUP_KEY_EXCLUDED = "E";

	/**
	 * Pairs each group key constant above with a localized label, one entry per constant, in
	 * descending order of rights. Because the labels are resolved at class load, a later change of
	 * locale does not update them.
	 */
	public static final UserGroup[] USER_GROUPS = { 
		new UserGroup(ApplConst.USER_GROUP_KEY_ADMIN, R.getString("Administrator")),
		new UserGroup(ApplConst.USER_GROUP_KEY_ORGANIZER_ENHANCED, R.getString("Organisator_(Parameter-berechtigt)")),
		new UserGroup(ApplConst.USER_GROUP_KEY_ORGANIZER, R.getString("Organisator")),
		new UserGroup(ApplConst.USER_GROUP_KEY_WORKER, R.getString("Mitarbeiter")),
		new UserGroup(ApplConst.USER_GROUP_KEY_WORKER_WITHOUT_DELETION, R.getString("Mitarbeiter_nur_Neuanlagen")),
		new UserGroup(ApplConst.USER_GROUP_KEY_LENDER, R.getString("Ausleiher_mit_Ruecknahme")),
		new UserGroup(ApplConst.USER_GROUP_KEY_LENDER_ONLY, R.getString("Ausleiher_ohne_Ruecknahme")),
		new UserGroup(ApplConst.USER_GROUP_KEY_OPAC, R.getString("OPAC-Benutzer")),
		new UserGroup(ApplConst.USER_GROUP_KEY_EXCLUDED, R.getString("ausgeschlossen"))
	};

	/**
	 * Raw Class array mixing one data object class from the base package (DoChangeLog) with the
	 * lib.data ones. A new data object class has to be added here explicitly to appear in this
	 * list.
	 */
	public static final Class[] DATAOBJECT_CLASSES = new Class[]{
	    DoAusl.class, 
	    DoClosed.class,	
	    DoIdent.class, 			
	    DoKata.class, 
	    DoLeser.class, 
	    DoLeserGru.class, 
	    DoAuslGru.class, 
	    DoMedArt.class, 
	    DoMedien.class, 
	    DoNichtVf.class,
		DoParam.class,
		DoSperrKat.class,
		DoSperrung.class,
		DoSystem.class,
		DoUser.class,
		DoStatMedien.class,
		DoSchlagwort.class,
		DoVormerkung.class,
		DoAuslHist.class,
		DoTermRepla.class,
		DoSchlagwKet.class,
		DoKatPending.class,
		DoKurse.class,
		DoLeserKurse.class,
		DoKataKurse.class,
		DoMediAbh.class,
		DoZweigst.class,
		DoMahnung.class,
		DoRechnung.class,
		DoKauf.class,
		DoKatAuslgru.class,
		DoFachber.class,
		DoBedarfPl.class,
		DoBedarPos.class,
		DoBestellP.class,
		DoKlarSyst.class,
		DoMahnGeri.class,
		DoMedienAbg.class,
		DoLeserAbg.class,
		DoSprache.class,
		DoReihe.class,
		DoInterKreis.class,
		DoChangeLog.class,
		DoMandant.class,
		DoFrmdSpra.class,
		DoReligion.class,
		DoSynonyme.class,
		DoParamUser.class,
		DoBeschaed.class,
		DoProjekt.class,
		DoLegrMedart.class,
		DoLeserBuchInfo.class,
		DoZweig.class,
		DoBilingual.class,
		DoKataNutz.class,  
		DoKatDatei.class,
		DoAuslK.class,
		DoPosten.class,
		DoLeserPostn.class,
		DoAnwesend.class,
		DoLizenz.class,
		DoMedAbgGrnd.class,
		DoRechMahn.class,
		DoSchadCodes.class
	};
	
	//-- Experte Statistik Numerische Auswertungen -------------------------------
	public static final int EXP_LEVEL_AUT_TITEL = 0;
	/**
	 * Only the two extreme levels, 0 and 9, have named constants, and only these two appear in
	 * EXP_LEVEL.
	 */
	public static final int EXP_LEVEL_MAX = 9;
	/**
	 * Sized for exactly two entries. The static block below fills them after this initializer has
	 * created the array. Slot 0 holds level 0 and slot 1 holds level 9, each with its resource
	 * label.
	 */
	public static final KeyValuePairNum[] EXP_LEVEL = new KeyValuePairNum[2];
	static {
		EXP_LEVEL[0] = new KeyValuePairNum(EXP_LEVEL_AUT_TITEL, R.getString("Text_EXP_LEVEL_AUT_TITEL"));
		EXP_LEVEL[1] = new KeyValuePairNum(EXP_LEVEL_MAX, R.getString("Text_EXP_LEVEL_MAX"));
	}
		
	//-- Import --------------------------------------------------------------------
	public static final int STATUS_NEW = 0;
	/**
	 * Import status codes run from 0 to 4 without gaps, so each code can be used directly as an
	 * index into IMPORTSTATUUS.
	 */
	public static final int STATUS_IN_PROGRESS = 1;
	public static final int STATUS_RETRY = 2;
	public static final int STATUS_NO_DATA = 3;
	public static final int STATUS_DONE = 4;
	
	/**
	 * Indexed by the STATUS_ codes above, so for example STATUS_DONE = 4 selects "Fertig". A new
	 * status must be appended at the position equal to its code. These texts are not passed
	 * through R.getString here.
	 */
	public static final String[] IMPORTSTATUUS = {
		"Erfasst", "In_Bearbeitung", "Neuer_Versuch", "Keine_Daten", "Fertig"
	};
	
	/**
	 * Paper format keys are short strings, and the landscape A6 variant adds the suffix "ls" to
	 * the A6 key.
	 */
	public static final String DIN_A4 = "4";
	public static final String DIN_A6 = "6";
	public static final String DIN_A6_LANDSCAPE = "6ls";
	public static final String ENDLESS_80 = "E80";
	
	//-- Formular Leser Information - Religion / Einzelunterricht / Fremdsprachen / bilinguale Klasse --
	public static final KeyValuePairAlpha[] RELIGION = new KeyValuePairAlpha[] {
		new KeyValuePairAlpha("RK", "RK"),
		new KeyValuePairAlpha("EV", "EV"),
		new KeyValuePairAlpha("Eth", "Eth"),
		new KeyValuePairAlpha("Isl", "Isl")
	};
	 
	/**
	 * Keys are single letters, while the values are full descriptive names.
	 */
	public static final KeyValuePairAlpha[] ZWEIGE = new KeyValuePairAlpha[] {
		new KeyValuePairAlpha("N", "naturwissenschaftlich"),
		new KeyValuePairAlpha("S", "neusprachlich"),
		new KeyValuePairAlpha("A", "altsprachlich")
	};
 
	/**
	 * Keys are between one and three characters long, and for "ISP" the key and the value are the
	 * same text.
	 */
	public static final KeyValuePairAlpha[] FREMDSPACHEN = new KeyValuePairAlpha[] {
		new KeyValuePairAlpha("E", "Englisch"),
		new KeyValuePairAlpha("L", "Latein"),
		new KeyValuePairAlpha("F", "Französisch"),
		new KeyValuePairAlpha("I", "Italienisch"),
		new KeyValuePairAlpha("ISP", "ISP"),
		new KeyValuePairAlpha("Spa", "Spanisch"),
		new KeyValuePairAlpha("Ch", "Chinesisch")
	};
 
	//-- Bedarfsplan Bestellvorschlag ------------------------------------------
	/* Bestellvorschläge können auf Leihe, Kauf oder Eigeninitiative gesetzt werden,
	 * Schlüssel sind einstellig. */
	public static final KeyValuePairAlpha DECISION_LEIHE = new KeyValuePairAlpha("L", R.getString("Leihe"));
	/**
	 * Each decision key is a single letter, which stays distinct from the empty key used for "no
	 * entry" in DECISION.
	 */
	public static final KeyValuePairAlpha DECISION_KAUF = new KeyValuePairAlpha("K", R.getString("Kauf"));
	public static final KeyValuePairAlpha DECISION_EIGENINITIATIVE = new KeyValuePairAlpha("E", R.getString("Eigeninitiative"));
	/**
	 * The first entry has an empty key and stands for no decision. The other three reuse the
	 * DECISION_ constants, so an element taken from this array can be compared by reference with
	 * DECISION_LEIHE, DECISION_KAUF or DECISION_EIGENINITIATIVE.
	 */
	public static final KeyValuePairAlpha[] DECISION = new KeyValuePairAlpha[] {
			new KeyValuePairAlpha("", R.getString("k.A.")), 
			DECISION_LEIHE,
			DECISION_KAUF,
			DECISION_EIGENINITIATIVE
	};

	//-- Status ---------------------------------------------------------------------------
	public static final String STATUS_LEGEND_KEY_IN_BEARBEITUNG = "0";
	public static final String STATUS_LEGEND_KEY_BESTELLT = "1";
	public static final String STATUS_LEGEND_KEY_ZURUECKGESTELLT = "2";
	public static final String STATUS_LEGEND_KEY_ABGESCHLOSSEN = "3";
	/**
	 * Each row is a {key, label} pair using the keys "0" to "3". Unlike DECISION, the labels here
	 * are literal German text and are not localized.
	 */
	public static final String[][] STATUS_LEGEND = new String[][] {
		{STATUS_LEGEND_KEY_IN_BEARBEITUNG, "in Bearbeitung"},
		{STATUS_LEGEND_KEY_BESTELLT, "bestellt"},
		{STATUS_LEGEND_KEY_ZURUECKGESTELLT, "zurückgestellt"},
		{STATUS_LEGEND_KEY_ABGESCHLOSSEN, "abgeschlossen"}
	};

	//-- Image file names ---------------------------------------------------------------
	public static final String BOOK_IMAGE_NAME = "book.png";  
	/**
	 * The small image names follow the pattern of medium type plus ".png".
	 */
	public static final String CD_IMAGE_NAME = "cd.png";
	public static final String DVD_IMAGE_NAME = "dvd.png";
	public static final String BD_IMAGE_NAME = "bd.png";

	/**
	 * Each large variant inserts "2" before the extension of the matching small image name, for
	 * example "cd.png" becomes "cd2.png".
	 */
	public static final String BOOK_IMAGE_NAME_BIG = "book2.png";
	public static final String CD_IMAGE_NAME_BIG = "cd2.png";
	public static final String DVD_IMAGE_NAME_BIG = "dvd2.png";
	public static final String BD_IMAGE_NAME_BIG = "bd2.png";

	//-- HTTP ----------------------------------------------------------------------------------
	public static final String HTTP_SYNCH_FAILURE_TEXT_BEGIN = "contact successful but failure";

	//-- DUNNING ----------------------------------------------------------------------------------
    public static final int DUNNING_MAX = 3;
}
