/*
 * Handles the counter work on media loans: lending, prolonging and returning items, plus overdue
 * charges and reservations. lend, prolong and returnMedia first try to load the scanned code as a
 * medium into the shared doMedien, doKata and doAusl objects. If that fails, they fall back to
 * other code types. They then run a fixed chain of checks, and any check may return early with a
 * BookResult holding a message and a sound name. Confirmations go through isToConfirme and
 * isToBreak with the caller's ImmediateCertifier and the decision string passed on a repeated
 * call. The public booking methods are synchronized because every call reuses the same data
 * objects and the last-reader fields. Call free when the transaction is no longer used.
 */
package lib.common;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.PrepStatementHolder;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.ConfirmationMatter;
import de.lorvatra.middle.ConversationMatter;
import de.lorvatra.middle.GlobalStd;
import de.lorvatra.middle.ImmediateCertifier;
import de.lorvatra.middle.StandardDecimalFormat;
import de.lorvatra.middle.Transaction;
import de.lorvatra.util.DateString;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.util.MustDate;
import de.lorvatra.util.StringFunctions;

import java.io.IOException;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Vector;

import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoAuslK;
import lib.data.DoBedarPos;
import lib.data.DoBedarfPl;
import lib.data.DoBeschaed;
import lib.data.DoKata;
import lib.data.DoKauf;
import lib.data.DoLegrMedart;
import lib.data.DoLeser;
import lib.data.DoLeserBuchInfo;
import lib.data.DoLeserGru;
import lib.data.DoLizenz;
import lib.data.DoMahnung;
import lib.data.DoMedArt;
import lib.data.DoMedien;
import lib.data.DoNichtVf;
import lib.data.DoRechnung;
import lib.data.DoSperrKat;
import lib.data.DoSperrung;
import lib.data.DoStatMedien;
import lib.data.DoVormerkung;

public class LendTransaction extends Transaction {

	/**
	 * Result of one counter action. Besides the base fields, it tells the caller whether to
	 * retitle and clear the protocol (reader changed), whether the action was a prolongation,
	 * whether the reader has a pending message, and which reader the action belongs to.
	 */
	public class BookResult extends Transaction.BookResult {
		public String newTitle;
		public boolean protocolToClear;
		public boolean prolong;
		public Object[] visualItems;
		public Identifier identifier;
		public boolean messagePending;
		public Identifier leserId;
		
		public BookResult() {
			super();
			this.visualItems = null;
			this.identifier = null;
		}

		/**
		 * Replaces the stored row rather than appending, so a later call in the same action
		 * overwrites an earlier one; each result carries at most one display row with its
		 * identifier.
		 */
		public void addIndexedRow(Object[] rowPresValues, Identifier identifier) {
			this.visualItems = rowPresValues;
			this.identifier = identifier;
		}

	}

	/**
	 * Holds references to the data objects themselves, not copies of their values; returnMedia
	 * passes the shared doKata and doLeserFremd, so later loads into those objects change what
	 * this info shows.
	 */
	public class ReservationInfo {
		public DoKata doKata;
		public DoLeser doLeser;

		public ReservationInfo(DoKata doKata, DoLeser doLeser) {
			this.doKata = doKata;
			this.doLeser = doLeser;
		}
	}

	/**
	 * Record of one completed return, added to the caller's set. When auslk is true the event
	 * comes from the copy-loan path and medienOrKatalogNi holds a catalog number; otherwise it
	 * holds a medium number. equals and hashCode are not overridden here, so the set keeps every
	 * event object separately.
	 */
	public class ReturnEvent {

		public int leserNi;
		public int medienOrKatalogNi;
		public Date auslDatum;
		public Date rueckgabe;
		public boolean auslk;

		public ReturnEvent(int leserNi, int medienOrKatalogNi, Date auslDatum,
				Date rueckgabe) {
			this(leserNi, medienOrKatalogNi, auslDatum, rueckgabe, false);
		}

		public ReturnEvent(int leserNi, int medienOrKatalogNi, Date auslDatum,
				Date rueckgabe, boolean auslk) {
			this.leserNi = leserNi;
			this.medienOrKatalogNi = medienOrKatalogNi;
			this.auslDatum = auslDatum;
			this.rueckgabe = rueckgabe;
			this.auslk = auslk;
		}
	}

	/**
	 * Session resources used to build every data object and to look up display texts through
	 * getAppResStr.
	 */
	private ExtendedSessionResources esd;
	/**
	 * Optional; when null, the learning-aid "not to issue" confirmation in lend is skipped.
	 */
	private IssueDecider issueDecider;

	/**
	 * Read once when the object is built; a value of 0 or less turns off the repeated-loan check
	 * in lend.
	 */
	private int yearsNoRepeatedLoan = Parameter.getInstance().getValueAsInt(
			Parameter.WARN_ALREADY_LOAN_YEARS);
	/**
	 * When true, the repeated-loan check only applies to titles whose media type equals
	 * DoMedArt.StaticShortDescriptions[0].
	 */
	private boolean bookOnly = Parameter.getInstance().getValueAsBoolean(
			Parameter.WARN_BOOK_ONLY);
	/**
	 * Cut-off date for the repeated-loan check, computed on first use as today minus
	 * yearsNoRepeatedLoan years. It is then kept for the lifetime of this object, together with
	 * doStatMedien, which is created at the same time.
	 */
	private java.sql.Date limitDate;
	private DoAusl doAusl;
	private DoAusl doAuslForCounting; // separate instance for counting loans and due charges
	private DoMedien doMedien;
	/**
	 * Second medium object, so returnMedia can load each charged item's label without disturbing
	 * doMedien, which still holds the item being returned.
	 */
	private DoMedien doMedienFor2ndAccess;
	private DoVormerkung doVormerkung;
	private DoKata doKata;
	private DoSperrKat doSperrKat1;
	private DoNichtVf doNichtVf1;
	private DoAuslGru doAuslGru;
	private DoLeserGru doLeserGru;
	private DoStatMedien doStatMedien;
	private DoLeser doLeserFremd;
	private DoKauf doKauf;
	private DoBeschaed doBeschaed;
	private DoLegrMedart doLegrMedart;
	private DoLeserBuchInfo doLeserBuchInfo;
	private DoBedarPos doBedarPos;
	private DoAuslK doAuslK;
	private DoLizenz doLizenz;
	private DoMahnung doMahnung;
	private DoRechnung doRechnung;
	/**
	 * Prepared statement holder for the per-title loan count, created lazily on the first
	 * learning-aid check.
	 */
	private PrepStatementHolder statementHolderForLoanCount;
	private boolean rfidMode;
	private boolean acceptReturnFromIdentifiedReaderOnly;

	/**
	 * Reader handled by the previous prolong or returnMedia call. A change triggers a new title, a
	 * protocol clear and, on return, the charges summary.
	 */
	private int lastLeserNi = -1;
	/**
	 * Reader of the previous lend call; a change resets lastCopyConfirmedKatalogNi so the
	 * multiple-copy question is asked again for the new reader.
	 */
	private int lastLeserNiInLoan = -1;
	/**
	 * Reader of the current action. In prolong and returnMedia it is taken from the loan row, not
	 * from the passed reader.
	 */
	private int currentLeserNi;
	/**
	 * -9 marks "not looked up yet"; after the first lend in the order module it caches the
	 * applicable demand-plan id for the lifetime of this object.
	 */
	private int applicableBedarfPlId = -9;

	/**
	 * Set only by returnMedia when the returned title is reserved, and reset to null at that point
	 * on each return that reaches it.
	 */
	private ReservationInfo reservationInfo;
	/**
	 * Built once by getReservationMatter and reused, so a confirmation given on a repeated call
	 * refers to the same object.
	 */
	private ConfirmationMatter reservationMatter;
	/**
	 * These matters are replaced with a fresh object each time they still need confirming, and
	 * kept otherwise, so isToConfirme can see the earlier answer on the repeated call.
	 */
	private ConfirmationMatter repeatedLoanMatter;
	private ConfirmationMatter alreadyOnLoanMatter;
	private ConfirmationMatter isToChargeMatter;
	private ConfirmationMatter alreadyACopyMatter;

	/**
	 * Counter activity report; stays null when logging is off or the report could not be opened,
	 * and every log call below is guarded by a null check.
	 */
	private CounterActivityReport car;
	/**
	 * True when at least one charge level has a positive price; when false, no charge query is run
	 * at all.
	 */
	private boolean anyDueCharges = false;
	/**
	 * Three delay thresholds in days and their matching flat charges, index for index; a threshold
	 * of 0 or less disables that level.
	 */
	private int[] days = new int[3];
	private double[] charges = new double[3];
	/**
	 * Supplied by the caller through setReturnEvents; when null, returns are not recorded as
	 * events.
	 */
	private HashSet<ReturnEvent> returnEvents;
	/**
	 * Catalog number for which the multiple-copy check has already passed for the current lend
	 * reader; -1 means none.
	 */
	private int lastCopyConfirmedKatalogNi = -1;

	private int prolongMax;

	/**
	 * Shared by the public constructor; prolongMax caps the AnzVerl counter of a loan.
	 */
	private LendTransaction() {
		this.prolongMax = Parameter.getInstance().getValueAsInt(
				Parameter.PROLONGATION_MAX_AMOUNT);
	}

	/**
	 * Builds all mandatory data objects up front. Lazily created ones (doLizenz, doAuslK, doKauf
	 * and others) stay null until their branch first runs.
	 */
	public LendTransaction(ExtendedSessionResources esd) {
		this();
		this.esd = esd;

		// Thresholds come straight from parameters and are expected in ascending order, because
		// getChargeForDays checks the highest level first.
		this.days[0] = Parameter.getInstance().getValueAsInt(
				Parameter.DUE_CHARGE_LEVEL1_DAYS);
		this.days[1] = Parameter.getInstance().getValueAsInt(
				Parameter.DUE_CHARGE_LEVEL2_DAYS);
		this.days[2] = Parameter.getInstance().getValueAsInt(
				Parameter.DUE_CHARGE_LEVEL3_DAYS);

		// Prices are stored as integers in hundredths and scaled here; a parameter value of 150
		// becomes 1.5.
		this.charges[0] = Parameter.getInstance().getValueAsInt(
				Parameter.DUE_CHARGE_LEVEL1_PRICE) * 0.01;
		this.charges[1] = Parameter.getInstance().getValueAsInt(
				Parameter.DUE_CHARGE_LEVEL2_PRICE) * 0.01;
		this.charges[2] = Parameter.getInstance().getValueAsInt(
				Parameter.DUE_CHARGE_LEVEL3_PRICE) * 0.01;

		// Any level with a positive price enables charge handling, even when the other levels are
		// zero.
		for (double d : this.charges)
			if (d > 0)
				this.anyDueCharges = true;

		this.doAusl = new DoAusl(this.esd);
		this.doMedien = new DoMedien(this.esd);
		this.doVormerkung = new DoVormerkung(this.esd);
		this.doKata = new DoKata(this.esd);
		this.doSperrKat1 = new DoSperrKat(this.esd);
		this.doNichtVf1 = new DoNichtVf(this.esd);
		this.doAuslGru = new DoAuslGru(this.esd);
		this.doLeserGru = new DoLeserGru(this.esd);
		this.doBeschaed = new DoBeschaed(this.esd);
		this.doLegrMedart = new DoLegrMedart(this.esd);
		// Column metadata is loaded before the first isLinked check in lend.
		this.doLegrMedart.ensureMetaDataIsAvailableForAllColumns();

		// Activity logging runs only when the parameter is on, outside a Tomcat web app and
		// outside the cloud version, and only for a non-empty user name; an IOException while
		// opening the report is logged and leaves car null.
		if (Parameter.getInstance().getValueAsBoolean(
				Parameter.LOG_COUNTER_ACTIVITY)
				&& GlobalStd.isTomcatWebapp() == false
				&& GlobalStd.cloudVersion == false) {
			if (this.esd.getUserName() != null && !"".equals(this.esd.getUserName()))
				try {
					this.car = new CounterActivityReport(this.esd);
				} catch (IOException e) {
					Logger.getInstance().error(this.getClass(), e);
					this.car = null;
				}
		}
	}

