/*
 * Supplies the detail editor for a single reader group by building a LesergruppenPropertyInlay and
 * wiring its owner callbacks back to this frame. The frame serves as the inlay's status-label
 * frame, a recovery request reopens the frame, and closing the detail closes this instance.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

public class FrLeserGruPr extends DataPropertyAdministration {

    /**
     * Returns the shared main instance, creating it when none exists yet.
     */
    public static FrLeserGruPr getOrCreateMainInstance() {
        return (FrLeserGruPr)getOrCreateMainInstance(FrLeserGruPr.class);
    }

    @Override
    protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay() {
        LesergruppenPropertyInlay inlay = new LesergruppenPropertyInlay(
                new DataPropertyAdministrationInlay.Owner() {
                    public MustFrameWithStatusLabel getFrame() {
                        return FrLeserGruPr.this;
                    }
                    public void recover(MustContainer problemChild) {
                        open();
                    }
                    public void detailClosed() {
                        closeInstance();
                    }
                }
        );
        return inlay;
    }
}
