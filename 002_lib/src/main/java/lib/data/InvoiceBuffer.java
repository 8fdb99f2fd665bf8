/*
 * Builds per-reader invoice records in the public data vector, which the letter base class reads
 * through getReaderSize and getReader. Each load method fills data from a different source:
 * overdue loans with enough reminders, unbilled sales, unbilled damages, configured charge items,
 * or existing invoice rows. All of them except loadFromPosten clear data first, so loadFromPosten
 * appends to whatever is already there. The helper data objects are created once per buffer and
 * shared across rows and methods, so each step positions them with load or select before reading
 * their columns.
 */
package lib.data;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.util.MustCalendar;

import java.sql.Connection;
import java.sql.Date;
import java.util.Calendar;
import java.util.Vector;

import lib.common.Parameter;

public class InvoiceBuffer extends LetterBuffer {

	/**
	 * Connection handed to every helper created in the constructor and in the load methods.
	 */
	private Connection connection = null;
	/**
	 * One InvoiceData per reader, or per invoice number in reload; each item to bill sits in that
	 * entry's mediaVector.
	 */
	public Vector<InvoiceData> data;

	/**
	 * Depreciation period in years, read once at construction; used as the divisor in
	 * getResidualPrice and passed to getPrice for damages.
	 */
	private int abschrJahre;
	/**
	 * Fixed when the buffer is created, so getResidualPrice measures ages against construction
	 * time, not call time.
	 */
	private Date today;

	private DoAuslGru doAuslGru;
	private DoLeser doLeser;
	private DoAusl doAusl;
	private DoMedien doMedien;
	private DoKata doKata;
	private DoMahnung doMahnung;
	private DoRechnung doRechnung;
	/**
	 * Set on each load call; a loan qualifies only if its latest reminder is on or before this
	 * date.
	 */
	private Date limitDate;

	private Vector<Integer> mediaAlreadyUsed;

	public InvoiceBuffer(Connection conn) {
		super();
		abschrJahre = Parameter.getInstance().getValueAsInt(Parameter.DEPRICATION_YEARS);
		today = new Date(System.currentTimeMillis());
		mediaAlreadyUsed = new Vector<Integer>();
		connection = conn;
		doAuslGru = new DoAuslGru(conn);
		doLeser = new DoLeser(conn);
		doAusl = new DoAusl(conn);
		doMedien = new DoMedien(conn);
		doKata = new DoKata(conn);
		doMahnung = new DoMahnung(conn);
		doRechnung = new DoRechnung(conn);
		data = new Vector<InvoiceData>();
	}

	public Connection getConnection() {
		return connection;
	}

	public void load() {
		load(null);
	}

	/**
	 * With a null confirmer every loop runs to the end; otherwise each loop checks isToRun and
	 * stops early, leaving data partly filled.
	 */
	public void load(AliveConfirmer aliveConfirmer) {
		int daysBetweenReminderAndInvoice = Parameter.getInstance().getValueAsInt(
				Parameter.DAYS_BETWEEN_REMINDER_AND_INVOICE);
		Calendar calendar = Calendar.getInstance();
		// Example: a parameter of 14 makes limitDate today minus 14 days.
		calendar.add(Calendar.DATE, -daysBetweenReminderAndInvoice);
		limitDate = MustCalendar.getSqlDate(calendar);
		
		data.clear();
		// Readers with lending group 0 come first, then each group in AuslGruBz order, so data is
		// ordered by group and then by name.
		loadLeser(0, aliveConfirmer);
		WhereCondition whereCondition = null;
		doAuslGru.select("*", whereCondition, "AuslGruBz");
		while ((aliveConfirmer == null || aliveConfirmer.isToRun()) && doAuslGru.nextRow()) {
			loadLeser(doAuslGru.getInt("AuslGruNi"), aliveConfirmer);
		}
		doAuslGru.closeQuery();
	}

