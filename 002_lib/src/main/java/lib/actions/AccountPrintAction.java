package lib.actions;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.middle.MustAction;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.print.MustDrawer;

import java.awt.Image;
import java.awt.Toolkit;

import lib.common.AccountPrintingA4;
import lib.common.AccountPrintingA6;
import lib.common.AccountPrintingA6Landscape;
import lib.common.AccountPrintingEndless80;
import lib.common.Global;
import lib.common.Parameter;
import lib.wui.GlobalInWui;

/**
 * api for producing reader account screen and printing
 * it calls depending on parameter one of A6, A6 landscape, endless 80 or DIN A4
 */
public class AccountPrintAction extends MustAction {

	private int leserNi;
	private String backgroundImagePath;

	/**
	 * api for producing reader account screen and printing
	 * 
	 * @param leserNi
	 *            reader reference key
	 * @param causer
	 *            object that produces the action
	 */
	public AccountPrintAction(int leserNi, Object causer) {
		this(leserNi, causer, null);
	}  

	/**
	 * api for producing reader account screen and printing
	 * 
	 * @param leserNi
	 *            reader reference key
	 * @param causer
	 *            object that produces the action
	 * @param threadDoneListener
	 *            to do anything when printing is ready
	 */
	public AccountPrintAction(int leserNi, Object causer, ThreadDoneListener threadDoneListener) {
		super(causer, threadDoneListener);
		this.leserNi = leserNi;
		// The background image path is read once, at construction, so a change to the parameter
		// reaches only actions created afterwards.
		backgroundImagePath = Parameter.getInstance().getValue(Parameter.ACCOUNT_BACKGROUND_IMAGE_PATH);
	}

	/**
	 * does the actual work
	 */
	protected void runIndividualStuff() {
		// Printer and tray are configured per user under this action's class, so all four formats
		// print to the same printer and tray.
		String printerName = Global.getInstance().getParametersForPrintingUser().getPrinterName(this.getClass());
		String trayName = Global.getInstance().getParametersForPrintingUser().getPrinterTray(this.getClass());
		// Any value other than "6", "6ls" or "E80" (including an unknown one) falls through to the
		// A4 layout, the only one that takes a background image.
		if (Parameter.getInstance().getAccountPrintFormat().equals("6")) {
			AccountPrintingA6 thread = new AccountPrintingA6(GlobalInWui.getInstance(), 
					Global.getInstance().getConnection());
			thread.setLeser(new Identifier(leserNi));
			thread.setPrinter(printerName, trayName);
			startThread(thread);
		} else if (Parameter.getInstance().getAccountPrintFormat().equals("6ls")) {
			AccountPrintingA6Landscape thread = new AccountPrintingA6Landscape(GlobalInWui.getInstance(), 
					Global.getInstance().getConnection());
			thread.setLeser(new Identifier(leserNi));
			thread.setPrinter(printerName, trayName);
			startThread(thread);
		} else if (Parameter.getInstance().getAccountPrintFormat().equals("E80")) {
			AccountPrintingEndless80 thread = new AccountPrintingEndless80(GlobalInWui.getInstance(), 
					Global.getInstance().getConnection());
			thread.setLeser(new Identifier(leserNi));
			thread.setPrinter(printerName, trayName);
			startThread(thread);
		} else {
			Image backgroundImage = null;
			// A null or empty path gives an A4 account without a background image.
			if ((backgroundImagePath != null) && (backgroundImagePath.length() > 0)) {
				// Toolkit.getImage loads asynchronously, so the image goes through
				// getCompletelyLoadedImage before the print thread gets it.
				backgroundImage = new MustDrawer()
						.getCompletelyLoadedImage(Toolkit.getDefaultToolkit().getImage(backgroundImagePath));
			}
			AccountPrintingA4 thread = new AccountPrintingA4(GlobalInWui.getInstance(),
															 Global.getInstance().getConnection(),
															 backgroundImage);
			thread.setLeser(new Identifier(leserNi));
			thread.setPrinter(printerName, trayName);
			startThread(thread);
		}
	}
}
