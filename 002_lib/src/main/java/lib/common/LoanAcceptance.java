/*
 * Decides whether a reader may borrow and returns an AcceptanceCheck.Result holding a state code,
 * a sound file name and a localized message. The public overloads either look the reader up from
 * the entered card text or take a reader already loaded. Unless banned readers are allowed, they
 * pass the result to the protected check. That check runs the ban, outstanding-invoice and overdue
 * stages in this order, each only while the result still reports accepted, so the first failing
 * stage decides. The ban and invoice data objects are built on first use and reused afterwards.
 */
package lib.common;

import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AcceptanceCheck;
import de.lorvatra.middle.BackendSessionResources;
import de.lorvatra.util.DateString;
import de.lorvatra.util.MustCalendar;

import java.sql.Date;

import lib.data.A;
import lib.data.DoLeser;
import lib.data.DoRechnung;
import lib.data.DoSperrung;

public class LoanAcceptance extends AcceptanceCheck {

    public static final int STATE_CHECK_NOT_STARTED_YET = -1;
    public static final int STATE_BANNED = 1;
    public static final int STATE_BANNED_AND_ACCOUNT_TO_PRESENT = 2;
    public static final int STATE_NOT_ACCEPTED_OTHER_REASONS = 9;
    
    private DoSperrung doSperrung;
    private DoRechnung doRechnung;
    
    public LoanAcceptance(BackendSessionResources sessionResources) {
        super(sessionResources);
    }

    public AcceptanceCheck.Result checkAccepted(DoLeser doLeserForCheck, String ausweisIdContent, boolean acceptBannedReader) {
        AcceptanceCheck.Result result = new AcceptanceCheck.Result(this);
        // Blank or whitespace-only input stops before any lookup; a null string would throw here
        // instead.
        if (ausweisIdContent.trim().equals("")) {
            result.setState(STATE_NOT_ACCEPTED_OTHER_REASONS);
            result.soundToPlay = "BadNbr.wav";
            result.message = getAppResStr("Ausweisnummer_muss_eingegeben_werden.");
            return result;
        }
        if (!doLeserForCheck.loadByBarcodeOrAcronym(ausweisIdContent)) {
            result.setState(STATE_NOT_ACCEPTED_OTHER_REASONS);
            result.soundToPlay = "BadNbr.wav";
            result.message = getAppResStr("Leser_nicht_gefunden.");
            return result;
        }
        // When banned readers are allowed, the reader only has to exist; the ban, invoice and
        // overdue stages are skipped.
        if (acceptBannedReader) {
            return result;
        }
        checkAccepted (result, doLeserForCheck);
        if (!result.isAccepted()) {
            return result;
        }
        return result;
    }

    public AcceptanceCheck.Result checkAccepted(DoLeser doLeser, boolean acceptBannedReader) {
        AcceptanceCheck.Result result = new AcceptanceCheck.Result(this);
        if (acceptBannedReader) {
            return result;
        }
        checkAccepted (result, doLeser);
        return result;
    }

    protected void checkAccepted(AcceptanceCheck.Result result, DoLeser doLeserForCheck) {
    	if (result.isAccepted()) {
    		Logger.getInstance().debug(getClass(), "checking Sperrung");
    		// A nonzero SperrungNi identifies the ban record whose SperrungBz text is appended to
    		// the message.
    		int sperrungNi = doLeserForCheck.getInt("SperrungNi"); 
    		if (sperrungNi != 0) {
    			result.setState(STATE_BANNED);
    			result.soundToPlay = "BadNbr.wav";
    			if (doSperrung == null) {
        			register(doSperrung = new DoSperrung(sessionResources));
    			}
    			doSperrung.load(sperrungNi);
    			result.message = getAppResStr("Leser_gesperrt") + " " + doSperrung.getText("SperrungBz");
    		}
    	}
    	if (result.isAccepted() && Parameter.getInstance().getValueAsBoolean(Parameter.NO_LOAN_IF_INVOICE_IS_OUTSTANDING)) {
        	int toleranceDays = 14;
    		// Only invoices dated before today minus 14 days count: 14 * 86,400,000 ms =
    		// 1,209,600,000 ms back. The L suffixes keep the product in long, since in int it
    		// would overflow for more than 24 days.
    		Date margin = new Date(MustCalendar.getTodaySqlDate().getTime() - (toleranceDays * 1000L * 60L * 60L * 24L));
    		Logger.getInstance().debug(getClass(), "checking oustanding invoices older than " + margin);
            if (doRechnung == null) {
            	register(doRechnung = new DoRechnung(sessionResources));
            }
            WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doRechnung);
            wc.append(A.LESER_NI, doLeserForCheck.getIdentifyValueInt());
            wc.append("RechDatum", "<", margin);
            // One matching row for this reader is enough to block, and its invoice number goes
            // into the message; closeQuery runs whether or not a row matched.
            if (doRechnung.select(wc) && doRechnung.nextRow()) {
                result.setState(STATE_BANNED);
                result.soundToPlay = "BadNbr.wav";
            	result.message = getAppResStr("Rechnung_offen") + ": " + doRechnung.getInt(A.RECHN_NR);
            }
            doRechnung.closeQuery();
    	}
		int dueDaysNoLoan;
		Date oldestDate;
    	// A parameter of zero or less disables this stage, and short-circuiting means
    	// hasGotDueMediaLongerThan is called only for a positive limit; its non-null date blocks
    	// the loan and is shown in short form.
    	if (result.isAccepted()
    		&& (dueDaysNoLoan = Parameter.getInstance().getValueAsInt(Parameter.DUE_DAYS_CAUSING_NO_LOAN)) > 0
    		&& ((oldestDate = doLeserForCheck.hasGotDueMediaLongerThan(dueDaysNoLoan)) != null)) {
            result.setState(STATE_BANNED_AND_ACCOUNT_TO_PRESENT);
            result.soundToPlay = "BadNbr.wav";
        	result.message = getAppResStr("Ueberfaelligkeits-Sperrung") + " (" + new DateString(oldestDate).getEditableDateStringShort() + ")";
    	}
    }

}
