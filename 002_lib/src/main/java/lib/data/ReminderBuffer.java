/*
 * Gathers overdue loans into ReminderData entries for reminder letters. load picks the simple
 * variant or the invoice-module variant from Global flags. The simple variant makes one entry per
 * reader; the invoice-module variant makes one per reader and dunning level. Both clear data under
 * its lock and rebuild it, and LetterBuffer reads the result through getReaderSize and getReader.
 * The data objects from createDataObjects are reused while the connection stays the same and are
 * released in free.
 */
package lib.data;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.util.MustCalendar;

import java.sql.Connection;
import java.sql.Date;
import java.util.Vector;

import lib.common.Global;
import lib.common.Parameter;

public class ReminderBuffer extends LetterBuffer {

	private DoAuslGru doAuslGru;
	private DoLeser doLeser;
	private DoAusl doAusl;
	private DoMedien doMedien;
	private DoKata doKata;
	private DoMahnung doMahnung;

	private Connection currentConnection;
	/**
	 * Guarded by synchronized(data) while a load rebuilds it.
	 */
	public Vector<ReminderData> data = new Vector<ReminderData>();
	/**
	 * Each load takes the next number; its read loop continues only while that number is still the
	 * latest.
	 */
	private int loadProcessNbr;

	public ReminderBuffer() {
		super();
	}

	public void load(Connection conn, int overdueDays) {
		if (Global.areVersion61FunctionsToOffer() || Global.isInvoiceModuleOrCloud()) {
			loadInvoiceModule(conn, overdueDays);
		} else {
			loadSimple(conn, overdueDays);
		}
	}
	
	public void loadSimple(Connection conn, int overdueDays) {
		// Incremented before taking the data lock, so an earlier load still reading inside the
		// lock sees the change and stops early.
		int myLoadProcessNbr = ++loadProcessNbr;
		Logger.getInstance().debug(this.getClass(),
				"clearing data / variant without invoice module");
		synchronized (data) {
			data.clear();
			ReminderData currentData = null;
			DoAuslLeserKata doAuslLeserKata = new DoAuslLeserKata(conn);
			Logger.getInstance().debug(this.getClass(),
					"select slow with " + overdueDays + " preview days");

			doAuslLeserKata.selectSlow(overdueDays);

			Logger.getInstance().debug(this.getClass(), "begin of reading");
			while (myLoadProcessNbr == loadProcessNbr
					&& doAuslLeserKata.nextRow()) {

				/*
				 * der neue Leser wird in einem eigenen Objekt (ReminderData)
				 * verwaltet, die Mediendaten werden dann dem Vektor mediaVector
				 * des ReminderData-Objekts hinzugefügt
				 */
				if (doAuslLeserKata.isNewReader()) {
					currentData = new ReminderData();
					data.add(currentData);
					currentData.leserNi = doAuslLeserKata.getInt("LeserNi");
					currentData.leserGruNi = doAuslLeserKata
							.getInt("LeserGruNi");
					currentData.auslGruNi = doAuslLeserKata
							.getInt("AuslGruNi");
				}

				LetterData.Media currentMedia = currentData.new Media();
				currentData.mediaVector.add(currentMedia);
				currentMedia.medienNi = doAuslLeserKata.getInt("MedienNi");
				currentMedia.itemType = doAuslLeserKata.getText("MedArtKb");
				currentMedia.signature = (doAuslLeserKata.getText("SystemId")
						+ " " + doAuslLeserKata.getText("SignFort"))
						.trim();
				currentMedia.rakzei = doAuslLeserKata.getText("RAKkurz");
				currentMedia.label = doAuslLeserKata.getText("MedienEtik");
				currentMedia.dueDate = doAuslLeserKata.getDate("Rueckgabe");
				// Days between the due date and today, as given by MustCalendar.getDiffDays.
				currentMedia.dueDays = MustCalendar.getDiffDays(
						currentMedia.dueDate, new java.sql.Date(System
								.currentTimeMillis()));
				currentMedia.catalogPrice = doAuslLeserKata.getDouble(
						"NormPreis");
				currentMedia.originalPrice = doAuslLeserKata
						.getDouble("Preis");
				// The price starts equal to the original price.
				currentMedia.price = doAuslLeserKata.getDouble("Preis");
			}
			Logger.getInstance().debug(this.getClass(), "end of reading");
			doAuslLeserKata.closeQuery();
			// This data object is created per call and freed here.
			doAuslLeserKata.free();
		}

	}

