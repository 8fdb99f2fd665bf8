/*
 * Search-list-detail screen for bilingualism entries, whose list comes from
 * BilingualitaetSearchListInlay and whose edit form comes from BilingualitaetPropertyInlay.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

public class BilingualitaetInlay extends SearchListDetailInlay {
	
	public BilingualitaetInlay(PublishableContainer.Owner owner) {super(owner);}
	
	public String getTitle() {return getAppResStr("Bilingualitaet");}
	
	protected AbstractDataListInlay createDataListInlay() {return new BilingualitaetSearchListInlay(this);}
	
	public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {return new BilingualitaetPropertyInlay(this);}

	
}
