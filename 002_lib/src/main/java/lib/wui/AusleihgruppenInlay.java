/*
 * Search-list-detail screen for loan groups, in which the SearchListDetailInlay base obtains its
 * list from AusleihGruppenSearchListInlay and its edit form from AusleihgruppenPropertyInlay
 * through the two factory methods.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

public class AusleihgruppenInlay extends SearchListDetailInlay {

	public AusleihgruppenInlay(PublishableContainer.Owner owner) {
		super(owner);
	}

	public String getTitle() {
		return getAppResStr("Ausleihgruppen");
	}

	protected AbstractDataListInlay createDataListInlay() {
		return new AusleihGruppenSearchListInlay(this);
	}

	public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {
		return new AusleihgruppenPropertyInlay(this);
	}
}
