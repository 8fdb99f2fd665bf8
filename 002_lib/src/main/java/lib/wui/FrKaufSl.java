/*
 * Purchase list frame held as one static main instance that wraps a KaufInlay. Static open checks
 * the database connection, creates the instance once, may demand barcode identification of the
 * reader, and shows and refreshes the inlay only for an identified reader. The other static
 * helpers do nothing while no instance exists; close disposes it and clears the reference, so the
 * next open builds a new frame.
 */
package lib.wui;

import de.lorvatra.wuic.ColumnDataListFrameForInlay;
import de.lorvatra.wuic.ColumnDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministration;

import java.awt.Frame;
import java.awt.Window;

import lib.common.Global;

public final class FrKaufSl extends ColumnDataListFrameForInlay {

    private static FrKaufSl mainInstance;
    
    public static void open (Frame parentFrame) { open (parentFrame, false); }
    
    public static void open (Frame parentFrame, boolean doAlweysIdentify) {
        if (! Global.getInstance().isDbConnected()) {
            HelpConn.open( parentFrame );
            return;
        }
        if (mainInstance == null) {
            mainInstance = (FrKaufSl) getOrCreateMainInstance(FrKaufSl.class, parentFrame);
        }
        // With doAlweysIdentify set and no reader identified (value below 1), the barcode dialog
        // must succeed, or open returns without showing the frame.
        if ( doAlweysIdentify && GlobalInWui.getInstance().getCurrentReader().getIdentifyValueInt() < 1) {
            if (! GlobalInWui.getInstance().identifyByBarcodeEnterDialog( GlobalInWui.getInstance().getIdentifiedReader(), parentFrame, true )) {
                return;
            }
        }
        // The UI is adjusted to the identified reader before the frame is opened, and the list is
        // refreshed after it opens.
        if ( GlobalInWui.getInstance().getCurrentReader().getIdentifyValueInt() > 0) {
            mainInstance.ki.controlUIbyReaderIdentification();
            mainInstance.open();
            mainInstance.ki.refresh();
        }
    }
    
    public static void setPrimeWindow (Window newPrimeWindow) { if (mainInstance != null) mainInstance.ki.primeWindow = newPrimeWindow; }
    public static Window getPrimeWindow () { return (mainInstance == null) ? null : mainInstance.ki.primeWindow; }
    
    public static void hideMainInstance () { if (mainInstance != null) mainInstance.setVisible( false ); }
    public static void recoverMainInstance () { if (mainInstance != null) mainInstance.setVisible( true ); }
    public static void bringToFrontMainInstance () { if (mainInstance != null && mainInstance.isVisible()) mainInstance.requestFocus(); }
    
    public static void close () {
        if (mainInstance != null) {
            mainInstance.setVisible( false );
            mainInstance.dispose();
            mainInstance = null;
        }
    }
    
    private KaufInlay ki;
    
    /**
     * Creating a new list frame for purchases.
     */
    public FrKaufSl () {
        this( null );
    }
    
    /**
     * Creating a new list frame for purchases, specifying the opening parent frame.
     *          @param ownerFrame the opening parent frame; may be <code>null</code>
     */
    public FrKaufSl (Frame ownerFrame) {
        super( ownerFrame );
    }
    
    /**
     * Called in the main constructor. Sets the initial location and returns the purchase inlay to be shown.
     *
     * @return the resulting inlay
     */
	@Override
    protected ColumnDataListInlay createInlay () {
        // The inlay is kept in ki so the static helpers and free can reach it later.
        setInitialXLocation( 350 );
        setInitialYLocation( 400 );
        return ki = new KaufInlay(this, GlobalInWui.getInstance());
    }

	@Override
	protected DataPropertyAdministration createPropertyAdministration() {
		return null;
	}

    @Override
    public void closeInstance () {
        super.closeInstance();
        // After the superclass close, the static close also drops mainInstance, so a later open
        // creates a new frame.
        close();
    }

    @Override
    protected void free () {
        // The inlay is freed before the superclass releases the frame.
        ki.free();
        super.free();
    }

}
