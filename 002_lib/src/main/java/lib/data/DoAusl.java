/*
 * Keeps the table of current media loans and performs booking, prolonging and returning of a loan.
 * Booking inserts a loan row, raises the media item's Zustand counter and then writes statistics.
 * Returning lowers that counter again for short loans, copies the row into the loan history and
 * deletes it together with the reader's reminders for that media item. Related objects for media
 * and statistics are created lazily by createRelationshipIfNull, which each path that touches them
 * calls first. Two prepared statements are built on first use and kept until discardStatements
 * closes them.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataUtil;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.ForeignKey;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.io.Logger;
import de.lorvatra.util.MustCalendar;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;

import lib.common.Global;
import lib.common.Parameter;

public class DoAusl extends LoanDataObject {
	public static final String TABLE_NAME = "Ausleihe";

	/**
	 * Media and reader numbers reuse the shared attribute definitions from A, the same ones the
	 * foreign keys below refer to.
	 */
	public static final AbstractAttribute attributes[] = {
		A.MEDIEN_NI,
		A.LESER_NI,
		new DateAttribute("Ausleihdatum", "AuslDatum"),
		new DateAttribute("Rückgabedatum", "Rueckgabe"),
		new NumericAttribute("Anzahl Verlängerung", "AnzVerl"),
		A.ERFASS_ANW,
	};

	/**
	 * Loans are looked up by media number alone (as in prolong) and by reader together with media
	 * number.
	 */
	public static final Index indices[] = {
		new Index(new IndexItem[] {new IndexItem(A.MEDIEN_NI)}, 1),
		new Index(new IndexItem[] {new IndexItem(A.LESER_NI), new IndexItem(A.MEDIEN_NI)}, 0),
	};

	public static final ForeignKey foreignKeys[] = {
		new ForeignKey(A.MEDIEN_NI, "Medien"),
		new ForeignKey(A.LESER_NI, "Leser"),
	};

	public ForeignKey[] getForeignKeys() {
		return foreignKeys;
	}

	/**
	 * Each stays null until first needed: createRelationshipIfNull creates the media and
	 * statistics objects, delete creates the reminder object and bookHistory creates the history
	 * object.
	 */
	private DoMedien doMedien;
	private DoStatMedien doStatMedien;
	private DoMahnung doMahnung;
	private DoAuslHist doAuslHist;

	/**
	 * Prepared on first use against this object's connection and reset to null in
	 * discardStatements.
	 */
	private PreparedStatement statementForLastLoan;
	private PreparedStatement statementForCountLoan2;

	public DoAusl() {
		this(Global.getInstance());
	}

	public DoAusl(DataObjectConstructionDetails detail) {
		super(detail);
	}

	public DoAusl(Connection connection) {
		super(connection);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public AbstractAttribute[] getAttributes() {
		return attributes;
	}

	@Override
	public Index[] getIndices() {
		return indices;
	}

	@Override
	protected void createRelationshipIfNull() {
		// Each helper is created only once and registered with this object, using the same
		// connection.
		if (doMedien == null) {
			register(doMedien = new DoMedien(getConnection()));
		}
		if (doStatMedien == null) {
			register(doStatMedien = new DoStatMedien(getConnection()));
		}
		// The superclass then sets up its own related objects.
		super.createRelationshipIfNull();
	}

	/**
	 * Counts the media and title loans of the reader.
	 * @param leserId identifier of the reader
	 * @return number of loans
	 */
	public int countLends(Identifier leserId) {
		return countLends(leserId.getIntIdentifier());
	}

	/**
	 * Sums media loans in this table and title loans in AuslK for one reader, e.g. 3 media loans
	 * and 2 title loans give 5. If the AuslK query fails, the error is logged and only the media
	 * count is returned.
	 */
	public int countLends(int leserNi) {
		int result = count("LeserNi", leserNi);

		try {
			if (statementForCountLoan2 == null) {
				statementForCountLoan2 = getConnection().prepareStatement("select count(LeserNi) from AuslK where LeserNi = ?");
			}
			statementForCountLoan2.setInt(1, leserNi);
			ResultSet rs = statementForCountLoan2.executeQuery();
			if (rs.next()) {
				result += rs.getInt(1);
			}
			rs.close();
		} catch (SQLException sqlEx) {
			Logger.getInstance().error(getClass(), sqlEx);
		}

		return result;
	}

	/**
	 * Reads the currently loaded row. A loan is late only when its return date lies strictly
	 * before today, so a loan due today or one without a return date is not delayed.
	 */
	public boolean isDelayed() {
		Date rueckgabe = getDate("Rueckgabe");
		if (rueckgabe != null && rueckgabe.compareTo(MustCalendar.getTodaySqlDate()) < 0) {
			return true;
		}

		return false;
	}

	/**
	 * Computes the return date from the reader's and title's rules. Any exception from that or
	 * from the booking itself is logged and reported as false instead of being thrown.
	 */
	public boolean book(int media, int reader) {
		try {
			return book(media, reader, getTargetDate(media, reader, false));
		} catch (Exception transEx) {
			Logger.getInstance().error(getClass(), transEx);
			return false;
		}
	}

	public boolean book(int media, int reader, int frist) {
		return book(media, reader, getTargetDate(frist));
	}

	public boolean book(int media, int reader, Date targetDate) {
		Logger.getInstance().debug(getClass(), "booking " + reader + "/" + media);
		// Must run before the locked block so doMedien exists for the counter update below.
		createRelationshipIfNull();

		// Locks this object so another thread using it cannot change the row buffer between newRow
		// and insert.
		synchronized (this) {
			newRow();
			setInt("MedienNi", media);
			setInt("LeserNi", reader);
			setDate("AuslDatum", new Date(System.currentTimeMillis()));
			setDate("Rueckgabe", targetDate);
			insert();
		}

		// Remembered so getLastTargetDate can report the date of the most recent booking or
		// prolongation.
		lastTargetDate = targetDate;

		// increase lending counter of media
		synchronized (this.doMedien) {
			// Zustand serves as a lending counter: each booking adds one, and
			// reduceStateIfShortLoan takes one back for a short loan.
			doMedien.load(media);
			doMedien.setInt("Zustand", doMedien.getInt(A.ZUSTAND) + 1);
			doMedien.save();
		}
		writeStatistics(media, reader, false);
		return true;
	}

	public synchronized Date getTargetDate(int media, int reader, boolean prolong) {
		return this.getTargetDate(media, reader, prolong, new Date(System.currentTimeMillis()));
	}

	/**
	 * Loan group, reader group and class level come from the reader, and the title number from the
	 * media item. The rules that turn these into a date are applied in getTargetDateForKatalogNi.
	 * The class level is taken for the next school year when the preview parameter is set.
	 */
	public synchronized Date getTargetDate(int media, int reader, boolean prolong, Date auslDatum) {
		createRelationshipIfNull();

		// take data from reader
		int auslGruNi = 0;
		int leserGruNi = 0;
		String klassenStufe = "";

		loadLeserIfChanged(reader);
		auslGruNi = doLeser.getInt("AuslGruNi");
		leserGruNi = doLeser.getInt("LeserGruNi");
		klassenStufe = doLeser.getKlassenstufe(Parameter.getInstance().getValueAsBoolean(Parameter.PREVIEW_NEXT_SCHOOL_YEAR));

		// take data from media
		doMedien.load(media, "KatalogNi");
		return this.getTargetDateForKatalogNi(doMedien.getInt("KatalogNi"), reader, auslGruNi, leserGruNi, prolong, klassenStufe, auslDatum);
	}

	/**
	 * The return date of the media item's title for a whole loan group, without a reader.
	 */
	public synchronized Date getTargetDateForGroup(int media, int auslGruNi, int leserGruNi, boolean prolong) {
		createRelationshipIfNull();
		doMedien.load(media, "KatalogNi");
		return getTargetDateForKatalogNi(doMedien.getInt("KatalogNi"), auslGruNi, leserGruNi, prolong);
	}

	public boolean prolong(int media) {
		return prolong(media, null);
	}

	public boolean prolong(int media, int frist) {
		return prolong(media, getTargetDate(frist));
	}

	/**
	 * Loads the loan by media number, so the reader comes from the stored row. When no date is
	 * given, the date is computed as a prolongation for that reader.
	 */
	public boolean prolong(int media, Date targetDate) {
		load(media);
		if (targetDate == null) {
			targetDate = getTargetDate(media, getInt("LeserNi"), true);
		}
		setDate("Rueckgabe", targetDate);
		if (MustCalendar.getDiffDays(getDate("Rueckgabe"), targetDate) > 0) {
			setInt("AnzVerl", getInt("AnzVerl") + 1);
		}
		save();

		lastTargetDate = targetDate;
		// Statistics are written with prolong set, so prolongations can be told apart from first
		// bookings.
		writeStatistics(media, getInt("LeserNi"), true);
		return true;
	}

	/**
	 * The reader's last-loan date is updated in every case, but a statistics row is written only
	 * when Global.isProfessional() holds. That row carries title fields (media kind, system id,
	 * statistics group) and reader fields as they are at loan time.
	 */
	private void writeStatistics(int media, int reader, boolean prolong) {
		/* Wird an dieser Stelle nach einem Aus- oder Verlängern (nur durch Buchen) bereits am Primärobjekt durchgeführt */
		Date now = new Date(System.currentTimeMillis());
		setLastLoanOnLeser(reader, now);

		if (!Global.isProfessional()) {
			return;
		}

		createRelationshipIfNull();
		// Ensures doLeser holds this reader before its loan group is copied below.
		loadLeserIfChanged(reader);

		doMedien.load(media);
		doKata.load(doMedien.getInt("KatalogNi"));

		synchronized (doStatMedien) {
			doStatMedien.newRow();
			doStatMedien.setInt("MedienNi", media);
			doStatMedien.setText("MedArtKb", doKata.getText("MedArtKb"));
			doStatMedien.setText("SystemId", doKata.getText("SystemId"));
			doStatMedien.setText("StatGruppe", doKata.getText("StatGruppe"));

			doStatMedien.setInt("LeserNi", reader);
			doStatMedien.setInt("LeserGruNi", currentLeserGruNi);
			doStatMedien.setText("PLZ", currenReaderPlz);

			doStatMedien.setInt(A.AUSLGRUNI, doLeser.getInt(A.AUSLGRUNI));

			doStatMedien.setDate("AuslDatum", now);
			doStatMedien.setTime("AuslZeit", new Time(System.currentTimeMillis()));

			doStatMedien.setBoolean("Verlaeng", prolong);

			doStatMedien.insert();
		}
	}

	/**
	 * Stores the date of the last loan on the reader.
	 * @param leserNi internal number of the reader
	 * @param date date of the last loan
	 */
	public void setLastLoanOnLeser(int leserNi, Date date) {
		try {
			if (statementForLastLoan == null) {
				statementForLastLoan = getConnection().prepareStatement("update Leser set DatAuslLtz = ? where LeserNi = ?");
			}
			statementForLastLoan.setDate(1, date);
			statementForLastLoan.setInt(2, leserNi);
			statementForLastLoan.executeUpdate();
		} catch (SQLException sqlEx) {
			Logger.getInstance().error(getClass(), sqlEx);
		}
	}

	public Date getLastTargetDate() {
		return lastTargetDate;
	}

	/**
	 * Order matters: the short-loan check and the history copy both read the current row, so they
	 * must run while it still holds the loan's data. The history row is saved even if the delete
	 * then fails.
	 */
	public boolean deleteAfterWritingHistory() {
		reduceStateIfShortLoan();
		bookHistory();
		return delete();
	}

	/**
	 * A SHORT_LOAN_DAYS value of 0 or less turns the check off. With 2 days the limit is
	 * 2*24*60*60*1000 = 172,800,000 ms, so a loan made 30 hours ago falls within it and the
	 * Zustand counter raised at booking is lowered by one. Because shortLoanDays is a long, the
	 * product cannot overflow int.
	 */
	private void reduceStateIfShortLoan() {
		long shortLoanDays = Parameter.getInstance().getValueAsInt(Parameter.SHORT_LOAN_DAYS);
		if (shortLoanDays > 0 && System.currentTimeMillis() - getDate("AuslDatum").getTime() <= shortLoanDays * 24 * 60 * 60 * 1000) {
			Logger.getInstance().debug(getClass(), "short loan reduces media state, loan date was " + getDate("AuslDatum"));
			createRelationshipIfNull();

			synchronized (doMedien) {
				doMedien.load(getInt(A.MEDIEN_NI));
				doMedien.setInt("Zustand", doMedien.getInt(A.ZUSTAND) - 1);
				doMedien.save();
			}
		}
	}

	/**
	 * Copies the matching columns of the current loan into a new history row and stamps today as
	 * the actual return date.
	 */
	private void bookHistory() {
		if (doAuslHist == null) {
			register(doAuslHist = new DoAuslHist(getConnection()));
		}

		synchronized (doAuslHist) {
			doAuslHist.newRow();
			DataUtil.moveCorr(this, doAuslHist);
			doAuslHist.setReturnDateToday();

			doAuslHist.save();
		}
	}

	/**
	 * delete the loan, also deletes the reminders for this reader and media
	 */
	@Override
	public boolean delete() {
		// Reminders are removed only when one of these feature flags is on; otherwise only the
		// loan row is deleted.
		if (Global.areVersion61FunctionsToOffer() || Global.isInvoiceModuleOrCloud()) {
			if (doMahnung == null) {
				register(doMahnung = new DoMahnung(getConnection()));
			}
			doMahnung.deleteReaderMedia(getInt("MedienNi"), getInt("LeserNi"));
		}

		return super.delete();
	}

	/**
	 * destroy all already prepared statements
	 */
	@Override
	protected void discardStatements() {
		closeIfExists(statementForLastLoan);
		// Nulling forces the statement to be prepared again on next use.
		statementForLastLoan = null;
		closeIfExists(statementForCountLoan2);
		statementForCountLoan2 = null;

		super.discardStatements();
	}

}
