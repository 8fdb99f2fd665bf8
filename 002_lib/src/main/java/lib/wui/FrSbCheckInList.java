/*
 * Collects a start date and an optional end date for the check-in list and validates them. It then
 * hands both dates to a CheckInList, which produces the HTML report.
 */
package lib.wui;

import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.ReportParameterDialogNew;

import java.awt.Frame;

import lib.common.CheckInList;
import lib.common.Parameter;

public final class FrSbCheckInList extends ReportParameterDialogNew {
    private MustDateField fromDate, toDate;

    public FrSbCheckInList(Frame ownerFrame) {
        super(ownerFrame, Parameter.getInstance());
        setTitle(getAppResStr("Check-In-Liste"));
        newPanel();
        fromDate = createDateField(getAppResStr("Von_Datum"));
        currentAttributeList.append(" " + getAppResStr("bis") + " ");
        toDate = createDateField();
        currentAttributeList.append("(" + getAppResStr("Optionale_Angabe") + ")");
        creationEnding();
    }

    protected boolean isInputAccepted() {
        // The checks run in order, so only the first problem found gets focus and a message.
        if (!fromDate.isContentValid()) {
            fromDate.requestFocusInWindow();
            setMessageToKeep(getAppResStr("Von-Datum_ungueltig"));
            return false;
        } else if (!toDate.isContentValid()) {
            toDate.requestFocusInWindow();
            setMessageToKeep(getAppResStr("Bis-Datum_ungueltig"));
            return false;
        } else if ((fromDate.getSqlDate() != null) && (toDate.getSqlDate() != null) && (toDate.getSqlDate().compareTo(fromDate.getSqlDate()) < 0)) {
            toDate.requestFocusInWindow();
            setMessageToKeep(getAppResStr("Bis-Angabe_kleiner_als_Von-Angabe"));
            return false;
        }
        return true;
    }

    protected HTMLOutputThread getHTMLOutputThread() {
        // The end date is passed as is and may be null, as the null test in isInputAccepted shows.
        CheckInList list = new CheckInList(GlobalInWui.getInstance(), fromDate.getSqlDate(), toDate.getSqlDate());
        return list;
    }

}
