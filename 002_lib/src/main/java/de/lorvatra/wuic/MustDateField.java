package de.lorvatra.wuic;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Date input as dd.MM.yyyy. Also understood: one-digit day and month, a two-digit year (within 80
 * years back and 20 ahead), the separators '.', '-' and '/', and the bare digits ddMMyy or
 * ddMMyyyy. Anything else, or a day that the month does not have, is not valid.
 */
@SuppressWarnings("serial")
public class MustDateField extends MustTextField {

	public MustDateField() {
		super(10);
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// shows how the input was understood, e.g. "1.2.06" as "01.02.2006"
				Date date = parse(getText());
				if (date != null && !format(date).equals(getText())) {
					setText(format(date));
				}
			}
		});
	}

	public static String format(Date date) {
		return date == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(date);
	}

	/**
	 * The date at local midnight, or null if the text is empty or not a valid date.
	 */
	public static java.sql.Date parse(String text) {
		text = text.trim();
		String[] parts;
		if (text.matches("\\d{6}|\\d{8}")) {
			parts = new String[] { text.substring(0, 2), text.substring(2, 4), text.substring(4) };
		} else {
			parts = text.split("[./-]", -1);
		}
		if (parts.length != 3 || !parts[0].matches("\\d{1,2}") || !parts[1].matches("\\d{1,2}")
				|| !parts[2].matches("\\d{2}|\\d{4}")) {
			return null;
		}
		int day = Integer.parseInt(parts[0]);
		int month = Integer.parseInt(parts[1]);
		int year = Integer.parseInt(parts[2]);
		if (parts[2].length() == 2) {
			int thisYear = Calendar.getInstance().get(Calendar.YEAR);
			year += thisYear / 100 * 100;
			if (year > thisYear + 20) {
				year -= 100;
			} else if (year <= thisYear - 80) {
				year += 100;
			}
		}
		if (month < 1 || month > 12 || day < 1
				|| day > new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return null;
		}
		return new java.sql.Date(new GregorianCalendar(year, month - 1, day).getTimeInMillis());
	}

	/**
	 * The entered date at local midnight; null if the field is empty or invalid.
	 */
	public java.sql.Date getSqlDate() {
		return parse(getText());
	}

	public void setDate(Date date) {
		setText(format(date));
	}

	public void setTodayValue() {
		setDate(new Date());
	}

	/**
	 * An empty field is valid; only a required field must be filled (isRequirementUnfulfilled).
	 */
	public boolean isContentValid() {
		return !hasContent() || getSqlDate() != null;
	}

	/**
	 * True if the date lies from yearsBack years before today to yearsAhead years after today
	 * (fractions of a year allowed, e.g. 0.01 = about 3 days), or if the field is empty. An
	 * invalid date is never in range.
	 */
	public boolean isInRange(double yearsBack, double yearsAhead) {
		if (!hasContent()) {
			return true;
		}
		java.sql.Date date = getSqlDate();
		if (date == null) {
			return false;
		}
		Calendar today = Calendar.getInstance();
		long midnight = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
		double dayMillis = 24 * 60 * 60 * 1000d;
		return date.getTime() >= midnight - Math.round(yearsBack * 365.25) * dayMillis
				&& date.getTime() <= midnight + Math.round(yearsAhead * 365.25) * dayMillis;
	}

}
