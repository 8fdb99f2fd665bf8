/*
 * Creates detail views for a KareSearchListInlay and routes their navigation back to it. create
 * builds a KataPresentationInlay whose owner callbacks reach the list's frame and owner, while
 * hasNext and the identifier lookups delegate straight to the list inlay.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataPresentationInlay;
import de.lorvatra.wuic.MustFrameWithStatusLabel;
import de.lorvatra.wuic.PresentationInlay;

class KareSearchListInlayCreator extends DataPresentationInlay.Creator {

	final KareSearchListInlay inlay;


	KareSearchListInlayCreator(KareSearchListInlay inlay) {
		this.inlay = inlay;
	}


	public DataPresentationInlay create() {
		return new KataPresentationInlay(new DataPresentationInlay.Owner() {
			public MustFrameWithStatusLabel getFrame() {
				return inlay.getFrame();
			}

			
			public void recover(PresentationInlay presentationInlay) {
				// Hands the list owner getInstance() rather than the presentationInlay argument.
				inlay.owner.recover(getInstance());
			}

			
			public void detailClosed() {
				inlay.owner.detailClosed();
			}
		});
	}


	public boolean hasNext() {
		return inlay.hasNext();
	}


	public Identifier getNextIdentifier(boolean downwards) {
		return inlay.getNextIdentifier(downwards);
	}


	public Identifier getPreviousIdentifier(boolean downwards) {
		return inlay.getPreviousIdentifier(downwards);
	}
	
}