	/**
	 * Adds one entry per reader of the group who has at least one billable loan due today or
	 * earlier; readers without one are dropped.
	 */
	private void loadLeser(int auslGruNi, AliveConfirmer aliveConfirmer) {
		doLeser.select("LeserNi, LeserGruNi, AuslGruNi", "AuslGruNi = " + auslGruNi, "Nachname, Vorname");
		while ((aliveConfirmer == null || aliveConfirmer.isToRun()) && doLeser.nextRow()) {
			InvoiceData leser = new InvoiceData();
			leser.leserNi = doLeser.getInt("LeserNi");
			leser.leserGruNi = doLeser.getInt("LeserGruNi");
			leser.auslGruNi = doLeser.getInt("AuslGruNi");
			WhereCondition condition = new WhereCondition(doAusl);
			condition.append("LeserNi", doLeser.getInt("LeserNi"));
			condition.appendLowerEqual("Rueckgabe", MustCalendar.getTodaySqlDate(), doAusl);
			doAusl.select("*", condition);
			while ((aliveConfirmer == null || aliveConfirmer.isToRun()) && doAusl.nextRow()) {
				int reminderQuantity = 0;
				Date lastReminderDate = null;

				// prüfen, ob mindestens 3 Mahnungen vorliegen
				WhereCondition conditionMahnung = new WhereCondition(doMahnung);
				conditionMahnung.append("MedienNi", doAusl.getInt("MedienNi"));
				conditionMahnung.append("LeserNi", doAusl.getInt("LeserNi"));
				conditionMahnung.append("AuslDatum", doAusl.getDate("AuslDatum"), doMahnung);
				conditionMahnung.append("Rueckgabe", doAusl.getDate("Rueckgabe"), doMahnung);
				// Ordered by Mahndatum, so after the loop lastReminderDate holds the latest
				// reminder.
				doMahnung.select("*", conditionMahnung, "Mahndatum");
				while ((aliveConfirmer == null || aliveConfirmer.isToRun()) && doMahnung.nextRow()) {
					reminderQuantity++;
					lastReminderDate = doMahnung.getDate("Mahndatum");
				}
				doMahnung.closeQuery();
				
				// prüfen, ob letzte Mahnung lange genug her
				if (reminderQuantity < 3 || lastReminderDate.compareTo(limitDate) > 0) {
					continue;
				}
				// prüfen, ob noch nicht berechnet
				WhereCondition conditionRechnung = new WhereCondition(doRechnung);
				conditionRechnung.append("MedienNi", doAusl.getInt("MedienNi"));
				conditionRechnung.append("LeserNi", doAusl.getInt("LeserNi"));
				doRechnung.select("*", conditionRechnung);
				// Any invoice row for this media and reader excludes the loan, whatever its loan
				// dates.
				if (doRechnung.nextRow()) {
					doRechnung.closeQuery();
					continue;
				}
				doRechnung.closeQuery();

				// Overrides InvoiceData's default of true with the configured setting, but only
				// for readers with a qualifying loan.
				leser.writeToGuardianIfAvailable = Parameter.getInstance().getValueAsBoolean(
						Parameter.ADMINISTER_GUARDIAN);

				doMedien.load(doAusl.getInt("MedienNi"));
				doKata.load(doMedien.getInt("KatalogNi"));
				LetterData.Media media = leser.new Media();
				leser.mediaVector.add(media);
				media.lastReminder = lastReminderDate;
				media.medienNi = doAusl.getInt("MedienNi");
				media.itemType = doKata.getText("MedArtKb");
				media.signature = (doKata.getText("SystemId") + " " + doKata.getText("SignFort")).trim();
				media.rakzei = doKata.getText("RAKkurz");
				media.label = doMedien.getText("MedienEtik");
				media.dueDate = doAusl.getDate("Rueckgabe");
				// Days between the due date and now, as computed by getDiffDays.
				media.dueDays = MustCalendar.getDiffDays(media.dueDate, new Date(System.currentTimeMillis()));
				media.price = doMedien.getDouble("Preis");
			}
			doAusl.closeQuery();
			if (leser.mediaVector.size() > 0) {
				data.add(leser);
			}
		}
		doLeser.closeQuery();
	}

