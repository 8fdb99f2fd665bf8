/*
 * Works out return dates for loans. A fixed global date wins over everything else. Next comes a
 * positive period on the reader group. Learning aids run until the school-year end plus some years
 * of use, and other items get the loan period of their media type. Helper data objects are created
 * lazily by createRelationshipIfNull and registered with this object. Closed days, regular open
 * days, the last loaded reader and the course statement are cached across calls. A change event on
 * the Closed entity resets the closed-day cache.
 */
package lib.data;

import de.lorvatra.dataobj.DataChangeListener;
import de.lorvatra.dataobj.DataChangedEvent;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.Logger;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.util.SimpleDate;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import lib.common.Global;
import lib.common.Parameter;

public abstract class LoanDataObject extends DataObject implements DataChangeListener {

	/**
	 * Parses the four-digit day-month school-year end joined to a four-digit year.
	 */
	protected DateFormat dateFormatDdMmYyyy = new SimpleDateFormat("ddMMyyyy");
	/**
	 * Shared calendar, created on the first learning-aid lookup; currentYear is read from the
	 * clock at that moment and kept afterwards.
	 */
	protected Calendar cal;
	private int currentYear;
	protected DoKata doKata;
	private DoMedArt doMedArt;
	protected DoLeser doLeser;
	private DoClosed doClosed;
	private DoKataNutz doKataNutz;
	private DoLeserGru doLeserGru;
	private DoBedarfPl doBedarPl;
	private DoBedarPos doBedarPos;

	/**
	 * Reader cache filled by loadLeserIfChanged; lastReader is the id whose postcode, group and
	 * languages are currently held, and starts at 0.
	 */
	protected String currenReaderPlz = "";
	protected int currentLeserGruNi;
	protected int lastReader;
	/**
	 * Id of the newest demand planning whose BearStatus is not '2', looked up once when doBedarPl
	 * is first created.
	 */
	private int aktiveBedarfPlNi;
	protected String[] currenReaderLanguages = new String[4];
	private PreparedStatement stmtKurse;
	/**
	 * Weekday flags from Parameter, fetched on the first getTargetDate call and then kept.
	 */
	protected boolean[] regularOpen;
	/**
	 * Single closed days; null means they must be loaded again from DoClosed before the next date
	 * is computed.
	 */
	protected Vector<SimpleDate> closed;
	
	protected Date lastTargetDate;

	public LoanDataObject(DataObjectConstructionDetails details) {
		super(details);
	}

	public LoanDataObject(Connection connection) {
		super(connection);
	}

	/**
	 * Needs doLeser to exist, so createRelationshipIfNull must run first; the reader is reloaded
	 * only when the id differs from the cached one.
	 */
	protected void loadLeserIfChanged(int leserNi) {
		if (lastReader != leserNi) {
			Logger.getInstance().debug(getClass(),
					"loading new reader with ID " + leserNi);
			doLeser.load(leserNi);
			currenReaderPlz = doLeser.getText("PLZ");
			currentLeserGruNi = doLeser.getInt("LeserGruNi");
			// A fresh array of four slots, filled from FrSpra1Id to FrSpra4Id, so slot i holds the
			// reader's language for catalog field FrSpra(i+1)Id.
			currenReaderLanguages = new String[4];
			for (int i = 0; i < currenReaderLanguages.length; i++) {
				currenReaderLanguages[i] = doLeser.getText("FrSpra"
						+ (i+1) + "Id");
			}
			lastReader = leserNi;
		}
	}
	
	/**
	 * @param tage - Leihdauer, z.B.: 3 für drei Schultage/Werktage; 
	 * geschlossene Tage werden übersprungen
	 */
	public synchronized Date getTargetDate(int tage) {
		// Makes sure doClosed exists, since loadClosed locks on it.
		createRelationshipIfNull();
		if (closed == null) loadClosed();
		if (regularOpen == null)
			regularOpen = Parameter.getInstance().getRegularOpenDays();
		// MustCalendar counts tage days ahead using the regular open days.
		Date result = MustCalendar.getSqlDate(MustCalendar.getFutureCalendarDate(tage, regularOpen));
		// A result on a closed day is recomputed from scratch with one more day, repeating until
		// it misses every closed day; for example 3 landing on a closed day becomes 4, then 5 if
		// that is closed too.
		while (closed.contains(new SimpleDate(result))) {
			tage++;
			result = MustCalendar.getSqlDate(MustCalendar.getFutureCalendarDate(tage, regularOpen));
		}
		return result;
	}
	
