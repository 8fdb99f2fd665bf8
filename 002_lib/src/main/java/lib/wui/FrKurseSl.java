/*
 * Simple list frame whose search list is a KurseSearchListInlay and whose property administration
 * is a new FrKursePr, with a shared main instance from the parent's lookup.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.SimpleDataListFrameForInlay;
import de.lorvatra.wuic.SimpleDataListInlay;

import java.awt.Frame;

public class FrKurseSl extends SimpleDataListFrameForInlay {

    public static FrKurseSl getOrCreateMainInstance () {
        return (FrKurseSl) getOrCreateMainInstance( FrKurseSl.class );
    }
    
    public FrKurseSl () {
        this( null );
    }
    
    public FrKurseSl (Frame ownerFrame) {
        super( ownerFrame );
    }
    
    protected SimpleDataListInlay createInlay () {
        return new KurseSearchListInlay( this );
    }

    @Override
    protected DataPropertyAdministration createPropertyAdministration() {
        // Each call builds a new FrKursePr rather than using its shared main instance.
        return new FrKursePr();
    }

}
