/*
 * Window for group return that hosts a GruppenruecknahmeInlay. It follows the same open sequence
 * as group lending: reuse the shared instance, clear the inlay, show it and register it as prime
 * window with FrAccountSl. Closing checks only apply while visible.
 */
package lib.wui;

import de.lorvatra.wuic.PublishableContainer;

import java.awt.Frame;

public class FrGruppenrueckgabe extends GroupActionFrame implements PublishableContainer.Owner {

	private GruppenruecknahmeInlay inlay;

	public static void openMainInstance(Frame ownerFrame) {
		FrGruppenrueckgabe mainInstance = getOrCreateMainInstance(ownerFrame);
		mainInstance.inlay.clear();
		mainInstance.open();
		FrAccountSl.setPrimeWindow(mainInstance);
	} // openMainInstance

	
	public static FrGruppenrueckgabe getOrCreateMainInstance(Frame ownerFrame) {
		return (FrGruppenrueckgabe) getOrCreateMainInstance(FrGruppenrueckgabe.class, ownerFrame);
	} // getOrCreateMainInstance

	public FrGruppenrueckgabe() {
		getContentPane().add(inlay = new GruppenruecknahmeInlay(this, GlobalInWui.getInstance()));
		packIfNotLaidOut();
		// The fallback position 400,200 is applied only when packing did not lay the frame out.
		if (!isLaidOut())
			setLocation(400, 200);
	} // constructor

	public boolean isClosingAllowed(int closeConfirmId) {
		// Unlike group lending, the inlay gets the close confirmation id to base its decision on.
		if (!isVisible())
			return true;
		else
			return inlay.isClosingAllowed(closeConfirmId);
	} // isClosingAllowed
	
} // class
