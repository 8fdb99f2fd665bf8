/*
 * Edits a single media type in a property window whose content is a MedArtPropertyInlay. The inlay
 * reaches this window only through the Owner callbacks built here.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import lib.common.R;

/**
 * Dieses Fenster dient der Bearbeitung einer Medienart.
 */
public class FrMedArtPr extends DataPropertyAdministration {

    public static FrMedArtPr getOrCreateMainInstance() {
        return (FrMedArtPr) getOrCreateMainInstance( FrMedArtPr.class);
    }

    /**
     * Standard-Konstruktor.
     */
    public FrMedArtPr() {
        setTitle( R.getString( "Medienart"));
    }

    @Override
    protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay() {
        // Owner ties the inlay to this window: it reports this frame, reopens the window on
        // recover, and closes the instance when the detail is closed.
        return new MedArtPropertyInlay( new DataPropertyAdministrationInlay.Owner() {
            public MustFrameWithStatusLabel getFrame() {
                return FrMedArtPr.this;
            }
            public void recover( MustContainer container) {
                open();
            }
            public void detailClosed() {
                closeInstance();
            }
        });
    }


}
