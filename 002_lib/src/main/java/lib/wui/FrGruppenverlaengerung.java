/*
 * Window for group renewal that hosts a GruppenverlaengerungInlay. Opening only reuses and shows
 * the shared instance, without clearing the inlay or registering a prime window, and closing is
 * always allowed.
 */
package lib.wui;

import de.lorvatra.wuic.PublishableContainer;

import java.awt.Frame;

public class FrGruppenverlaengerung extends GroupActionFrame implements PublishableContainer.Owner {

	private GruppenverlaengerungInlay inlay;

	public static void openMainInstance(Frame ownerFrame) {
		FrGruppenverlaengerung mainInstance = getOrCreateMainInstance(ownerFrame);
		// The inlay keeps its content from the previous opening, since it is not cleared here.
		mainInstance.open();
	} // openMainInstance

	public static FrGruppenverlaengerung getOrCreateMainInstance(Frame ownerFrame) {
		return (FrGruppenverlaengerung) getOrCreateMainInstance(FrGruppenverlaengerung.class, ownerFrame);
	} // getOrCreateMainInstance

	public FrGruppenverlaengerung() {
		getContentPane().add(inlay = new GruppenverlaengerungInlay(this, GlobalInWui.getInstance()));
		packIfNotLaidOut();
		// 350,200 is used only when the frame is not laid out after packing.
		if (!isLaidOut())
			setLocation(350, 200);
	} // constructor

	public boolean isClosingAllowed(int closeConfirmId) {
		return true;
	} // isClosingAllowed

} // class