	/**
	 * Must be set before lend for the learning-aid issue check to run.
	 */
	public void setIssueDecider(IssueDecider issueDecider) {
		this.issueDecider = issueDecider;
	}

	/**
	 * In RFID mode every question that would need a confirmation is answered with a refusal or
	 * skipped, because no operator dialog is possible.
	 */
	public void setRfidMode(boolean rfidMode) {
		this.rfidMode = rfidMode;
	}

	/**
	 * When true, returnMedia refuses items borrowed by anyone other than the passed reader.
	 */
	public void setAcceptReturnFromIdentifiedReaderOnly(
			boolean acceptReturnFromIdentifiedReaderOnly) {
		this.acceptReturnFromIdentifiedReaderOnly = acceptReturnFromIdentifiedReaderOnly;
	}

	public void setReturnEvents(HashSet<ReturnEvent> returnEvents) {
		this.returnEvents = returnEvents;
	}

	/**
	 * Looks up the current loan of the medium; a medium not on loan is never chargeable, otherwise
	 * the answer depends on all delayed loans of its borrower.
	 */
	public boolean isToChargeMedium(int medienNi) {
		if (doAuslForCounting == null)
			doAuslForCounting = new DoAusl(esd);
		if (doAuslForCounting.load(medienNi))
			return isToChargeReader(doAuslForCounting.getInt("LeserNi"));
		else
			return false;
	}

	/**
	 * True when the summed charge over all of the reader's delayed loans is above zero.
	 */
	public boolean isToChargeReader(int leserNi) {
		return getDueChargeForReader(leserNi) > 0;
	}

	/**
	 * Sums one flat charge per delayed loan of the reader, each computed from its days past the
	 * Rueckgabe date up to now. With days {7,14,28} and charges {0.5,1,2}, loans 10 and 30 days
	 * late give 0.5 + 2.0 = 2.5.
	 */
	public double getDueChargeForReader(int leserNi) {
		if (!anyDueCharges)
			return 0.0;

		if (doAuslForCounting == null)
			doAuslForCounting = new DoAusl(esd);

		double due = 0;
		// Locks the shared counting object, because returnMedia and the loan-count check reuse the
		// same instance and its open query.
		synchronized (doAuslForCounting) {

			WhereConditionForPrepStmts whereCond = new WhereConditionForPrepStmts(
					A.LESER_NI, leserNi);
			doAuslForCounting.select(whereCond);
			while (doAuslForCounting.nextRow()) {
				if (doAuslForCounting.isDelayed()) {
					double dayCharge = 0;
					due += getChargeForDays(MustCalendar.getDiffDays(
							doAuslForCounting.getDate("Rueckgabe"), new Date(
									System.currentTimeMillis())));
				}
			}

			doAuslForCounting.closeQuery();
		}

		return due;
	}

	/**
	 * Walks the levels from highest to lowest and takes the first enabled threshold the delay
	 * reaches; the charge is per loan, not per day. With days {7,14,0} and charges {0.5,1,3}, a
	 * delay of 10 skips level 3, fails 14 and returns 0.5; a delay of 3 returns 0.
	 */
	public double getChargeForDays(int delayDays) {
		double totalCharging = 0.0;
		for (int i = this.days.length - 1; i >= 0; i--) {
			if (this.days[i] > 0) {
				if (delayDays >= this.days[i]) {
					totalCharging = this.charges[i];
					break;
				}
			}
		}
		return totalCharging;
	}

