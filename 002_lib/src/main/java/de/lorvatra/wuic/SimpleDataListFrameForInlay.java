package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;

import java.awt.BorderLayout;
import java.awt.Frame;

/**
 * Window mode of a master-data screen: the search list of createInlay(), the record opened in the
 * window of createPropertyAdministration().
 */
public abstract class SimpleDataListFrameForInlay extends AbstractDataListFrame implements AbstractDataListInlay.Owner {

	private static final long serialVersionUID = 1L;

	protected SimpleDataListInlay inlay;

	public SimpleDataListFrameForInlay(Frame ownerFrame) {
		super(ownerFrame);
		inlay = createInlay();
		getContentPane().add(inlay, BorderLayout.CENTER);
		setTitle(inlay.getTitle());
		creationEnding();
	}

	protected abstract SimpleDataListInlay createInlay();

	public DataPropertyAdministrationInlay getPropertyAdministrationInlay() {
		DataPropertyAdministration administration = getAssociatedPropertyAdministration();
		return administration == null ? null : administration.getDataPropertyAdministrationInlay();
	}

	public void recover(MustContainer propertyInlay) {
		DataPropertyAdministration administration = getAssociatedPropertyAdministration();
		if (administration != null) {
			administration.open();
		}
	}

	public void detailClosed() {
		inlay.refreshList();
	}

	@Override
	public DataObject getListDataObject() {
		return inlay.getListDataObject();
	}

	@Override
	public void closeInstance() {
		super.closeInstance();
		inlay.destroy();
	}
}
