/*
 * A window whose content pane holds only the inlay from createPresentationInlay(), with the status
 * label below it. Each present call is forwarded to the inlay. The inlay calls back recover() to
 * set the title and open the window, and detailClosed() to hide it.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.Identifier;

import java.awt.BorderLayout;
import java.util.Vector;

/**
 * A window that shows the DataPresentationInlay of createPresentationInlay().
 */
public abstract class DataPresentationForInlay extends DataPresentation implements DataPresentationInlay.Owner {

	private static final long serialVersionUID = 1L;

	protected DataPresentationInlay presentationInlay;

	public DataPresentationForInlay() {
		super();
		// Clears everything the superclass constructors put into the content pane, leaving room
		// only for the inlay and the status label.
		getContentPane().removeAll();
		presentationInlay = createPresentationInlay();
		getContentPane().add(presentationInlay, BorderLayout.CENTER);
		getContentPane().add(statusLabel, BorderLayout.SOUTH);
		creationEnding();
	}

	protected abstract DataPresentationInlay createPresentationInlay();

	@Override
	public void present() {
		presentationInlay.present();
	}

	@Override
	public void present(Identifier identifier) {
		presentationInlay.present(identifier);
	}

	@Override
	public void present(Vector<Identifier> identifiers) {
		presentationInlay.present(identifiers);
	}

	public void setStringsToHighlight(String[] stringsToHighlight) {
		presentationInlay.setStringsToHighlight(stringsToHighlight);
	}

	/** the inlay presents a record: the window shows it (not yet while it is being built) */
	public void recover(PresentationInlay inlay) {
		if (presentationInlay != null) {
			setTitle(inlay.getTitle());
			open();
		}
	}

	public void detailClosed() {
		// The window is hidden rather than closed, so it and its inlay remain available to present
		// again.
		setVisible(false);
	}
}
