/*
 * Keeps a single account list window for the current reader, built around an AccountInlay. open
 * refuses to run without a database connection, may first ask for reader identification by
 * barcode, and shows the window only once a reader is identified. The static helpers act on that
 * shared instance and do nothing while none exists. close disposes it and clears the field, so the
 * next open builds a fresh window.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.wuic.ColumnDataListFrameForInlay;
import de.lorvatra.wuic.ColumnDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;

import java.awt.Frame;
import java.awt.Window;

import lib.common.Global;

public final class FrAccountSl extends ColumnDataListFrameForInlay implements LeserPropertyInlay.Owner {

    public static void open(Frame owner) {
        open(owner, false);
    }

    public static void open(Frame owner, boolean accountActive) {
        if (!Global.getInstance().isDbConnected()) {
            HelpConn.open(owner);
            return;
        }
        // Created before the identification check, so the static helpers find an instance even
        // when the window is not shown.
        if (mainInstance == null) {
            mainInstance = (FrAccountSl)getOrCreateMainInstance(FrAccountSl.class, owner);
        }
        // An identify value below 1 means no reader is loaded; if the barcode dialog returns false
        // the window stays closed.
        if (accountActive 
            && GlobalInWui.getInstance().getCurrentReader().getIdentifyValueInt() < 1) {
            // account empty
            if (!GlobalInWui.getInstance().identifyByBarcodeEnterDialog(GlobalInWui.getInstance().getIdentifiedReader(), owner, true)) {
                return;
            }
        }
        // Checked again because the dialog may have identified a reader; if none is identified,
        // nothing is shown.
        if (GlobalInWui.getInstance().getCurrentReader().getIdentifyValueInt() > 0) {
            mainInstance.inlay.controlUIbyReaderIdentification();
            mainInstance.open();
        }
    }

    public static void setPrimeWindow(Window primeWindow) {
        if (mainInstance != null) {
            mainInstance.inlay.primeWindow = primeWindow;
        }
    }

    public static Window getPrimeWindow() {
        return mainInstance == null ? null : mainInstance.inlay.primeWindow;
    }

    public static void hideMainInstance() {
        if (mainInstance != null) {
            mainInstance.setVisible(false);
        }
    }

    public static void recoverMainInstance() {
        if (mainInstance != null) {
            mainInstance.open();
        }
    }

    public static void bringToFrontMainInstance() {
        // Only a visible window gets the focus request, so this never reveals a hidden one.
        if (mainInstance != null && mainInstance.isVisible()) {
            mainInstance.requestFocus();
        }
    }

    public static void close() {
        if (mainInstance != null) {
            mainInstance.setVisible(false);
            mainInstance.dispose();
            mainInstance = null;
        }
    }

    private static FrAccountSl mainInstance;

    private AccountInlay inlay;

    public FrAccountSl() {
        this(null);
    }

    public FrAccountSl(Frame owner) {
        super(owner);
    }

    /**
     * Called by the base class to build the content; it sets the start position to 150, 500 and
     * reactivates the inlay before returning it.
     */
    protected ColumnDataListInlay createInlay() {
        setInitialXLocation(150);
        setInitialYLocation(500);
        inlay = new AccountInlay(this, GlobalInWui.getInstance());
        inlay.reactivate();
        return inlay;
    }

    protected FrAuslPr createPropertyAdministration() {
        return (FrAuslPr)FrAuslPr.getOrCreateMainInstance();
    }

    // LeserPropertyInlay.Owner interface
    public void synchAccount(boolean reopen, Identifier identifier) {
        // Reloads the current reader from the identifier and reopens through the static open,
        // which checks the connection and identification again.
        if (reopen) {
            Logger.getInstance().debug(this.getClass(), "loading current reader " + identifier.getIntIdentifier());
            GlobalInWui.getInstance().getCurrentReader().load(identifier);
            open(getFrame());
        }
    }

    /**
     * The inlay is deactivated first, then the static instance is cleared, so a later open starts
     * from a new window.
     */
    public void closeInstance() {
        inlay.deactivate();
        super.closeInstance();
        FrAccountSl.close();
    }

    public interface Owner extends DataPropertyAdministrationInlay.Owner {

        void recoverAccount(Identifier identifier);

    }

}
