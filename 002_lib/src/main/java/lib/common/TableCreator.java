/*
 * Keeps the application's database schema current and seeds it with starting data.
 * getAllDataObjects lists every data object whose table belongs to a full schema, and
 * isCreationNecessary decides whether that schema must be built from scratch. For a new schema,
 * tablesCreated inserts MedArt, FrmdSpra, Religion, Zweig and SchadCodes rows. For an existing
 * one, getUpdateLevel probes tables and columns to find the lowest missing update level, and
 * updateDatabase then runs every step from that level upward. Those steps create or alter tables,
 * migrate rows and rewrite stored SRU parameters. Several steps discard the Parameter singleton
 * and reopen the main connection held by Global before they read or write more data.
 */
package lib.common;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataUtil;
import de.lorvatra.dataobj.DirectDataObject;
import de.lorvatra.dataobj.DoChangeLog;
import de.lorvatra.dataobj.EntityInfo;
import de.lorvatra.dataobj.IdManager;
import de.lorvatra.dataobj.TableCreatorStd;
import de.lorvatra.io.Logger;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.util.StringFunctions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import lib.data.A;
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
import lib.data.DoKataDupl;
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
import lib.data.DoStandort;
import lib.data.DoStatLeser;
import lib.data.DoStatMedien;
import lib.data.DoSynonyme;
import lib.data.DoSystem;
import lib.data.DoTermRepla;
import lib.data.DoUser;
import lib.data.DoVormerkung;
import lib.data.DoZweig;
import lib.data.DoZweigst;

/**
 * Extends TableCreatorStd with this schema's entity list, creation check, database name, version
 * probe, update steps and first-install rows; dbModifier, createTable, updateTable and inform used
 * below are not declared in this class and come from the base class.
 */
public class TableCreator extends TableCreatorStd {

	/**
	 * Update levels form one ascending sequence: getUpdateLevel reports the lowest level whose
	 * structure is missing, and updateDatabase runs each step whose constant is at least that
	 * level, so a new level needs both a higher constant and a matching probe.
	 */
	public static final int UPDATE_USER = 1;

	public static final int UPDATE_STATISTIC = 2;

	public static final int UPDATE_PARAMETER = 3;

	public static final int UPDATE_CATCHWORD = 4;

	public static final int UPDATE_ESSAY = 5;

	public static final int UPDATE_RESERVATION = 6;

	public static final int UPDATE_INFOLINK = 7;

	public static final int UPDATE_IDENTCNT = 8;

	public static final int UPDATE_ANTOLIN = 9;

	public static final int UPDATE_SUCHFELD = 10;

	public static final int UPDATE_GAMES = 11;

	public static final int UPDATE_KATPENDING = 12;

	public static final int UPDATE_KURSE = 13;

	public static final int UPDATE_STAT_INDEX = 14;

	public static final int UPDATE_MEDIABH = 15;

	/**
	 * Probed through the DtClosedTo column of the DoClosed table; its step in updateDatabase
	 * updates that table.
	 */
	public static final int UPDATE_CLOESED_TO = 16;

	public static final int UPDATE_RELIGION = 17;

	public static final int UPDATE_RECHNUNG = 18;

	public static final int UPDATE_LESERNACHRICHT = 19;

	public static final int UPDATE_SIGN3 = 20;

	public static final int UPDATE_RECH_KAT = 21;

	public static final int UPDATE_JAHRGANG = 22;

	public static final int UPDATE_KATAUSLGRU = 23;

	public static final int UPDATE_WAEHRUNG = 24;

	public static final int UPDATE_KLARTEXTSYSTEMATIK = 25;

	public static final int UPDATE_GERICHTLICHES_MAHNVERFAHREN = 26;

	public static final int UPDATE_MEDIEN_ABGANG = 27;

	public static final int UPDATE_CHANGE_LOG = 28;

	public static final int UPDATE_MANDANT = 29;

	public static final int UPDATE_FREMDSPRACHE = 30;

	public static final int UPDATE_SYNONYME = 31;

	public static final int UPDATE_TONSPUREN = 32;

	/**
	 * No constant uses the value 33, so no probe and no update step exist for it.
	 */
	public static final int UPDATE_PROJEKT = 34;

	public static final int UPDATE_ACRONYM = 35;

	public static final int UPDATE_USER_PROLONG = 36;

	public static final int UPDATE_KLASSENSTUFE = 37;

	public static final int UPDATE_LESER_BUCH_INFO = 38;

	public static final int UPDATE_NICHT_OEFFENTLICH = 39;

	/**
	 * Probed through the Klassenst2 column of Katalog; updateDatabase has no block for 40, so a
	 * database reported at this level starts with the UPDATE_KATA_KURSE block (41).
	 */
	public static final int UPDATE_KLASSENSTUFE_2_BIS_4 = 40;

	public static final int UPDATE_KATA_KURSE = 41;

	public static final int UPDATE_NUTZDAUER = 42;

	public static final int UPDATE_NUTZDAUER_2 = 43;
	
	public static final int UPDATE_DOKUMENTE = 44;
	
	public static final int UPDATE_AUSLK = 45;
	
	public static final int UPDATE_AUSLGRUFOLGE = 46;

	public static final int UPDATE_SEPA = 47;
	
	public static final int UPDATE_GEBURTSJAHR = 48;

	public static final int UPDATE_ALTERSEMPFEHLUNGSBEMERKUNG = 49;
	
	public static final int UPDATE_LETZTE_AUSLEIHE = 50;
	
	public static final int UPDATE_STANDARDPOSTEN = 51;

	public static final int UPDATE_BESCHAED_RECHNUNG = 52;
	
	public static final int UPDATE_SEPA_NICHT_VORGESEHEN = 53;
	
	public static final int UPDATE_RECHNUNG_VON_BESCHAEDIGUNG = 54; 

	public static final int UPDATE_HOCHSTUFUNG = 55; 
	
	public static final int UPDATE_ZS_ABO = 56; 
	
	public static final int UPDATE_BILD_EIGEN = 57; 
	
	public static final int UPDATE_ANWESENHEIT = 58;
	
	public static final int UPDATE_LIZENZSCHLUESSEL = 59; 
	
	public static final int UPDATE_BUCHSATZ = 60; 
	
	public static final int UPDATE_LIZENZSCHLUESSEL_LAENGE = 61; 
	
	public static final int UPDATE_VERBRAUCH = 62; 

	public static final int UPDATE_ABGANGSGRUENDE = 63; 

	public static final int UPDATE_RECHNUNG_NACH_MAHNUNG = 64; 

	public static final int UPDATE_BENUTZER_AUSLK = 65;
	
	public static final int UPDATE_AUSLGRUARCHIV = 66;
	
	public static final int UPDATE_ALTERSKONTROLLE = 67;
	
	public static final int UPDATE_PASSBILD = 68;
	
	public static final int UPDATE_STANDORT = 69;
	
	/**
	 * Highest level; together with UPDATE_STANDORT it is probed first in getUpdateLevel, and only
	 * when both probes succeed is the up-to-date sentinel returned.
	 */
	public static final int UPDATE_DUPLIKAT = 70;

	/**
	 * Hands the base class the same array as getAllDataObjects(), built with the global
	 * construction details.
	 */
	protected EntityInfo[] getAllEntityInfos() {
		return getAllDataObjects();
	}

	public static DataObject[] getAllDataObjects() {
		return getAllDataObjects(Global.getInstance());
	}

	/**
	 * Builds a fresh instance of each data object on every call, so callers may change the
	 * returned objects freely. The first group receives docd; the last five (DoMedAbgGrnd,
	 * DoRechMahn, DoSchadCodes, DoStandort, DoKataDupl) use no-argument constructors, so docd does
	 * not reach them.
	 */
	public static DataObject[] getAllDataObjects(DataObjectConstructionDetails docd) {
		return new DataObject[] { new DoIdent(docd), new DoParam(docd), new DoUser(docd), new DoKata(docd),
				new DoMedien(docd), new DoLeser(docd), new DoAusl(docd), new DoNichtVf(docd), new DoClosed(docd),
				new DoMedArt(docd), new DoSystem(docd), new DoSperrung(docd), new DoSperrKat(docd),
				new DoLeserGru(docd), new DoAuslGru(docd), new DoStatMedien(docd), new DoSchlagwort(docd),
				new DoVormerkung(docd), new DoAuslHist(docd), new DoTermRepla(docd), new DoSchlagwKet(docd),
				new DoKatPending(docd), new DoKurse(docd), new DoLeserKurse(docd), new DoKataKurse(docd),
				new DoMediAbh(docd), new DoMahnung(docd), new DoRechnung(docd), new DoKauf(docd),
				new DoKatAuslgru(docd), new DoFachber(docd), new DoBedarfPl(docd), new DoBedarPos(docd),
				new DoBestellP(docd), new DoKlarSyst(docd), new DoMahnGeri(docd), new DoMedienAbg(docd),
				new DoLeserAbg(docd), new DoSprache(docd), new DoReihe(docd), new DoInterKreis(docd),
				new DoChangeLog(docd), new DoMandant(docd), new DoFrmdSpra(docd), new DoReligion(docd),
				new DoSynonyme(docd), new DoParamUser(docd), new DoBeschaed(docd), new DoProjekt(docd),
				new DoLegrMedart(docd), new DoLeserBuchInfo(docd), new DoZweig(docd), new DoBilingual(docd),
				new DoKataNutz(docd), new DoKatDatei(docd), new DoAuslK(docd), new DoPosten(docd), new DoLeserPostn(docd),
				new DoAnwesend(docd), new DoLizenz(docd), 
				
				
				new DoMedAbgGrnd(), new DoRechMahn(), new DoSchadCodes(),
				new DoStandort(), new DoKataDupl()
		};
	}