	/**
	 * Lends one item to the reader, or prolongs it when the same reader already has it. Checks run
	 * in a fixed order and each can return early: blank code, alternative code types, order and
	 * invoice rules, availability, locks, media type, age, existing loan, repeated loan, loan
	 * limit, reservations and learning-aid rules. Pass the operator's decision on the repeated
	 * call after a confirmation.
	 */
	public synchronized BookResult lend(DoLeser doLeser, String barcodeNbr,
			String decision, ImmediateCertifier certifier) {

		// A scanned QR code longer than 30 characters may carry a license key. QR_LICENSE_BEGIN is
		// 1-based and QR_LICENSE_ENDING is the inclusive end, so begin 5 and end 20 take
		// characters 5 to 20. The code is only replaced when the extracted part is accepted as a
		// digital book key.
		if (barcodeNbr.length() > 30
				&& barcodeNbr
						.length() > Parameter.getInstance().getValueAsInt(Parameter.QR_LICENSE_ENDING)
				&& Parameter.getInstance().getValueAsInt(Parameter.QR_LICENSE_BEGIN) > 0) {
			Logger.getInstance().debug(getClass(),
					"extracting license key from QR code " + barcodeNbr);
			String maybelicense = barcodeNbr.substring(
					Parameter.getInstance().getValueAsInt(Parameter.QR_LICENSE_BEGIN) - 1,
					Parameter.getInstance().getValueAsInt(Parameter.QR_LICENSE_ENDING));
			if (Global.isDigitalBookKey(maybelicense))
				barcodeNbr = maybelicense;
		}

		Logger.getInstance().debug(getClass(),
				"loan process starts for " + doLeser.getIdentifyValueInt()
						+ "/" + barcodeNbr);
		int fristKurz = 0;

		// The decision, when present, is registered before any confirmation check below runs.
		setAbout(doLeser.getIdentifier() + barcodeNbr);
		if (decision != null)
			setConfirmed(decision);

		BookResult bookResult = new BookResult();
		currentLeserNi = doLeser.getIdentifyValueInt();

		// Starting with a new reader forgets which title already passed the multiple-copy
		// question.
		if (currentLeserNi != lastLeserNiInLoan) {
			lastCopyConfirmedKatalogNi = -1;
			lastLeserNiInLoan = currentLeserNi;
		}

		// A blank code is refused before any database lookup.
		if (barcodeNbr.trim().length() == 0) {
			bookResult.message = esd
					.getAppResStr("Medien-Barcode_muss_eingegeben_werden");
			bookResult.booked = false;
			bookResult.soundToPlay = "BadNbr.wav";
			return bookResult;
		}
		// When the code is no medium barcode, it is tried in this order: purchase code (invoice
		// module or cloud only), copy-loan code, digital book key, and otherwise it is reported as
		// not found.
		if (!doMedien.loadByBarcode(barcodeNbr)) {
			if (Global.isInvoiceModuleOrCloud()
					&& doKata.loadByKaufcode(barcodeNbr)) {
				// Medienkauf
				if (doKauf == null)
					doKauf = new DoKauf(esd);
				// A title can be sold to the same reader only once; an existing purchase row
				// refuses the sale.
				if (doKauf.load(currentLeserNi, doKata
						.getIdentifyValueInt())) {
					bookResult.visualItems = new Object[] {
							doKata.getText("MedArtKb"),
							esd.getAppResStr("Medium_an_Leser_bereits_verkauft"),
							barcodeNbr, "(-)" };
					bookResult.message = esd
							.getAppResStr("Medium_an_Leser_bereits_verkauft");
					bookResult.booked = false;
					bookResult.soundToPlay = "BadNbr.wav";
					return bookResult;
				}

				if (doLeserBuchInfo == null)
					doLeserBuchInfo = new DoLeserBuchInfo(esd);
				String key_DECISION = "";
				// A recorded individual decision for lending blocks the sale of this title to the
				// reader.
				if (doLeserBuchInfo.load(currentLeserNi,
						doKata.getIdentifyValueInt())) {
					key_DECISION = doLeserBuchInfo.getText("EntscheiKL");
					if (ApplConst.DECISION_LEIHE.getKey().equals(key_DECISION)) {
						bookResult
								.addIndexedRow(
										new Object[] {
												doKata.getText("MedArtKb"),
												doKata.getText("RAKkurz"),
												barcodeNbr, "(-)" }, null);
						bookResult.message = esd
								.getAppResStr("Individuelle_Leihentscheidung");
						bookResult.booked = false;
						bookResult.soundToPlay = "BadNbr.wav";
						return bookResult;
					}
				}

				// Purchase succeeded; the row shows "Kauf" instead of a return date.
				KaufTransaction.getInstance().book(currentLeserNi,
						doKata.getIdentifyValueInt());

				bookResult.addIndexedRow(
						new Object[] { doKata.getText("MedArtKb"),
								doKata.getText("RAKkurz"), barcodeNbr,
								esd.getAppResStr("Kauf") },
						new Identifier(doKata.getIdentifyValueInt()));
				bookResult.booked = true;
				bookResult.setUniqueSound("GoodNbr.wav");
				return bookResult;
			} else if (doKata.loadByLeihcode(barcodeNbr)) {
				// Kopierausleihe
				if (doAuslK == null)
					doAuslK = new DoAuslK(esd);
				// Copy loans allow one row per reader and title; an existing row refuses the new
				// one.
				if (doAuslK.load(currentLeserNi, doKata
						.getIdentifyValueInt())) {
					bookResult.visualItems = new Object[] {
							doKata.getText("MedArtKb"),
							esd.getAppResStr("Medium_bereits_ausgeliehen"),
							barcodeNbr, "(-)" };
					bookResult.message = esd
							.getAppResStr("Medium_bereits_ausgeliehen");
					bookResult.booked = false;
					bookResult.soundToPlay = "BadNbr.wav";
					return bookResult;
				}

				// The return date is derived from the title, reader and lending group, like a
				// regular loan, with 0 and false passed as the last two arguments.
				java.sql.Date regularReturn = doAusl
						.getTargetDateForKatalogNi(doKata
								.getIdentifyValueInt(), currentLeserNi, doLeser
								.getInt("AuslGruNi"), 0, false);

				doAuslK.book(doKata.getIdentifyValueInt(), currentLeserNi,
						regularReturn);

				bookResult.addIndexedRow(new Object[] {
						doKata.getText("MedArtKb"), doKata.getText("RAKkurz"),
						barcodeNbr, regularReturn }, doAuslK.getIdentifier());
				bookResult.booked = true;
				bookResult.setUniqueSound("GoodNbr.wav");
				return bookResult;
			} else if (Global.isDigitalBookKey(barcodeNbr)) {
				// Created once and registered with the Transaction base; the lock below serialises
				// use of the shared license object.
				if (doLizenz == null)
					register(doLizenz = new DoLizenz(esd));
				synchronized (doLizenz) {
					if (doLizenz.load(barcodeNbr)) {
						// A license already bound to a reader (LeserNi above 0) cannot be given
						// away again.
						if (doLizenz.getInt(A.LESER_NI) > 0) {

							bookResult.visualItems = new Object[] {
									DoMedArt.StaticShortDescriptions[6],
									esd.getAppResStr("Lizenz_bereits_weitergegeben"),
									DoLizenz.getPresentationOf(barcodeNbr),
									"(-)" };
							bookResult.message = esd
									.getAppResStr("Lizenz_bereits_weitergegeben");
							bookResult.booked = false;
							bookResult.soundToPlay = "BadNbr.wav";
							return bookResult;
						} else {
							String mediaPresentation = esd
									.getAppResStr("unbestimmtes_eBook");

							// A license without a catalog entry is shown as an unspecified eBook;
							// otherwise the title is loaded into doKata for the display.
							if (doLizenz.getInt(A.KATALOG_NI) > 0) {
								doKata.load(doLizenz.getInt(A.KATALOG_NI));
								mediaPresentation = doKata.getText("RAKkurz");
							}

							java.sql.Date returnDate = doLizenz
									.getTargetDateForKatalogNi(doLizenz
											.getInt(A.KATALOG_NI), doLeser);
							doLizenz.book(currentLeserNi, returnDate);

							bookResult.visualItems = new Object[] {
									DoMedArt.StaticShortDescriptions[6],
									mediaPresentation,
									DoLizenz.getPresentationOf(barcodeNbr),
									returnDate };
							bookResult.booked = true;
							bookResult.soundToPlay = "GoodNbr.wav";
							return bookResult;
						}
					}
				}

				// The key has no license row yet, so it is booked as a new license for catalog
				// number 0, the unspecified item, with its own target date.
				int unspecifiedLicenseKatalogNi = 0;
				// provide an unspecified digital item to give away
				String mediaPresentation = esd
						.getAppResStr("unbestimmtes_eBook");
				java.sql.Date giveAwayDate = doLizenz
						.getTargetDateForKatalogNi(
								unspecifiedLicenseKatalogNi, doLeser);
				doLizenz.book(barcodeNbr,
						unspecifiedLicenseKatalogNi, currentLeserNi,
						giveAwayDate);

				bookResult.visualItems = new Object[] {
						DoMedArt.StaticShortDescriptions[6],
						mediaPresentation,
						DoLizenz.getPresentationOf(barcodeNbr),
						giveAwayDate };
				bookResult.booked = true;
				bookResult.soundToPlay = "GoodNbr.wav";
				return bookResult;
			} else {
				bookResult.message = esd.getAppResStr("Medium_nicht_gefunden");
				// Adds a hint when the unmatched code looks as if it was typed with caps lock on.
				if (StringFunctions.seemsToBeCapsLock(barcodeNbr))
					bookResult.message += " - "
							+ esd
									.getAppResStr("Bitte_deaktivieren_Sie_die_Umschalttaste");

				bookResult.addIndexedRow(new Object[] { "",
						esd.getAppResStr("nicht_gefunden"), barcodeNbr, "" },
						null);
				bookResult.booked = false;
				bookResult.soundToPlay = "BadNbr.wav";

				return bookResult;
			}
		} else {
			// A found medium is marked as seen in inventory today, whatever the outcome of the
			// loan.
			doMedien.setInventoryToday();

			// With location saving on, the medium's location becomes the user's location, or the
			// lending group's location when that group has one above 0.
			if (Parameter.getInstance().getValueAsBoolean(Parameter.SAVE_LOCATION)) {
				int stortNi = 0;
				if (esd.getCurrentUser() != null)
					stortNi = esd.getCurrentUser().getStandort();
				if (doLeser.getInt(A.AUSLGRUNI) > 0) {
					doAuslGru.load(doLeser.getInt(A.AUSLGRUNI));
					if (doAuslGru.getInt(A.STORTNI) > 0) {
						stortNi = doAuslGru.getInt(A.STORTNI);
						if (Parameter.getInstance().getValueAsBoolean(
								Parameter.LIMIT_LOCATION))
							if (stortNi != doMedien.getInt(A.STORTNI)) {
							}
					}
				}
				doMedien.setLocation(stortNi);
			}

		}

		// From here on doKata holds the medium's title; every later check reads it.
		doKata.load(doMedien.getInt("KatalogNi"));

		// Order-module rules: titles marked purchase-only are refused, and a demand-plan decision
		// to buy for the reader's lending group blocks the loan.
		if (Global.isOrderModule()) {
			// Nur Kauf nachsehen
			if (doKata.getBoolean("NurKauf")) {
				bookResult.addIndexedRow(new Object[] { "",
						esd.getAppResStr("nur_Kauf"), barcodeNbr, "" }, null);
				bookResult.message = esd.getAppResStr("nur_Kauf");
				bookResult.booked = false;
				bookResult.soundToPlay = "BadNbr.wav";
				return bookResult;
			}

			// Bedarfplanung
			int auslGruNi = doLeser.getInt("AuslGruNi");

			if (applicableBedarfPlId == -9) {
				applicableBedarfPlId = new DoBedarfPl(esd)
						.getApplicableIdentifierValueInt();
			}

			// Only runs when a demand plan exists and the reader belongs to a lending group; a
			// missing plan position lets the loan continue.
			if (applicableBedarfPlId > 0 && auslGruNi > 0) {
				if (doBedarPos == null)
					doBedarPos = new DoBedarPos(esd);
				if (doBedarPos.load(applicableBedarfPlId, auslGruNi, doMedien
						.getInt("KatalogNi"))) {
					if (doBedarPos.getBoolean("KaufVerm")) {
						bookResult
								.addIndexedRow(
										new Object[] {
												doKata.getText("MedArtKb"),
												doKata.getText("RAKkurz"),
												barcodeNbr, "(-)" }, null);
						bookResult.message = esd
								.getAppResStr("Kaufentscheid_bei_der_Bedarfsplanung");
						bookResult.booked = false;
						bookResult.soundToPlay = "BadNbr.wav";
						return bookResult;
					}
				}
			}
		}

		// Invoice-module rules: a reader's recorded decision to buy, or the own-initiative
		// decision, blocks the loan of this title.
		if (Global.isInvoiceModule()) {
			// Eigeninitiative
			if (doLeserBuchInfo == null)
				doLeserBuchInfo = new DoLeserBuchInfo(esd);
			String key_DECISION = "";
			if (doLeserBuchInfo.load(currentLeserNi, doKata
					.getIdentifyValueInt())) {
				key_DECISION = doLeserBuchInfo.getText("EntscheiKL");
				if (ApplConst.DECISION_KAUF.getKey().equals(key_DECISION)) {
					bookResult
							.addIndexedRow(
									new Object[] {
											doKata.getText("MedArtKb"),
											doKata.getText("RAKkurz"),
											barcodeNbr, "(-)" }, null);
					bookResult.message = esd
							.getAppResStr("Individuelle_Kaufentscheidung");
					bookResult.booked = false;
					bookResult.soundToPlay = "BadNbr.wav";
					return bookResult;
				} else if (ApplConst.DECISION_EIGENINITIATIVE.getKey().equals(
						key_DECISION)) {
					bookResult
							.addIndexedRow(
									new Object[] {
											doKata.getText("MedArtKb"),
											doKata.getText("RAKkurz"),
											barcodeNbr, "(-)" }, null);
					bookResult.message = esd.getAppResStr("Eigeninitiative");
					bookResult.booked = false;
					bookResult.soundToPlay = "BadNbr.wav";
					return bookResult;
				}
			}
		}

		// A not-available reason with Frist of 0 or less refuses the loan. A positive Frist allows
		// a short special loan of that many days and sets a warning sound, and the loan continues.
		int nichtVfNi;
		if ((nichtVfNi = doMedien.getInt("NichtVfNi")) > 0) {
			doNichtVf1.load(nichtVfNi);
			String nichtVfBz = doNichtVf1.getText("NichtVfBz");
			fristKurz = doNichtVf1.getInt("Frist");
			if (fristKurz <= 0) {
				bookResult
						.addIndexedRow(new Object[] {
								"",
								esd.getAppResStr("ist_nicht_verfuegbar")
										+ nichtVfBz, barcodeNbr, "" }, null);
				bookResult.message = esd
						.getAppResStr("Medium_nicht_verfuegbar")
						+ nichtVfBz;
				bookResult.booked = false;
				bookResult.soundToPlay = "BadNbr.wav";
				return bookResult;
			} else {
				bookResult.message = fristKurz
						+ " "
						+ esd.getAppResStr("Tage_Sonderausleihe_-_Grund")
						+ ": " + nichtVfBz;
				bookResult.soundToPlay = "bus_horn.wav";
			}
		}
		int sperrKatNi;
		// Same rule for the title's lock category. A positive Frist here overwrites one set by the
		// not-available reason, so at the end fristKurz is 0 or positive.
		if ((sperrKatNi = doKata.getInt("SperrKatNi")) > 0) {
			doSperrKat1.load(sperrKatNi);
			String sperrKatBz = doSperrKat1.getText("SperrKatBz");
			fristKurz = doSperrKat1.getInt("Frist");
			if (fristKurz <= 0) {
				bookResult
						.addIndexedRow(new Object[] {
								"",
								esd.getAppResStr("ist_gesperrt") + sperrKatBz,
								barcodeNbr, "" }, null);
				bookResult.message = esd.getAppResStr("Titel_ist_gesperrt")
						+ sperrKatBz;
				bookResult.booked = false;
				bookResult.soundToPlay = "BadNbr.wav";
				return bookResult;
			} else {
				bookResult.message = fristKurz
						+ " "
						+ esd.getAppResStr("Tage_Sonderausleihe_-_Grund")
						+ ": " + sperrKatBz;
				bookResult.soundToPlay = "bus_horn.wav";
			}
		}

		// A link between the reader's group and the media type refuses the loan.
		if (doLegrMedart.isLinked(doLeser.getInt("LeserGruNi"), doKata
				.getText("MedArtKb"))) {
			bookResult
					.addIndexedRow(new Object[] { doKata.getText("MedArtKb"),
							esd.getAppResStr("Medienart_fuer_diese_Lesergruppe_gesperrt"),
							barcodeNbr, "" }, null);
			bookResult.message = esd
					.getAppResStr("Medienart_fuer_diese_Lesergruppe_gesperrt");
			bookResult.booked = false;
			bookResult.soundToPlay = "BadNbr.wav";
			return bookResult;
		}

		// The age check applies to three fixed media types from DoMedArt.StaticShortDescriptions
		// and to titles flagged AlterKontr. It only runs when a recommended age above 0 and a
		// birth date are both present.
		if (DoMedArt.StaticShortDescriptions[11]
				.equals(doKata.getMedartKb())
				|| DoMedArt.StaticShortDescriptions[12].equals(doKata
						.getMedartKb())
				|| DoMedArt.StaticShortDescriptions[9].equals(doKata
						.getMedartKb()) || doKata.getBoolean("AlterKontr")) {
			if (doKata.getInt("AltEmpf") > 0 && doLeser.getDate("Geboren") != null) {
				int altEmpf = doKata.getInt("AltEmpf");
				int age = MustCalendar.getDiffYears(doLeser.getDate("Geboren"),
						new Date(System.currentTimeMillis()));

				// Too young: refused outright when exceptional loans are off or in RFID mode,
				// otherwise the operator is asked; a fresh matter is built each time with the
				// reader's age.
				if (age < altEmpf) {
					if (!Parameter.getInstance().getValueAsBoolean(
							Parameter.EXCEPTIONAL_AGE_LOAN_POSSIBLE)
							|| rfidMode) {
						bookResult.message = esd
								.getAppResStr("Leser_juenger_als_empfohlen_für_dieses_Medium")
								+ " ("
								+ altEmpf
								+ ")";
						bookResult.booked = false;
						bookResult.soundToPlay = "bus_horn.wav";
						return bookResult;
					} else {
						ConfirmationMatter confirmationMatter = getNotOldEnoughMatter(age);
						if (isToConfirme(confirmationMatter)) {
							boolean breakAge = isToBreak(confirmationMatter,
									certifier, bookResult);
							if (breakAge)
								return bookResult;
						}
					}
				}
			}
		}

		// Without a special period the title's own Frist is used; 0 here leaves the default period
		// to doAusl.
		if (fristKurz == 0)
			fristKurz = doKata.getInt("Frist");
		int medienNi = doMedien.getInt("MedienNi");
		boolean prolong = false;
		// An existing loan to the same reader turns the action into a prolongation. A loan booked
		// today is not prolonged again; it is reported as booked with its current return date.
		if (doAusl.load(medienNi))
			if (doAusl.getInt("LeserNi") == currentLeserNi) {
				prolong = true;
				if (MustDate.isEqualDayRegardlessTime(doAusl
						.getDate("AuslDatum"), new java.sql.Date(System
						.currentTimeMillis()))) {
					bookResult.message = esd
							.getAppResStr("Medium_wurde_heute_schon_verbucht");
					bookResult.addIndexedRow(
							new Object[] {
									doKata.getText("MedArtKb"),
									doKata.getText("RAKkurz")
											+ " ("
											+ esd
													.getAppResStr("Medium_wurde_heute_schon_verbucht")
											+ ")", barcodeNbr,
									doAusl.getDate("Rueckgabe") }, new Identifier(medienNi));
					bookResult.booked = true;
					bookResult.soundToPlay = "GoodNbr.wav";
					return bookResult;
				}
			} else {
				// Loan held by another reader: the text names that reader and lending group. The
				// loan is transferred only when the parameter allows it and not in RFID mode.
				if (doLeserFremd == null)
					doLeserFremd = new DoLeser(esd);
				if (doLeserFremd.load(doAusl.getInt("LeserNi"))) {
					String leserDesc = "("
							+ doLeserFremd.getTitledFullName();
					if (doLeserFremd.getInt("AuslGruNi") > 0) {
						doAuslGru.load(doLeserFremd.getInt("AuslGruNi"));
						leserDesc += ", " + doAuslGru.getText("AuslGruBz");
					}
					leserDesc += ")";

					if (rfidMode
							|| !Parameter.getInstance()
									.getValueAsBoolean(
											Parameter.ALLOW_LOAN_IF_ON_LOAN_BY_OTHER)) {
						bookResult.message = esd
								.getAppResStr("bereits_an_anderen_Leser_ausgeliehen")
								+ " " + leserDesc;
						bookResult.booked = false;
						bookResult.soundToPlay = "BadNbr.wav";
						return bookResult;
					}

					// Once confirmed, the other reader's loan is deleted with a history entry, so
					// the new loan below can be booked; when the matter no longer needs
					// confirming, it is deleted right away.
					if (isToConfirme(alreadyOnLoanMatter)) {
						String[] matterText = new String[] {
								"-> " + doKata.getText("RAKkurz"),
								"",
								esd
										.getAppResStr("bereits_an_anderen_Leser_ausgeliehen"),
								leserDesc, "",
								esd.getAppResStr("Jetzt_umbuchen?") };
						alreadyOnLoanMatter = new ConfirmationMatter(
								esd.getAppResStr("Medium_bereits_ausgeliehen"),
								matterText, "bus_horn.wav");
						boolean breakOnLoan = isToBreak(alreadyOnLoanMatter,
								certifier, bookResult);

						if (breakOnLoan)
							return bookResult;

						// If the other reader record cannot be loaded, the loan row is deleted by
						// the medium identifier without a history entry.
						doAusl.deleteAfterWritingHistory();
					} else
						doAusl.deleteAfterWritingHistory();
				} else
					doAusl.delete(doMedien.getIdentifier());
			}

		// The repeated-loan check only runs for new loans, for readers with Buchsatz of 1 or less,
		// and when a year limit is set. It looks for any earlier loan of any copy of the same
		// title booked after limitDate.
		if (!prolong && doLeser.getInt("Buchsatz") <= 1
				&& this.yearsNoRepeatedLoan > 0) {
			if (DoMedArt.StaticShortDescriptions[0].equals(doKata
					.getText("MedArtKb"))
					|| !this.bookOnly) {

				if (this.limitDate == null) {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.YEAR, this.yearsNoRepeatedLoan * -1);
					this.limitDate = new java.sql.Date(
							cal.getTimeInMillis());

					this.doStatMedien = new DoStatMedien(this.esd);
				}
				boolean yearsFail = false;
				// The filter is built by concatenating integer values and the formatted date into
				// the SQL text.
				synchronized (this.doStatMedien) {
					if (this.doStatMedien
							.select(
									"*",
									"LeserNi = "
											+ this.currentLeserNi
											+ " and MedienNi in "
											+ "(select MedienNi from Medien where KatalogNi = "
											+ this.doMedien
													.getInt("KatalogNi")
											+ " and " + "AuslDatum > "
											+ this.doStatMedien
													.getSqlCompareString(this.limitDate)
											+ ")")) {
						yearsFail = this.doStatMedien.nextRow();
						this.doStatMedien.closeQuery();
					}
				}
				// In RFID mode a repeated loan is allowed without asking; otherwise the operator
				// must confirm.
				if (yearsFail) { // a copy of the requested title has been booked
					// before
					if (!this.rfidMode
							&& isToConfirme(repeatedLoanMatter)) {
						String[] matterText = new String[] {
								"-> " + doKata.getText("RAKkurz"),
								"",
								esd
										.getAppResStr("Der_Leser_hatte_dieses_Medium_bereits_ausgeliehen."),
								esd.getAppResStr("Wiederholte_Ausleihe?") };
						repeatedLoanMatter = new ConfirmationMatter(
								esd
										.getAppResStr("Wiederholte_Ausleihe?"),
								matterText, "bus_horn.wav");
						boolean noLoan = isToBreak(repeatedLoanMatter,
								certifier, bookResult);
						if (noLoan)
							return bookResult;
					}
				}
			}
		}

