/*
 * Dialog that takes a date interval, defaulting from the start of the year to today, and starts
 * the opening-hours statistic thread over it with a controller window. When the thread finishes,
 * threadDone opens the generated HTML file from the statistic folder in the browser, or presents
 * the exception if the thread failed.
 */
package lib.wui;

import de.lorvatra.middle.GlobalStd;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.util.Browser;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.BatchThreadControllerFrame;
import de.lorvatra.wuic.MustDateField;

import java.awt.Frame;
import java.io.File;

import lib.common.Global;
import lib.common.StatisticByOpeningHours;

public final class FrSbStatisticOpeningHours extends StartDialogForHTMLReport
{
	private MustDateField fromDate, toDate;

	public FrSbStatisticOpeningHours(Frame ownerFrame)
	{
		super(ownerFrame);
		
    setTitle(getAppResStr("Oeffnungszeiten-Statistik"));
		
    newPanel();
    fromDate = createDateField(getAppResStr("Von_Datum"));
  	fromDate.setText(MustCalendar.getYearBeginDateAsEditableString());
    toDate = createDateField(getAppResStr("Bis_Datum"));
    toDate.setTodayValue();
		
    creationEnding();
	}
	
	/**
	 * The from date must not be later than the to date; equal dates pass, and a field that holds
	 * no date is refused as required before that comparison is reached, which also keeps the
	 * getTime calls from running on null.
	 */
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
	
	protected void act()
	{
		StatisticByOpeningHours statisticThread = new StatisticByOpeningHours(GlobalInWui.getInstance(), GlobalStd.locale);
    // fileName must be set before start, since the done event can arrive as soon as the thread
    // ends.
    fileName = statisticThread.getFileName();
    
		BatchThreadControllerFrame threadController = new BatchThreadControllerFrame();
		threadController.setTitle(getAppResStr("Oeffnungszeiten-Statistik"));
		statisticThread.setThreadController(threadController);
		
		statisticThread.setInterval(fromDate.getSqlDate(), toDate.getSqlDate());
		statisticThread.addThreadDoneListener(this);
		statisticThread.start();
	}
	
	public void threadDone(ThreadDoneEvent done)
	{
		switch (done.getFinalState())
		{
			case 0 : // normal thread ending
				Browser.visitURL("file://" + Global.getInstance().getStatisticFolder() + File.separatorChar + fileName);
				break;
				
			case 9 : // thread ended with exception
				presentFailure(done.getException());
				break;
				
			// Any final state other than 0 or 9 leaves the dialog silent, with no browser and no
			// message.
			default : // do nothing
				break;
		}
	}
}
