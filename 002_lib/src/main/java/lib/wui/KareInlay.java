/*
 * Defines the catalogue search inlay: a SearchListDetailInlay that pairs a KareSearchListInlay
 * list with a KataPropertyInlayBk detail view, shown with the book16.png icon and a
 * resource-string title.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

import lib.common.R;

public final class KareInlay extends SearchListDetailInlay {


	/**
	 * The no-argument form passes a null owner to the owner constructor.
	 */
	public KareInlay() {
		this(null);
	}

	
	public KareInlay(PublishableContainer.Owner owner) {
		super(owner);
	}


	public String getDifferingIconName() {
		return "book16.png";
	}


	public String getTitle() {
		return R.getString("Katalog-Recherche");
	}


	protected AbstractDataListInlay createDataListInlay() {
		return new KareSearchListInlay(this);
	}


	public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {
		return new KataPropertyInlayBk(this);
	}
	
}
