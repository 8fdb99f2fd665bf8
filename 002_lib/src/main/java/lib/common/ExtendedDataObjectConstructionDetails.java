/*
 * Extends the data object construction details so that callers can also get the current user.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;

public interface ExtendedDataObjectConstructionDetails extends DataObjectConstructionDetails {
    public CurrentUser getCurrentUser();
}
