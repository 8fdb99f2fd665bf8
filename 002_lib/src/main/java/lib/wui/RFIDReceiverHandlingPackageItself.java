/*
 * Declares an RFID receiver that processes a package and returns a String.
 */
package lib.wui;

import de.lorvatra.middle.RFIDPackage;

public interface RFIDReceiverHandlingPackageItself extends RFIDReceiver {

    /**
     * Does nothing unless an implementer overrides it.
     */
    public default void ensureUserCanSeeIt() {}

    public String handle(RFIDPackage pack);

}
