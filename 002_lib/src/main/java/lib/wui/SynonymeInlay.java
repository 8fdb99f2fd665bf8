/*
 * Search-list-with-detail screen for synonyms, titled from the Synonyme resource string. It pairs
 * a SynonymeSearchListInlay for finding records with a SynonymePropertyInlay for editing them, and
 * passes itself as owner to both.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

public class SynonymeInlay extends SearchListDetailInlay {

	public SynonymeInlay(PublishableContainer.Owner owner) {
		super(owner);
	}

	public String getTitle() {
		return getAppResStr("Synonyme");
	}

	protected AbstractDataListInlay createDataListInlay() {
		return new SynonymeSearchListInlay(this);
	}

	public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {
		return new SynonymePropertyInlay(this);
	}

}
