/*
 * Dialog that collects a date interval, defaulting to the start of the year and today, and starts
 * one of two systematics statistic threads over it. The Parameter SYSTEMID_CONCEPT decides which
 * thread class is used; both are given a controller window, the interval and this dialog as
 * done-listener, and both report through the same threadDone, which opens the generated file or
 * presents the thread's exception.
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
import lib.common.Parameter;
import lib.common.StatisticBySystematics;
import lib.common.StatisticBySystematicsByCleartext;

public final class FrSbStatisticBySystematics extends StartDialogForHTMLReport
{
	private MustDateField fromDate, toDate;

	public FrSbStatisticBySystematics(Frame ownerFrame)
	{
		super(ownerFrame);
		
    setTitle(getAppResStr("Statistik_nach_Systematikgruppe"));
		
    newPanel();
    fromDate = createDateField(getAppResStr("Von_Datum"));
  	fromDate.setText(MustCalendar.getYearBeginDateAsEditableString());
    toDate = createDateField(getAppResStr("Bis_Datum"));
    toDate.setTodayValue();
		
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
	
	protected void act()
	{
		// The literal comes first, so a null parameter value simply selects the else branch
		// instead of throwing.
		if ("K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT)))
		{
			StatisticBySystematicsByCleartext statisticThread = new StatisticBySystematicsByCleartext(GlobalInWui.getInstance(), GlobalStd.locale);
			// Each branch stores its own thread's file name in the shared fileName field before
			// starting, so threadDone opens the file of whichever variant actually ran.
			fileName = statisticThread.getFileName();
			
			BatchThreadControllerFrame threadController = new BatchThreadControllerFrame();
			threadController.setTitle(getAppResStr("Statistik_nach_Systematikgruppe"));
			statisticThread.setThreadController(threadController);
			
			statisticThread.setInterval(fromDate.getSqlDate(), toDate.getSqlDate());
			statisticThread.addThreadDoneListener(this);

			statisticThread.start();
		}
		else
		{
			// Every concept value other than K, including none at all, uses the plain
			// StatisticBySystematics thread.
			StatisticBySystematics statisticThread = new StatisticBySystematics(GlobalInWui.getInstance(), GlobalStd.locale);
			fileName = statisticThread.getFileName();
			
			BatchThreadControllerFrame threadController = new BatchThreadControllerFrame();
			threadController.setTitle(getAppResStr("Statistik_nach_Systematikgruppe"));
			statisticThread.setThreadController(threadController);
			
			statisticThread.setInterval(fromDate.getSqlDate(), toDate.getSqlDate());
			statisticThread.addThreadDoneListener(this);

			statisticThread.start();
		}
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
