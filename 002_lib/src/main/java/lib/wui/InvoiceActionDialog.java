/*
 * Base dialog that lists one row per buffered invoice passing isToApply, so a subclass can act on
 * the chosen ones. refreshTable walks buffer.data and loads each invoice's reader into doLeser. It
 * folds the media dates into shared fields and then builds the row with getRowObjects, which reads
 * those fields. Rows are keyed by reader number, which is how getInvoiceDataByUserId maps a row
 * back to its invoice.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.MustCheckBox;

import java.awt.Frame;
import java.sql.Date;
import java.util.Iterator;

import lib.common.Parameter;
import lib.common.R;
import lib.data.InvoiceBuffer;
import lib.data.InvoiceData;
import lib.data.LetterData;

public abstract class InvoiceActionDialog extends ReaderActionDialog {

	protected MustCheckBox printSignature;
	protected MustCheckBox printLabel;
	protected MustCheckBox printDate;
	protected MustCheckBox printPrice;

	/**
	 * Must be set before refreshTable or the lookups run, as all of them read buffer.data.
	 */
	protected InvoiceBuffer buffer;

	/**
	 * Scratch values refilled by refreshTable for the invoice being added; getRowObjects reads
	 * only earliestDueDate.
	 */
	protected Date earliestDateOfIssue, earliestDueDate, reminderDate;


	public InvoiceActionDialog(Frame ownerFrame) {
		super(ownerFrame);
	}


	protected void createColumnChoice() {
		printSignature = createCheckBox(R.getString("Druck"), Parameter.SLOW_LETTER_USE_SIGNATURE, R
				.getString("Signatur"));
		printLabel = createCheckBox(Parameter.SLOW_LETTER_USE_LABEL, R.getString("Etikett"));
		printDate = createCheckBox(Parameter.SLOW_LETTER_USE_DATE, R.getString("Faellig"));
		printPrice = createCheckBox(Parameter.SLOW_LETTER_USE_PRICE, R.getString("Preis"));
	}


	protected void setColumnChoiceEnabled(boolean b) {
		printSignature.setEnabled(b);
		printLabel.setEnabled(b);
		printDate.setEnabled(b);
		printPrice.setEnabled(b);
	}


	/**
	 * Order must match the array built in getRowObjects: send flag, reader, media count, due date,
	 * days, reminder.
	 */
	protected String[] getColumnHeaders() {
		return new String[] { R.getString("Senden"), R.getString("Leser"), R.getString("Medien"),
				R.getString("Faellig"), R.getString("Tage"), R.getString("Gemahnt") };
	}


	protected void refreshTable() {
		tableModel.removeAll();
		// Starting at -1 and incrementing first visits elements 0 to size-1; an empty buffer
		// leaves the table empty.
		int index = -1;
		while (index < buffer.data.size() - 1) {
			index++;
			InvoiceData data = (InvoiceData) buffer.data.elementAt(index);
			if (isToApply(data)) {
				int readerIndex = data.leserNi;
				// Required before getRowObjects, which takes the reader's name from doLeser.
				doLeser.load(readerIndex);
				// Reset per invoice so dates from the previous invoice cannot carry over; null
				// means no media seen yet.
				earliestDueDate = null;
				earliestDateOfIssue = null;
				reminderDate = null;
				for (int mi = 0; mi < data.mediaVector.size(); mi++) {
					LetterData.Media media = (LetterData.Media) data.mediaVector.elementAt(mi);
					// The first media sets each value; later media replace it only with an earlier
					// due or issue date, or a later reminder date.
					if ((earliestDueDate == null) || (earliestDueDate.compareTo(media.dueDate) > 0)) {
						earliestDueDate = media.dueDate;
					}
					if ((earliestDateOfIssue == null) || (earliestDateOfIssue.compareTo(media.dateOfIssue) > 0)) {
						earliestDateOfIssue = media.dateOfIssue;
					}
					if ((reminderDate == null) || (reminderDate.compareTo(media.lastReminder) < 0)) {
						reminderDate = media.lastReminder;
					}

				}

				// The identifier is the reader number, not the invoice number.
				tableModel.addIndexedRow(getRowObjects(data), new Identifier(readerIndex));
			}
		}
	}


	/**
	 * Linear search returning the first invoice for that reader, or null when none matches.
	 */
	protected InvoiceData getInvoiceDataByUserId(Identifier userId) {
		Iterator<InvoiceData> invoiceDataIterator = buffer.data.iterator();
		while (invoiceDataIterator.hasNext()) {
			InvoiceData invoiceData = (InvoiceData) invoiceDataIterator.next();
			if (invoiceData.leserNi == userId.getIntIdentifier()) {
				return invoiceData;
			}
		}
		return null;
	}


	/**
	 * Same linear search keyed on invoiceNbr; null if no invoice carries that number.
	 */
	protected InvoiceData getInvoiceDataByInvoiceNbr(int invoiceNbr) {
		Iterator<InvoiceData> invoiceDataIterator = buffer.data.iterator();
		while (invoiceDataIterator.hasNext()) {
			InvoiceData invoiceData = (InvoiceData) invoiceDataIterator.next();
			if (invoiceData.invoiceNbr == invoiceNbr) {
				return invoiceData;
			}
		}
		return null;
	}


	/**
	 * Relies on refreshTable having just set earliestDueDate for this invoice; the latest reminder
	 * is recomputed here from the media.
	 */
	protected Object[] getRowObjects(InvoiceData invoiceData) {
		Date newReminderDate = null;
		for (LetterData.Media media : invoiceData.mediaVector) {
			if ((newReminderDate == null) || (newReminderDate.compareTo(media.lastReminder) < 0)) {
				newReminderDate = media.lastReminder;
			}

		}

		// The send flag is the inverse of ignore; the days column is MustCalendar.getDiffDays from
		// the earliest due date to today.
		return new Object[] { Boolean.valueOf(!invoiceData.ignore), doLeser.getTitledFullName(),
				invoiceData.mediaVector.size(), earliestDueDate,
				MustCalendar.getDiffDays(earliestDueDate, new java.sql.Date(System.currentTimeMillis())),
				newReminderDate, };
	}


	/**
	 * Only sets ignore on non-applicable invoices; it never clears it on applicable ones.
	 */
	protected void setIgnoranceFromApplicability() {
		Iterator<InvoiceData> iterator = buffer.data.iterator();
		while (iterator.hasNext()) {
			InvoiceData invoiceData = (InvoiceData) iterator.next();
			if (!isToApply(invoiceData))
				invoiceData.ignore = true;
		}
	}
}
