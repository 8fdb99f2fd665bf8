/*
 * Opens the detail editor for a reader, configured with icons, an evaluation overflow handler and
 * a layout tolerance. createDataPropertyAdministrationInlay builds the LeserPropertyInlay, keeps
 * it in lpi and wires its callbacks. A recovery request reopens the frame, and closing the detail
 * closes this instance. synchAccount can make the shown reader the application's current reader
 * and open its account list.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

public class FrLeserPr extends DataPropertyAdministration {

	/**
	 * Set in createDataPropertyAdministrationInlay; the constructor's fitSize call reads it when
	 * the frame is not yet laid out.
	 */
	private LeserPropertyInlay lpi;
	
	public static FrLeserPr getOrCreateMainInstance() {
		return (FrLeserPr)getOrCreateMainInstance(FrLeserPr.class);
	}

	public FrLeserPr() {
        setIconImages(new String[] { "reader.png", "reader16.png" }, GlobalInWui.getInstance());
		setEvaluationOverflow(new LibSoftEvaluationOverflow());
		setLayoutTolerance(20, 30);
		if (!isLaidOut()) {
			lpi.fitSize();
		}
	}

	@Override
	protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay() {
		lpi = new LeserPropertyInlay(new LeserPropertyInlay.Owner() {

            public MustFrameWithStatusLabel getFrame() {
            	return FrLeserPr.this;
            }

            public void recover(MustContainer problemChild) {
            	open();
            }

            public void synchAccount(boolean doLoad, Identifier identifier) {
                // With doLoad false, the call does nothing. Otherwise the global current reader is
                // loaded first, and only then is FrAccountSl opened over this frame.
                if (doLoad) {
                    Logger.getInstance().debug(getClass(), "loading current reader " + identifier.getIntIdentifier());
                    GlobalInWui.getInstance().getCurrentReader().load(identifier);
                    FrAccountSl.open(getFrame());
                }
            }

			public void detailClosed() {
				closeInstance();
			}

		});
		return lpi;
	}
}
