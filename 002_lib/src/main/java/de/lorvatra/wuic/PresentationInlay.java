package de.lorvatra.wuic;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A read-only inlay of label/value lines (currentAttributeList); present() fills them.
 */
public abstract class PresentationInlay extends MustContainer {

	private static final long serialVersionUID = 1L;

	public interface Owner extends MustContainer.Owner {
		public void recover(PresentationInlay presentationInlay);

		public void detailClosed();
	}

	protected Owner owner;
	protected MustButton buttonOk;
	protected JPanel centerPanel = new JPanel(new BorderLayout());

	public PresentationInlay(Owner owner) {
		super(owner);
		this.owner = owner;
		currentAttributeList = new AttributeList();
		centerPanel.add(currentAttributeList, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(centerPanel), BorderLayout.CENTER);
		getContentPane().add(panelButtons, BorderLayout.SOUTH);
		initCalledByDataPresentationInlay();
		if (okButtonToDisplay()) {
			buttonOk = new MustButton(getTranslation("TEXT_OK_BUTTON"));
			buttonOk.addActionListener(e -> closeInstance());
			panelButtons.add(buttonOk);
		}
	}

	/** builds the inlay; called within the constructor */
	protected void initCalledByDataPresentationInlay() {
	}

	/** an OK button that closes the presentation */
	protected boolean okButtonToDisplay() {
		return true;
	}

	/** fills the lines */
	public abstract void present();

	/** removes the lines */
	public void reset() {
		centerPanel.remove(currentAttributeList);
		currentAttributeList = new AttributeList();
		centerPanel.add(currentAttributeList, BorderLayout.NORTH);
		centerPanel.revalidate();
		centerPanel.repaint();
	}

	/** the presentation is done with: the owner hides it */
	public void closeInstance() {
		owner.detailClosed();
	}
}
