/*
 * Frame that hosts an RFID console inlay in its center and acts as the inlay's owner, returning
 * itself as the frame and never refusing to close, whether asked directly or because of
 * inactivity.
 */
package lib.wui;

import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.awt.BorderLayout;

public class FrRFIDConsole extends MustFrameWithStatusLabel implements MustContainer.Owner {
	
	private RFIDConsoleInlay inlay;
	
	public static FrRFIDConsole getOrCreateMainInstance() {
		return (FrRFIDConsole) getOrCreateMainInstance(FrRFIDConsole.class);
	}
	
	public FrRFIDConsole() {
        add(inlay = new RFIDConsoleInlay(this), BorderLayout.CENTER);
        // The default size and position apply only when the frame has not been laid out already.
        if (!isLaidOut()) {
        	this.setSize(500, 180);
        	this.setLocation(300, 400);
        }
	}
	
	// interface Owner
	public MustFrameWithStatusLabel getFrame() {
		return this;
	}
	
	public boolean isClosingAllowed(int closeConfirmId) {
		return true;
	}

	public boolean acceptsClosingDueToInactivity() {
		return true;
	}

    public RFIDConsoleInlay getInlay() {
    	return inlay;
    }

}
