/*
 * Dialog that deletes media statistic rows older than a chosen to date. The constructor computes
 * an upper limit of December 31 of the previous year and a default date further back,
 * isInputAccepted only lets through dates up to that limit, and act runs the deletion and reports
 * the count to the owner frame and in a message dialog.
 */
package lib.wui;

import de.lorvatra.middle.GlobalStd;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.util.Calendar;
import java.util.Date;

import lib.common.Parameter;
import lib.data.DoStatMedien;

/**
 * Dialog for clearing statistics from the media-statistic-table
 */
public final class FrSbStatisticDataClear extends ParameterDialog
{
	private MustDateField toDate;
	
	/**
	 * Latest to date allowed, in milliseconds; it keeps the current time of day because only month
	 * and day are set.
	 */
	private long minDate;
	
	public FrSbStatisticDataClear(Frame ownerFrame)
	{
		super(ownerFrame);
		setTitle(getAppResStr("Statistikdaten_loeschen"));

    Calendar calendar = Calendar.getInstance(GlobalStd.locale);
    calendar.add(Calendar.YEAR, -1);
    calendar.set(Calendar.MONTH, Calendar.DECEMBER);
    calendar.set(Calendar.DATE, 31);
    minDate = calendar.getTimeInMillis();

		int warnAlreadyLoanYears = Parameter.getInstance().getValueAsInt(Parameter.WARN_ALREADY_LOAN_YEARS);

		// The default starts from that December 31 and moves back WARN_ALREADY_LOAN_YEARS years,
		// or one year when the parameter is zero or negative; with a value of 2 and current year Y
		// it lands on December 31 of Y-3.
		if (warnAlreadyLoanYears > 0) calendar.add(Calendar.YEAR, -warnAlreadyLoanYears);
		else calendar.add(Calendar.YEAR, -1);
		
		newPanel();
				
		toDate = createDateField(getAppResStr("Bis_Datum"));
		toDate.setDate(new Date(calendar.getTimeInMillis()));
		
		currentAttributeList.appendInfoLine(" ");
		currentAttributeList.appendInfoLine(getAppResStr("StatLoeInfo1"));
		currentAttributeList.appendInfoLine(getAppResStr("StatLoeInfo2"));
		currentAttributeList.appendInfoLine(getAppResStr("StatLoeInfo3"));
		currentAttributeList.appendInfoLine(" ");
		currentAttributeList.appendInfoLine(getAppResStr("StatLoeInfo4"));
		currentAttributeList.appendInfoLine(getAppResStr("StatLoeInfo5"));
		currentAttributeList.appendInfoLine(getAppResStr("StatLoeInfo6"));

		creationEnding();
	}
	
	protected boolean isInputAccepted()
	{
		if (!toDate.isContentValid())
		{
			setMessageToKeep(getAppResStr("Bis-Datum_ungueltig"));
			return false;
		}

		// An empty field also fails here, with the same message as an invalid one.
		if (!(toDate.getSqlDate() != null
					&& toDate.getSqlDate().getTime() <= minDate))
		{
			setMessageToKeep(getAppResStr("Bis-Datum_ungueltig"));
			return false;
		}
						
		return true;
	}
	
	protected void act()
	{
		String message = new DoStatMedien().deleteAllOlderThan(toDate.getSqlDate()) + " " + getAppResStr("Statistikwerte_geloescht");
		if (ownerFrame instanceof MessageReceiver) ((MessageReceiver)ownerFrame).receive(message);
		StandardDialog.presentText(ownerFrame, new String[]{message});
	}
}