		// getMaxLoan returns 0 or less for no limit. Reaching the limit refuses in RFID mode and
		// otherwise asks, showing the count the new loan would reach: with a maximum of 10 and 10
		// current loans, the question shows 11.
		int maxLoans = getMaxLoan(doLeser);
		if (maxLoans > 0) {
			if (doAuslForCounting == null)
				doAuslForCounting = new DoAusl(esd);
			int count = doAuslForCounting.countLends(doLeser.getIdentifyValueInt());

			if (count >= maxLoans) {
				if (rfidMode) {
					bookResult.message = esd
							.getAppResStr("Maximale_Ausleihmenge_erreicht")
							+ " (" + count + ")";
					bookResult.booked = false;
					bookResult.soundToPlay = "BadNbr.wav";
					return bookResult;
				} else {
					ConfirmationMatter confirmationMatter = getOverAmountMatter(count + 1);

					if (isToConfirme(confirmationMatter)) {
						boolean overAmount = isToBreak(confirmationMatter,
								certifier, bookResult);
						if (overAmount)
							return bookResult;
					}
				}
			}
		}

		// Prolongation path: a reserved title is refused in RFID mode or must be confirmed, and a
		// delayed loan adds the late notice with the old return date.
		if (prolong) {
			bookResult.prolong = true;
			if (isReserved(doMedien.getInt("KatalogNi"))) {
				if (rfidMode) {
					bookResult.message = esd
							.getAppResStr("Titel_ist_vorgemerkt");
					bookResult.booked = false;
					bookResult.soundToPlay = "bus_horn.wav";
					return bookResult;
				} else if (isToConfirme(getReservationMatter())) {
					boolean prolongDespiteReservation = isToBreak(
							getReservationMatter(), certifier, bookResult);
					if (prolongDespiteReservation)
						return bookResult;
				}
			}

			if (doAusl.isDelayed())
				bookResult.addInfoMessage(esd.getAppResStr("verspaetet")
						+ new DateString(doAusl.getDate("Rueckgabe")).getEditableDateStringShort());
			else
				bookResult
						.addInfoMessage(esd.getAppResStr("Medium_verlaengert"));

			// At the prolong limit, this returns with only the row and sound set, leaving booked
			// and prolong flags as assigned so far.
			if (!isProlongableDueToCounter(doAusl)) {
				bookResult
						.addIndexedRow(
								new Object[] {
										"",
										esd
												.getAppResStr("Maximale_Anzahl_von_Verlaengerungen_erreicht")
												+ ": " + this.prolongMax,
										barcodeNbr, "" }, null);
				bookResult.soundToPlay = "BadNbr.wav";
				return bookResult;
			} else {
				// A special period from the not-available reason or the lock category also applies
				// to the prolongation.
				if (fristKurz > 0)
					doAusl.prolong(medienNi, fristKurz);
				else
					doAusl.prolong(medienNi);
				bookResult.addIndexedRow(new Object[] {
						doKata.getText("MedArtKb"),
						doKata.getText("RAKkurz") + " "
								+ esd.getAppResStr("verlaengert"), barcodeNbr,
						doAusl.getLastTargetDate() },
						new Identifier(medienNi));
			}
		} else { // do book

			// Learning-aid checks run only outside RFID mode and when such items are offered. The
			// issue decider can require a confirmation for items not meant to be issued to this
			// reader.
			if (!rfidMode && Global.isLearnigAidStuffToOffer()) {
				if (this.issueDecider != null
						&& doAusl.isLearningAidHandling(doKata)
						&& Parameter.getInstance().getValueAsBoolean(
								Parameter.WARN_IF_MEDIA_ITEM_IS_NOT_TO_ISSUE)
						&& !this.issueDecider.isToIssue(doMedien
								.getInt("KatalogNi"), currentLeserNi, Parameter
								.getInstance()
								.getValueAsBoolean(
										Parameter.PREVIEW_NEXT_SCHOOL_YEAR))) {
					ConfirmationMatter confirmationMatter = new ConfirmationMatter(
							esd.getAppResStr("Sonder-Ausleihe") + "?",
							new String[] {
									"-> " + doKata.getText("RAKkurz"),
									"",
									esd
											.getAppResStr("Dieses_Medium_gilt_nicht_als_auszuhaendigen"),
									esd.getAppResStr("Trotzdem_ausleihen?") },
							"bus_horn.wav");
					if (isToBreak(confirmationMatter, certifier, bookResult)) {
						return bookResult;
					}
				}

				// Counts this reader's current loans of any copy of the same title. The statement
				// is prepared once and reused with new parameters.
				if (this.statementHolderForLoanCount == null)
					this.statementHolderForLoanCount = new PrepStatementHolder(
							"select count(Ausleihe.MedienNi) from (Katalog left join Medien on Medien.KatalogNi = Katalog.KatalogNi)"
									+ " join Ausleihe on Medien.MedienNi = Ausleihe.MedienNi where Katalog.KatalogNi = ? and Ausleihe.LeserNi = ?");

				// The count is skipped while the title equals lastCopyConfirmedKatalogNi, so
				// scanning several copies of one title asks only once per reader.
				if (lastCopyConfirmedKatalogNi != doMedien.getInt("KatalogNi")) // start
				// checking
				// own
				// copy
				try {
					PreparedStatement pStmt = statementHolderForLoanCount
							.getPreparedStatement(esd.getConnection());
					pStmt.setInt(1, doMedien.getInt("KatalogNi"));
					pStmt.setInt(2, currentLeserNi);
					ResultSet res = pStmt.executeQuery();
					// Only readers with Buchsatz of 1 or less are asked. After a confirmation, or
					// when none is needed any more, the title is remembered as passed.
					if (res.next() && doLeser.getInt("Buchsatz") <= 1)
						if (res.getInt(1) > 0) { // user already has a copy
							if (!isToConfirme(this.alreadyACopyMatter)) {
								Logger
										.getInstance()
										.debug(
												getClass(),
												"setting lastCopyConfirmedKatalogNi because it is not to confirm (any more)");
								this.lastCopyConfirmedKatalogNi = doMedien
										.getInt("KatalogNi");
							} else {
								Logger.getInstance().debug(getClass(),
										"alreadyACopyMatter is to confirm");
								this.alreadyACopyMatter = new ConfirmationMatter(
										esd.getAppResStr("Mehrfach-Ausleihe")
												+ "?", new String[] {
												"-> "
														+ doKata
																.getText("RAKkurz"),
												"",
												esd
														.getAppResStr("Der_Leser_hat_bereits_ein_Exemplar_dieses_Buches."),
												esd
														.getAppResStr("Mehrfach-Ausleihe")
														+ "?" }, "bus_horn.wav");
								boolean stillLend = isToBreak(
										this.alreadyACopyMatter, certifier,
										bookResult);
								if (stillLend)
									return bookResult;
								else {
									Logger
											.getInstance()
											.debug(
													getClass(),
													"setting lastCopyConfirmedKatalogNi because it has been immediately confirmed");
									this.lastCopyConfirmedKatalogNi = doMedien
											.getInt("KatalogNi");
								}
							}
						}
				} catch (SQLException e) {
					// A database error in the copy count is logged and the loan still goes ahead.
					Logger.getInstance().error(getClass(), e);
				}

			} // end of learning aid specific stuff
			// Books with the special period when one is set, otherwise with the default period
			// worked out by doAusl; the duration watch only brackets the default booking when
			// debugging is on.
			if (fristKurz > 0)
				doAusl.book(medienNi, currentLeserNi, fristKurz);
			else {
				if (Logger.getInstance().isDebugged(this.getClass()))
					Logger.getInstance().setDurationWatch(true);
				doAusl.book(medienNi, currentLeserNi);
				if (Logger.getInstance().isDebugged(this.getClass()))
					Logger.getInstance().setDurationWatch(false);
			}
			bookResult.addIndexedRow(new Object[] { doKata.getText("MedArtKb"),
					doKata.getText("RAKkurz"), barcodeNbr,
					doAusl.getLastTargetDate() }, new Identifier(medienNi));
		}
		// Damage notes, removal of the reader's own reservation of this title and activity logging
		// run for both new loans and prolongations that got this far; the log code is 1 for a
		// prolongation and 0 for a loan.
		String besch = getBeschaedigung();
		if (!besch.equals(""))
			bookResult.addInfoMessage("Beschädigung: " + besch);

