/*
 * Dialog that asks for a from and to date, defaulting to the start of the year and today, and
 * supplies a media-type statistic thread for that interval. The thread is built by the
 * ThreadSpecification given to the base class, with this dialog registered as its done-listener,
 * so act itself does nothing. isInputAccepted rejects unusable intervals, and threadDone opens the
 * finished HTML report in the browser or presents the thread's exception.
 */
package lib.wui;

import de.lorvatra.middle.GlobalStd;
import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.util.Browser;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.ParameterDialog;

import java.awt.Frame;
import java.io.File;

import lib.common.Global;
import lib.common.StatisticByMediaType;

public final class FrSbStatisticByMediaType extends StartDialogForHTMLReport
{
	private MustDateField fromDate, toDate;

	public FrSbStatisticByMediaType(Frame ownerFrame)
	{
		super(ownerFrame);
		
    setTitle(getAppResStr("Medienart-Statistik_erstellen"));

    newPanel();
    fromDate = createDateField(getAppResStr("Von_Datum"));
  	fromDate.setText(MustCalendar.getYearBeginDateAsEditableString());
    toDate = createDateField(getAppResStr("Bis_Datum"));
    toDate.setTodayValue();
		                                
		// createThread reads both dates when it is called, so the interval reflects the fields'
		// contents at that moment; it returns the thread without starting it.
		setThreadSpecification(new ParameterDialog.ThreadSpecification()
		                       {
		                       	public String getTitle()
		                       	{
		                       		return getAppResStr("Medienart-Statistik");
		                       	}
		                       	public InterruptibleBatchThread createThread()
		                       	{
		                       		StatisticByMediaType statisticThread = new StatisticByMediaType(GlobalInWui.getInstance(), GlobalStd.locale);
		                       		statisticThread.setInterval(fromDate.getSqlDate(), toDate.getSqlDate());
		                       		statisticThread.addThreadDoneListener(FrSbStatisticByMediaType.this);
		                       		return statisticThread;
		                       	}
		                       });
		
    creationEnding();
	}
	
	protected boolean isInputAccepted()
	{
		if (!fromDate.isContentValid())
		{
			fromDate.requestFocusInWindow();
			fromDate.selectAll();
			setMessageToKeep(getAppResStr("Von-Datum_ungueltig"), fromDate);
			return false;
		}
		else if (!toDate.isContentValid())
		{
			toDate.selectAll();
			toDate.requestFocusInWindow();
			setMessageToKeep(getAppResStr("Bis-Datum_ungueltig"), toDate);
			return false;
		}
		else if (fromDate.getSqlDate() == null)
		{
			fromDate.requestFocusInWindow();
			setMessageToKeep(getTranslation("TEXT_IS_REQUIRED"), fromDate);
			return false;
		}
		else if (toDate.getSqlDate() == null)
		{
			toDate.requestFocusInWindow();
			setMessageToKeep(getTranslation("TEXT_IS_REQUIRED"), toDate);
			return false;
		}
		else if (fromDate.getSqlDate().getTime() > toDate.getSqlDate().getTime())
		{
			setMessageToKeep(getAppResStr("Von-Datum_spaeter_als_Bis-Datum"));
			return false;
		}
		
		return true;
	}
	
	protected void act() // protected because overrides standard-implementation
	{}
	
	public void threadDone(ThreadDoneEvent done)
	{
		switch (done.getFinalState())
		{
			case 0 : // normal thread ending
				Browser.visitURL("file://" + Global.getInstance().getStatisticFolder()
				                 + File.separatorChar + (Global.isGerman() ? "medienart" : "itemtype") + ".html");
				break;
				
			case 9 : // thread ended with exception
				presentFailure(done.getException());
				break;
				
			// Any final state other than 0 or 9 is ignored without feedback.
			default : // do nothing
				break;
		}
	}
}
