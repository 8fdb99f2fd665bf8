package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Common base of the list windows: the list limit and the window that edits the chosen record.
 */
public abstract class AbstractDataListFrame extends MustFrameWithStatusLabel {

	private static final long serialVersionUID = 1L;

	protected DataPropertyAdministration associatedPropertyAdministration;
	private Class<?> associatedPropertyAdministrationClass;
	private int initialX = -1;
	private int initialY = -1;

	public AbstractDataListFrame(Frame ownerFrame) {
		super(ownerFrame);
	}

	/** limits the rows of every list (in windows and in tabs) */
	public static void setMaxListEntries(int maxListEntries) {
		AbstractDataListInlay.maxListEntries = maxListEntries;
	}

	protected void setAssociatedPropertyAdministration(DataPropertyAdministration association) {
		associatedPropertyAdministration = association;
		associatedPropertyAdministrationClass = null;
	}

	/** the edit window is the main instance of this class, created when first needed */
	protected void setAssociatedPropertyAdministration(Class<?> associationClass) {
		associatedPropertyAdministration = null;
		associatedPropertyAdministrationClass = associationClass;
	}

	/** the window that edits the chosen record, made when first needed; none by default */
	protected DataPropertyAdministration createPropertyAdministration() {
		return null;
	}

	/** the edit window; made anew (by class or createPropertyAdministration()) after it was closed */
	protected DataPropertyAdministration getAssociatedPropertyAdministration() {
		if (associatedPropertyAdministration == null) {
			final DataPropertyAdministration created = associatedPropertyAdministrationClass != null
					? (DataPropertyAdministration) getOrCreateMainInstance(associatedPropertyAdministrationClass, this)
					: createPropertyAdministration();
			if (created != null) {
				created.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosed(WindowEvent e) {
						if (associatedPropertyAdministration == created) {
							associatedPropertyAdministration = null;
						}
					}
				});
			}
			associatedPropertyAdministration = created;
		}
		return associatedPropertyAdministration;
	}

	/** the list that the methods below work on */
	AbstractDataListInlay listInlay;

	/** shows the list as the window's content */
	void showInlay(AbstractDataListInlay inlay) {
		listInlay = inlay;
		getContentPane().add(inlay, BorderLayout.CENTER);
		setTitle(inlay.getTitle());
		creationEnding();
	}

	public DataObject getListDataObject() {
		return listInlay.getListDataObject();
	}

	public void detailClosed() {
		listInlay.refreshList();
	}

	@Override
	public void closeInstance() {
		super.closeInstance();
		listInlay.destroy();
	}

	/** the detail of the edit window (part of AbstractDataListInlay.Owner of the subclasses) */
	public DataPropertyAdministrationInlay getPropertyAdministrationInlay() {
		DataPropertyAdministration administration = getAssociatedPropertyAdministration();
		return administration == null ? null : administration.getDataPropertyAdministrationInlay();
	}

	/** opens the edit window (part of AbstractDataListInlay.Owner of the subclasses) */
	public void recover(MustContainer propertyInlay) {
		DataPropertyAdministration administration = getAssociatedPropertyAdministration();
		if (administration != null) {
			administration.open();
		}
	}

	/** the left edge of the window unless a stored layout is applied */
	public void setInitialXLocation(int x) {
		initialX = x;
	}

	public void setInitialYLocation(int y) {
		initialY = y;
	}

	@Override
	protected void creationEnding() {
		super.creationEnding();
		if (!isLaidOut() && (initialX >= 0 || initialY >= 0)) {
			setLocation(initialX >= 0 ? initialX : getX(), initialY >= 0 ? initialY : getY());
		}
	}
}