	public void loadInvoiceModule(Connection conn, int overdueDays) {
		int myLoadProcessNbr = ++loadProcessNbr;

		Logger.getInstance().debug(this.getClass(),
				"clearing data / variant with invoice module");

		synchronized (data) {
			data.clear();
			createDataObjects(conn);
			Logger
			.getInstance()
			.debug(this.getClass(),
					"loading user without group and "+overdueDays+" preview days");
			// Readers without a loan group (0) come first, then each group in AuslGruBz order,
			// which is also the order of entries in data.
			loadLeser(0, overdueDays);

			doAuslGru.select("*", (WhereCondition) null,
					"AuslGruBz");
			while (myLoadProcessNbr == loadProcessNbr && doAuslGru.nextRow()) {
				Logger
				.getInstance()
				.debug(this.getClass(),
						"loading user of group " + doAuslGru.getInt("AuslGruNi"));
				loadLeser(doAuslGru.getInt("AuslGruNi"), overdueDays);
			}
			doAuslGru.closeQuery();

			// The statements prepared for the where conditions are closed once the whole run is
			// over.
			doMahnung.closePreparedStatementsForWhereCondition();
			doAusl.closePreparedStatementsForWhereCondition();
		}
		Logger
		.getInstance()
		.debug(this.getClass(),
				"loadInvoiceModule terminated");
	}

	public void load(Connection conn, ReminderData data, Identifier[] number) {
		createDataObjects(conn);
		// For each id the medium, its loan and its catalog entry are loaded first, because
		// addMediaData reads from their current rows.
		for (Identifier medienNi : number) {
			doMedien.load(medienNi);
			doAusl.load(medienNi);
			doKata.load(doMedien.getInt(A.KATALOG_NI));
			ReminderData.Media currentMedia = data.new Media();
			addMediaData(data, currentMedia);
			data.mediaVector.add(currentMedia);
		}
	}

	private void createDataObjects(Connection conn) {
		// New objects are built on first use or when a different connection is passed.
		if (doAuslGru == null || conn != currentConnection) {
			Logger.getInstance().debug(this.getClass(), "building data objects");
			doAuslGru = new DoAuslGru(conn);
			doLeser = new DoLeser(conn);
			doAusl = new DoAusl(conn);
			doMedien = new DoMedien(conn);
			doKata = new DoKata(conn);
			doMahnung = new DoMahnung(conn);

			currentConnection = conn;

		}
	}

