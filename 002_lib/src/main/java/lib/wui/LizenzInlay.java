/*
 * Container for the usage-key (license) list. It creates a LizenzSearchListInlay and offers no
 * property editor, so the records can only be viewed, never opened for editing.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

public class LizenzInlay extends SearchListDetailInlay {

	public LizenzInlay(PublishableContainer.Owner owner) {
		super(owner);
	}
	
	public String getTitle() {
		return getAppResStr("Lizenzen"); //$NON-NLS-1$
	}
	
	@Override
	protected AbstractDataListInlay createDataListInlay() {
		return new LizenzSearchListInlay(this);
	}
	
	@Override
	public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {
		// With no detail editor this returns null; the list also hides its new, properties and
		// copy buttons.
		return null;
	}
}
