/*
 * Adds access to an interruptible-process pool on top of image resources and construction details.
 */
package de.lorvatra.middle;

import de.lorvatra.dataobj.DataObjectConstructionDetails;

public interface SessionResources extends ImageResource, DataObjectConstructionDetails {

	public InterruptibleProcessPool getInterruptibleProcessPool();

}