	private void loadLeser(int auslGruNi, int overdueDays) {
		Logger.getInstance().debug(this.getClass(), "starting load leser");
		Date today = MustCalendar.getTodaySqlDate();
		// Loans due on or before lowerDate are selected. With 3 preview days and a 7-day gap
		// before the first reminder, lowerDate is today minus 4 days.
		Date lowerDate = new Date(today.getTime() + overdueDays * 86400000L -
				(Parameter.getInstance().getValueAsInt(Parameter.DAYS_BETWEEN_RETURN_DATE_AND_FIRST_REMINDER) * 86400000L));
		synchronized (doLeser) {
			WhereConditionForPrepStmts where = new WhereConditionForPrepStmts(
					doLeser);
			where.append(A.AUSLGRUNI, auslGruNi);

			doLeser
			.select("LeserNi, LeserGruNi, AuslGruNi", where, "Nachname, Vorname");
			while (doLeser.nextRow()) {
				// One slot per dunning level, built anew per reader; a level of 100 or more is
				// logged and skipped.
				ReminderData[] levelData = new ReminderData[100];
				synchronized (doAusl) {
					WhereConditionForPrepStmts whereAusl = new WhereConditionForPrepStmts(
							doAusl);
					whereAusl.append(A.LESER_NI, doLeser
							.getInt(A.LESER_NI));
					whereAusl.appendLowerEqual("Rueckgabe", lowerDate, doAusl);
					doAusl.select("*", whereAusl);
					while (doAusl.nextRow()) {
						// The level is the number of reminders recorded for this medium, reader,
						// loan date and due date. They are ordered by Mahndatum, so lastLetterDate
						// ends as the latest.
						int level = 0;
						Date lastLetterDate = null;
						synchronized (doMahnung) {
							WhereConditionForPrepStmts whereMahnung = new WhereConditionForPrepStmts(
									doMahnung);
							whereMahnung.append(A.MEDIEN_NI, doAusl.getInt(A.MEDIEN_NI));
							whereMahnung.append(A.LESER_NI, doAusl.getInt(A.LESER_NI));
							whereMahnung.append("AuslDatum", doAusl.getDate("AuslDatum"));
							whereMahnung.append("Rueckgabe", doAusl.getDate("Rueckgabe"));
							doMahnung.select("Mahndatum",
									whereMahnung, "Mahndatum");
							while (doMahnung.nextRow()) {
								level++;
								lastLetterDate = doMahnung.getDate("Mahndatum");
							}
							doMahnung.closeQuery();
						}

						if (level < levelData.length) {
							if (levelData[level] == null) {
								levelData[level] = new ReminderData();
							}
							levelData[level].dunningLevel = level;
							levelData[level].lastReminder = lastLetterDate;
							// Letters go to the guardian when guardians are administered and the
							// next level reaches the threshold; with threshold 2, level 0 gives
							// false and level 1 gives true.
							levelData[level].writeToGuardianIfAvailable = 
								Parameter.getInstance().getValueAsBoolean(Parameter.ADMINISTER_GUARDIAN) &&
							(level + 1 >= Parameter.getInstance()
									.getValueAsInt(Parameter.DUE_MAIL_ADDRESS_GUARDIAN_BEGINNING_WITH));
							levelData[level].leserNi = doLeser
							.getInt("LeserNi");
							levelData[level].leserGruNi = doLeser
							.getInt("LeserGruNi");
							levelData[level].auslGruNi = doLeser
							.getInt("AuslGruNi");
							// Medium and catalog rows must be current before addMediaData copies
							// from them.
							doMedien.load(doAusl.getInt("MedienNi"));
							doKata.load(doMedien.getInt("KatalogNi"));
							LetterData.Media currentMedia = levelData[level].new Media();
							levelData[level].mediaVector.add(currentMedia);
							currentMedia.lastReminder = lastLetterDate;
							addMediaData(levelData[level], currentMedia);
						} else {
							Logger.getInstance().warn(this.getClass(),
									"Cannot handle dunning level " + level);
						}
					}
					doAusl.closeQuery();
				}
				// After all loans of the reader, each used level is appended in ascending order.
				for (ReminderData d : levelData) {
					if (d != null) {
						data.add(d);
					}
				}
			}
			doLeser.closeQuery();

			Logger.getInstance().debug(this.getClass(),
					"load leser terminated");
		}
	}

	/**
	 * Copies from whatever rows doAusl, doKata and doMedien currently hold, so callers position
	 * them first; both prices come from the medium's Preis, the catalog price from NormPreis.
	 */
	private void addMediaData(ReminderData reminderData, LetterData.Media currentMedia) {
		currentMedia.medienNi = doAusl.getInt("MedienNi");
		currentMedia.itemType = doKata.getText("MedArtKb");
		currentMedia.signature = (doKata.getText("SystemId") + " " + doKata
				.getText("SignFort")).trim();
		currentMedia.rakzei = doKata.getText("RAKkurz");
		currentMedia.label = doMedien.getText("MedienEtik");
		currentMedia.dueDate = doAusl.getDate("Rueckgabe");
		currentMedia.dueDays = MustCalendar.getDiffDays(currentMedia.dueDate,
				new java.sql.Date(System.currentTimeMillis()));
		currentMedia.catalogPrice = doKata.getDouble("NormPreis");
		currentMedia.originalPrice = doMedien.getDouble("Preis");
		currentMedia.price = doMedien.getDouble("Preis");
	}

	@Override
	protected int getReaderSize() {
		return data.size();
	}

	@Override
	protected LetterData getReader(int idx) {
		return data.elementAt(idx);
	}

	@Override
	public void free() {
		// Frees only the helpers that were created, then the buffer itself.
		Logger.getInstance().debug(this.getClass(), "freeing");
		if (doAuslGru != null)
			doAuslGru.free();
		if (doLeser != null)
			doLeser.free();
		if (doAusl != null)
			doAusl.free();
		if (doMedien != null)
			doMedien.free();
		if (doKata != null)
			doKata.free();
		if (doMahnung != null)
			doMahnung.free();
		super.free();
	}
}
