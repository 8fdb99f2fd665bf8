/*
 * Property window for foreign languages. Its inlay is a FremdsprachenPropertyInlay whose owner
 * callbacks lead back to this frame.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

public class FrFrmdSpraPr extends DataPropertyAdministration {

	
	public static FrFrmdSpraPr getOrCreateMainInstance() {
		return (FrFrmdSpraPr) getOrCreateMainInstance(FrFrmdSpraPr.class);
	}

	
	@Override
	protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay() {
		// The owner gives the inlay this frame for status output, reopens the frame on recover and
		// closes this instance once the detail view is closed.
		return new FremdsprachenPropertyInlay(new DataPropertyAdministrationInlay.Owner() {
			public MustFrameWithStatusLabel getFrame() {
				return FrFrmdSpraPr.this;
			}

			public void recover(MustContainer inlay) {
				FrFrmdSpraPr.this.open();
			}

			public void detailClosed() {
				FrFrmdSpraPr.this.closeInstance();
			}

		});
	}


}
