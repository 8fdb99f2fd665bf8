package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;

import java.awt.Frame;
import java.util.Vector;

/**
 * A read-only window of one record of mainDataObject; present() fills the lines. Given several
 * records, buttons step through them.
 */
public abstract class DataPresentation extends Presentation {

	private static final long serialVersionUID = 1L;

	protected DataObject mainDataObject;

	private Vector<Identifier> identifiers = new Vector<Identifier>();
	private int identifierIndex;
	private final MustButton buttonPrevious = new MustButton(getTranslation("TEXT_PREVIOUS"));
	private final MustButton buttonNext = new MustButton(getTranslation("TEXT_NEXT"));

	public DataPresentation() {
		this(null);
	}

	public DataPresentation(Frame ownerFrame) {
		super(ownerFrame);
		buttonPrevious.addActionListener(e -> step(-1));
		buttonNext.addActionListener(e -> step(1));
		panelButtons.add(buttonPrevious, 0);
		panelButtons.add(buttonNext, 1);
		controlButtons();
	}

	public void setMainDataObject(DataObject mainDataObject) {
		this.mainDataObject = mainDataObject;
	}

	/** fills the lines from the loaded mainDataObject */
	public abstract void present();

	/** loads the record, presents it and shows the window */
	public void present(Identifier identifier) {
		Vector<Identifier> single = new Vector<Identifier>();
		single.add(identifier);
		present(single);
	}

	/** presents the first of the records; the others can be stepped to */
	public void present(Vector<Identifier> identifiers) {
		this.identifiers = new Vector<Identifier>(identifiers);
		identifierIndex = 0;
		if (!identifiers.isEmpty()) {
			presentCurrent();
		}
	}

	private void step(int direction) {
		identifierIndex += direction;
		presentCurrent();
	}

	private void presentCurrent() {
		generalActionBeginnung();
		if (currentAttributeList != null) {
			centerPanel.remove(currentAttributeList);
		}
		currentAttributeList = new AttributeList();
		centerPanel.add(currentAttributeList);
		if (mainDataObject.load(identifiers.get(identifierIndex))) {
			present();
		}
		controlButtons();
		if (!alreadyPackedOnce && !isLaidOut()) {
			pack();
			alreadyPackedOnce = true;
		}
		centerPanel.revalidate();
		repaint();
		open();
		generalActionEnding();
	}

	private void controlButtons() {
		buttonPrevious.setVisible(identifiers.size() > 1);
		buttonNext.setVisible(identifiers.size() > 1);
		buttonPrevious.setEnabled(identifierIndex > 0);
		buttonNext.setEnabled(identifierIndex < identifiers.size() - 1);
	}
}
