/*
 * Builds a reservation list from an optional start date, which is prefilled with the time the list
 * was last created. act writes the list to the user data directory; once the list is done, it
 * opens the output in the browser and stores the current time as the new last-creation time.
 */
package lib.wui;

import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.util.Browser;
import de.lorvatra.wuic.MustDateField;

import java.awt.Frame;
import java.sql.Date;
import java.sql.Timestamp;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.common.ReservationList;

public final class FrSbReservationList extends StartDialogForHTMLReport {
	protected MustDateField fromDate;

	public FrSbReservationList(Frame callingFrame) {
		super(callingFrame);
		setTitle(R.getString("Reservierungs-Liste"));
		newPanel();
		fromDate = createDateField(R.getString("Reservierungen_seit"));
		currentAttributeList.append("(" + R.getString("Optionale_Angabe") + ")");
		long lastMillis = Parameter.getInstance().getValueAsLong(Parameter.LAST_RESERVATION_LIST_CREATION);
		// A value of zero or less means no stored time, so the date field stays empty.
		if (lastMillis > 0) fromDate.setDate(new Date(lastMillis));
		creationEnding();
	}
	
	public void threadDone(ThreadDoneEvent event) {
		// nothing to do here, handled by the listener added in act()
	}

	protected void act() {
		ReservationList reservationList = new ReservationList(GlobalInWui.getInstance(), Global.getPerpustakaanUserDataDir());
		// An empty date field passes null instead of a start time.
		reservationList.set(fromDate.getSqlDate() != null ? new Timestamp(fromDate.getSqlDate().getTime()) : null);
		reservationList.addThreadDoneListener(new ThreadDoneListener() { public void threadDone(ThreadDoneEvent event) {
			Browser.visitURL("file://" + reservationList.getOutputPath());
			// The time is recorded at completion, not at start, so the next default date is the
			// moment this list finished.
			Parameter.getInstance().set(Parameter.LAST_RESERVATION_LIST_CREATION, System.currentTimeMillis());
		}});			
		reservationList.start();
	}
}