	/**
	 * Passes the global instance to TableCreatorStd as its construction details, the same object
	 * that the no-argument getAllDataObjects() uses.
	 */
	public TableCreator() {
		super(Global.getInstance());
	}

	/**
	 * The where 1 = 0 clause makes the query return no rows, so it only tests that Katalog can be
	 * queried at all. Any SQLException counts as a missing schema and makes the method return
	 * true; a successful query closes again and leaves the result false.
	 */
	public boolean isCreationNecessary() {
		boolean result = false;
		DoKata doKata = new DoKata();
		try {
			doKata.openQueryThrowException(
					"select * from Katalog where 1 = 0");
			doKata.closeQuery();
		} catch (SQLException e) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns a fixed name for the base class, independent of any connection settings.
	 */
	public String getDatabaseName() {
		return "Perpustakaan";
	}

	/**
	 * Each probe selects one column, or all columns, from a table. A false return from openQuery,
	 * or an SQLException from openQueryThrowException, counts as missing and overwrites
	 * updateLevel. The probes run in strictly descending level order, so the last overwrite is the
	 * smallest missing level. For example, with DatAuslLtz (50) and AltEmpfBem (49) both missing,
	 * the value passes through 50 and ends at 49. A new probe must therefore be placed according
	 * to its level.
	 */
	public int getUpdateLevel() {
		// 999999 lies above every UPDATE_ constant; the method returns it only when the first two
		// probes both succeed, since any later return follows at least one overwrite.
		int updateLevel = 999999;

		// The two highest levels are probed first as a shortcut. If only KataDupl is missing, the
		// level becomes 70 and all remaining probes still run, so an older gap can still lower it.
		DoKataDupl doKataDupl = new DoKataDupl();
		if (!doKataDupl.openQuery(
				"select * from KataDupl")) {
			updateLevel = UPDATE_DUPLIKAT;
		} else {
			doKataDupl.closeQuery();
		}
		// The data object is freed whether or not the query opened, and the variable is nulled so
		// that it can be reused below with a fresh instance.
		doKataDupl.free();
		doKataDupl = null;

		DoStandort doStandort = new DoStandort();
		if (!doStandort.openQuery(
				"select * from StandOrt")) {
			updateLevel = UPDATE_STANDORT;
		} else {
			doStandort.closeQuery();
		}
		doStandort.free();
		doStandort = null;
		// the newest structures exist, so the database is up to date
		if (updateLevel == 999999) {
			return updateLevel;
		}

		// each missing structure lowers the level to the oldest update still required
		DoLeser doLeser = new DoLeser();
		if (!doLeser.openQuery(
				"select PassbDaten from Leser")) {
			updateLevel = UPDATE_PASSBILD;
		} else {
			doLeser.closeQuery();
		}
		doLeser.free();
		doLeser = null;

		DoKata doKata = new DoKata();
		if (!doKata.openQuery(
				"select NoRFIDWrt from Katalog")) {
			updateLevel = UPDATE_ALTERSKONTROLLE;
		} else {
			doKata.closeQuery();
		}
		doKata.free();
		doKata = null;

		DoAuslGru doAuslGru = new DoAuslGru();
		try {
			// This probe and the others inside try blocks use openQueryThrowException, so a
			// missing column arrives as an SQLException instead of a false return; the table name
			// is taken from the data object rather than written as a literal.
			doAuslGru.openQueryThrowException("select AuslGruIstArchiv from " + doAuslGru.getTableName());
			doAuslGru.closeQuery();
			doAuslGru.free();
		} catch (SQLException e) {
			updateLevel = UPDATE_AUSLGRUARCHIV;
		}
		doAuslGru = null;

		DoAuslK doAuslK = new DoAuslK();
		if (!doAuslK.openQuery(
				"select ErfassAnw from AuslK")) {
			updateLevel = UPDATE_BENUTZER_AUSLK;
		} else {
			doAuslK.closeQuery();
		}
		doAuslK.free();
		doAuslK = null;

		doLeser = new DoLeser();
		if (!doLeser.openQuery(
				"select Notizen from Leser")) {
			updateLevel = UPDATE_RECHNUNG_NACH_MAHNUNG;
		} else {
			doLeser.closeQuery();
		}
		doLeser.free();
		doLeser = null;

		DoMedienAbg doMedienAbg = new DoMedienAbg();
		if (!doMedienAbg.openQuery(
				"select AbgBemerk from MedienAbg")) {
			updateLevel = UPDATE_ABGANGSGRUENDE;
		} else {
			doMedienAbg.closeQuery();
		}
		doMedienAbg.free();
		doMedienAbg = null;

		doKata = new DoKata();
		if (!doKata.openQuery(
				"select Verbrauch from Katalog")) {
			updateLevel = UPDATE_VERBRAUCH;
		} else {
			doKata.closeQuery();
		}
		doKata.free();
		doKata = null;
		
		DoLizenz doLizenz = new DoLizenz();
		if (!doLizenz.openQuery(
				"select genutzt from Lizenz")) {
			updateLevel = UPDATE_LIZENZSCHLUESSEL_LAENGE;
		} else {
			doLizenz.closeQuery();
		}
		doLizenz.free();
		doLizenz = null;

		doLeser = new DoLeser();
		if (!doLeser.openQuery(
				"select Buchsatz from Leser")) {
			updateLevel = UPDATE_BUCHSATZ;
		} else {
			doLeser.closeQuery();
		}
		doLeser.free();
		doLeser = null;

		doLizenz = new DoLizenz();
		if (!doLizenz.openQuery(
				"select LizenzSchl from Lizenz")) {
			updateLevel = UPDATE_LIZENZSCHLUESSEL;
		} else {
			doLizenz.closeQuery();
		}
		doLizenz.free();
		doLizenz = null;
		
		DoAnwesend doAnwesend = new DoAnwesend();
		if (!doAnwesend.openQuery(
				"select AnwesendNi from Anwesend")) {
			updateLevel = UPDATE_ANWESENHEIT;
		} else {
			doAnwesend.closeQuery();
		}
		doAnwesend.free();
		doAnwesend = null;

		doKata = new DoKata();
		if (!doKata.openQuery(
				"select BildEigen from Katalog")) {
			updateLevel = UPDATE_BILD_EIGEN;
		} else {
			doKata.closeQuery();
		}
		doKata.free();
		doKata = null;

		doKata = new DoKata();
		if (!doKata.openQuery(
				"select ThemaZH from Katalog")) {
			updateLevel = UPDATE_ZS_ABO;
		} else {
			doKata.closeQuery();
		}
		doKata.free();
		doKata = null;

		DoBeschaed doBeschaed = new DoBeschaed();
		if (!doBeschaed.openQuery(
				"select Hochstuf from Beschaed")) {
			updateLevel = UPDATE_HOCHSTUFUNG;
		} else {
			doBeschaed.closeQuery();
		}
		doBeschaed.free();
		doBeschaed = null;

		DoRechnung doRechnung = new DoRechnung();
		if (
				!doRechnung.openQuery(
						"select BeschaedNi from Rechnung")) {
			updateLevel = UPDATE_RECHNUNG_VON_BESCHAEDIGUNG;
		} else {
			doRechnung.closeQuery();
		}
		doRechnung.free();
		doRechnung = null;
		
		doLeser = new DoLeser();
		if (!doLeser.openQuery(
				"select keinSEPA from Leser")) {
			updateLevel = UPDATE_SEPA_NICHT_VORGESEHEN;
		} else {
			doLeser.closeQuery();
		}
		doLeser.free();
		doLeser = null;

		doBeschaed = new DoBeschaed();
		if (!doBeschaed.openQuery(
				"select RechnStell from Beschaed")) {
			updateLevel = UPDATE_BESCHAED_RECHNUNG;
		} else {
			doBeschaed.closeQuery();
		}
		doBeschaed.free();
		doBeschaed = null;
		
		DoLeserGru doLeserGru = new DoLeserGru();
		// The column name comes from A.FRIST rather than a literal, so changing that field name
		// changes what this probe checks.
		if (!doLeserGru.openQuery(
				"select " + A.FRIST.getFieldName() + " from LeserGrupp")) {
			updateLevel = UPDATE_STANDARDPOSTEN;
		} else {
			doLeserGru.closeQuery();
		}
		doLeserGru.free();
		doLeserGru = null;

		doLeser = new DoLeser();
		if (!doLeser.openQuery(
				"select DatAuslLtz from Leser")) {
			updateLevel = UPDATE_LETZTE_AUSLEIHE;
		} else {
			doLeser.closeQuery();
		}
		doLeser.free();
		doLeser = null;

		doKata = new DoKata();
		if (!doKata.openQuery(
				"select AltEmpfBem from Katalog")) {
			updateLevel = UPDATE_ALTERSEMPFEHLUNGSBEMERKUNG;
		} else {
			doKata.closeQuery();
		}
		doKata.free();
		doKata = null;

		doLeser = new DoLeser();
		if (!doLeser.openQuery(
				"select GeburtJahr from Leser")) {
			updateLevel = UPDATE_GEBURTSJAHR;
		} else {
			doLeser.closeQuery();
		}
		doLeser.free();
		doLeser = null;

		doLeser = new DoLeser();
		if (!doLeser.openQuery(
				"select LastIBAN from Leser")) {
			updateLevel = UPDATE_SEPA;
		} else {
			doLeser.closeQuery();
		}
		doLeser.free();
		doLeser = null;


		doAuslGru = new DoAuslGru();
		try {
			doAuslGru.openQueryThrowException("select AuslGruBzF from " + doAuslGru.getTableName());
			doAuslGru.closeQuery();
			doAuslGru.free();
		} catch (SQLException e) {
			updateLevel = UPDATE_AUSLGRUFOLGE;
		}
		doAuslGru = null;


		doKata = new DoKata();
		try {
			doKata.openQueryThrowException("select LeihCode from Katalog");
			doKata.closeQuery();
			doKata.free();
		} catch (SQLException e) {
			updateLevel = UPDATE_AUSLK;
		}
		doKata = null;

		
		doKata = new DoKata();
		try {
			doKata.openQueryThrowException("select Bemerkung from Katalog");
			doKata.closeQuery();
			doKata.free();
		} catch (SQLException e) {
			updateLevel = UPDATE_DOKUMENTE;
		}
		doKata = null;

		DoKataNutz doKataNutz = new DoKataNutz();
		try {
			doKataNutz.openQueryThrowException("select KataNutzNi from " + doKataNutz.getTableName());
			doKataNutz.closeQuery();
			doKataNutz.free();
		} catch (SQLException e) {
			updateLevel = UPDATE_NUTZDAUER_2;
		}
		doKataNutz = null;
		

		doKata = new DoKata();
		try {
			doKata.openQueryThrowException("select NutzDauer2 from Katalog");
			doKata.closeQuery();
			doKata.free();
		} catch (SQLException e) {
			updateLevel = UPDATE_NUTZDAUER;
		}
		doKata = null;

		doKata = new DoKata();
		try {
			doKata.openQueryThrowException("select BilingId from Katalog");
			doKata.closeQuery();
			doKata.free();
		} catch (SQLException e) {
			updateLevel = UPDATE_KATA_KURSE;
		}
		doKata = null;


		doKata = new DoKata();
		try {
			doKata.openQueryThrowException("select Klassenst2 from Katalog");
			doKata.closeQuery();
			doKata.free();
		} catch (SQLException e) {
			updateLevel = UPDATE_KLASSENSTUFE_2_BIS_4;
		}
		doKata = null;

		doKata = new DoKata();
		try {
			doKata.openQueryThrowException("select Nichtoeff from Katalog");
			doKata.closeQuery();
			doKata.free();
		} catch (SQLException e) {
			updateLevel = UPDATE_NICHT_OEFFENTLICH;
		}
		doKata = null;

		doKata = new DoKata();
		try {
			doKata.openQueryThrowException("select ReligionId from Katalog");
			doKata.closeQuery();
			doKata.free();
		} catch (SQLException e) {
			updateLevel = UPDATE_LESER_BUCH_INFO;
		}
		doKata = null;

		doAuslGru = new DoAuslGru();
		try {
			doAuslGru.openQueryThrowException("select Klassenstu from " + doAuslGru.getTableName());
			doAuslGru.closeQuery();
			doAuslGru.free();
		} catch (SQLException e) {
			updateLevel = UPDATE_KLASSENSTUFE;
		}
		doAuslGru = null;

		DoUser doUser = new DoUser();
		try {
			doUser.openQueryThrowException("select VerlaeFix from Benutzer");
			doUser.closeQuery();
			doUser.free();
		} catch (SQLException e) {
			updateLevel = UPDATE_USER_PROLONG;
		}
		doUser = null;

		doLeser = new DoLeser();
		if (!doLeser.openQuery(
				"select Kuerzel from Leser")) {
			updateLevel = UPDATE_ACRONYM;
		} else {
			doLeser.closeQuery();
		}
		doLeser.free();
		doLeser = null;

		// The table name is read from DoProjekt, so this probe follows whatever table that data
		// object declares.
		DoProjekt doProjekt = new DoProjekt();
		if (!doProjekt.openQuery(
				"select ProjektNi from " + doProjekt.getTableName())) {
			updateLevel = UPDATE_PROJEKT;
		} else {
			doProjekt.closeQuery();
		}
		doProjekt.free();
		doProjekt = null;

		doKata = new DoKata();
		if (!doKata.openQuery(
				"select Tonspuren from Katalog")) {
			updateLevel = UPDATE_TONSPUREN;
		} else {
			doKata.closeQuery();
		}
		doKata.free();
		doKata = null;

		DoSynonyme doSynonyme = new DoSynonyme(Global.getInstance());
		if (!doSynonyme.openQuery(
				"select * from " + doSynonyme.getTableName())) {
			updateLevel = UPDATE_SYNONYME;
		} else {
			doSynonyme.closeQuery();
		}
		doSynonyme.free();
		doSynonyme = null;

		DoFrmdSpra doFrmdSpra = new DoFrmdSpra(Global.getInstance());
		if (!doFrmdSpra.openQuery(
				"select * from FrmdSpra")) {
			updateLevel = UPDATE_FREMDSPRACHE;
		} else {
			doFrmdSpra.closeQuery();
		}
		doFrmdSpra.free();
		doFrmdSpra = null;

		DoMandant doMandant = new DoMandant(Global.getInstance());
		if (!doMandant.openQuery(
				"select * from " + doMandant.getTableName())) {
			updateLevel = UPDATE_MANDANT;
		} else {
			doMandant.closeQuery();
		}
		doMandant.free();
		doMandant = null;

		DoChangeLog doChangeLog = new DoChangeLog(Global.getInstance());
		if (!doChangeLog.openQuery(
				"select * from " + doChangeLog.getTableName())) {
			updateLevel = UPDATE_CHANGE_LOG;
		} else {
			doChangeLog.closeQuery();
		}
		doChangeLog.free();
		doChangeLog = null;

		doMedienAbg = new DoMedienAbg();
		if (!doMedienAbg.openQuery(
				"select LoeschDat from MedienAbg")) {
			updateLevel = UPDATE_MEDIEN_ABGANG;
		} else {
			doMedienAbg.closeQuery();
		}
		doMedienAbg.free();
		doMedienAbg = null;

		DoMahnGeri doMahnGeri = new DoMahnGeri();
		if (!doMahnGeri.openQuery(
				"select RechnNr from " + doMahnGeri.getTableName())) {
			updateLevel = UPDATE_GERICHTLICHES_MAHNVERFAHREN;
		} else {
			doMahnGeri.closeQuery();
		}
		doMahnGeri.free();
		doMahnGeri = null;

		DoKlarSyst doKlarSyst = new DoKlarSyst();
		if (!doKlarSyst.openQuery(
				"select KlarSystNi from KlarSyst")) {
			updateLevel = UPDATE_KLARTEXTSYSTEMATIK;
		} else {
			doKlarSyst.closeQuery();
		}
		doKlarSyst.free();
		doKlarSyst = null;

		DoMedien doMedien = new DoMedien();
		if (!doMedien.openQuery(
				"select Waehrung from Medien")) {
			updateLevel = UPDATE_WAEHRUNG;
		} else {
			doMedien.closeQuery();
		}
		doMedien.free();
		doMedien = null;

		DoKatAuslgru doKatAuslgru = new DoKatAuslgru();
		if (!doKatAuslgru.openQuery(
				"select KatalogNi from " + doKatAuslgru.getTableName())) {
			updateLevel = UPDATE_KATAUSLGRU;
		} else {
			doKatAuslgru.closeQuery();
		}
		doKatAuslgru.free();
		doKatAuslgru = null;

		doLeser = new DoLeser();
		if (!doLeser.openQuery(
				"select ErBeNanam from Leser")) {
			updateLevel = UPDATE_JAHRGANG;
		} else {
			doLeser.closeQuery();
		}
		doLeser.free();
		doLeser = null;

		doRechnung = new DoRechnung();
		if (!doRechnung.openQuery(
				"select KatalogNi from Rechnung")) {
			updateLevel = UPDATE_RECH_KAT;
		} else {
			doRechnung.closeQuery();
		}
		doRechnung.free();
		doRechnung = null;

		doKata = new DoKata();
		if (!doKata.openQuery(
				"select SignTeil3 from Katalog")) {
			updateLevel = UPDATE_SIGN3;
		} else {
			doKata.closeQuery();
		}
		doKata.free();
		doKata = null;

		doLeser = new DoLeser();
		if (!doLeser.openQuery(
				"select Nachricht from Leser")) {
			updateLevel = UPDATE_LESERNACHRICHT;
		} else {
			doLeser.closeQuery();
		}
		doLeser.free();
		doLeser = null;

		doRechnung = new DoRechnung();
		// Selecting all columns only tests that the Rechnung table exists; the narrower Rechnung
		// probes above test columns added by later levels.
		if (!doRechnung.openQuery(
				"select * from Rechnung")) {
			updateLevel = UPDATE_RECHNUNG;
		} else {
			doRechnung.closeQuery();
		}
		doRechnung.free();
		doRechnung = null;

		doLeser = new DoLeser();
		if (!doLeser.openQuery(
				"select ReligionId from Leser")) {
			updateLevel = UPDATE_RELIGION;
		} else {
			doLeser.closeQuery();
		}
		doLeser.free();
		doLeser = null;

		DoClosed doClosed = new DoClosed();
		if (!doClosed.openQuery(
				"select DtClosedTo from " + doClosed.getTableName())) {
			updateLevel = UPDATE_CLOESED_TO;
		} else {
			doClosed.closeQuery();
		}
		doClosed.free();
		doClosed = null;

		DoMediAbh doMediAbh = new DoMediAbh();
		if (!doMediAbh.openQuery(
				"select * from " + doMediAbh.getTableName())) {
			updateLevel = UPDATE_MEDIABH;
		} else {
			doMediAbh.closeQuery();
		}
		doMediAbh.free();
		doMediAbh = null;

		doMedien = new DoMedien();
		if (!doMedien.openQuery(
				"select LieferaBez from Medien")) {
			updateLevel = UPDATE_STAT_INDEX;
		} else {
			doMedien.closeQuery();
		}
		doMedien.free();
		doMedien = null;

		DoKurse doKurse = new DoKurse();
		if (!doKurse.openQuery(
				"select * from " + doKurse.getTableName())) {
			updateLevel = UPDATE_KURSE;
		} else {
			doKurse.closeQuery();
		}
		doKurse.free();
		doKurse = null;

		DoKatPending doKatPending = new DoKatPending();
		if (!doKatPending.openQuery(
				"select * from KatPending")) {
			updateLevel = UPDATE_KATPENDING;
		} else {
			doKatPending.closeQuery();
		}
		doKatPending.free();
		doKatPending = null;

		doKata = new DoKata();
		if (!doKata.openQuery(
				"select AlterVoBi from Katalog")) {
			updateLevel = UPDATE_GAMES;
		} else {
			doKata.closeQuery();
		}
		doKata.free();
		doKata = null;

		doKata = new DoKata();
		if (!doKata.openQuery(
				"select AutorSF from Katalog")) {
			updateLevel = UPDATE_SUCHFELD;
		} else {
			doKata.closeQuery();
		}
		doKata.free();
		doKata = null;

		doKata = new DoKata();
		if (!doKata.openQuery(
				"select KlasseAnto from Katalog")) {
			updateLevel = UPDATE_ANTOLIN;
		} else {
			doKata.closeQuery();
		}
		doKata.free();
		doKata = null;

		DoIdent doIdent = new DoIdent();
		if (!doIdent.openQuery(
				"select * from " + doIdent.getTableName())) {
			updateLevel = UPDATE_IDENTCNT;
		} else {
			doIdent.closeQuery();
		}
		doIdent.free();
		doIdent = null;

		doKata = new DoKata();
		if (!doKata.openQuery(
				"select InfoLink from Katalog")) {
			updateLevel = UPDATE_INFOLINK;
		} else {
			doKata.closeQuery();
		}
		doKata.free();
		doKata = null;

		DoVormerkung doVormerkung = new DoVormerkung();
		if (!doVormerkung.openQuery(
				"select * from " + doVormerkung.getTableName())) {
			updateLevel = UPDATE_RESERVATION;
		} else {
			doVormerkung.closeQuery();
		}
		doVormerkung.free();
		doVormerkung = null;

		doKata = new DoKata();
		if (!doKata.openQuery("select ZeitsTitel from Katalog")) {
			updateLevel = UPDATE_ESSAY;
		} else {
			doKata.closeQuery();
		}
		doKata.free();
		doKata = null;

		DoSchlagwort doSchlagwort = new DoSchlagwort();
		if (!doSchlagwort.openQuery("select * from " + doSchlagwort.getTableName()))

		{
			updateLevel = UPDATE_CATCHWORD;
		} else {
			doSchlagwort.closeQuery();
		}
		doSchlagwort.free();
		doSchlagwort = null;

		doLeser = new DoLeser();
		if (!doLeser.openQuery("select Country from Leser")) {
			updateLevel = UPDATE_PARAMETER;
		} else {
			doLeser.closeQuery();
		}
		doLeser.free();
		doLeser = null;

		DoStatMedien doStatMedien = new DoStatMedien();
		if (!doStatMedien.openQuery("select * from StatMedien")) {
			updateLevel = UPDATE_STATISTIC;
		} else {
			doStatMedien.closeQuery();
		}
		doStatMedien.free();
		doStatMedien = null;

		doUser = new DoUser();
		// Lowest level: a missing GruppenId column in Benutzer yields 1, which makes
		// updateDatabase run every one of its blocks.
		if (!doUser.openQuery("select GruppenId from Benutzer")) {
			updateLevel = UPDATE_USER;
		} else {
			doUser.closeQuery();
		}
		doUser.free();
		doUser = null;

		return updateLevel;
	}

	/**
	 * Runs, in ascending level order, every block whose constant is at least updateLevel. With
	 * updateLevel 66 it runs the blocks for 66, 67, 68, 69 and 70 and nothing earlier; with 999999
	 * it runs none. A level without its own block, such as 47, simply starts at the next block
	 * present. Later blocks rely on tables that earlier blocks created or altered, so a new step
	 * goes at the end under a new, higher constant.
	 */
	protected void updateDatabase(int updateLevel) {
		if (updateLevel <= UPDATE_STATISTIC) {
			// The early blocks call dbModifier directly, using either the main connection or
			// connectionSpecification; from UPDATE_KLARTEXTSYSTEMATIK on, the base class's
			// createTable and updateTable helpers take their place.
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoStatMedien());
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoStatLeser());
		}
		if (updateLevel <= UPDATE_CATCHWORD) {
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoSchlagwort());
		}
		if (updateLevel <= UPDATE_ESSAY) {
			DoMedArt doMedArt = new DoMedArt();
			// Language code 1 gets the Es/Essay entry, the same one used in
			// createMediaTypesEnglish. Every other code, including 3, gets
			// Auf/Zeitschriftenaufsatz here, even though tablesCreated gives code 3 the English
			// set.
			switch (Global.getDefaultLanguage()) {
			case 1:
				insertMediaType(doMedArt, "Es", "Essay", 14);
				break;
			default:
				insertMediaType(doMedArt, "Auf", "Zeitschriftenaufsatz", 14);
			}
		}

		if (updateLevel <= UPDATE_RESERVATION) {
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoVormerkung());
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoAuslHist());
		}
		if (updateLevel <= UPDATE_INFOLINK) {
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoAuslGru());
		}
		if (updateLevel <= UPDATE_IDENTCNT) {
			// The new Ident table is created first. Each row of the older Identity table is then
			// copied by DataUtil.moveCorr into a new DoIdent row and saved, and only after the
			// copy is Identity dropped. If the drop fails, the stack trace is printed and the
			// update continues.
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoIdent());
			DirectDataObject doIdentOld = new DirectDataObject(Global.getInstance().getMainConnection(), "Identity");
			DoIdent doIdent = new DoIdent();
			doIdentOld.select("*");
			while (doIdentOld.nextRow()) {
				doIdent.newRow();
				DataUtil.moveCorr(doIdentOld, doIdent);
				doIdent.save();
			}
			doIdentOld.closeQuery();
			try {
				Statement st = Global.getInstance().getMainConnection().createStatement();
				st.execute("drop table Identity");
				st.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (updateLevel <= UPDATE_ANTOLIN) {
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoTermRepla());
		}

		boolean doKataUpdated = false;
		if (updateLevel <= UPDATE_SUCHFELD) {
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoSchlagwKet());
			doKataUpdated = true;

			inform("updating Katalog ...");
			// Katalog and Benutzer are altered before the loop below, so the new columns exist by
			// the time rows are saved again.
			dbModifier.updateTable(Global.getInstance().connectionSpecification, new DoKata());

			inform("updating Benutzer ...");
			dbModifier.updateTable(Global.getInstance().connectionSpecification, new DoUser());

			inform("updating search fields ...");
			// Every Katalog row is loaded and saved unchanged on a separate connection from
			// connectionSpecification; re-saving through DoKata is how this step fills the search
			// fields announced by the message above. Any exception is printed and the rest of the
			// loop is skipped.
			try {
				Connection connection = Global.getInstance().connectionSpecification.getConnection();
				DoKata doKata = new DoKata(connection);
				doKata.select("*");
				while (doKata.nextRow()) {
					doKata.save();
				}
				doKata.closeQuery();
				connection.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (updateLevel <= UPDATE_KATPENDING) {
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoKatPending());
		}
		if (updateLevel <= UPDATE_KURSE) {
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoKurse());
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoLeserKurse());
		}

		if (updateLevel <= UPDATE_STAT_INDEX) {
			inform("updating StatMedien ...");
			dbModifier.updateTable(Global.getInstance().connectionSpecification, new DoStatMedien());
		}
		if (updateLevel <= UPDATE_MEDIABH) {
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoMediAbh());
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoZweigst());
		}
		if (updateLevel <= UPDATE_CLOESED_TO) {
			inform("updating Closed ...");
			dbModifier.updateTable(Global.getInstance().connectionSpecification, new DoClosed());
		}
		if (updateLevel <= UPDATE_RECHNUNG) {
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoMahnung());
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoRechnung());
		}
		if (updateLevel <= UPDATE_SIGN3) {
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoKauf());
		}
		if (updateLevel <= UPDATE_RECH_KAT) {
			inform("updating Rechnung ...");
			dbModifier.updateTable(Global.getInstance().connectionSpecification, new DoRechnung());
			inform("updating Benutzer ...");
			dbModifier.updateTable(Global.getInstance().connectionSpecification, new DoUser());
		}

		if (updateLevel <= UPDATE_JAHRGANG) {
			inform("updating Kurse ...");
			dbModifier.updateTable(Global.getInstance().connectionSpecification, new DoKurse());
			inform("updating Parameter ...");
		}
		if (updateLevel <= UPDATE_KATAUSLGRU) {
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoKatAuslgru());
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoFachber());
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoBedarfPl());
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoBedarPos());
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoBestellP());
		}
		if (updateLevel <= UPDATE_KLARTEXTSYSTEMATIK) {
			// From this block on, the base class's createTable and updateTable helpers are used
			// instead of dbModifier with an explicit connection.
			createTable(new DoKlarSyst());
		}
		if (updateLevel <= UPDATE_GERICHTLICHES_MAHNVERFAHREN) {
			createTable(new DoMahnGeri());
		}
		if (updateLevel <= UPDATE_MEDIEN_ABGANG) {
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoMedienAbg());
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoLeserAbg());
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoSprache());
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoReihe());
			dbModifier.createTable(Global.getInstance().getMainConnection(), new DoInterKreis());
			
			inform("updating LeserGrupp ...");
			dbModifier.updateTable(Global.getInstance().connectionSpecification, new DoLeserGru());
		}
		if (updateLevel <= UPDATE_CHANGE_LOG) {
			createTable(new DoChangeLog(Global.getInstance()));
		}
		if (updateLevel <= UPDATE_MANDANT) {
			createTable(new DoMandant());
		}
		if (updateLevel <= UPDATE_FREMDSPRACHE) {
			createTable(new DoFrmdSpra());
			createTable(new DoReligion());
			// The new FrmdSpra and Religion tables are filled from the ApplConst lists straight
			// after creation, the same way as on a first install.
			createFrmdSpraReligionEntries();
		}
		if (updateLevel <= UPDATE_SYNONYME) {
			createTable(new DoSynonyme());
			updateTable(new DoLeserGru());
			// correctSRU runs after the LeserGru update and changes parameters only when the
			// stored ISBN prefix matches the prefix it tests.
			correctSRU();
		}
		if (updateLevel <= UPDATE_TONSPUREN) {
			createTable(new DoParamUser());
			createTable(new DoBeschaed());
			updateTable(new DoMedArt());
			updateTable(new DoSperrKat());
			updateTable(new DoNichtVf());
			updateTable(new DoStatMedien());
			try {
				// The seven types from create2015MediaTypes are inserted through a DoMedArt on its
				// own connection. A ClassNotFoundException or SQLException while opening that
				// connection is logged, and those types are then not added.
				create2015MediaTypes(new DoMedArt(Global.getInstance().connectionSpecification.getConnection()));
			} catch (ClassNotFoundException e) {
				Logger.getInstance().error(getClass(), e);
			} catch (SQLException e) {
				Logger.getInstance().error(getClass(), e);
			}
		}
		if (updateLevel <= UPDATE_PROJEKT) {
			createTable(new DoProjekt());
		}
		if (updateLevel <= UPDATE_USER_PROLONG) {
			createTable(new DoLegrMedart());
		}
		if (updateLevel <= UPDATE_KLASSENSTUFE) {
			updateTable(new DoSystem());
			updateTable(new DoAuslGru());
			// Once the table update has run, every DoAuslGru row is saved again on its own
			// connection; failures are logged and end the loop.
			try {
				DoAuslGru doAuslGru = new DoAuslGru(Global.getInstance().connectionSpecification.getConnection());
				doAuslGru.select("*");
				while (doAuslGru.nextRow()) {
					doAuslGru.save();
				}
				doAuslGru.closeQuery();
			} catch (ClassNotFoundException e) {
				Logger.getInstance().error(getClass(), e);
			} catch (SQLException e) {
				Logger.getInstance().error(getClass(), e);
			}
		}
		if (updateLevel <= UPDATE_LESER_BUCH_INFO) {
			createTable(new DoLeserBuchInfo());
			createTable(new DoZweig());
			createZweigEntries();
		}
		if (updateLevel <= UPDATE_KATA_KURSE) {
			createTable(new DoKataKurse());

			createTable(new DoBilingual());

			// Discarding the Parameter singleton and reopening the main connection comes before
			// reading LeserKurse. The same sequence is repeated after the read and before the
			// drop, and it recurs in later blocks around schema changes.
			Parameter.destroyInstance();
			Global.getInstance().closeMainConnection();
			Global.getInstance().createOrCheckConnections();
			
			// Every LeserKurse row is kept in memory together with the Jahrgang of its reader,
			// loaded through DoLeser, because the table is dropped and recreated below and each
			// row has to be reinserted with that extra value.
			Vector<LeserKurse> buffer = new Vector<TableCreator.LeserKurse>();
			
			DoLeserKurse doLeserKurse = new DoLeserKurse();
			DoLeser doLeser = new DoLeser();
			doLeserKurse.openQuery("select " + doLeserKurse.unifyColumnName("KursKb, LeserNi") + " from LeserKurse");
			Logger.getInstance().setBypassAdditionalOutBuffer(true);
			while (doLeserKurse.nextRow()) {
				doLeser.load(doLeserKurse.getInt(A.LESER_NI));
				LeserKurse lk = new LeserKurse();
				lk.kursKb = doLeserKurse.getText(A.KURS_KB);
				lk.Jahrgang = doLeser.getText(A.JAHRGANG);
				lk.leserNi = doLeserKurse.getInt(A.LESER_NI);
				buffer.add(lk);
			}
			Logger.getInstance().setBypassAdditionalOutBuffer(false);
			doLeserKurse.closeQuery();
			doLeserKurse.free();
			
			Parameter.destroyInstance();
			Global.getInstance().closeMainConnection();
			Global.getInstance().createOrCheckConnections();
			
			try {
				Global.getInstance().getMainConnection().createStatement().execute("drop table LeserKurse");
			}
			catch (SQLException e) {
				// goal achieved
			}
			// The table is recreated from the current DoLeserKurse definition, which the reinsert
			// loop below fills with the Jahrgang column.
			createTable(new DoLeserKurse());

			doLeserKurse = new DoLeserKurse();
			// Silent updates are switched on before the reinsert loop. insert is used rather than
			// save, so each buffered row becomes a new row in the recreated table.
			doLeserKurse.setSilentUpdate(true);
			for (LeserKurse lk : buffer) {
				doLeserKurse.newRow();
				doLeserKurse.setText(A.KURS_KB, lk.kursKb);
				doLeserKurse.setText(A.JAHRGANG, lk.Jahrgang);
				doLeserKurse.setInt(A.LESER_NI, lk.leserNi);
				doLeserKurse.insert();
			}
		}

		if (updateLevel <= UPDATE_NUTZDAUER) {
			updateTable(new DoKataKurse());
			Parameter.destroyInstance();
			Global.getInstance().closeMainConnection();
			Global.getInstance().createOrCheckConnections();
			// Only a stored IMPORT_READER value of exactly asvbw is blanked. Any other value,
			// including one with different case, is kept, because equals compares
			// case-sensitively; the literal on the left keeps a null value from throwing.
			if ("asvbw".equals(Parameter.getInstance().getValue(Parameter.IMPORT_READER))) {
				Parameter.getInstance().set(Parameter.IMPORT_READER, "");
			}
			Parameter.destroyInstance();
			Global.getInstance().closeMainConnection();
			Global.getInstance().createOrCheckConnections();
		}
		
		if (updateLevel <= UPDATE_NUTZDAUER_2) {
			createTable(new DoKataNutz());
		}
		
		if (updateLevel <= UPDATE_DOKUMENTE) {
			createTable(new DoKatDatei());
		}
		
		if (updateLevel <= UPDATE_AUSLK) {
			createTable(new DoAuslK());
		}

		if (updateLevel <= UPDATE_AUSLGRUFOLGE) {
			updateTable(new DoStatMedien());
			updateTable(new DoReligion());
			updateTable(new DoFrmdSpra());
			updateTable(new DoZweig());
			updateTable(new DoBilingual());
			updateTable(new DoKataNutz());
			updateTable(new DoKurse());
			updateTable(new DoKatPending());
		}

		if (updateLevel <= UPDATE_LETZTE_AUSLEIHE) {
			updateTable(new DoLeser());
			Parameter.destroyInstance();
			Global.getInstance().closeMainConnection();
			Global.getInstance().createOrCheckConnections();
			// createDatAuslLtz runs only after Leser has been updated and the connection reopened,
			// because it sets the last-loan value on readers through DoAusl.
			createDatAuslLtz();
		}
		
		if (updateLevel <= UPDATE_STANDARDPOSTEN) {
			updateTable(new DoSystem());
			updateTable(new DoLeserGru());
			updateTable(new DoRechnung());
			createTable(new DoPosten());
			createTable(new DoLeserPostn());

			Parameter.destroyInstance();
			Global.getInstance().closeMainConnection();
			Global.getInstance().createOrCheckConnections();
			// Rechnung rows are numbered only after Rechnung has been altered and the connection
			// reopened; see addIdentToRechnung for how the numbers and the Ident counter are set.
			addIdentToRechnung();
		}
		
		if (updateLevel <= UPDATE_BESCHAED_RECHNUNG) {
			// Resets all SRU parameters to their defaults without any condition, unlike the check
			// made by resetSRUifNecessary in the UPDATE_DUPLIKAT block.
			resetSRU();
		}
		
		if (updateLevel <= UPDATE_RECHNUNG_VON_BESCHAEDIGUNG) {
			updateTable(new DoRechnung());
		}
		
		if (updateLevel <= UPDATE_HOCHSTUFUNG) {
			updateTable(new DoBeschaed());
		}
		
		if (updateLevel <= UPDATE_BILD_EIGEN) {
			updateTable(new DoKata());
			updateTable(new DoMedienAbg());
			// imageToDB runs after Katalog has been updated, because it writes into the BildEigen
			// column.
			imageToDB();
		}
		
		if (updateLevel <= UPDATE_ANWESENHEIT) {
			createTable(new DoAnwesend());
		}
		
		if (updateLevel <= UPDATE_LIZENZSCHLUESSEL) {
			createTable(new DoLizenz());
		}

		if (updateLevel <= UPDATE_ABGANGSGRUENDE) {
			createTable(new DoMedAbgGrnd());
		}
		if (updateLevel <= UPDATE_RECHNUNG_NACH_MAHNUNG) {
			updateTable(new DoAusl());
			updateTable(new DoAuslHist());
			createTable(new DoRechMahn());
		}
		if (updateLevel <= UPDATE_BENUTZER_AUSLK) {
			updateTable(new DoAuslK());
			updateTable(new DoLizenz());
			updateTable(new DoKauf());
		}
		if (updateLevel <= UPDATE_AUSLGRUARCHIV) {
			createTable(new DoSchadCodes());
		}
		if (updateLevel <= UPDATE_ALTERSKONTROLLE) {
			correctSRU2();
		}
		if (updateLevel <= UPDATE_PASSBILD) {
			updateTable(new DoLeser());
			updateTable(new DoLeserAbg());
			// Parameter is discarded before its own table, DoParam, is updated.
			Parameter.destroyInstance();
			updateTable(new DoParam());
		}
		if (updateLevel <= UPDATE_STANDORT) {
			createTable(new DoStandort());
			updateTable(new DoAuslGru());
			updateTable(new DoKata());
			updateTable(new DoMedien());
			updateTable(new DoMedienAbg());
			updateTable(new DoUser());
		}
		if (updateLevel <= UPDATE_DUPLIKAT) {
			createTable(new DoKataDupl());
			// createSchadCodes allocates identifiers through newRowWithNextIdentifierAllocation,
			// so an IdManager is placed on Global for the length of this block, then freed and
			// cleared again.
			Global.getInstance().idManager = new IdManager(Global.getInstance().getConnection());
			createSchadCodes();
			resetSRUifNecessary();
			if (Global.getInstance().idManager != null) {
				Global.getInstance().idManager.free();
			}
			Global.getInstance().idManager = null;
		}
	}
	
	/**
	 * Clears the ISBN and ISSN SRU prefixes and suffixes and ANTOLIN_URL, but only when the stored
	 * ISBN prefix begins with the host prefix tested here; any other value leaves every parameter
	 * alone. The global data objects are destroyed and the connections recreated before the
	 * parameter writes.
	 */
	private void correctSRU() {
		String sru = Parameter.getInstance().getValue(Parameter.SRU_URL_BEFORE_ISBN);	
		if (sru.startsWith("http://gso.gbv.de/sru")) {
			Global.getInstance().destroyGlobalDataObjects();
			Global.getInstance().createOrCheckConnections();
			Parameter.getInstance().setValue(Parameter.SRU_URL_BEFORE_ISBN.getKey(), "");
			Parameter.getInstance().setValue(Parameter.SRU_URL_AFTER_ISBN.getKey(), "");
			Parameter.getInstance().setValue(Parameter.SRU_URL_BEFORE_ISSN.getKey(), "");
			Parameter.getInstance().setValue(Parameter.SRU_URL_AFTER_ISSN.getKey(), "");
			Parameter.getInstance().setValue(Parameter.ANTOLIN_URL.getKey(), "");
		}
	}

	/**
	 * When the stored ISBN prefix starts with the http form of the prefix tested here, each
	 * occurrence of that form in the value is replaced by its https form. The rest of the value
	 * stays as it was, so a path or query that follows is kept.
	 */
	private void correctSRU2() {
		String sru = Parameter.getInstance().getValue(Parameter.SRU_URL_BEFORE_ISBN);
		if (sru.startsWith("http://services.dnb.de/sru")) {
			Global.getInstance().destroyGlobalDataObjects();
			Global.getInstance().createOrCheckConnections();
			Parameter.getInstance().setValue(Parameter.SRU_URL_BEFORE_ISBN, StringFunctions.replaceAll(sru, "http://services.dnb.de/sru", "https://services.dnb.de/sru"));
		}
	}

	/**
	 * Calls resetSRU when any of the six BEFORE_ISBN parameters contains the host string checked
	 * here. A single match is enough to reset all six numbered pairs and the ISSN pair. Being
	 * public and static, it can be called without a TableCreator instance.
	 */
	public static void resetSRUifNecessary() {
		if (Parameter.getInstance().getValue(Parameter.SRU_URL_BEFORE_ISBN).indexOf("sru.gbv.de") != -1 ||
				Parameter.getInstance().getValue(Parameter.SRU2_URL_BEFORE_ISBN).indexOf("sru.gbv.de") != -1 ||
				Parameter.getInstance().getValue(Parameter.SRU3_URL_BEFORE_ISBN).indexOf("sru.gbv.de") != -1 ||
				Parameter.getInstance().getValue(Parameter.SRU4_URL_BEFORE_ISBN).indexOf("sru.gbv.de") != -1 ||
				Parameter.getInstance().getValue(Parameter.SRU5_URL_BEFORE_ISBN).indexOf("sru.gbv.de") != -1 ||
				Parameter.getInstance().getValue(Parameter.SRU6_URL_BEFORE_ISBN).indexOf("sru.gbv.de") != -1 )
		{
			resetSRU();
		}
	}

	/**
	 * Logs the reset, recreates the global data objects and connections, and then writes the
	 * default value of all 14 SRU parameters: before and after ISBN for the numbered sets 1 to 6,
	 * plus before and after ISSN.
	 */
	private static void resetSRU() {
		Logger.getInstance().debug(TableCreator.class, "reset SRU");
		Global.getInstance().destroyGlobalDataObjects();
		Global.getInstance().createOrCheckConnections();
		Parameter.getInstance().setValue(Parameter.SRU_URL_BEFORE_ISBN, Parameter.SRU_URL_BEFORE_ISBN.getDefaultValue());
		Parameter.getInstance().setValue(Parameter.SRU_URL_AFTER_ISBN, Parameter.SRU_URL_AFTER_ISBN.getDefaultValue());
		Parameter.getInstance().setValue(Parameter.SRU2_URL_BEFORE_ISBN, Parameter.SRU2_URL_BEFORE_ISBN.getDefaultValue());
		Parameter.getInstance().setValue(Parameter.SRU2_URL_AFTER_ISBN, Parameter.SRU2_URL_AFTER_ISBN.getDefaultValue());
		Parameter.getInstance().setValue(Parameter.SRU3_URL_BEFORE_ISBN, Parameter.SRU3_URL_BEFORE_ISBN.getDefaultValue());
		Parameter.getInstance().setValue(Parameter.SRU3_URL_AFTER_ISBN, Parameter.SRU3_URL_AFTER_ISBN.getDefaultValue());
		Parameter.getInstance().setValue(Parameter.SRU4_URL_BEFORE_ISBN, Parameter.SRU4_URL_BEFORE_ISBN.getDefaultValue());
		Parameter.getInstance().setValue(Parameter.SRU4_URL_AFTER_ISBN, Parameter.SRU4_URL_AFTER_ISBN.getDefaultValue());
		Parameter.getInstance().setValue(Parameter.SRU5_URL_BEFORE_ISBN, Parameter.SRU5_URL_BEFORE_ISBN.getDefaultValue());
		Parameter.getInstance().setValue(Parameter.SRU5_URL_AFTER_ISBN, Parameter.SRU5_URL_AFTER_ISBN.getDefaultValue());
		Parameter.getInstance().setValue(Parameter.SRU6_URL_BEFORE_ISBN, Parameter.SRU6_URL_BEFORE_ISBN.getDefaultValue());
		Parameter.getInstance().setValue(Parameter.SRU6_URL_AFTER_ISBN, Parameter.SRU6_URL_AFTER_ISBN.getDefaultValue());
		Parameter.getInstance().setValue(Parameter.SRU_URL_BEFORE_ISSN, Parameter.SRU_URL_BEFORE_ISSN.getDefaultValue());
		Parameter.getInstance().setValue(Parameter.SRU_URL_AFTER_ISSN, Parameter.SRU_URL_AFTER_ISSN.getDefaultValue());
	}

	/**
	 * Language codes 1 and 3 get the English media types and every other code the German set, each
	 * followed by the 2015 types. FrmdSpra, Religion and Zweig are then filled from ApplConst,
	 * SchadCodes rows are inserted with an IdManager placed on Global, and BACKUP_TIME is set to
	 * the current time in milliseconds.
	 */
	public void tablesCreated() {
		// for first installation
		switch (Global.getDefaultLanguage()) {
		case 1:
			createMediaTypesEnglish();
			break;
		case 3:
			createMediaTypesEnglish();
			break;
		default:
			createMediaTypesGerman();
		}

		createFrmdSpraReligionEntries();
		createZweigEntries();
		
		// createSchadCodes needs an IdManager on Global; unlike the UPDATE_DUPLIKAT block, this
		// method leaves it in place afterwards.
		Global.getInstance().idManager = new IdManager(Global.getInstance().getConnection());
		createSchadCodes();
		
		Parameter.getInstance().set(Parameter.BACKUP_TIME, System.currentTimeMillis());
	}

	/**
	 * Inserts eight base types with German labels and then the seven 2015 types, all through one
	 * DoMedArt with silent updates switched on.
	 */
	private void createMediaTypesGerman() {
		DoMedArt doMedArt = new DoMedArt();
		doMedArt.setSilentUpdate(true);
		insertMediaType(doMedArt, "Buc", "Buch", 28);
		insertMediaType(doMedArt, "Spi", "Spiel", 28);
		insertMediaType(doMedArt, "CD", "Compact Disc", 14);
		insertMediaType(doMedArt, "DVD", "Digital Video Disc", 14);
		insertMediaType(doMedArt, "MC", "Music Cassette", 14);
		insertMediaType(doMedArt, "Zei", "Zeitschrift", 14);
		insertMediaType(doMedArt, "Auf", "Zeitschriftenaufsatz", 14);
		insertMediaType(doMedArt, "Kt", "Karte", 28);

		create2015MediaTypes(doMedArt);
	}

	/**
	 * Same eight slots as the German set, with English codes and labels; for instance Bk/Book and
	 * Gm/Game take the places of Buc/Buch and Spi/Spiel, with the same Frist values.
	 */
	private void createMediaTypesEnglish() {
		DoMedArt doMedArt = new DoMedArt();
		doMedArt.setSilentUpdate(true);
		insertMediaType(doMedArt, "Bk", "Book", 28);
		insertMediaType(doMedArt, "Gm", "Game", 28);
		insertMediaType(doMedArt, "CD", "Compact Disc", 14);
		insertMediaType(doMedArt, "DVD", "Digital Video Disc", 14);
		insertMediaType(doMedArt, "MC", "Music Cassette", 14);
		insertMediaType(doMedArt, "Pd", "Periodical", 14);
		insertMediaType(doMedArt, "Es", "Essay", 14);
		insertMediaType(doMedArt, "Mp", "Map", 28);

		create2015MediaTypes(doMedArt);
	}

	/**
	 * Inserts seven further types. The UPDATE_TONSPUREN step also calls this method with a freshly
	 * built object, so it switches on silent updates itself rather than relying on the caller.
	 */
	private void create2015MediaTypes(DoMedArt doMedArt) {
		doMedArt.setSilentUpdate(true);
		insertMediaType(doMedArt, "BD", "Blu-ray Disc", 14);
		insertMediaType(doMedArt, "HW", "Hardware", 365);
		insertMediaType(doMedArt, "eBk", "eBook", 21);
		insertMediaType(doMedArt, "eAu", "eAudio", 21);
		insertMediaType(doMedArt, "eMu", "eMusic", 7);
		insertMediaType(doMedArt, "eVi", "eVideo", 7);
		insertMediaType(doMedArt, "ePa", "ePaper", 1);
	}

	/**
	 * Adds one row holding the code in MedArtKb, the label in MedArtBz and the given Frist value.
	 * insert is used, so each call attempts a new row, and what a repeated code does depends on
	 * the table's key rules.
	 */
	private void insertMediaType(DoMedArt doMedArt, String medArtKbm, String medArtBz, int frist) {
		doMedArt.newRow();
		doMedArt.setText("MedArtKb", medArtKbm);
		doMedArt.setText("MedArtBz", medArtBz);
		doMedArt.setInt("Frist", frist);
		doMedArt.insert();
	}

	/**
	 * Inserts six fixed entries. The trailing comments repeat the sort position passed as the
	 * sixth argument, and NichtVfNi and SchdCdPrz are 0 for all six.
	 */
	private void createSchadCodes() {
		DoSchadCodes doSchadCodes = new DoSchadCodes();
		doSchadCodes.setSilentUpdate(true);
		insertSchadCode(doSchadCodes, "Einband vorne: oben/unten", "EBV", "999999922", 0, 22, 0, false); // 22
		insertSchadCode(doSchadCodes, "Einband hinten: oben/unten", "EBH", "999999923", 0, 23, 0, false); // 23
		insertSchadCode(doSchadCodes, "Wasserschaden groß (= großer Teil des Buches betroffen)", "WS G", "999999931", 0, 31, 0, true); // 31
		insertSchadCode(doSchadCodes, "Wasserschaden Seite ---- bis ---", "WS S", "999999932", 0, 32, 0, false); // 32
		insertSchadCode(doSchadCodes, "Kleberückstände", "KR", "999999941", 0, 41, 0, true); // 41
		insertSchadCode(doSchadCodes, "Zusatzmaterial fehlt", "ZMF", "999999942", 0, 42, 0, true); // 42
	}

	/**
	 * Each row gets its key from newRowWithNextIdentifierAllocation, which is why an IdManager
	 * must be on Global before this is called; pos is written to the A.SORTPOS field.
	 */
	private void insertSchadCode(DoSchadCodes doSchadCodes, String schdCdBz, String schdCdAbk, String schdCdBar, int nichtVfNi, int pos, int schdCdPrz, boolean schdIsClos) {
		doSchadCodes.newRowWithNextIdentifierAllocation();
		doSchadCodes.setText("SchdCdBz", schdCdBz);
		doSchadCodes.setText("SchdCdAbk", schdCdAbk);
		doSchadCodes.setText("SchdCdBar", schdCdBar);
		doSchadCodes.setInt("NichtVfNi", nichtVfNi);
		doSchadCodes.setInt(A.SORTPOS, pos);
		doSchadCodes.setInt("SchdCdPrz", schdCdPrz);
		doSchadCodes.insert();
	}

	/**
	 * Every FREMDSPACHEN pair becomes a FrmdSpra row with its key, its label and all four
	 * GueltSpra flags set. Every RELIGION pair then becomes a Religion row. Both loops use save,
	 * unlike the insert call in insertMediaType.
	 */
	private void createFrmdSpraReligionEntries() {
		DoFrmdSpra doFrmdSpra = new DoFrmdSpra();
		for (KeyValuePairAlpha frmdSpra : ApplConst.FREMDSPACHEN) {
			doFrmdSpra.newRow();
			doFrmdSpra.setText("FrmdSpraKb", frmdSpra.getKey());
			doFrmdSpra.setText("FrmdSpraBz", frmdSpra.getValue());
			doFrmdSpra.setBoolean("GueltSpra1", true);
			doFrmdSpra.setBoolean("GueltSpra2", true);
			doFrmdSpra.setBoolean("GueltSpra3", true);
			doFrmdSpra.setBoolean("GueltSpra4", true);
			doFrmdSpra.save();
		}

		DoReligion doReligion = new DoReligion();
		for (KeyValuePairAlpha religion : ApplConst.RELIGION) {
			doReligion.newRow();
			doReligion.setText("ReligionId", religion.getKey());
			doReligion.setText("ReligionBz", religion.getValue());
			doReligion.save();
		}
	}

	/**
	 * Writes one Zweig row per ApplConst.ZWEIGE pair, with the key going to ZweigId and the value
	 * to ZweigBz.
	 */
	private void createZweigEntries() {
		DoZweig doZweig = new DoZweig();
		for (KeyValuePairAlpha zweig : ApplConst.ZWEIGE) {
			doZweig.newRow();
			doZweig.setText("ZweigId", zweig.getKey());
			doZweig.setText("ZweigBz", zweig.getValue());
			doZweig.save();
		}
	}
	
	/**
	 * Calls setLastLoanOnLeser for every historical loan and then for every current loan, each
	 * source ordered by LeserNi and AuslDatum. The history comes from StatMedien when
	 * Global.isProfessional() is true, and otherwise from the LeserNi and AuslDatum columns of the
	 * DoAuslHist table. If setLastLoanOnLeser keeps its latest call for each reader, every reader
	 * ends with its last row in this order, and current loans come after history.
	 */
	public void createDatAuslLtz() {
			DoAusl doAusl = new DoAusl();

			if (Global.isProfessional()) {
				DoStatMedien doStatMedien = new DoStatMedien();
				doStatMedien.openQuery("select * from StatMedien order by LeserNi, AuslDatum");
				while (doStatMedien.nextRow()) {
					doAusl.setLastLoanOnLeser(doStatMedien.getInt(A.LESER_NI), doStatMedien.getDate("AuslDatum"));
				}
				doStatMedien.closeQuery();
			} else {
				DoAuslHist doAuslHist = new DoAuslHist();
				doAuslHist.openQuery("select LeserNi, AuslDatum from " + doAuslHist.getTableName() + " order by LeserNi, AuslDatum");
				while (doAuslHist.nextRow()) {
					doAusl.setLastLoanOnLeser(doAuslHist.getInt(A.LESER_NI), doAuslHist.getDate("AuslDatum"));
				}
				doAuslHist.closeQuery();
			}
			
			// Current loans are read last through the same DoAusl object that receives the
			// setLastLoanOnLeser calls while its query is open.
			doAusl.openQuery("select * from Ausleihe order by LeserNi, AuslDatum");
			while (doAusl.nextRow()) {
				doAusl.setLastLoanOnLeser(doAusl.getInt(A.LESER_NI), doAusl.getDate("AuslDatum"));
			}
			doAusl.closeQuery();
	}
	
	/**
	 * Numbers every Rechnung row 1, 2, 3 and so on, in the order select returns them, and writes
	 * each number to RECHPOST_NI. The final count then goes into the Ident row for the entity
	 * Rechnung. For example, three rows get 1, 2 and 3, and IdentNr becomes 3; with no rows,
	 * IdentNr is 0.
	 */
	private void addIdentToRechnung() {
		int rechPostNi = 0;
		DoRechnung doRechnung = new DoRechnung();
		doRechnung.setSilentUpdate(true);
		doRechnung.select("*");
		while (doRechnung.nextRow()) {
			rechPostNi++;
			doRechnung.setInt(A.RECHPOST_NI, rechPostNi);
			doRechnung.save();
		}
		doRechnung.closeQuery();
		
		DoIdent doIdent = new DoIdent();
		// If load finds no Ident row for Rechnung, a new one is started with that Entity value, so
		// the count is stored in either case.
		if (!doIdent.load("Rechnung")) {
			doIdent.newRow();
			doIdent.setText("Entity", "Rechnung");
		}
		doIdent.setInt("IdentNr", rechPostNi);
		doIdent.save();
	}
	
	/**
	 * Copies image files from the configured directory into the BildEigen column of Katalog.
	 * Nothing happens when the path is null or empty, or when listFiles returns null, as it does
	 * for a path that is not a directory. For a file named x123.jpg the dot is at 4, so id is 123
	 * and the Katalog row with KatalogNi 123 is updated. A dot at 0 or 1, or no dot at all (-1),
	 * skips the file.
	 */
	public void imageToDB() {
		String imgDir = ParamLoc.getImageDirectoryPath();
		Logger.getInstance().info(getClass(), "converting images from directory " + imgDir);
		if (imgDir != null && !"".equals(imgDir)) {
			File dir = new File(imgDir);
			File[] files = dir.listFiles();
			if (files != null) {
				// One prepared update is reused for every file and closed by try-with-resources.
				// An SQLException or FileNotFoundException ends the whole loop, because both are
				// caught outside it.
				try (PreparedStatement stmtForSaving = Global.getInstance().getMainConnection().prepareStatement("Update Katalog set BildEigen = ? where KatalogNi = ?")) 
				{
					for (File file : files) {
						String fileName = file.getName();
						// the catalog id follows the first character of the file name and ends before the extension
						int pos = fileName.indexOf('.');
						if (pos > 1) {
							String id = fileName.substring(1, pos);
							stmtForSaving.setBinaryStream(1, new FileInputStream(file));
							try {
								// A non-numeric id, such as ab taken from xab.jpg, throws
								// NumberFormatException; it is logged at debug level and the loop
								// goes on with the next file.
								stmtForSaving.setInt(2, Integer.valueOf(id));
								stmtForSaving.executeUpdate();
							} catch (NumberFormatException e) {
								Logger.getInstance().debug(getClass(), e);
							}
						}
					}
				} catch (SQLException e) {
					Logger.getInstance().error(getClass(), e);
				} catch (FileNotFoundException e) {
					Logger.getInstance().error(getClass(), e);
				}
			}
		}
	}
	
	/**
	 * Holds one LeserKurse row while that table is dropped and recreated in the UPDATE_KATA_KURSE
	 * step. Being an inner, non-static class, each instance is tied to a TableCreator.
	 */
	class LeserKurse {
		int leserNi;
		String kursKb;
		String Jahrgang;
	}
}
