/*
 * Search, list and detail inlay for standard items, with the title and the "new entry" text set
 * here. The search list and the edit form come from PostenSearchListInlay and PostenPropertyInlay,
 * each given this inlay as its owner.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

/**
 * Defines the posten inlay
 * 
 */
public class PostenInlay extends SearchListDetailInlay {

	public PostenInlay(PublishableContainer.Owner owner) {
		super(owner);
		setSpecialNewEntryExpression((getAppResStr("Neuer_Standardposten")));
	}

	public String getTitle() {
		return getAppResStr("Standardposten");
	}


	protected AbstractDataListInlay createDataListInlay() {
		return new PostenSearchListInlay(this);
	}

	public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {
		return new PostenPropertyInlay(this);
	}

}
