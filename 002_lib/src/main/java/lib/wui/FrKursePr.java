/*
 * Property administration frame holding a KursePropertyInlay; the main instance comes from the
 * parent's class-keyed lookup, and the inlay's Owner callback hands back this frame.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

public class FrKursePr extends DataPropertyAdministration {

    public static FrKursePr getOrCreateMainInstance () {
        return (FrKursePr) DataPropertyAdministration.getOrCreateMainInstance( FrKursePr.class );
    }
    
    protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay () {
        return new KursePropertyInlay (
            new DataPropertyAdministrationInlay.Owner () {
                public MustFrameWithStatusLabel getFrame () { return FrKursePr.this; }
                // Recover reopens this frame; when the detail closes, the instance is closed.
                public void recover (MustContainer inlay) { open(); }
                public void detailClosed() { closeInstance(); }
            }
        );
    }

}
