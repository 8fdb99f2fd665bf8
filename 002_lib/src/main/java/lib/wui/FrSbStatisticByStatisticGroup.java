/*
 * Dialog that asks for a from and to date, defaulting to the start of the year and today, and runs
 * the statistic by statistic group over that interval as a batch thread. act creates the thread,
 * records its output file name, attaches a progress controller window and starts it; threadDone
 * later opens that file in the browser on success or presents the exception on failure.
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
import lib.common.StatisticByStatisticGroup;

public final class FrSbStatisticByStatisticGroup extends StartDialogForHTMLReport
{
	private MustDateField fromDate, toDate;

	public FrSbStatisticByStatisticGroup(Frame ownerFrame)
	{
		super(ownerFrame);
		
    setTitle(getAppResStr("Statistik_nach_Statistikgruppe"));
      
    newPanel();
    fromDate = createDateField(getAppResStr("Von_Datum"));
  	fromDate.setText(MustCalendar.getYearBeginDateAsEditableString());
    toDate = createDateField(getAppResStr("Bis_Datum"));
    toDate.setTodayValue();
		
    creationEnding();
	}
	
	/**
	 * Checks run in a fixed order: format of each field, then presence of each date, then that the
	 * from date is not after the to date; the first failure focuses the offending field where
	 * there is one and returns false.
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
		StatisticByStatisticGroup statisticThread = new StatisticByStatisticGroup(GlobalInWui.getInstance(), GlobalStd.locale);
    // The file name is taken before start so that threadDone, which runs after the thread ends,
    // can build the report URL from it.
    fileName = statisticThread.getFileName();
    
		BatchThreadControllerFrame threadController = new BatchThreadControllerFrame();
		threadController.setTitle(getAppResStr("Statistik_nach_Statistikgruppe"));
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
				
			default : // do nothing
				break;
		}
	}
}
