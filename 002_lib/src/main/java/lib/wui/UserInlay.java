/*
 * Search, list and detail inlay for user records, titled with the "Benutzer" resource, using
 * UserSearchListInlay as its list and UserPropertyInlay as its detail editor, each owned by this
 * inlay.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

public class UserInlay extends SearchListDetailInlay {
	
	public UserInlay(PublishableContainer.Owner owner) {
		super(owner);
	}

	@Override
	public String getTitle() {
		return getAppResStr("Benutzer");
	}

	@Override
	protected AbstractDataListInlay createDataListInlay() {
		return new UserSearchListInlay(this);
	}

	@Override
	public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {
		return new UserPropertyInlay(this);
	}
}
