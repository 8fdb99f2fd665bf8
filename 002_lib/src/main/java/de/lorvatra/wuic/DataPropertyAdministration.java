package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectHolder;
import de.lorvatra.dataobj.Identifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Vector;

/**
 * The window that edits one record. Either it shows the DataPropertyAdministrationInlay of
 * createDataPropertyAdministrationInlay(), or (when that gives null) the subclass builds the form
 * in its constructor with setMainDataObject, newPanel and the createXxx(label, column, ..) methods
 * and ends it with creationEnding(); it can then override isInputAccepted(), saveValues(),
 * okButtonAction() and dialogPrepared().
 */
public abstract class DataPropertyAdministration extends PropertyAdministration {

	private static final long serialVersionUID = 1L;

	private final DataPropertyAdministrationInlay.Owner frameOwner = new DataPropertyAdministrationInlay.Owner() {
		public MustFrameWithStatusLabel getFrame() {
			return DataPropertyAdministration.this;
		}

		public void recover(MustContainer inlay) {
			DataPropertyAdministration.this.recover();
		}

		public void detailClosed() {
			closeInstance();
		}
	};

	/** the inlay of a window whose subclass builds the form itself */
	private class FormInlay extends DataPropertyAdministrationInlay {
		private static final long serialVersionUID = 1L;

		FormInlay() {
			super(frameOwner);
		}

		protected void initCalledByDataPropertyAdministrationInlay() {
		}

		protected boolean isInputAccepted() {
			return DataPropertyAdministration.this.isInputAccepted();
		}

		boolean isInputAcceptedByDefault() {
			return super.isInputAccepted();
		}

		protected void saveValues() {
			DataPropertyAdministration.this.saveValues();
		}

		void saveValuesByDefault() {
			super.saveValues();
		}

		protected boolean okButtonAction() {
			return DataPropertyAdministration.this.okButtonAction();
		}

		boolean okButtonActionByDefault() {
			return super.okButtonAction();
		}

		protected void dialogPrepared() {
			super.dialogPrepared();
			DataPropertyAdministration.this.dialogPrepared();
		}
	}

	private final DataPropertyAdministrationInlay inlay;
	protected DataObject mainDataObject;
	protected MustCheckBox checkRepeatedInput;
	private Dimension defaultSize;
	private Point defaultLocation;

	public DataPropertyAdministration() {
		DataPropertyAdministrationInlay created = createDataPropertyAdministrationInlay();
		inlay = created != null ? created : new FormInlay();
		checkRepeatedInput = inlay.checkRepeatedInput;
		getContentPane().add(inlay, BorderLayout.CENTER);
		if (created != null) {
			mainDataObject = inlay.mainDataObject;
			if (inlay.getTitle() != null) {
				setTitle(inlay.getTitle());
			}
			creationEnding();
		}
	}

	/**
	 * The inlay shown; null if the subclass builds the form itself.
	 */
	protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay() {
		return null;
	}

	public DataPropertyAdministrationInlay getDataPropertyAdministrationInlay() {
		return inlay;
	}

	/** sizes and places the window unless a stored layout was applied */
	@Override
	public void creationEnding() {
		if (!isLaidOut()) {
			if (defaultSize != null) {
				setSize(defaultSize);
			} else {
				pack();
				setSize(getWidth() + inlay.layoutToleranceWidth, getHeight() + inlay.layoutToleranceHeight);
			}
			if (defaultLocation != null) {
				setLocation(defaultLocation);
			} else {
				setLocationRelativeTo(ownerFrame);
			}
		}
	}

	/** the size of the window unless a stored layout is applied */
	public void setDefaultSize(Dimension size) {
		defaultSize = size;
	}

	public void setDefaultLocation(int x, int y) {
		defaultLocation = new Point(x, y);
	}

	public void setLayoutTolerance(int width, int height) {
		inlay.setLayoutTolerance(width, height);
	}

	public void setEvaluationOverflow(EvaluationOverflow evaluationOverflow) {
		inlay.setEvaluationOverflow(evaluationOverflow);
	}

	public void setHelpContext(String context) {
		inlay.setHelpContext(context);
	}

	// the record

	public int getAdministrationMode() {
		return inlay.getAdministrationMode();
	}

	public void loadValues(Identifier identifier) {
		inlay.loadValues(identifier);
	}

	/**
	 * Shows the first record; a change is saved in all of them.
	 */
	public void loadValues(Vector<Identifier> identifiers) {
		inlay.loadValues(identifiers);
	}

	public void newInput() {
		inlay.newInput();
	}

	public void newInputIfVacant() {
		inlay.newInputIfVacant();
	}

	public void copy(Identifier identifier) {
		inlay.copy(identifier);
	}

	/** shows the window */
	public void recover() {
		open();
	}

	/** called when a record is shown; nothing by default */
	public void dialogPrepared() {
	}

	protected boolean isInputAccepted() {
		return inlay instanceof FormInlay ? ((FormInlay) inlay).isInputAcceptedByDefault() : true;
	}

	protected void saveValues() {
		if (inlay instanceof FormInlay) {
			((FormInlay) inlay).saveValuesByDefault();
		}
	}

	@Override
	protected boolean okButtonAction() {
		return inlay instanceof FormInlay ? ((FormInlay) inlay).okButtonActionByDefault() : inlay.okButtonAction();
	}

	@Override
	public boolean isClosingAllowed(int closeConfirmId) {
		return inlay.isClosingAllowed(closeConfirmId);
	}

	public void destroy() {
		inlay.destroy();
	}

	@Override
	public void closeInstance() {
		super.closeInstance();
		inlay.destroy();
	}

	// the form of a window without own inlay

	public void setMainDataObject(DataObject dataObject) {
		inlay.setMainDataObject(dataObject);
		mainDataObject = dataObject;
	}

	@Override
	public void newPanel(String title) {
		inlay.newPanel(title);
		currentAttributeList = inlay.currentAttributeList;
	}

	public void append(String text) {
		inlay.append(text);
	}

	public void append(Component component) {
		inlay.append(component);
	}

	@Override
	public void setToolTipText(String text) {
		inlay.setToolTipText(text);
	}

	public void setFrameTitleNew(String title) {
		inlay.setFrameTitleNew(title);
	}

	public void setFrameUpdateTitleField(DataTextComponent[] fields) {
		inlay.setFrameUpdateTitleField(fields);
	}

	public void setFrameUpdateTitleField(DataTextComponent field) {
		inlay.setFrameUpdateTitleField(field);
	}

	public DataTextField createTextField(String label, String column) {
		return inlay.createTextField(label, column);
	}

	public DataTextField createTextField(String label, String column, int cols) {
		return inlay.createTextField(label, column, cols);
	}

	public DataTextField createTextField(String label, String column, DataObjectHolder.Creator creator) {
		return inlay.createTextField(label, column, creator);
	}

	public DataIntField createIntField(String label, String column) {
		return inlay.createIntField(label, column);
	}

	public DataDateField createDateField(String label, String column) {
		return inlay.createDateField(label, column);
	}

	public DataCheckBox createCheckBox(String label, String column, String text) {
		return inlay.createCheckBox(label, column, text);
	}

	/**
	 * @param keysAndValues one {key, value} pair a row
	 */
	public DataVariableChoice createChoice(String label, String[][] keysAndValues, String column) {
		return inlay.createChoice(label, keysAndValues, column);
	}
}
