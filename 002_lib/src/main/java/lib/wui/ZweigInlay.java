/*
 * Makes up the branch search view from two parts. The base class obtains the list from
 * createDataListInlay and the editor from createPropertyAdministrationInlay, and this view is the
 * owner of both.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

/**
 * Search list with detail view for the branches (Zweig / Profil) of a school.
 */
public class ZweigInlay extends SearchListDetailInlay {

	public ZweigInlay(PublishableContainer.Owner owner) {
		super(owner);
	}

	public String getTitle() {
		return getAppResStr("Zweig");
	}

	protected AbstractDataListInlay createDataListInlay() {
		return new ZweigSearchListInlay(this);
	}

	public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {
		return new ZweigPropertyInlay(this);
	}

}
