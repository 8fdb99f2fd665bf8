/*
 * Window for group lending that hosts a GruppenausleiheInlay. openMainInstance reuses the shared
 * instance, empties its inlay, shows it and makes it the prime window of FrAccountSl, while
 * closing is decided by the inlay only while the window is visible.
 */
package lib.wui;

import de.lorvatra.wuic.PublishableContainer;

import java.awt.Frame;

public class FrGruppenausleihe extends GroupActionFrame implements PublishableContainer.Owner {

	private GruppenausleiheInlay inlay;

	public static void openMainInstance(Frame ownerFrame) {
		FrGruppenausleihe mainInstance = getOrCreateMainInstance(ownerFrame);
		// The inlay is cleared before the window is shown, so entries from an earlier use do not
		// reappear.
		mainInstance.inlay.clear();
		mainInstance.open();
		FrAccountSl.setPrimeWindow(mainInstance);
	} // openMainInstance

	public static FrGruppenausleihe getOrCreateMainInstance(Frame ownerFrame) {
		return (FrGruppenausleihe) getOrCreateMainInstance(FrGruppenausleihe.class, ownerFrame);
	} // getOrCreateMainInstance

	public FrGruppenausleihe() {
		getContentPane().add(inlay = new GruppenausleiheInlay(this, GlobalInWui.getInstance()));
		packIfNotLaidOut();
		// The fixed position 300,200 is used only when the frame is still not laid out after
		// packing.
		if (!isLaidOut())
			setLocation(300, 200);
	} // constructor 

	public boolean isClosingAllowed(int closeConfirmId) {
		// A hidden window may always close; a visible one leaves the decision to its inlay.
		if (!isVisible())
			return true;
		else
			return inlay.isClosingAllowed();
	} // isClosingAllowed

} // class
