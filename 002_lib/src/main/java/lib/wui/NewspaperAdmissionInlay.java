/*
 * Builds a search-list-detail screen for newspaper admissions, supplying a
 * NewspaperAdmissionSearchListInlay as its list part and a KataPropertyInlayNp as its property
 * part, each created with this inlay as its owner.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

public class NewspaperAdmissionInlay extends SearchListDetailInlay {

	private NewspaperAdmissionSearchListInlay newspaperAdmissionSearchListInlay;

	public NewspaperAdmissionInlay(PublishableContainer.Owner owner) {

		super(owner);
	}

	public String getTitle() {

		// The title is fetched as an application resource by this key rather than used literally.
		return getAppResStr("Zeitschriftenzugang");
	}

	protected AbstractDataListInlay createDataListInlay() {

		newspaperAdmissionSearchListInlay = new NewspaperAdmissionSearchListInlay(this);
		return newspaperAdmissionSearchListInlay;
	}

	// hier muss die zu besitzende besondere Variante entstehen
	public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {

		return new KataPropertyInlayNp(this);
	}
}
