/*
 * Checks two parts of the calendar menu. The opening-days frame is driven through its seven check
 * boxes: it must reject a selection with no day ticked, and its act step must write the ticked
 * days into the shared Parameter instance. An iCalendar text is also parsed into events, showing
 * how the parser derives each event's dates and description. Both tests work on the shared test
 * database prepared by JobsTestDatabase.ensure.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.io.ICalParser;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.WinContr;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import lib.common.JobsTestDatabase;
import lib.common.Parameter;

import org.junit.jupiter.api.Test;

/** The Calendar menu: regular opening days and the closing days read from an .ics file. */
class CalendarTest {

	@Test
	void regularOpeningDaysAreStoredAndOneDayAtLeastIsNeeded() {
		JobsTestDatabase.ensure();
		// The window controller is created only when none exists yet, so one left by an earlier
		// test in the same JVM is reused.
		if (WinContr.getInstance() == null) {
			WinContr.create(null);
		}
		FrOpnReg frOpnReg = new FrOpnReg(null);
		List<MustCheckBox> days = new ArrayList<MustCheckBox>();
		// The frame's check boxes are gathered depth-first in component order. The assertion
		// expects exactly seven of them.
		collect(frOpnReg, days);
		assertEquals(7, days.size());
		for (MustCheckBox day : days) {
			day.setSelected(false);
		}
		// With every box cleared, the frame reports the input as not accepted.
		assertFalse(frOpnReg.isInputAccepted());

		days.get(0).setSelected(true); // Monday
		days.get(6).setSelected(true); // Sunday
		assertTrue(frOpnReg.isInputAccepted());
		frOpnReg.act();
		// Boxes at positions 0 and 6 give the first two stored entries, so the stored order is not
		// the order in which the boxes are found.
		assertArrayEquals(new boolean[] { true, true, false, false, false, false, false }, Parameter.getInstance().getRegularOpenDays());
	}

	@Test
	void icsEventsGiveClosingDays() throws Exception {
		// The first event has date-only values with an end date. The second has a date-time start,
		// no end, and a SUMMARY folded onto a continuation line that starts with a space. The Java
		// text "\\," reaches the parser as an escaped comma.
		String ics = "BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nDTSTART;VALUE=DATE:20270524\r\nDTEND;VALUE=DATE:20270529\r\n"
				+ "SUMMARY:Pfingstferien\\, Bayern\r\nEND:VEVENT\r\nBEGIN:VEVENT\r\nDTSTART:20271003T080000Z\r\n"
				+ "SUMMARY:Tag der\r\n  Einheit\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
		Vector<ICalParser.Event> events = new ICalParser().getEvents(new BufferedReader(new StringReader(ics)));

		assertEquals(2, events.size());
		assertEquals("2027-05-24", events.get(0).begin.toString());
		// The end 20270529 comes back one day earlier, 2027-05-28. Its escaped comma comes back as
		// a plain comma.
		assertEquals("2027-05-28", events.get(0).end.toString());
		assertEquals("Pfingstferien, Bayern", events.get(0).description);
		// With no DTEND, the end is the start's date, 2027-10-03.
		assertEquals("2027-10-03", events.get(1).end.toString());
		// Unfolding drops the line break and the one leading space, so "Tag der" plus " Einheit"
		// becomes "Tag der Einheit".
		assertEquals("Tag der Einheit", events.get(1).description);
	}

	/**
	 * Searches depth-first. A MustCheckBox is added and not searched into, while any other
	 * container is searched recursively.
	 */
	private static void collect(Container container, List<MustCheckBox> found) {
		for (Component component : container.getComponents()) {
			if (component instanceof MustCheckBox) {
				found.add((MustCheckBox) component);
			} else if (component instanceof Container) {
				collect((Container) component, found);
			}
		}
	}
}
