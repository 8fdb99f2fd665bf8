package de.lorvatra.util;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import de.lorvatra.io.Logger;

/**
 * A date in the editable forms of a locale: the short date format of the locale ("dd.MM.yy" in
 * German) and the same with a four-digit year ("dd.MM.yyyy"). A null date gives empty strings.
 */
public class DateString {
	private final Locale locale;
	private final Date date;

	public DateString() {
		this(new Date());
	}

	public DateString(Date date) {
		this(Locale.getDefault(), date);
	}

	public DateString(Locale locale, Date date) {
		this.locale = locale;
		this.date = date;
	}

	/**
	 * Parses an edited date in the long or short editable form; unparsable text gives a null date.
	 */
	public DateString(String editable) {
		this.locale = Locale.getDefault();
		this.date = parse(editable);
	}

	/**
	 * The short pattern's two-digit year also takes four digits ("7.3.24" and "07.03.2024").
	 */
	private Date parse(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(getShortPattern(), locale);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date parsed = format.parse(text.trim(), position);
		if (parsed == null || position.getIndex() != text.trim().length()) {
			Logger.getInstance().debug(getClass(), "no date: " + text);
			return null;
		}
		return parsed;
	}

	private String getShortPattern() {
		return ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale)).toPattern();
	}

	private String getLongPattern() {
		String pattern = getShortPattern();
		return pattern.contains("yyyy") ? pattern : pattern.replaceFirst("y+", "yyyy");
	}

	private String format(String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern, locale).format(date);
	}

	public String getEditableDateString() {
		return format(getLongPattern());
	}

	public String getEditableDateStringShort() {
		String pattern = getShortPattern();
		return format(pattern.contains("yyyy") ? pattern.replace("yyyy", "yy") : pattern.replaceFirst("y+", "yy"));
	}

	public java.sql.Date getSqlDate() {
		return date == null ? null : new java.sql.Date(date.getTime());
	}

	public int getYearAsInt() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR);
	}

	public String getYearAsString() {
		return Integer.toString(getYearAsInt());
	}

	public String toString() {
		return getEditableDateString();
	}
}
