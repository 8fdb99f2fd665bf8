/*
 * Search-list-plus-detail screen for reader groups: the list side is a LesergruppenSearchListInlay
 * and the detail side a LesergruppenPropertyInlay, both created by this container through the
 * factory methods the parent class calls.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

public class LesergruppenInlay extends SearchListDetailInlay {

	public LesergruppenInlay(PublishableContainer.Owner owner) {
		super(owner);
	}

	public String getTitle() {
		return getAppResStr("Lesergruppen"); //$NON-NLS-1$
	}

	@Override
	protected AbstractDataListInlay createDataListInlay() {
		// Passing this container as owner lets the list report its selection back so the property
		// inlay can show that record.
		return new LesergruppenSearchListInlay(this);
	}

	@Override
	public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {
		return new LesergruppenPropertyInlay(this);
	}
}
