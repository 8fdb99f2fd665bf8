/*
 * Search-list-with-detail screen for classification groups. It pairs a SystematikSearchListInlay
 * for finding DoSystem records with a SystematikPropertyInlay for editing them, and passes itself
 * as owner to both.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

public class SystematikInlay extends SearchListDetailInlay {

	public SystematikInlay(PublishableContainer.Owner owner) {
		super(owner);
	}

	public String getTitle() {
		return getAppResStr("Systematikgruppen");
	}

	protected AbstractDataListInlay createDataListInlay() {
		return new SystematikSearchListInlay(this);
	}

	public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {
		return new SystematikPropertyInlay(this);
	}

}
