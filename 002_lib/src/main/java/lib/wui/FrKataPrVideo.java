/*
 * Property frame hosting a KataPropertyInlayVideo, obtained as a shared main instance through the
 * parent's class-keyed lookup; the inlay calls back through an anonymous Owner bound to this
 * frame.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.awt.Frame;

public final class FrKataPrVideo extends FrKataProperty {

    public static FrKataPrVideo getOrCreateMainInstance (Frame ownerFrame) {
        return (FrKataPrVideo) FrKataProperty.getOrCreateMainInstance( FrKataPrVideo.class, ownerFrame );
    }
    
    protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay () {
        return new KataPropertyInlayVideo (
            new DataPropertyAdministrationInlay.Owner () {
                public MustFrameWithStatusLabel getFrame () { return FrKataPrVideo.this; }
                // The inlay's recover reopens this frame, and a closed detail view closes the
                // instance.
                public void recover (MustContainer inlay) { open(); }
                public void detailClosed() { closeInstance(); }
            }
        );
    }

}