	public synchronized Date getTargetDateForKatalogNi(int katalogNi, int bPosNi,
			int leserGruNi, boolean verl) {
		// Uses this object's own LESER_NI value as the reader, an empty grade level and today as
		// the loan date.
		return getTargetDateForKatalogNi(katalogNi, bPosNi, leserGruNi, verl,new Date(System.currentTimeMillis()));
	}

	public synchronized Date getTargetDateForKatalogNi(int katalogNi, int bPosNi,
			int leserGruNi, boolean verl, Date fromDate) {
		return getTargetDateForKatalogNi(katalogNi, getInt(A.LESER_NI), bPosNi,
				leserGruNi, verl, "", fromDate);
	}
	
	public synchronized Date getTargetDateForKatalogNi(int katalogNi, int bPosNi,
			int leserGruNi, boolean verl, String klassenStufe) {		
		// The third int argument is passed on as bPosNi.
		return getTargetDateForKatalogNi(katalogNi, getInt(A.LESER_NI), bPosNi,
				leserGruNi, verl, klassenStufe,new Date(System.currentTimeMillis()));		
	}

	public synchronized Date getTargetDateForKatalogNi(int katalogNi, int leserNi, int auslGruNi,
			int leserGruNi, boolean verl) {
		// An empty klassenStufe makes the later grade-level parse fail, so no grade adjustment is
		// made.
		return getTargetDateForKatalogNi(katalogNi, leserNi, auslGruNi, leserGruNi, verl, "");
	}

	public synchronized Date getTargetDateForKatalogNi(int katalogNi, int leserNi, int auslGruNi,
			int leserGruNi, boolean verl, String klassenStufe) {
		return getTargetDateForKatalogNi(katalogNi, leserNi, auslGruNi,
				leserGruNi, verl, klassenStufe, new Date(System.currentTimeMillis()));
	}

	/**
	 * Hilfsmittelbehandlung:
	 * Das Rückgabedatum liegt für Hilfsmittel am Ende des Schuljahres.
	 */
	public synchronized Date getTargetDateForKatalogNi(int katalogNi, int leserNi,
			int bPosNi, int leserGruNi, boolean verl, String klassenStufe, Date fromDate) {
		// The fixed return date from Global overrides the reader group, learning-aid and
		// media-type rules.
		if (Global.getInstance().getSpecialLendDate()!=null ) {
			Logger.getInstance().debug(this.getClass(), "return date due to \"Fixes Rückgabedatum\" is "+Global.getInstance().getSpecialLendDate());
			return Global.getInstance().getSpecialLendDate();
		}
		createRelationshipIfNull();
		int schoolYearEnd = Parameter.getInstance().getValueAsInt(
				Parameter.SCHULJAHRESENDE);
		// The catalog entry must be loaded before isLearningAidHandling, which asks it for its
		// item count.
		doKata.load(katalogNi);
		// A reader group with a positive FRIST returns that many open days and skips the catalog
		// rules.
		if (leserGruNi > 0 && doLeserGru.load(leserGruNi)
				&& doLeserGru.getInt(A.FRIST) > 0) {
			return getTargetDate(doLeserGru.getInt(A.FRIST));
		}
		if (isLearningAidHandling(schoolYearEnd, doKata)) {
			return getTargetDateForLearningAid(katalogNi, leserNi, bPosNi, klassenStufe,
					fromDate, schoolYearEnd);
		} else {
			// Reloads the entry with its MedArtKb column to find the media type whose periods
			// apply.
			doKata.load(katalogNi, "MedArtKb");
			doMedArt.load(doKata.getText("MedArtKb"));
			int tage = doMedArt.getInt("Frist");
			// An extension only uses FristVerl when it is positive; for example Frist 14 and
			// FristVerl 7 with verl set give 7 days, and FristVerl 0 keeps 14.
			if (verl && doMedArt.getInt("FristVerl") > 0) {
				tage = doMedArt.getInt("FristVerl");
			}
			return getTargetDate(tage);
		}
	}

