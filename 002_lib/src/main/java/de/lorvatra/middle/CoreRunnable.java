/*
 * Work that runs with data object construction details and may throw anything.
 */
package de.lorvatra.middle;

import de.lorvatra.dataobj.DataObjectConstructionDetails;

public interface CoreRunnable {

	public void runCore(DataObjectConstructionDetails docd) throws Exception;

}
