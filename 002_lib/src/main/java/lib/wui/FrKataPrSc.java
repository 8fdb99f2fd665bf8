/*
 * Property frame whose inlay is a KataPropertyInlaySc; the shared main instance comes from the
 * parent's per-class lookup, and the inlay reaches back to this frame through an anonymous Owner
 * callback.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.awt.Frame;

public final class FrKataPrSc extends FrKataProperty {

    public static FrKataPrSc getOrCreateMainInstance (Frame ownerFrame) {
        return (FrKataPrSc) FrKataProperty.getOrCreateMainInstance( FrKataPrSc.class, ownerFrame );
    }
    
    protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay () {
        return new KataPropertyInlaySc (
            new DataPropertyAdministrationInlay.Owner () {
                public MustFrameWithStatusLabel getFrame () { return FrKataPrSc.this; }
                // Recovering the inlay reopens this frame, and closing the detail view closes the
                // whole instance.
                public void recover (MustContainer inlay) { open(); }
                public void detailClosed() { closeInstance(); }
            }
        );
    }

}
