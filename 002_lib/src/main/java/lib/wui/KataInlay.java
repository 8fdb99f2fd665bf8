/*
 * Defines the catalogue inlay: a SearchListDetailInlay that pairs a KataSearchListInlay list with
 * a KataPropertyInlayBk detail view, shown with the book16.png icon and a resource-string title.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

import lib.common.R;

public class KataInlay extends SearchListDetailInlay {


	public KataInlay(PublishableContainer.Owner owner) {
		super(owner);
	}


	public String getDifferingIconName() {
		return "book16.png";
	}


	public String getTitle() {
		return R.getString("Katalog");
	}


	protected AbstractDataListInlay createDataListInlay() {
		return new KataSearchListInlay(this);
	}


	public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {
		return new KataPropertyInlayBk(this);
	}
	
}
