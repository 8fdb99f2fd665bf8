/*
 * Property administration window for the media trash, whose content is a
 * MedienAbgangPropertyInlay.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import lib.common.R;

/**
 * PropertyAdministration für Medienabgang 
 */
public class FrMedienAbgPr extends DataPropertyAdministration {
	
	public static FrMedienAbgPr getOrCreateMainInstance() {
		return (FrMedienAbgPr) getOrCreateMainInstance(FrMedienAbgPr.class);
	}

	public FrMedienAbgPr() {
		setTitle(R.getString("Medien-Papierkorb")); //$NON-NLS-1$
	}

	protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay() {
		// The inlay owner's callbacks all point back to this window: it serves as the inlay's
		// frame, a recover request reopens it, and closing the detail closes this instance.
		return new MedienAbgangPropertyInlay(new DataPropertyAdministrationInlay.Owner() {

			@Override
			public MustFrameWithStatusLabel getFrame() {
				return FrMedienAbgPr.this;
			}

			@Override
			public void recover(MustContainer inlay) {
				FrMedienAbgPr.this.open();
			}

			@Override
			public void detailClosed() {
				FrMedienAbgPr.this.closeInstance();
			}
		});

	}
	
}