	/**
	 * Sale rows without an invoice are grouped by reader through isNewReader; the first row must
	 * report a new reader, since leser starts as null.
	 */
	public void loadFromSale() {
		DoKaufFolge doKaufFolge = new DoKaufFolge(getConnection());
		doKaufFolge.selectNoInvoiceYet();
		data.clear();
		InvoiceData leser = null;
		while (doKaufFolge.nextRow()) {
			if (doKaufFolge.isNewReader()) {
				leser = new InvoiceData();
				data.add(leser);
				leser.leserNi = doKaufFolge.getInt("LeserNi");
				leser.leserGruNi = doKaufFolge.getInt("LeserGruNi");
				leser.auslGruNi = doKaufFolge.getInt("AuslGruNi");
			}

			LetterData.Media media = leser.new Media();
			leser.mediaVector.add(media);
			media.katalogNi = doKaufFolge.getInt("KatalogNi");
			media.itemType = doKaufFolge.getText("MedArtKb");
			media.signature = (doKaufFolge.getText("SystemId") + " " + doKaufFolge.getText("SignFort")).trim();
			media.rakzei = doKaufFolge.getText("RAKkurz");
			media.label = doKaufFolge.getText("KaufCode");
			media.dateOfIssue = doKaufFolge.getDate("KaufDatum");
			media.dueDate = doKaufFolge.getDate("Rueckgabe");
			media.dueDays = MustCalendar.getDiffDays(media.dueDate, new Date(System.currentTimeMillis()));
			// The sale date stands in as the last reminder date.
			media.lastReminder = doKaufFolge.getDate("Kaufdatum");
			media.price = doKaufFolge.getDouble("Preis");
			// A zero sale price is replaced by NormPreis times the configured percentage, rounded
			// to cents. Example: 19.95 at 50 gives round(997.5) = 998, so 9.98.
			if (media.price == 0) {
				if (doKata == null) {
					doKata = new DoKata(getConnection());
				}
				doKata.load(media.katalogNi);
				media.price = Math.round(doKata.getDouble("NormPreis")
						* Parameter.getInstance().getValueAsInt(Parameter.VERRECHNUNGSPREIS_PROZENT))
						/ (double) 100;
			}

		}
		doKaufFolge.closeQuery();
		doKaufFolge.free();
	}

	/**
	 * One letter per reader with damages to invoice that are not invoiced yet.
	 */
	public void loadFromBeschaed() {
		DoBeschaed doBeschaed = new DoBeschaed(connection);
		data.clear();
		InvoiceData leser = null;
		// Sorting by LeserNi keeps each reader's damages consecutive, so a change of LeserNi
		// starts a new entry.
		doBeschaed.select(doBeschaed.getWhereConditionInvoicesToPrint(), "LeserNi, BeschaedNi");
		while (doBeschaed.nextRow()) {
			if (leser == null || leser.leserNi != doBeschaed.getInt(A.LESER_NI)) {
				leser = new InvoiceData();
				data.add(leser);
				doLeser.load(doBeschaed.getInt(A.LESER_NI));
				leser.leserNi = doBeschaed.getInt(A.LESER_NI);
				leser.leserGruNi = doLeser.getInt(A.LESERGRUNI);
				leser.auslGruNi = doLeser.getInt(A.AUSLGRUNI);
				leser.writeToGuardianIfAvailable = Parameter.getInstance().getValueAsBoolean(Parameter.ADMINISTER_GUARDIAN);
			}
			doMedien.load(doBeschaed.getInt(A.MEDIEN_NI));
			doKata.load(doMedien.getInt(A.KATALOG_NI));
			LetterData.Media media = leser.new Media();
			leser.mediaVector.add(media);
			media.beschaedNi = doBeschaed.getIdentifyValueInt();
			media.medienNi = doMedien.getIdentifyValueInt();
			media.katalogNi = doKata.getIdentifyValueInt();
			media.itemType = doKata.getText("MedArtKb");
			media.signature = doKata.getSignature();
			media.rakzei = doKata.getText("RAKkurz");
			media.label = doMedien.getText("MedienEtik");
			media.catalogPrice = doKata.getDouble("NormPreis");
			// Falls back to the catalog price when the media carries no price of its own.
			media.originalPrice = doMedien.getDouble("Preis") == 0 ? media.catalogPrice : doMedien.getDouble("Preis");
			// The charged amount comes from getPrice, using media, catalog and the depreciation
			// years.
			media.price = doBeschaed.getPrice(doMedien, doKata, abschrJahre);
		}
		doBeschaed.closeQuery();
		doBeschaed.free();
	}

