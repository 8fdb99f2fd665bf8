package de.lorvatra.wuic;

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
		showInlay(inlay);
	}

	protected abstract SimpleDataListInlay createInlay();
}
