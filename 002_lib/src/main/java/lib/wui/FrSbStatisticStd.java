/*
 * Base for dialogs that collect a date interval, run a statistic thread and then open the HTML
 * file it writes. The constructor sets up two date fields, preset to the beginning of the year and
 * to today. When isInputAccepted passes, act gets the concrete StatisticStd from the subclass
 * through specifyStatisticThread, gives it the interval and outputFolder, and starts it with this
 * dialog as listener. threadDone then either presents the failure or opens outputFolder plus the
 * file name in the browser.
 */
package lib.wui;

import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.util.Browser;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.BatchThreadControllerFrame;
import de.lorvatra.wuic.MustDateField;

import java.awt.Frame;

import lib.common.StatisticStd;

public abstract class FrSbStatisticStd extends StartDialogForHTMLReport {
	protected MustDateField fromDate, toDate;

	/**
	 * Not assigned in this class; subclasses supply it. The file URL joins it directly with
	 * fileName, so it is expected to end with a separator.
	 */
	protected String outputFolder;
	
	private String title;
	
	public FrSbStatisticStd (Frame owner) {
		super (owner);
		
		setImageIcon("hypertext16.png");

		newPanel ();
		
		fromDate = createDateField(getAppResStr("Von_Datum"));
		fromDate.setText(MustCalendar.getYearBeginDateAsEditableString());
		
		toDate = createDateField(getAppResStr("Bis_Datum"));
		toDate.setTodayValue();
	}
	
	@Override
	public void setTitle(String title) {
		super.setTitle (title);
		this.title = title;
	}
	
	@Override
	protected boolean isInputAccepted() {
		if (! fromDate.isContentValid()) {
			fromDate.requestFocusInWindow();
			fromDate.selectAll();
			setMessageToKeep(getAppResStr("Von-Datum_ungueltig"),fromDate);
			return false;
		} else 
		if (! toDate.isContentValid()) {
			toDate.selectAll();
			toDate.requestFocusInWindow();
			setMessageToKeep(getAppResStr("Bis-Datum_ungueltig"),toDate);
			return false;
		} else 
		if (fromDate.getSqlDate() == null) {
			fromDate.requestFocusInWindow();
			setMessageToKeep(getTranslation("TEXT_IS_REQUIRED"),fromDate);
			return false;
		} else 
		if (toDate.getSqlDate() == null) {
			toDate.requestFocusInWindow();
			setMessageToKeep(getTranslation("TEXT_IS_REQUIRED"),toDate);
			return false;
		} else 	
		if (fromDate.getSqlDate().getTime() > toDate.getSqlDate().getTime()) {
			setMessageToKeep(getAppResStr("Von-Datum_spaeter_als_Bis-Datum"));
			return false;
		} else {
			return true;
		}
	}
	
	protected void act () {
		BatchThreadControllerFrame tc = new BatchThreadControllerFrame();
		tc.setTitle(getAppResStr("Benutzergruppen-Statistik"));

		StatisticStd statisticStd = specifyStatisticThread();
		
		// Read before the thread starts so that threadDone can build the output URL from it.
		fileName = statisticStd.getFileName();
		
		statisticStd.setThreadController(tc);
		statisticStd.setInterval(fromDate.getSqlDate(), toDate.getSqlDate());
		statisticStd.setOutputFolder(outputFolder);
		
		statisticStd.addThreadDoneListener(this);
		
		statisticStd.start();
	}
	
	protected abstract StatisticStd specifyStatisticThread ();

	public void threadDone(ThreadDoneEvent event) {
		if (! event.wasSuccessful()) {
			presentFailure(event.getException());
		} else {
			Browser.visitURL("file://" + outputFolder + fileName);
		}
	}

}
