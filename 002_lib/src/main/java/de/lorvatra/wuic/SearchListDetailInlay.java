package de.lorvatra.wuic;

import de.lorvatra.dataobj.Identifier;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The tab of one master table: its search list (createDataListInlay()) on the left, the detail
 * that the list opens (the editor of createPropertyAdministrationInlay() or a presentation) on
 * the right.
 */
public abstract class SearchListDetailInlay extends PublishableContainer implements AbstractDataListInlay.Owner {

	private static final long serialVersionUID = 1L;

	/** reason of reactivate(int) that asks for a new record */
	public static final int NEW_ENTRY = 1;

	protected AbstractDataListInlay dataListInlay;

	private DataPropertyAdministrationInlay propertyAdministrationInlay;
	private final JPanel detailArea = new JPanel(new BorderLayout());
	private final JSplitPane splitPane;
	private MustContainer shownDetail;

	public SearchListDetailInlay(PublishableContainer.Owner owner) {
		super(owner);
		dataListInlay = createDataListInlay();
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, dataListInlay, detailArea);
		splitPane.setResizeWeight(0.4);
		splitPane.setOneTouchExpandable(true);
		getContentPane().add(splitPane, BorderLayout.CENTER);
	}

	protected abstract AbstractDataListInlay createDataListInlay();

	public abstract DataPropertyAdministrationInlay createPropertyAdministrationInlay();

	public DataPropertyAdministrationInlay getPropertyAdministrationInlay() {
		if (propertyAdministrationInlay == null) {
			propertyAdministrationInlay = createPropertyAdministrationInlay();
		}
		return propertyAdministrationInlay;
	}

	/** shows the detail inlay on the right */
	public void recover(MustContainer inlay) {
		if (shownDetail != inlay) {
			detailArea.removeAll();
			detailArea.add(inlay, BorderLayout.CENTER);
			shownDetail = inlay;
			detailArea.revalidate();
			detailArea.repaint();
			if (splitPane.getDividerLocation() > splitPane.getWidth() - 100) {
				splitPane.resetToPreferredSizes();
			}
		}
	}

	/** the detail is done: it is removed and the list shows the changes */
	public void detailClosed() {
		detailArea.removeAll();
		shownDetail = null;
		detailArea.revalidate();
		detailArea.repaint();
		dataListInlay.refreshList();
	}

	/** shows the record in the editor */
	public void open(Identifier identifier) {
		DataPropertyAdministrationInlay inlay = getPropertyAdministrationInlay();
		recover(inlay);
		inlay.loadValues(identifier);
	}

	/** the text of the list's button for a new record */
	public void setSpecialNewEntryExpression(String expression) {
		dataListInlay.buttonNew.setText(expression);
	}

	/** NEW_ENTRY as reason opens the editor for a new record */
	@Override
	public boolean reactivate(int reason) {
		boolean reactivated = super.reactivate(reason) && dataListInlay.reactivate()
				&& (shownDetail == null || shownDetail.reactivate());
		if (reactivated && reason == NEW_ENTRY) {
			DataPropertyAdministrationInlay inlay = getPropertyAdministrationInlay();
			recover(inlay);
			inlay.newInput();
		}
		return reactivated;
	}

	@Override
	public boolean deactivate() {
		return dataListInlay.deactivate() && (shownDetail == null || shownDetail.deactivate()) && super.deactivate();
	}

	@Override
	public boolean isClosingAllowed(int closeConfirmId) {
		return shownDetail == null || shownDetail.isClosingAllowed(closeConfirmId);
	}

	@Override
	public void destroy() {
		dataListInlay.destroy();
		if (propertyAdministrationInlay != null) {
			propertyAdministrationInlay.destroy();
		}
		super.destroy();
	}
}
