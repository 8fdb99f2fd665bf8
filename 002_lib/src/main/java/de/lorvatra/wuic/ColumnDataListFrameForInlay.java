package de.lorvatra.wuic;

import de.lorvatra.print.DataPropertyPrint;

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
		showInlay(inlay);
	}

	protected abstract ColumnDataListInlay createInlay();

	public ColumnDataListInlay getInlay() {
		return inlay;
	}

	/** the print of the selected record, none by default */
	protected Class<? extends DataPropertyPrint> getPrintClass() {
		return null;
	}
}