	/**
	 * True only when learning aids are offered, a school-year end is set (positive) and either the
	 * item threshold is 0 or the catalog entry passes hasGotItemsOrMore for it.
	 */
	public boolean isLearningAidHandling(int schoolYearEnd, DoKata doKata) {
		int numberToApply = Parameter.getInstance().getValueAsInt(
				Parameter.MINIMAL_ITEM_AMOUNT_TO_APPLY_SCHOOLYEAR_ENDING);
		return
			Global.isLearnigAidStuffToOffer()
			&& schoolYearEnd > 0
			&& (numberToApply == 0 || doKata
					.hasGotItemsOrMore(numberToApply));
	}

	public boolean isLearningAidHandling(DoKata doKata) {
		return isLearningAidHandling(Parameter.getInstance().getValueAsInt(
				Parameter.SCHULJAHRESENDE), doKata);
	}
	
	/**
	 * The years of use start at the catalog NUTZUNGSDAUER (0 becomes 1). A later stage that finds
	 * a positive value overrides them: the catalog's own match or a course, then a KataNutz row,
	 * then a demand-planning position. They are reduced by the grade difference and added to the
	 * school-year end.
	 */
	private Date getTargetDateForLearningAid(int katalogNi, int leserNi, int bPosNi,
			String klassenStufe, Date fromDate, int schoolYearEnd) {
		Logger.getInstance().debug(this.getClass(),
				"determinating target date for learning aid");
		if (cal == null) {
			cal = Calendar.getInstance();
			currentYear = cal.get(Calendar.YEAR);
		}
		// isMatching compares against doLeser and the cached languages, so the reader must be
		// loaded first.
		loadLeserIfChanged(leserNi);
		int year;
		synchronized (cal) {
			cal.setTime(fromDate);
			year = cal.get(Calendar.YEAR);
		}
		int nutzungsJahre = doKata.getInt(A.NUTZUNGSDAUER);
		if (nutzungsJahre == 0)
			nutzungsJahre = 1;
		MatchingKatalog matchingKatalog;
		/* Zunächst das Katalog-Feld NutzDauer über Zweig etc. prüfen */
		if ((matchingKatalog = isMatching(doKata)) != null) {
			nutzungsJahre = matchingKatalog.lendYears;
			Logger.getInstance().debug(
					this.getClass(),
					"catalog matching lend years = "
							+ nutzungsJahre);

			/* Danach bei Kursen nach einer andere NutzDauer suchen */
			try {
				// Prepared once and reused; discardStatements closes it and resets it to null.
				if (stmtKurse == null) {
					stmtKurse = getConnection()
							.prepareStatement(
									"select NutzDauer from KataKurse join LeserKurse on KataKurse.KursKb = LeserKurse.KursKb where LeserKurse.LeserNi = ? and LeserKurse.Jahrgang = ? and KataKurse.KatalogNi = ?");
				}
				// lastReader equals leserNi here, because loadLeserIfChanged has just run.
				stmtKurse.setInt(1, lastReader);
				stmtKurse.setString(2, klassenStufe);
				stmtKurse.setInt(3, katalogNi);
				ResultSet rset = stmtKurse.executeQuery();
				// Only the first course row counts, and a zero or negative NutzDauer leaves the
				// catalog value in place.
				if (rset.next()) {
					int kursNutzungsJahre = rset.getInt(1);
					if (kursNutzungsJahre > 0) {
						nutzungsJahre = kursNutzungsJahre;
						Logger.getInstance().debug(
								this.getClass(),
								"changing lend years to " + nutzungsJahre
										+ " due to Kurs");
					}
				}
			} catch (SQLException exc) {
				Logger.getInstance().error(this.getClass(), exc);
			}

		}
		// Only when the catalog entry did not match are its KataNutz rows scanned; the first
		// matching row sets the years and the grade, and if none matches no grade adjustment
		// follows.
		if (matchingKatalog == null) {
			if (doKataNutz == null) {
				register(doKataNutz = new DoKataNutz(getConnection()));
			}
			synchronized (doKataNutz) {
				doKataNutz.select("*", "KatalogNi = " + katalogNi);
				while (doKataNutz.nextRow()) {
					if ((matchingKatalog = isMatching(doKataNutz)) != null) {
						nutzungsJahre = matchingKatalog.lendYears;
						break;
					}
				}
				doKataNutz.closeQuery();
			}
		}
		if (Global.isOrderModule()) {
			if (doBedarPl == null) {
				register(doBedarPl = new DoBedarfPl(getConnection()));
				// Sorted by BedarfPlNi descending, so the single row read is the highest id not in
				// status '2'.
				doBedarPl.select("BedarfPlNi", "BearStatus <> '2' ",
						"BedarfPlNi desc");
				while (doBedarPl.nextRow()) {
					aktiveBedarfPlNi = doBedarPl
							.getIdentifyValueInt();
					break;
				}
			}
			if (aktiveBedarfPlNi > 0) {
				if (doBedarPos == null) {
					register(doBedarPos = new DoBedarPos(getConnection()));
				}
				// A position counts only with a positive bPosNi and an entry for this plan,
				// position and catalog item.
				if (bPosNi > 0 && doBedarPos.load(aktiveBedarfPlNi, bPosNi, katalogNi)) {
					int bPosNutzungsJahre = doBedarPos
							.getInt(A.NUTZUNGSDAUER);
					Logger.getInstance().debug(this.getClass(),
							"years to use defined by \"Bedarfsplanung\" = " + bPosNutzungsJahre);
					if (bPosNutzungsJahre> 0) {
						nutzungsJahre = bPosNutzungsJahre;
					}
				}
			}
		}
		// Example: 3 years, reader grade 7 and record grade 5 give 1 year. A non-numeric grade on
		// either side skips the adjustment.
		if (matchingKatalog != null && year == currentYear) {
			// bei zurückdatierten Ausleihen wird die geprüfte Klassenstufe nicht angepaßt.
			try {
				nutzungsJahre -= new Integer(klassenStufe).intValue()
						- new Integer(matchingKatalog.klassenStufe).intValue();
			} catch (NumberFormatException exc) {
			}
		}
		// Zero or negative years are only logged; they still give a date at or before the
		// school-year end.
		if (nutzungsJahre <= 0) {
			Logger
					.getInstance()
					.debug(
							this.getClass(),
							"negative or zero lend years "
									+ nutzungsJahre
									+ " may result because pupil is to old for this book");
			Logger.getInstance().debug(this.getClass(),
					"klassenStufe = " + klassenStufe);
			if (matchingKatalog != null) {
				Logger.getInstance().debug(this.getClass(),
						"matchingKatalog.klassenStufe = " + matchingKatalog.klassenStufe);
			}
		}
		Logger.getInstance().debug(this.getClass(),
				"Looking for return date with " + nutzungsJahre + " years to use");
		try {
			// The end is stored as ddMM without a leading zero, e.g. 107 becomes "0107", and with
			// year 2024 is parsed as 1 July 2024.
			String schuljahresendStg = String.valueOf(schoolYearEnd);
			// Pads to four digits so the ddMM part lines up with the pattern.
			while (schuljahresendStg.length() < 4) {
				schuljahresendStg = "0" + schuljahresendStg;
			}
			java.util.Date tmp = dateFormatDdMmYyyy.parse(schuljahresendStg
					+ year);
			synchronized (cal) {
				cal.setTime(tmp);
				// If the school-year end in the loan year is still ahead and no next-year preview
				// is set, the current school year ends then. Stepping back a year before adding
				// the years makes 1 year land on that coming end.
				if (System.currentTimeMillis() < tmp.getTime()
						&& !Parameter.getInstance().getValueAsBoolean(
								Parameter.PREVIEW_NEXT_SCHOOL_YEAR)) {
					cal.add(Calendar.YEAR, -1);
					Logger
							.getInstance()
							.debug(
									this.getClass(),
									"assuming it is probably a pupil joining the class lately");
				}
				cal.add(Calendar.YEAR, nutzungsJahre);
				return new Date(cal.getTimeInMillis());
			}
		} catch (ParseException exc) {
			Logger.getInstance().error(this.getClass(), exc);
			return null;
		}
	}

