/*
 * Window listing lendings, kept as one shared instance in mainInstance. open needs a database
 * connection, hides the other list windows and creates the instance on first use. It then either
 * clears the list and asks for a reader by barcode or, with bypassDialog, just refreshes the list.
 * Depending on parameters it also opens the account, learning-aid overview, sales and RFID
 * windows. close disposes the instance, so the next open builds a new one.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.wuic.ColumnDataListFrameForInlay;
import de.lorvatra.wuic.ColumnDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministration;

import java.awt.Frame;
import java.awt.event.WindowEvent;

import lib.common.Global;
import lib.common.Parameter;

/**
 * List of lendings
 */
public final class FrAuslSl extends ColumnDataListFrameForInlay {

    private static FrAuslSl mainInstance;
    private AusleiheListInlay ausleiheListInlay;

    public static FrAuslSl open(Frame parentFrame) {
	return open(parentFrame, false);
    }

    public static FrAuslSl open(Frame parentFrame, boolean bypassDialog) {

	if (!Global.getInstance().isDbConnected()) {
	    HelpConn.open(parentFrame);
	    return null;
	}

	FrRunaSl.hideMainInstance();
	FrRunaSlIndiv.hideMainInstance();
	FrVerlSl.hideMainInstance();

	// Created lazily; later calls reuse the same frame and its inlay.
	if (mainInstance == null)
	    mainInstance = (FrAuslSl) getOrCreateMainInstance(FrAuslSl.class, parentFrame);

	// Without a bypass a new identification follows, so old rows are cleared. When the dialog is
	// bypassed the list is reloaded instead.
	if (!bypassDialog) {
	    mainInstance.ausleiheListInlay.clear();
	} else {
	    mainInstance.refresh();
	}

	if (!bypassDialog) {
	    // If the identification dialog returns false, this window and the account window are
	    // hidden and null is returned before anything opens.
	    if (!GlobalInWui.getInstance().identifyByBarcodeEnterDialog(GlobalInWui.getInstance().getIdentifiedReader(),
		    parentFrame)) {
		hideMainInstance();
		FrAccountSl.hideMainInstance();
		FrAccountSl.setPrimeWindow(null);
		return null;
	    }
	}

	if (Parameter.getInstance().isAutoAccount()) {
	    FrAccountSl.open(parentFrame);
	    FrAccountSl.setPrimeWindow(mainInstance);
	}

	if (Global.isLearnigAidStuffToOffer() && Parameter.getInstance().getValueAsBoolean(Parameter.OVERVIEW_TO_LOAN))
	    FrUserBooks.open(mainInstance);

	if (Global.isInvoiceModuleOrCloud()
		&& Parameter.getInstance().getValueAsBoolean(Parameter.OPEN_SELL_WINDOW_WITH_LOAN_WINDOW))
	    FrKaufSl.open(mainInstance);

	mainInstance.open();

	if (GlobalInWui.getInstance().gotRFID())
	    FrRFIDConsole.getOrCreateMainInstance().open();

	return mainInstance;
    }

    public static void hideMainInstance() {
	if (mainInstance != null)
	    mainInstance.setVisible(false);
	FrUserBooks.hideMainInstance();
    }

    public static void close() {

	if (mainInstance != null) {
	    FrAccountSl.setPrimeWindow(null);
	    mainInstance.setVisible(false);
	    mainInstance.dispose();
	    // Clearing the reference makes the next open create a fresh frame through
	    // getOrCreateMainInstance.
	    mainInstance = null;
	    System.gc();
	}
    }

    public FrAuslSl() {
	this(null);
    }

    public FrAuslSl(Frame parentFrame) {
	super(parentFrame);
	setIconImages(new String[] { "loan.png", "loan16.png" }, GlobalInWui.getInstance());
    }

    public void setVisible(boolean visible) {

	// Both tests read isVisible before super.setVisible changes it, so the inlay is reactivated or
	// deactivated only on a real change of state.
	if (!isVisible() && visible)
	    ausleiheListInlay.reactivate();

	if (isVisible() && !visible)
	    ausleiheListInlay.deactivate();

	super.setVisible(visible);
    }

    public void refresh() {
	ausleiheListInlay.refresh();
    }

    public boolean bookFromAsynchronousInput(String mediaId, int packSize) {
	return ausleiheListInlay.bookFromAsynchronousInput(mediaId, packSize);
    }

    public void closeInstance() {
	super.closeInstance();

	close();
    }

    // WindowListener

    public void windowActivated(WindowEvent e) {

	Logger.getInstance().debug(getClass(), "Window activated");
	int currNi = GlobalInWui.getInstance().getCurrentReader().getIdentifyValueInt();
	int identNi = GlobalInWui.getInstance().getIdentifiedReader().getIdentifyValueInt();

	// The current reader is reloaded when its number differs from the identified reader's number
	// and that number is not -1.
	if (currNi != identNi & identNi != -1) {
	    Logger.getInstance().debug(getClass(), "loading current reader " + identNi);
	    GlobalInWui.getInstance().getCurrentReader().load(identNi);
	}
    }

    protected ColumnDataListInlay createInlay() {
	ausleiheListInlay = new AusleiheListInlay(this, GlobalInWui.getInstance());
	return ausleiheListInlay;
    }

    protected DataPropertyAdministration createPropertyAdministration() {
	// Rows of this list are edited through the shared FrAuslPr dialog.
	return FrAuslPr.getOrCreateMainInstance();
    }

}
// End of FrAuslSl.java
