package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.print.DataPropertyPrint;

import java.awt.BorderLayout;
import java.awt.Frame;

/**
 * Window mode of a table list: the ColumnDataListInlay of createInlay(), the record opened in
 * the window of createPropertyAdministration() (or the inlay's own detail, see
 * getPropertyAdministrationInlay()).
 */
public abstract class ColumnDataListFrameForInlay extends AbstractDataListFrame implements AbstractDataListInlay.Owner {

	private static final long serialVersionUID = 1L;

	/** 1 while a list fill has its query open (see ColumnDataListInlay.listRefreshState) */
	protected int listRefreshState;

	private ColumnDataListInlay inlay;

	public ColumnDataListFrameForInlay(Frame ownerFrame) {
		super(ownerFrame);
		inlay = createInlay();
		getContentPane().add(inlay, BorderLayout.CENTER);
		setTitle(inlay.getTitle());
		creationEnding();
	}

	protected abstract ColumnDataListInlay createInlay();

	public ColumnDataListInlay getInlay() {
		return inlay;
	}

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

	/** the print of the selected record, none by default */
	protected Class<? extends DataPropertyPrint> getPrintClass() {
		return null;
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