		removeReservation(currentLeserNi, doKata.getInt("KatalogNi"));

		if (car != null)
			car.log(bookResult.prolong ? 1 : 0, doLeser, doKata, doMedien,
					doAusl);

		bookResult.setUniqueSound("GoodNbr.wav");
		bookResult.booked = true;

		Logger.getInstance().debug(getClass(), "loan process ends completely");
		return bookResult;

	}

	/**
	 * Builds the damage text: the medium's Beschaed field, then each damage row as "BeschaedBz
	 * (short date)". The date is ErkennDat, or ErfassDat when that is null, and entries are
	 * separated by ", ". Returns an empty string when there is nothing.
	 */
	private String getBeschaedigung() {
		String result = doMedien.getText("Beschaed");
		synchronized (this.doBeschaed) {
			WhereConditionForPrepStmts whereCond = new WhereConditionForPrepStmts(
					A.MEDIEN_NI, doMedien.getIdentifyValueInt());
			doBeschaed.select(whereCond);
			while (doBeschaed.nextRow()) {
				if (result.length() > 0)
					result += ", ";
				Date besch = doBeschaed.getDate("ErkennDat");
				if (besch == null)
					besch = doBeschaed.getDate("ErfassDat");
				result += doBeschaed.getText("BeschaedBz") + " ("
						+ new DateString(besch).getEditableDateStringShort() + ")";
			}

			this.doBeschaed.closeQuery();
		}
		return result;
	}

	/**
	 * Prolongs an item found by its code without needing a reader. The borrower is taken from the
	 * loan row and loaded into the caller's doLeser, so that object is overwritten. Copy-loan
	 * codes need an identified reader.
	 */
	public synchronized BookResult prolong(DoLeser doLeser,
			String barcodeNbrOrEtiNbr, String decision,
			ImmediateCertifier certifier) {

		setAbout(barcodeNbrOrEtiNbr);

		if (decision != null)
			setConfirmed(decision);

		BookResult bookResult = new BookResult();

		if (barcodeNbrOrEtiNbr.trim().length() == 0) {
			bookResult.message = esd
					.getAppResStr("Medien-Barcode_muss_eingegeben_werden");
			bookResult.booked = false;
			bookResult.soundToPlay = "BadNbr.wav";
			return bookResult;
		}
		if (!doMedien.loadByBarcode(barcodeNbrOrEtiNbr)) {
			if (doKata.loadByLeihcode(barcodeNbrOrEtiNbr)) {
				if (doLeser.getIdentifyValueInt() == 0) {
					bookResult.message = esd
							.getAppResStr("Fehlender_Leserbezug");
					bookResult
							.addIndexedRow(
									new Object[] {
											"",
											esd
													.getAppResStr("Fehlender_Leserbezug"),
											barcodeNbrOrEtiNbr, "" }, null);
					bookResult.soundToPlay = "BadNbr.wav";
					bookResult.booked = false;

					return bookResult;
				}

				if (doAuslK == null)
					doAuslK = new DoAuslK(esd);

				// A copy loan is prolonged by resetting its Rueckgabe to a freshly computed target
				// date, with true as the last argument, and saving the row.
				synchronized (this.doAuslK) {

					if (doAuslK.load(currentLeserNi, doKata.getIdentifyValueInt())) {
						java.sql.Date regularReturn = doAusl.getTargetDateForKatalogNi(
								doKata.getIdentifyValueInt(), currentLeserNi, doLeser
										.getInt("AuslGruNi"), 0, true);

						doAuslK.setDate("Rueckgabe", regularReturn);
						doAuslK.save();
						bookResult.addIndexedRow(new Object[] {
								doKata.getText("MedArtKb"),
								doKata.getText("RAKkurz"), barcodeNbrOrEtiNbr, regularReturn },
								doAuslK.getIdentifier());
						bookResult.booked = true;
						bookResult.setUniqueSound("GoodNbr.wav");
						return bookResult;
					}

				}

				// A copy-loan code without a matching loan row is reported as not found.
				bookResult.message = esd.getAppResStr("Medium_nicht_gefunden");
				if (StringFunctions.seemsToBeCapsLock(barcodeNbrOrEtiNbr))
					bookResult.message += " - "
							+ esd
									.getAppResStr("Bitte_deaktivieren_Sie_die_Umschalttaste");

				bookResult.addIndexedRow(new Object[] { "",
						esd.getAppResStr("nicht_gefunden"), barcodeNbrOrEtiNbr, "" },
						null);
				bookResult.soundToPlay = "BadNbr.wav";
				return bookResult;
			} else {
				bookResult.addIndexedRow(new Object[] { "",
						esd.getAppResStr("nicht_ausgeliehen"),
						barcodeNbrOrEtiNbr, "" }, null);
				bookResult.message = esd.getAppResStr("nicht_ausgeliehen");
				bookResult.soundToPlay = "BadNbr.wav";
				return bookResult;
			}
		} else
			doKata.load(doMedien.getInt("KatalogNi"));

		int medienNi = doMedien.getInt("MedienNi");
		// The prolong counter is checked before the reader is loaded, so a limit hit reports
		// nothing about the reader.
		if (doAusl.load(medienNi)) {
			if (!isProlongableDueToCounter(doAusl)) {
				bookResult
						.addIndexedRow(
								new Object[] {
										"",
										esd
												.getAppResStr("Maximale_Anzahl_von_Verlaengerungen_erreicht")
												+ ": " + this.prolongMax,
										barcodeNbrOrEtiNbr, "" }, null);
				bookResult.message = esd
						.getAppResStr("Maximale_Anzahl_von_Verlaengerungen_erreicht");
				bookResult.soundToPlay = "BadNbr.wav";
				return bookResult;
			}
			currentLeserNi = doAusl.getInt(A.LESER_NI);
		} else {
			bookResult.addIndexedRow(new Object[] { "",
					esd.getAppResStr("nicht_ausgeliehen"), barcodeNbrOrEtiNbr, "" },
					null);
			bookResult.message = esd.getAppResStr("nicht_ausgeliehen");
			bookResult.soundToPlay = "BadNbr.wav";
			return bookResult;
		}

		Logger.getInstance().debug(getClass(),
				"loading current reader " + currentLeserNi);
		doLeser.load(currentLeserNi);
		bookResult.leserId = new Identifier(currentLeserNi);

		// A reader with any lock is refused, and the lock's text is shown.
		if (doLeser.getInt("SperrungNi") != 0) {
			DoSperrung doSperrung = new DoSperrung(esd);
			int Sperrung = doLeser.getInt("SperrungNi");
			doSperrung.load(Sperrung);

			bookResult.message = esd.getAppResStr("Leser_gesperrt") + " "
					+ doSperrung.getText("SperrungBz");
			bookResult.addIndexedRow(new Object[] { "", bookResult.message,
					barcodeNbrOrEtiNbr, "" }, null);
			bookResult.soundToPlay = "BadNbr.wav";
			return bookResult;
		}

		int limitMax;
		java.sql.Date dueFirst;
		// When DUE_DAYS_CAUSING_NO_LOAN is above 0 and the reader has media overdue for longer
		// than that, the prolongation is refused and the earliest such date is shown.
		if ((limitMax = Parameter.getInstance().getValueAsInt(
				Parameter.DUE_DAYS_CAUSING_NO_LOAN)) > 0
				&& (dueFirst = doLeser
						.hasGotDueMediaLongerThan(limitMax)) != null) {
			bookResult.message = esd.getAppResStr("Ueberfaelligkeits-Sperrung")
					+ " (" + new DateString(dueFirst).getEditableDateStringShort() + ")";
			bookResult
					.addIndexedRow(
							new Object[] { "", bookResult.message,
									barcodeNbrOrEtiNbr, "" }, null);
			bookResult.soundToPlay = "BadNbr.wav";
			return bookResult;
		}

		// On a reader change the copy marker is reset and the caller gets a new title, a protocol
		// clear and a flag for any pending reader message.
		if (currentLeserNi != lastLeserNi) {
			lastLeserNi = currentLeserNi;
			lastCopyConfirmedKatalogNi = -1;
			Logger.getInstance().debug(getClass(),
					"loading current reader " + lastLeserNi);
			doLeser.load(lastLeserNi);
			bookResult.newTitle = esd.getAppResStr("Verlaengerung_fuer") + " "
					+ doLeser.getTitledFullName();
			if (doLeser.getIdentifyValueInt() > 0
					&& doLeser.getInt("AuslGruNi") > 0) {
				doAuslGru.load(doLeser.getInt("AuslGruNi"));
				bookResult.newTitle += ", "
						+ doAuslGru.getText("AuslGruBz");
			}
			bookResult.protocolToClear = true;
			if (doLeser.getText("Nachricht").length() > 0) {
				bookResult.messagePending = true;
			}
		}

		// A delayed loan can still be prolonged; it only adds a late notice with the cash-till
		// sound.
		if (doAusl.isDelayed()) {
			bookResult.addInfoMessage(esd.getAppResStr("verspaetet")
					+ new DateString(doAusl.getDate("Rueckgabe")).getEditableDateStringShort());
			bookResult.soundToPlay = "cashtill.wav";
		}

		// As in lend, a reserved title is refused in RFID mode; otherwise the call returns when
		// isToBreak reports that the operator stopped it.
		if (isReserved(doMedien.getInt("KatalogNi"))) {
			if (rfidMode) {
				bookResult.message = esd.getAppResStr("Titel_ist_vorgemerkt");
				bookResult.booked = false;
				bookResult.soundToPlay = "bus_horn.wav";
				return bookResult;
			} else if (isToConfirme(getReservationMatter())) {
				boolean prolongDespiteReservation = !isToBreak(
						getReservationMatter(), certifier, bookResult);
				if (!prolongDespiteReservation)
					return bookResult;
			}
		}

		// Always prolongs by the default period, ignoring any special period; the activity log
		// code is 1.
		doAusl.prolong(medienNi);
		bookResult.addIndexedRow(new Object[] { doKata.getText("MedArtKb"),
				doKata.getText("RAKkurz"), barcodeNbrOrEtiNbr,
				doAusl.getLastTargetDate() }, new Identifier(medienNi));

		if (car != null)
			car.log(1, doLeser, doKata, doMedien, doAusl);

		bookResult.setUniqueSound("GoodNbr.wav");
		bookResult.booked = true;
		return bookResult;
	}

	/**
	 * Prolongs each medium to the same fixed date, one synchronized call per item.
	 */
	public void prolong(int[] medienNis, java.sql.Date singledate,
			DoLeser doLeser) {
		for (int i = 0; i < medienNis.length; i++) {
			prolong(medienNis[i], singledate, doLeser);
		}

	}

	/**
	 * Prolongs to the given date without limit, reservation or reader checks.
	 */
	public synchronized void prolong(int medienNi, java.sql.Date singledate,
			DoLeser doLeser) {
		// Medium and title are only loaded when activity logging needs them.
		doAusl.prolong(medienNi, singledate);

		if (car != null) {
			doMedien.load(medienNi);
			doKata.load(doMedien.getInt("KatalogNi"));
			car.log(1, doLeser, doKata, doMedien, doAusl);
		}
	}

	/**
	 * Takes back one item. A copy-loan code is deleted directly. A medium loan passes reader
	 * checks, charge and late notices, reminder and invoice hints and damage notes, is deleted
	 * with history, and then reservation or heavy-use hints follow. Pass the operator's decision
	 * on the repeated call.
	 */
	public synchronized BookResult returnMedia(DoLeser doLeser,
			String barcodeNbr, String decision, boolean showAusleihanzahl,
			ImmediateCertifier certifier) {
		setAbout(barcodeNbr);

		if (decision != null)
			setConfirmed(decision);

		BookResult bookResult = new BookResult();

		if (barcodeNbr.trim().length() == 0) {
			bookResult.message = esd
					.getAppResStr("Medien-Barcode_muss_eingegeben_werden");
			// Barcode muss eingegeben werden.
			bookResult.booked = false;
			bookResult.soundToPlay = "BadNbr.wav";
			return bookResult;
		}
		// Copy-loan returns need an identified reader, because the loan row is keyed by reader and
		// title.
		if (!doMedien.loadByBarcode(barcodeNbr)) {
			if (doKata.loadByLeihcode(barcodeNbr)) {
				if (doLeser.getIdentifyValueInt() == 0) {
					bookResult.message = esd
							.getAppResStr("Fehlender_Leserbezug");
					bookResult
							.addIndexedRow(
									new Object[] {
											"",
											esd
													.getAppResStr("Fehlender_Leserbezug"),
											barcodeNbr, "" }, null);
					bookResult.soundToPlay = "BadNbr.wav";
					bookResult.booked = false;
					return bookResult;
				}
				if (doAuslK == null)
					doAuslK = new DoAuslK(esd);

				if (doAuslK.load(doLeser.getIdentifyValueInt(), doKata
						.getIdentifyValueInt())) {
					java.sql.Date ausl = doAuslK.getDate("AuslDatum");
					java.sql.Date rueckg = doAuslK.getDate("Rueckgabe");
					String completeDateDisplay = new DateString(rueckg)
							.getEditableDateStringShort();
					// Dates and display text are read before the row is deleted, so the event and
					// the display still have them.
					doAuslK.delete();

					if (returnEvents != null) {
						returnEvents.add(new ReturnEvent(doLeser
								.getIdentifyValueInt(),
								doKata.getIdentifyValueInt(), ausl, rueckg,
								true));
						Logger.getInstance().debug(getClass(),
								"return event buffer extended to "
										+ returnEvents.size());
					}

					// Row columns depend on parameters: signature and state columns only appear
					// when enabled, and the state stays empty for copy loans.
					Vector<Object> objVec = new Vector<Object>();
					objVec.add(doKata.getText("MedArtKb"));
					objVec.add(doKata.getText("RAKkurz"));
					objVec.add(doKata.getText("LeihCode"));
					if (Parameter.getInstance().getValueAsBoolean(
							Parameter.SHOW_SIGNATUR_AT_RETURN))
						objVec.add(doKata.getSignature());
					if (Parameter.getInstance().getValueAsBoolean(
							Parameter.SHOW_MEDIA_STATE_AT_RETURN))
						objVec.add("");
					objVec.add(completeDateDisplay);

					if (showAusleihanzahl)
						objVec.add(Integer.valueOf(
								doAusl.getInt("AnzVerl")));

					bookResult.addIndexedRow(objVec.toArray(new Object[objVec
							.size()]), doAuslK.getIdentifier());
					bookResult.leserId = doLeser.getIdentifier();
					bookResult.booked = true;
					bookResult.soundToPlay = "GoodNbr.wav";

					return bookResult;
				} else {
					bookResult.message = esd
							.getAppResStr("Medium_nicht_gefunden");
					if (StringFunctions.seemsToBeCapsLock(barcodeNbr))
						bookResult.message += " - "
								+ esd
										.getAppResStr("Bitte_deaktivieren_Sie_die_Umschalttaste");

					bookResult.addIndexedRow(
							new Object[] { "",
									esd.getAppResStr("nicht_gefunden"),
									barcodeNbr, "" }, null);
					bookResult.soundToPlay = "BadNbr.wav";
					bookResult.booked = false;

					return bookResult;
				}
			} else {
				bookResult.message = esd.getAppResStr("Medium_nicht_gefunden");
				if (StringFunctions.seemsToBeCapsLock(barcodeNbr)) { // Capslock-Abfrage
					bookResult.message += " - "
							+ esd
									.getAppResStr("Bitte_deaktivieren_Sie_die_Umschalttaste");
				}
				bookResult.addIndexedRow(new Object[] { "",
						esd.getAppResStr("nicht_gefunden"), barcodeNbr, "" },
						null);
				bookResult.soundToPlay = "BadNbr.wav";
				bookResult.booked = false;
				return bookResult;
			}
		} else
			doMedien.setInventoryToday();

		// Enclosures of the title are announced with their own sound before the loan itself is
		// checked.
		doKata.load(doMedien.getInt("KatalogNi"));
		if (doKata.getText("Beilagen").length() > 0) {
			bookResult.addInfoMessage(esd.getAppResStr("Beilagen") + ": "
					+ doKata.getText("Beilagen"), "beilagen.wav");
		}

		// An item that is not on loan is shown with "not on loan" prefixed to the title and is
		// refused.
		if (!doAusl.load(doMedien.getIdentifyValueInt())) {
			Vector<Object> objVec = new Vector<Object>();
			objVec.add(doKata.getText("MedArtKb"));
			objVec.add(esd.getAppResStr("Nicht_ausgeliehen")
					+ doKata.getText("RAKkurz"));
			objVec.add(barcodeNbr);
			if (Parameter.getInstance().getValueAsBoolean(
					Parameter.SHOW_SIGNATUR_AT_RETURN))
				objVec.add(doKata.getSignature());
			if (Parameter.getInstance().getValueAsBoolean(
					Parameter.SHOW_MEDIA_STATE_AT_RETURN))
				objVec.add("");
			objVec.add("");

			bookResult.addIndexedRow(objVec.toArray(new Object[objVec.size()]),
					null);
			bookResult.message = esd.getAppResStr("Medium_nicht_ausgeliehen");
			bookResult.soundToPlay = "BadNbr.wav";
			bookResult.booked = false;
			return bookResult;
		}

		currentLeserNi = doAusl.getInt("LeserNi");
		// With this restriction on, an unidentified reader (id 0) also counts as a different
		// reader, so the return is refused unless the borrower is identified.
		if (this.acceptReturnFromIdentifiedReaderOnly
				&& doLeser.getIdentifyValueInt() != currentLeserNi) {
			if (doLeserFremd == null)
				doLeserFremd = new DoLeser(esd);

			doLeserFremd.load(doAusl.getInt("LeserNi"));
			String leserDesc = "("
					+ doLeserFremd.getTitledFullName();
			if (doLeserFremd.getInt("AuslGruNi") > 0) {
				doAuslGru.load(doLeserFremd.getInt("AuslGruNi"));
				leserDesc += ", " + doAuslGru.getText("AuslGruBz");
			}
			leserDesc += ")";

			bookResult.message = esd.getAppResStr("Medium_von_anderem_Leser")
					+ ": " + leserDesc;
			bookResult.soundToPlay = "BadNbr.wav";
			bookResult.booked = false;
			return bookResult;
		}

		bookResult.leserId = new Identifier(currentLeserNi);
		// A new borrower, or no identified reader, loads the borrower into doLeser, sets a new
		// title and checks pending messages; the charges summary is built only on such a change.
		if (currentLeserNi != lastLeserNi
				|| doLeser.getIdentifyValueInt() == 0) {
			lastLeserNi = currentLeserNi;
			Logger.getInstance().debug(getClass(),
					"loading current reader " + currentLeserNi);
			doLeser.load(currentLeserNi);
			bookResult.protocolToClear = true;
			bookResult.newTitle = esd.getAppResStr("Ruecknahme_von") + " "
					+ doLeser.getTitledFullName();

			if (doLeser.getIdentifyValueInt() > 0
					&& doLeser.getInt("AuslGruNi") > 0) {
				doAuslGru.load(doLeser.getInt("AuslGruNi"));
				bookResult.newTitle += ", "
						+ doAuslGru.getText("AuslGruBz");
			}
			if (doLeser.getText("Nachricht").length() > 0) {
				bookResult.messagePending = true;
			}

			// Builds a dialog listing every charged delayed loan as label, amount and delay days,
			// plus a sum. With days {7,14,28} and charges {0.5,1,2}, items 10 and 30 days late
			// list 0.5 and 2.0 and a sum of 2.5.
			if (this.anyDueCharges && isToChargeReader(currentLeserNi)) {
				double totalAmount = 0;
				Vector<String> pricedInfos = new Vector<String>();
				pricedInfos.add(esd.getAppResStr("Medium") + "\t"
						+ esd.getAppResStr("Betrag"));

				if (this.doAuslForCounting == null)
					this.doAuslForCounting = new DoAusl(this.esd);
				if (this.doMedienFor2ndAccess == null)
					this.doMedienFor2ndAccess = new DoMedien(this.esd);

				// Uses the same locked counting object as getDueChargeForReader, so the two
				// queries cannot overlap.
				synchronized (this.doAuslForCounting) {
					WhereConditionForPrepStmts whereCond = new WhereConditionForPrepStmts(
							A.LESER_NI, currentLeserNi);
					this.doAuslForCounting.select(whereCond);
					while (this.doAuslForCounting.nextRow()) {
						if (this.doAuslForCounting.isDelayed()) {

							int delayDays = MustCalendar.getDiffDays(doAuslForCounting
									.getDate("Rueckgabe"), new Date(System
									.currentTimeMillis()));
							double currentCharge = getChargeForDays(delayDays);
							totalAmount += currentCharge;

							if (currentCharge > 0) {
								this.doMedienFor2ndAccess
										.load(this.doAuslForCounting
												.getInt("MedienNi"));
								pricedInfos
										.add(this.doMedienFor2ndAccess
												.getText("MedienEtik")
												+ "\t€ "
												+ StandardDecimalFormat.getInstance()
														.format(currentCharge)
												+ "\t("
												+ Integer.toString(delayDays)
												+ esd.getAppResStr("._Tag")
												+ ")");
							}
						}
					}

					this.doAuslForCounting.closeQuery();
				}

				pricedInfos.add("");
				pricedInfos.add(esd.getAppResStr("Summe") + "\t€ "
						+ StandardDecimalFormat.getInstance().format(totalAmount));

				// Two extra slots hold the reader line and a blank line ahead of the priced lines.
				String[] infoItems = new String[2 + pricedInfos.size()];
				int idx = -1;

				String leserInfo = esd.getAppResStr("Leser") + ": "
						+ doLeser.getTitledFullName();
				if (doLeser.getInt("AuslGruNi") > 0) {
					doAuslGru.load(doLeser.getInt("AuslGruNi"));
					leserInfo += ", " + doAuslGru.getText("AuslGruBz");
				}

				infoItems[++idx] = leserInfo;
				infoItems[++idx] = "";
				for (String s : pricedInfos)
					infoItems[++idx] = s;
				ConversationMatter dueChargesMatter = new ConversationMatter(
						esd.getAppResStr("Faellige_Saeumnisgebuehren"),
						infoItems, "cashtill.wav");
				bookResult.infoMatter = dueChargesMatter;
				bookResult.soundToPlay = dueChargesMatter.getSoundToPlay();
			}
		}

		// The row shows the due date. Without charge levels, a delayed return shows the delay
		// instead: 1 day uses the singular text and any other count the plural.
		String completeDateDisplay = new DateString(doAusl.getDate("Rueckgabe")).getEditableDateStringShort();

		if (!this.anyDueCharges && doAusl.isDelayed()) {
			int delayDays = MustCalendar.getDiffDays(doAusl.getDate("Rueckgabe"),
					new Date(System.currentTimeMillis()));
			if (delayDays == 1)
				completeDateDisplay = delayDays + " " + esd.getAppResStr("Tag");
			else
				completeDateDisplay = delayDays + " "
						+ esd.getAppResStr("Tage");
			bookResult.addInfoMessage(esd.getAppResStr("verspaetet") + " "
					+ completeDateDisplay, "cashtill.wav");
		}

		// Reminder hint: shown when any reminder row exists for this reader and medium.
		if (Parameter.getInstance().getValueAsBoolean(
				Parameter.RETURN_HINT_IF_REMINDED)) {
			if (doMahnung == null)
				register(doMahnung = new DoMahnung(esd));
			WhereConditionForPrepStmts whereCond = new WhereConditionForPrepStmts(
					doMahnung);
			whereCond.append(A.LESER_NI, currentLeserNi);
			whereCond.append(A.MEDIEN_NI, doMedien.getIdentifyValueInt());
			if (doMahnung.loadFirst(whereCond))
				bookResult.addInfoMessage(esd
						.getAppResStr("Medium_wurde_gemahnt")
						+ ": "
						+ barcodeNbr
						+ " / " + doKata.getRAKline1(), "bus_horn.wav", true);
		}
		if (Parameter.getInstance().getValueAsBoolean(
				Parameter.RETURN_HINT_IF_INVOICED)
				&& isInvoiced(currentLeserNi, doMedien.getIdentifyValueInt()))
			bookResult
					.addInfoMessage(esd
							.getAppResStr("Medium_wurde_in_Rechnung_gestellt")
							+ ": "
							+ barcodeNbr + " / " + doKata.getRAKline1(),
							"bus_horn.wav", true);

		// Loan dates are captured before deleteAfterWritingHistory so the return event still
		// carries them.
		java.sql.Date ausl = doAusl.getDate("AuslDatum");
		java.sql.Date rueckg = doAusl.getDate("Rueckgabe");

		doAusl.deleteAfterWritingHistory();

		if (returnEvents != null) {
			returnEvents.add(new ReturnEvent(doLeser.getIdentifyValueInt(),
					doMedien.getIdentifyValueInt(), ausl, rueckg));
			Logger.getInstance().debug(getClass(),
					"return event buffer extended to " + returnEvents.size());
		}

		// Column order matches the copy-loan path: type, title, code, optional signature, optional
		// state, date, optional prolong count.
		Vector<Object> objVec = new Vector<Object>();
		objVec.add(doKata.getText("MedArtKb"));
		objVec.add(doKata.getText("RAKkurz"));
		objVec.add(barcodeNbr);
		if (Parameter.getInstance().getValueAsBoolean(
				Parameter.SHOW_SIGNATUR_AT_RETURN))
			objVec.add(doKata.getSignature());
		if (Parameter.getInstance().getValueAsBoolean(
				Parameter.SHOW_MEDIA_STATE_AT_RETURN))
			objVec.add(getEffectiveState());
		objVec.add(completeDateDisplay);

		if (showAusleihanzahl)
			objVec.add(Integer.valueOf(doAusl.getInt("AnzVerl")));

		bookResult.addIndexedRow(objVec.toArray(new Object[objVec.size()]),
				doMedien.getIdentifier());

		String besch = getBeschaedigung();
		if (!besch.equals(""))
			bookResult.addInfoMessage(esd.getAppResStr("Beschaedigung") + ": "
					+ besch);

		// isReserved leaves doVormerkung on the first reservation row of the title, and
		// getReservatingReader reads that row's reader; both calls must stay in this order.
		reservationInfo = null;
		if (isReserved(doMedien.getInt("KatalogNi"))) {
			DoLeser reservatingReader = getReservatingReader();
			String resLeserDesc = reservatingReader.getTitledFullName();
			if (reservatingReader.getInt("AuslGruNi") > 0) {
				doAuslGru.load(reservatingReader.getInt("AuslGruNi"));
				resLeserDesc += ", " + doAuslGru.getText("AuslGruBz");
			}
			resLeserDesc += " ("
					+ reservatingReader.getText("AusweisId") + ")";
			ConversationMatter reservationMatter = new ConversationMatter(
					esd.getAppResStr("Vormerkung"), new String[] {
							esd.getAppResStr("Titel") + ": "
									+ doKata.getRAKline1(),
							"",
							esd.getAppResStr("Leser") + ": " + resLeserDesc,
							esd.getAppResStr("e-mail_privat") + ": "
									+ reservatingReader.getText("emailPriv"),
							esd.getAppResStr("Privat_Fon") + ": "
									+ reservatingReader.getText("FonPrivat"),
							esd.getAppResStr("e-mail_geschaeftlich") + ": "
									+ reservatingReader.getText("emailGesch"),
							esd.getAppResStr("Geschaeftlich_Fon") + ": "
									+ reservatingReader.getText("FonGesch") },
					"bus_horn.wav");
			reservationInfo = new ReservationInfo(doKata, reservatingReader);
			bookResult.infoMatter = reservationMatter;
			bookResult.soundToPlay = reservationMatter.getSoundToPlay();
			bookResult.message = esd.getAppResStr("Titel_ist_vorgemerkt");

		} else if (Parameter.getInstance().getValueAsInt(
				Parameter.HINT_WHILE_RETURN_OF_MAX_LOAN) > 0
				&& getEffectiveState() >= Parameter.getInstance().getValueAsInt(
						Parameter.HINT_WHILE_RETURN_OF_MAX_LOAN)) {
			// A heavy-use hint appears when the threshold parameter is above 0 and the effective
			// state has reached it; it only runs when the title is not reserved.
			bookResult.message = esd
					.getAppResStr("Maximal_oft_ausgeliehen")
					+ ": "
					+ getEffectiveState()
					+ " / "
					+ barcodeNbr
					+ " / " + doKata.getRAKline1();
			bookResult.setUniqueSound("bus_horn.wav");
		} else
			bookResult.setUniqueSound("GoodNbr.wav");

		if (car != null)
			car.log(2, doLeser, doKata, doMedien, doAusl);

		// Same location rule as in lend, applied to the returned medium.
		if (Parameter.getInstance().getValueAsBoolean(Parameter.SAVE_LOCATION)) {
			int stortNi = 0;
			if (esd.getCurrentUser() != null)
				stortNi = esd.getCurrentUser().getStandort();
			if (doLeser.getInt(A.AUSLGRUNI) > 0) {
				doAuslGru.load(doLeser.getInt(A.AUSLGRUNI));
				if (doAuslGru.getInt(A.STORTNI) > 0) {
					stortNi = doAuslGru.getInt(A.STORTNI);
					if (Parameter.getInstance().getValueAsBoolean(
							Parameter.LIMIT_LOCATION))
						if (stortNi != doMedien.getInt(A.STORTNI)) {
						}
				}
			}
			doMedien.setLocation(stortNi);
		}

		bookResult.booked = true;
		return bookResult;
	}

	/**
	 * True when at least one invoice row exists for this reader and medium.
	 */
	public boolean isInvoiced(int leserNi, int medienNi) {
		if (doRechnung == null)
			register(doRechnung = new DoRechnung(esd));

		WhereConditionForPrepStmts whereCond = new WhereConditionForPrepStmts(
				doRechnung);
		whereCond.append(A.LESER_NI, leserNi);
		whereCond.append(A.MEDIEN_NI, medienNi);
		return doRechnung.loadFirst(whereCond);
	}

	/**
	 * Starts from the medium's Zustand counter and subtracts one when the current loan started
	 * within SHORT_LOAN_DAYS days. The day limit is a long, so the millisecond product cannot
	 * overflow. Example: Zustand 20, limit 3, loan 2 days old gives 19.
	 */
	private int getEffectiveState() {
		int result = doMedien.getInt(A.ZUSTAND);

		long shortLoanDaysMax = Parameter.getInstance().getValueAsInt(
				Parameter.SHORT_LOAN_DAYS);

		if (shortLoanDaysMax > 0) {
			if (System.currentTimeMillis()
					- doAusl.getDate("AuslDatum").getTime() <= shortLoanDaysMax
					* 24 * 60 * 60 * 1000) {
				result--; // do not count short loan days
			}
		}
		return result;
	}

	/**
	 * Holds the reservation of the last returnMedia call, or null when that return found no
	 * reservation.
	 */
	public ReservationInfo getReservationInfo() {
		return this.reservationInfo;
	}

	/**
	 * The reader group's AusleihMax wins when it is above 0; otherwise the global parameter
	 * applies. Parameter 20 with a group maximum of 5 gives 5, and a group maximum of 0 gives 20.
	 */
	public int getMaxLoan(DoLeser doLeser) {
		int result = Parameter.getInstance().getValueAsInt(
				Parameter.AUSLEIH_MENGENBEGRENZUNG);

		if (doLeser.getInt("LeserGruNi") > 0) {
			doLeserGru.load(doLeser.getInt("LeserGruNi"));
			if (doLeserGru.getInt("AusleihMax") > 0)
				result = doLeserGru.getInt("AusleihMax");
		}

		return result;
	}

	/**
	 * The title text is taken from doKata at first use, and the same matter object is reused for
	 * every later title.
	 */
	private ConfirmationMatter getReservationMatter() {
		if (reservationMatter == null) {
			String[] matterText = new String[] {
					esd.getAppResStr("Titel") + ": " + doKata.getRAKline1(),
					"", esd.getAppResStr("Titel_ist_vorgemerkt"),
					esd.getAppResStr("Trotzdem_verlaengern?") };
			reservationMatter = new ConfirmationMatter(
					esd.getAppResStr("Titel_ist_vorgemerkt"), matterText,
					"bus_horn.wav");
		}
		return reservationMatter;
	}

	/**
	 * Built fresh on each call with the count shown in both the headline and the text.
	 */
	private ConfirmationMatter getOverAmountMatter(int overAmount) {

		String[] matterText = new String[] {
				esd.getAppResStr("Maximale_Ausleihmenge_erreicht") + " ("
						+ overAmount + ")",
				esd.getAppResStr("Trotzdem_ausleihen?") };
		return new ConfirmationMatter(
				esd.getAppResStr("Maximale_Ausleihmenge_erreicht") + " ("
						+ overAmount + ")", matterText, "bus_horn.wav");

	}

	/**
	 * Same pattern as the amount matter, showing the reader's age.
	 */
	private ConfirmationMatter getNotOldEnoughMatter(int age) {

		String[] matterText = new String[] {
				esd.getAppResStr("Leser_juenger_als_empfohlen_für_dieses_Medium")
						+ " (" + age + ")",
				esd.getAppResStr("Trotzdem_ausleihen?") };
		return new ConfirmationMatter(
				esd.getAppResStr("Leser_juenger_als_empfohlen_für_dieses_Medium")
						+ " (" + age + ")", matterText, "bus_horn.wav");

	}

	public int bookReservation(int leserNi, int katalogNi) {
		return bookReservation(leserNi, katalogNi, false);
	}

	/**
	 * Inserts a reservation with priority 5 and the current timestamp, then returns how many
	 * reservation rows for the same title belong to other readers. With two other readers already
	 * waiting, it returns 2.
	 */
	public int bookReservation(int leserNi, int katalogNi, boolean priorityAltStyle) {
		int result = 0;
		Logger.getInstance().debug(getClass(),
				"Booking reservation for " + leserNi + "/" + katalogNi);
		synchronized (this.doVormerkung) {
			doVormerkung.newRow();
			doVormerkung.setInt("LeserNi", leserNi);
			doVormerkung.setInt("KatalogNi", katalogNi);
			doVormerkung
					.setInt("Prioritaet", 5);
			doVormerkung.setTimestamp("VormerkDat", new Timestamp(System
					.currentTimeMillis()));
			doVormerkung.save();
		}

		// The count query runs separately after the save, so it also covers reservations saved
		// before this one.
		synchronized (this.doVormerkung) {
			WhereCondition whereCond = new WhereCondition(doVormerkung);
			whereCond.append(A.KATALOG_NI, katalogNi);
			whereCond.append(A.LESER_NI, "<>", leserNi);
			doVormerkung.select("LeserNi", whereCond);
			while (doVormerkung.nextRow())
				result++;
			doVormerkung.closeQuery();
		}

		return result;
	}

	/**
	 * Loads the medium into the shared doMedien, replacing whatever item it held before the call.
	 */
	public boolean isReservedMedium(int medienNi) {
		boolean result;
		synchronized (this.doMedien) {
			this.doMedien.load(medienNi);
			result = isReserved(this.doMedien.getInt("KatalogNi"));
		}
		return result;
	}

	/**
	 * True when any reservation row exists for the title; on success doVormerkung stays positioned
	 * on that first row.
	 */
	public boolean isReserved(int katalogNi) {
		boolean result;
		synchronized (this.doVormerkung) {
			WhereConditionForPrepStmts whereCond = new WhereConditionForPrepStmts(
					this.doVormerkung);
			whereCond.append(A.KATALOG_NI, katalogNi);
			result = this.doVormerkung.loadFirst(whereCond);
		}
		return result;
	}

	public boolean hasReservations(int leserNi) {
		WhereConditionForPrepStmts whereCond = new WhereConditionForPrepStmts(
				this.doVormerkung);
		whereCond.append(A.LESER_NI, leserNi);
		return this.doVormerkung.loadFirst(whereCond);
	}

	/**
	 * Precondition: doVormerkung holds a reservation row from a successful isReserved call. The
	 * shared doLeserFremd object is reloaded and returned.
	 */
	private DoLeser getReservatingReader() {
		if (this.doLeserFremd == null)
			this.doLeserFremd = new DoLeser(this.esd);
		this.doLeserFremd.load(doVormerkung.getInt("LeserNi"));
		return this.doLeserFremd;
	}

	public boolean isReserved(int leserNi, int katalogNi) {
		return getReservationDate(leserNi, katalogNi) != null;
	}

	/**
	 * Returns VormerkDat of the first matching reservation, or null when the reader has none for
	 * the title; the filter is built by concatenating the two integers.
	 */
	public java.sql.Date getReservationDate(int leserNi, int katalogNi) {
		java.sql.Date result = null;
		synchronized (this.doVormerkung) {
			this.doVormerkung.select("*", "KatalogNi = " + katalogNi
					+ " and LeserNi = " + leserNi);
			if (this.doVormerkung.nextRow())
				result = this.doVormerkung.getDate("VormerkDat");
			this.doVormerkung.closeQuery();
		}
		return result;
	}

	/**
	 * Deletes every reservation of the reader for the title; lend calls this after each successful
	 * booking.
	 */
	public void removeReservation(int leserNi, int katalogNi) {
		doVormerkung.deleteAll(leserNi, katalogNi);
	}

	/**
	 * Allowed while AnzVerl is below prolongMax. With prolongMax 3, a count of 2 passes and 3
	 * fails; a maximum of 0 or less blocks every prolongation.
	 */
	public boolean isProlongableDueToCounter(DoAusl doAusl) {
		return doAusl.getInt("AnzVerl") < this.prolongMax;
	}

	/**
	 * For each identifier, any existing loan is deleted with history and a new loan is booked for
	 * the new reader with the default period; the identifier's integer value is passed to book as
	 * the medium number.
	 */
	public void changeLender(Identifier newLenderId, Identifier[] loanIdArr) {
		for (Identifier loanId : loanIdArr)
			synchronized (doAusl) {
				if (doAusl.load(loanId)) {
					doAusl.deleteAfterWritingHistory();
				}
				// shall we transfer datum and number of loans too? ...
				doAusl.book(loanId.getIntIdentifier(), newLenderId
						.getIntIdentifier());
			}
	}

	/**
	 * Releases the data objects created in the constructor, the lazily created counting and damage
	 * objects, and the activity report, then the base resources.
	 */
	@Override
	public void free() {
		doAusl.free();
		doMedien.free();
		doVormerkung.free();
		doKata.free();
		doSperrKat1.free();
		doNichtVf1.free();
		doAuslGru.free();
		doLeserGru.free();
		doLegrMedart.free();
		if (doVormerkung != null)
			doVormerkung.free();
		if (doBeschaed != null)
			doBeschaed.free();
		if (doAuslForCounting != null)
			doAuslForCounting.free();
		if (car != null)
			car.free();
		super.free();
	}

}
