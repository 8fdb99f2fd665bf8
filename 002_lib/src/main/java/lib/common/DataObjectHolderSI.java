/*
 * Wraps a data object built on demand by a supplied Creator; each synchronized createDataObject
 * call builds a new object from the construction details and makes it the wrapped one.
 */
package lib.common;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectWrapper;

public class DataObjectHolderSI extends DataObjectWrapper {

	private Creator creator;

	public static abstract class Creator {
		protected abstract DataObject create(ExtendedDataObjectConstructionDetails edocd);
	}

	public DataObjectHolderSI(Creator creator) {
		this.creator = creator;
	}

	public synchronized DataObject createDataObject(ExtendedDataObjectConstructionDetails edocd) {
		dataObject = creator.create(edocd);
		return dataObject;
	}

}
