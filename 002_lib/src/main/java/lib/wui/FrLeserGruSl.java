/*
 * Shows a searchable list of reader groups in a frame. The list content comes from
 * LesergruppenSearchListInlay, and the detail editor paired with it is a new FrLeserGruPr.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.SimpleDataListFrameForInlay;
import de.lorvatra.wuic.SimpleDataListInlay;

import java.awt.Frame;

public class FrLeserGruSl extends SimpleDataListFrameForInlay {

    public static FrLeserGruSl getOrCreateMainInstance() {
        return (FrLeserGruSl)getOrCreateMainInstance(FrLeserGruSl.class);
    }

    public FrLeserGruSl() {
        // Without an owner, the frame is created with a null parent Frame.
        this(null);
    }

    public FrLeserGruSl(Frame owner) {
        super(owner);
    }

    @Override
    protected SimpleDataListInlay createInlay() {
        return new LesergruppenSearchListInlay(this);
    }

    @Override
    protected DataPropertyAdministration createPropertyAdministration() {
        // Each call builds a new editor instead of reusing FrLeserGruPr's main instance.
        return new FrLeserGruPr();
    }
}
