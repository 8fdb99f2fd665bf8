/*
 * Shared base for the Antolin matching runs; it stores whether titles are matched as well as
 * ISBNs, for use by the subclasses.
 */
package lib.common;

import de.lorvatra.middle.InterruptibleProcess;
import de.lorvatra.middle.SessionResources;

public abstract class AntolinAbgleich extends InterruptibleProcess {

	protected boolean abgleichTitel = false;
	
	public AntolinAbgleich(SessionResources sessionResources,
			boolean abgleichTitel) {
		super(sessionResources);
		this.abgleichTitel = abgleichTitel;
	}

}
