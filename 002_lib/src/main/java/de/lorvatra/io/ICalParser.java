/*
 * Joins folded lines, then walks the property lines. BEGIN:VEVENT starts an event; DTSTART, DTEND
 * and SUMMARY fill it; END:VEVENT keeps it only when it has a begin. Properties outside an event
 * are ignored, because event is null there. Only the date part of each timestamp is read, so times
 * and time zones do not shift the days.
 */
package de.lorvatra.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Reads the events of an iCalendar (.ics) file as days: begin and end are the first and the last
 * day of the event (an all-day event's DTEND, which is exclusive, counts one day back).
 */
public class ICalParser {

	public static class Event {
		public java.sql.Date begin;
		public java.sql.Date end;
		public String description = "";
	}

	public Vector<Event> getEvents(BufferedReader reader) throws IOException {
		Vector<Event> events = new Vector<Event>();
		Event event = null;
		boolean endIsExclusive = false;
		for (String line : unfold(reader)) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String name = line.substring(0, colon).toUpperCase();
			String value = line.substring(colon + 1).trim();
			// Parameters after ';' are cut off here, while name keeps them for the VALUE=DATE
			// test.
			String property = name.split(";")[0];
			if (property.equals("BEGIN") && value.equalsIgnoreCase("VEVENT")) {
				event = new Event();
				endIsExclusive = false;
			} else if (event != null && property.equals("END") && value.equalsIgnoreCase("VEVENT")) {
				if (event.begin != null) {
					// A missing end, or one before the begin, makes the event a one-day event.
					if (event.end == null || event.end.before(event.begin)) {
						event.end = event.begin;
					}
					events.add(event);
				}
				event = null;
			} else if (event != null && property.equals("DTSTART")) {
				event.begin = toDate(value);
			} else if (event != null && property.equals("DTEND")) {
				event.end = toDate(value);
				// An 8-digit value (yyyyMMdd) or a VALUE=DATE parameter marks an all-day end,
				// which moves one day back; a value with a time part keeps its day.
				endIsExclusive = value.length() == 8 || name.contains("VALUE=DATE");
				if (endIsExclusive && event.end != null) {
					event.end = java.sql.Date.valueOf(event.end.toLocalDate().minusDays(1));
				}
			} else if (event != null && property.equals("SUMMARY")) {
				// Escaped commas and semicolons become plain characters, and escaped line breaks
				// become blanks.
				event.description = value.replace("\\,", ",").replace("\\;", ";").replace("\\n", " ").replace("\\N", " ")
						.replace("\\\\", "\\");
			}
		}
		return events;
	}

	/**
	 * The content lines with folded continuation lines (beginning with a blank or tab) joined.
	 */
	private static List<String> unfold(BufferedReader reader) throws IOException {
		List<String> lines = new ArrayList<String>();
		String line;
		while ((line = reader.readLine()) != null) {
			// Exactly one leading blank or tab is removed from a continuation line.
			if ((line.startsWith(" ") || line.startsWith("\t")) && !lines.isEmpty()) {
				lines.set(lines.size() - 1, lines.get(lines.size() - 1) + line.substring(1));
			} else {
				lines.add(line);
			}
		}
		return lines;
	}

	private java.sql.Date toDate(String value) {
		if (value.length() < 8) {
			return null;
		}
		// Values shorter than 8 characters give null; otherwise the first 8 characters must parse
		// as yyyyMMdd, or LocalDate.parse throws.
		return java.sql.Date.valueOf(LocalDate.parse(value.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE));
	}
}