	/**
	 * 
	 * @param d
	 *            ist ein Katalogeintrag
	 * @return null, wenn der aktuelle Leser nicht zu d passt
	 */
	private MatchingKatalog isMatching(DataObject d) {
		// A record's branch, bilingual or religion id restricts it only when non-empty; an empty
		// id fits any reader.
		MatchingKatalog matchingKatalog = new MatchingKatalog();
		if (d.getText("ZweigId").length() > 0) {
			if (!d.getText("ZweigId").equals(doLeser.getText("ZweigId"))) {
				return null;
			}
		}
		if (d.getText("BilingId").length() > 0) {
			if (!d.getText("BilingId").equals(doLeser.getText("BilingId"))) {
				return null;
			}
		}
		if (d.getText("ReligionId").length() > 0) {
			if (!d.getText("ReligionId").equals(doLeser.getText("ReligionId"))) {
				return null;
			}
		}
		// Years of 0 on the record become 1, and its grade level is kept for the grade adjustment.
		if (matchingKatalog != null) {
			matchingKatalog.lendYears = d.getInt(A.NUTZUNGSDAUER);
			if (matchingKatalog.lendYears == 0)
				matchingKatalog.lendYears = 1;
			matchingKatalog.klassenStufe = d.getText("Klassenstu");
		}
		boolean isMatching = true;
		// Language slots are read from the loaded catalog entry doKata, not from d. A non-empty
		// slot differing from the reader's slot rejects the match. An equal slot with positive
		// NutzDauer(i) sets the years and ends the loop, so later slots are then not checked.
		for (int i = 0; i < 4; i++) {
			String katalogId = doKata.getText("FrSpra" + (i + 1) + "Id");
			if ("".equals(katalogId))
				continue;
			if (katalogId.equals(currenReaderLanguages[i])) {
				int langNutzJahre = doKata.getInt("NutzDauer" + i);
				if (langNutzJahre > 0) {
					matchingKatalog.lendYears = langNutzJahre;
					Logger.getInstance().debug(
							this.getClass(),
							"changing lend years to " + matchingKatalog.lendYears
									+ " due to FrSpra" + i + "Id");
					break;
				}
			} else {
				isMatching = false;
			}

		}
		if (!isMatching) {
			return null;
		}
		return matchingKatalog;
		
	}

