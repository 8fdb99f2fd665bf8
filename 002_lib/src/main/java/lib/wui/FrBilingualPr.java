/*
 * Property administration whose editing area is a BilingualitaetPropertyInlay. The owner callback
 * gives the inlay this frame, reopens the frame on recover, and closes the instance when the
 * detail view closes.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

public class FrBilingualPr extends DataPropertyAdministration {

	public static FrBilingualPr getOrCreateMainInstance() {
		return (FrBilingualPr)getOrCreateMainInstance(FrBilingualPr.class);
	}

	protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay() {
		return new BilingualitaetPropertyInlay(new DataPropertyAdministrationInlay.Owner() {
			public MustFrameWithStatusLabel getFrame() {return FrBilingualPr.this;}
			public void recover(MustContainer inlay) {open();}
			public void detailClosed() {closeInstance();}
		});
	}
}
