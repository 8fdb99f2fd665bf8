/*
 * Joins session resources with the extended construction details, and adds access to the current
 * reader and the identified reader.
 */
package lib.common;

import de.lorvatra.middle.SessionResources;

import lib.data.DoLeser;

public interface ExtendedSessionResources extends SessionResources, ExtendedDataObjectConstructionDetails {
    public CurrentUser getCurrentUser();
    public DoLeser getCurrentReader();
    public IdentifiedReader getIdentifiedReader();
}