	/**
	 * For each reader in name order, adds every charge item whose reader link is "Y", or that has
	 * no link and is active; the entry is created only on the first match.
	 */
	public void loadFromPosten() {
		DoPosten doPosten = new DoPosten(connection);
		DoLeserPostn doLeserPostn = new DoLeserPostn(connection);
		double sum = 0;
		// Holds doLeser's monitor for the whole scan, as doLeser stays positioned on the current
		// reader throughout.
		synchronized (doLeser) {
			WhereCondition whereCondition = new WhereCondition(doLeser);
			doLeser.select("LeserNi, LeserGruNi, AuslGruNi", whereCondition, "Nachname, Vorname");
			while (doLeser.nextRow()) {
				InvoiceData leser = null;
				doPosten.select("*");
				while (doPosten.nextRow()) {
					String check = doLeserPostn.getLinkValue(doLeser.getIdentifyValueInt(), doPosten
							.getText(A.POSTEN_KB));
					if ("Y".equals(check) || ("".equals(check) && doPosten.getBoolean("AktivNiNei"))) {
						double price = doPosten.getDouble(A.PREIS);
						if (leser == null) {
							leser = new InvoiceData();
							data.add(leser);
							leser.leserNi = doLeser.getInt(A.LESER_NI);
							leser.leserGruNi = doLeser.getInt(A.LESERGRUNI);
							leser.auslGruNi = doLeser.getInt(A.AUSLGRUNI);
						}
						sum += price;
						LetterData.Media media = leser.new Media();
						leser.mediaVector.add(media);
						media.postenKb = doPosten.getText(A.POSTEN_KB);
						media.price = doPosten.getDouble(A.PREIS);

					}
				}
				doPosten.closeQuery();
			}
		}
	}

	/**
	 * Rebuilds letters from all invoice rows; a new entry starts whenever RechnNr differs from the
	 * previous row's, so rows of one invoice must come consecutively.
	 */
	public void reload() {
		data.clear();
	
		InvoiceData reader = null;
		// Start value that differs from the first row's number, unless that number is -7.
		int invoiceNbr = -7;
		doRechnung.select("*");
		while (doRechnung.nextRow()) {
			int medienNi = doRechnung.getInt(A.MEDIEN_NI);
			int katalogNi = doRechnung.getInt(A.KATALOG_NI);
			String postenKb = doRechnung.getText(A.POSTEN_KB);
			// A media number takes precedence and supplies the catalog number; otherwise the row's
			// own catalog number is used.
			if (medienNi > 0) {
				doMedien.load(medienNi);
				katalogNi = doMedien.getInt(A.KATALOG_NI);
				doKata.load(katalogNi);
			} else if (katalogNi > 0) {
				doKata.load(katalogNi);
			} else if ("".equals(postenKb)) {
				// Only logged; the row is still added with no catalog or media details.
				Logger.getInstance().error(getClass(), "unknown invoice category");
			}
			if (doRechnung.getInt("RechnNr") != invoiceNbr) {
				reader = new InvoiceData();
				data.add(reader);
				reader.leserNi = doRechnung.getInt("LeserNi");
				reader.invoiceNbr = doRechnung.getInt("RechnNr");
				reader.buchungszeichen = doRechnung.getText("Buchungsz");
				reader.invoiceDate = doRechnung.getDate("RechDatum");
				invoiceNbr = doRechnung.getInt("RechnNr");
			}

			LetterData.Media item = reader.new Media();
			reader.mediaVector.add(item);

			item.katalogNi = katalogNi;
			item.medienNi = medienNi;
			if (katalogNi > 0) {
				item.itemType = doKata.getText("MedArtKb");
				item.signature = doKata.getSignature();
				item.rakzei = doKata.getText("RAKkurz");
			}
			if (medienNi > 0) {
				item.label = doMedien.getText("MedienEtik");
			}
			item.postenKb = postenKb;
			// Reprinted items carry no due date or reminder data, only the stored price.
			item.dueDate = null;
			item.dueDays = 0;
			item.lastReminder = null;
			item.price = doRechnung.getDouble("Preis");
		}
		doRechnung.closeQuery();
	}

	/**
	 * Linear depreciation by whole years since auslDatum, never below one share of the new price;
	 * a null date returns the full price. Example: 100 over 5 years is 60 after 2 years and 20
	 * after 7.
	 */
	public double getResidualPrice(double neuPreis, Date auslDatum) {
		double price = neuPreis;
		if (auslDatum != null) {
			int auslInJahren = MustCalendar.getDiffYears(auslDatum, today);
			if (auslInJahren >= abschrJahre) {
				price = neuPreis * 1 / abschrJahre;
			} else {
				price = neuPreis * (abschrJahre - auslInJahren) / abschrJahre;
			}
		}
		return price;
	}

	@Override
	protected int getReaderSize() {
		return data.size();
	}

	@Override
	protected LetterData getReader(int index) {
		return data.elementAt(index);
	}

}
