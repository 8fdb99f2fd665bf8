/*
 * Starts a background print of a reader's return events in one of two layouts. The layout is
 * chosen by the account print format parameter. The printer name and tray are looked up in the
 * printing user's parameters, keyed by this action's class. The chosen printing thread gets the
 * reader number, the event set and the printer, and is then passed to startThread.
 */
package lib.actions;

import de.lorvatra.middle.MustAction;
import de.lorvatra.middle.ThreadDoneListener;

import java.util.HashSet;

import lib.common.Global;
import lib.common.LendTransaction;
import lib.common.Parameter;
import lib.common.ReturnPrintingA4;
import lib.common.ReturnPrintingEndless80;
import lib.wui.GlobalInWui;

public class ReturnPrintAction extends MustAction {

	private int leserNi;
	private HashSet<LendTransaction.ReturnEvent> returnEvents;

	private String backgroundImagePath;
	
	public ReturnPrintAction(int leserNi, HashSet<LendTransaction.ReturnEvent> returnEvents, Object causer) {
		// Delegates with a null ThreadDoneListener to the full constructor.
		this(leserNi, returnEvents, causer, null);
	}

	public ReturnPrintAction(int leserNi, HashSet<LendTransaction.ReturnEvent> returnEvents, Object causer, ThreadDoneListener threadDoneListener) {
		super(causer, threadDoneListener);
		this.leserNi = leserNi;
		this.returnEvents = returnEvents;
	}

	protected void runIndividualStuff() {
		String printerName = Global.getInstance().getParametersForPrintingUser().getPrinterName(getClass());
		String trayName = Global.getInstance().getParametersForPrintingUser().getPrinterTray(getClass());
		// Only the exact value "E80" selects the endless 80-column printout. Any other format
		// value falls through to the A4 printout.
		if (Parameter.getInstance().getAccountPrintFormat().equals("E80")) {
			ReturnPrintingEndless80 thread = new ReturnPrintingEndless80(GlobalInWui.getInstance());
			thread.set(leserNi, returnEvents);
			thread.setPrinter(printerName, trayName);
			startThread(thread);
		} else {
			ReturnPrintingA4 thread = new ReturnPrintingA4(GlobalInWui.getInstance());
			thread.set(leserNi, returnEvents);
			thread.setPrinter(printerName, trayName);
			startThread(thread);
		}
	}

}
