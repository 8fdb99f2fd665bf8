/*
 * Provides a window for selecting readers, built on a list frame that takes its content from a
 * reader search inlay and hands detail editing to the shared reader property window.
 */
package lib.wui;

import de.lorvatra.wuic.SimpleDataListFrameForInlay;
import de.lorvatra.wuic.SimpleDataListInlay;

import java.awt.Frame;

import lib.common.R;

/**
 * Dieses Fenster dient der Selektion von Lesern.
 */
public class FrLeserSl extends SimpleDataListFrameForInlay {

    public static FrLeserSl getOrCreateMainInstance() {
        return (FrLeserSl) getOrCreateMainInstance(FrLeserSl.class);
    }

    /**
     * Dies ist der Standard-Anfangspunkt.
     */
    public FrLeserSl() {
        this(null);
    }

    /**
     * Dieser Konstruktor verbindet das Fenster mit dem Eltern-Frame.
     */
    public FrLeserSl( Frame frame) {
        super( frame);
        setIconImages( new String[] {"readeroverview.png", "reader16.png"}, GlobalInWui.getInstance());
        setTitle( R.getString( "Leserauswahl" ));
    }

    @Override
    protected SimpleDataListInlay createInlay() {
        return new LeserSearchListInlay( this);
    }

    @Override
    protected FrLeserPr createPropertyAdministration() {
        // Reuses the main reader property window through its getOrCreateMainInstance instead of
        // building a new one.
        return FrLeserPr.getOrCreateMainInstance();
    }


}
