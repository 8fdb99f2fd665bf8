/*
 * Asks for one date, set to today by default, and builds a LoanTodayList for that date as the
 * day's loan report; any input is accepted.
 */
package lib.wui;

import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.ReportParameterDialogNew;

import java.awt.Frame;
import java.sql.Date;

import lib.common.LoanTodayList;
import lib.common.Parameter;

final public class FrSbLoanTodayList extends ReportParameterDialogNew {


	public FrSbLoanTodayList(Frame ownerFrame) {
		super( ownerFrame, Parameter.getInstance() );
		setImageIcon( "hypertext16.png" ); //$NON-NLS-1$
		setTitle( getAppResStr( "Tagesausleihliste" ) ); //$NON-NLS-1$
		newPanel();
		fromDate = createDateField( getAppResStr( "Datum" ) ); //$NON-NLS-1$
		// Sets the field to the current time as a java.sql.Date.
		fromDate.setDate( new Date( System.currentTimeMillis() ) );
		creationEnding();
	}

	private MustDateField fromDate;

	@Override
	protected boolean isInputAccepted() {
		return true;
	}
	
	protected HTMLOutputThread getHTMLOutputThread() {
		LoanTodayList list = new LoanTodayList( 
				GlobalInWui.getInstance(), fromDate.getSqlDate());
		return list;
	}

}