	private MatchingKatalog buildDefaultMatchingKatalog(DoKata doKata) {
		MatchingKatalog result = new MatchingKatalog();
		result.lendYears = doKata.getInt(A.NUTZUNGSDAUER);
		if (result.lendYears == 0)
			result.lendYears = 1;
		result.klassenStufe = doKata.getText("Klassenstu");
		return result;
	}

	/**
	 * Result of a match: the years of use and the grade level of the matched record.
	 */
	class MatchingKatalog {
		String klassenStufe;
		int lendYears;
	}

	/**
	 * Each DtClosed row adds that day plus every following day up to DtClosedTo. For example, a
	 * closing that runs two days past its start (diff 2) adds three days. Rows without DtClosed
	 * are skipped.
	 */
	private void loadClosed() {
		closed = new Vector<SimpleDate>();
		synchronized (doClosed) {
			doClosed.select("*");
			while (doClosed.nextRow()) {
				Date d = doClosed.getDate("DtClosed");
				Date dTo = doClosed.getDate("DtClosedTo");
				if (d != null) {
					closed.add(new SimpleDate(d));
					if (dTo != null) {
						// A local calendar, so the shared cal field is not moved.
						Calendar cal = Calendar.getInstance();
						cal.setTime(d);
						int diff = MustCalendar.getDiffDays(d, dTo);
						for (int i = 1; i <= diff; i++) {
							cal.add(Calendar.DAY_OF_YEAR, 1);
							closed.add(new SimpleDate(cal));
						}
					}
				}
			}
			doClosed.closeQuery();
		}
	}

	/**
	 * Each helper is created once per object; doClosed also gets this object as listener so
	 * closed-day changes reach dataChangePerformed.
	 */
	protected void createRelationshipIfNull() {
		if (doKata == null) {
			register(doKata = new DoKata(getConnection()));
		}
		if (doMedArt == null) {
			register(doMedArt = new DoMedArt(getConnection()));
		}
		if (doLeser == null) {
			register(doLeser = new DoLeser(getConnection()));
		}
		if (doLeserGru == null) {
			register(doLeserGru = new DoLeserGru(getConnection()));
		}
		if (doClosed == null) {
			register(doClosed = new DoClosed(getConnection()));
			doClosed.addDataChangeListener(this);
		}
	}

	@Override
	public void dataChangePerformed(DataChangedEvent event) {
		// Any Closed event whose sequence type is not 1 drops the cache, and the next
		// getTargetDate call rebuilds it.
		if (event.getEntityName().equals("Closed")) {
			if (event.getSequenceType() != 1) {
				closed = null;
			}
		}
	}

	@Override
	protected void discardStatements() {
		// The next learning-aid lookup prepares the course statement again.
		closeIfExists(stmtKurse);
		stmtKurse = null;
		super.discardStatements();
	}

}
