/*
 * Lets a list window keep its own hooks while the list itself runs in an inner ColumnDataListInlay
 * named Lister. Lister forwards its hooks to abstract or overridable methods of the window: column
 * names, list DataObject, selection fields, where condition, order, row cells, input check, reset
 * and data change. The window in turn forwards its public list and search-form methods back to the
 * Lister. The constructor copies the Lister's table, panels, history and buttons into protected
 * fields, and moves the Lister's visible buttons to the window's button panel. It then places the
 * Lister in the centre of the content pane. The first listing is made by creationEnding() unless
 * switched off.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataChangedEvent;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.SelfChainingDataObject;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.KeyValuePairAlpha;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * A list window of the older kind: the window itself supplies the hooks of the list
 * (createListDataObjects, getWhereCondition, getRowObjects...) and builds its search form in its
 * constructor. The list runs in a ColumnDataListInlay inside the window.
 */
public abstract class ColumnDataListFrame extends AbstractDataListFrame implements AbstractDataListInlay.Owner {

	private static final long serialVersionUID = 1L;

	/** the list inlay, whose hooks ask the window */
	private class Lister extends ColumnDataListInlay {

		private static final long serialVersionUID = 1L;

		/**
		 * Passes the enclosing window as the inlay's Owner.
		 */
		Lister() {
			super(ColumnDataListFrame.this);
		}

		@Override
		protected String[] getColumnNames() {
			// Returns the array given to the window's constructor; it is assigned before the
			// Lister is created, so it is already set if the inlay asks during construction.
			return columnNames;
		}

		@Override
		protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
			return ColumnDataListFrame.this.createListDataObjects(docd);
		}

		@Override
		protected String getSelectionFields() {
			return ColumnDataListFrame.this.getSelectionFields();
		}

		@Override
		protected String getWhereCondition() {
			return ColumnDataListFrame.this.getWhereCondition();
		}

		@Override
		protected String getOrderByFields() {
			return ColumnDataListFrame.this.getOrderByFields();
		}

		@Override
		protected Object[] getRowObjects() {
			return ColumnDataListFrame.this.getRowObjects();
		}

		@Override
		protected boolean isInputAccepted() {
			return ColumnDataListFrame.this.isInputAccepted();
		}

		/**
		 * The inlay's reset goes to the window so subclasses can extend it. resetInlay() reaches
		 * the inlay's own reset, which the window's default reset() calls; calling reset() there
		 * instead would loop endlessly.
		 */
		@Override
		protected void reset() {
			ColumnDataListFrame.this.reset();
		}

		void resetInlay() {
			super.reset();
		}

		/**
		 * Same split as reset: the hook goes to the window, and handleDataChangeInlay() reaches
		 * the inlay's own handling, which is the window's default.
		 */
		@Override
		protected void handleDataChangeIndividually(DataChangedEvent event) {
			ColumnDataListFrame.this.handleDataChangeIndividually(event);
		}

		void handleDataChangeInlay(DataChangedEvent event) {
			super.handleDataChangeIndividually(event);
		}

		/**
		 * New, properties and copy all open the associated property administration; without one
		 * these buttons do nothing.
		 */
		@Override
		protected void newButtonAction() {
			DataPropertyAdministration administration = getAssociatedPropertyAdministration();
			if (administration != null) {
				administration.open();
				administration.newInput();
			}
		}

		@Override
		protected void propertyButtonAction() {
			DataPropertyAdministration administration = getAssociatedPropertyAdministration();
			// Properties and copy also need a selected record; with none they do nothing.
			if (administration != null && getSelectedIdentifier() != null) {
				administration.open();
				administration.loadValues(getSelectedIdentifier());
			}
		}

		@Override
		protected void copyButtonAction() {
			DataPropertyAdministration administration = getAssociatedPropertyAdministration();
			if (administration != null && getSelectedIdentifier() != null) {
				administration.open();
				administration.copy(getSelectedIdentifier());
			}
		}
	}

	protected RecordSelectTable selectTable;
	protected RecordSelectTableModel selectTableModel;
	protected AttributeList panelTop;
	protected JPanel panelSelectButtons;
	protected MustButton buttonList;
	protected MustButton buttonNew;
	protected MustButton buttonProperties;
	protected MustButton buttonCopy;
	protected MustButton buttonDelete;
	protected InquiryHistory inquiryHistory;
	protected MustTextField globalSearchTextField;

	private final String[] columnNames;
	private final Lister lister;

	public ColumnDataListFrame(Frame ownerFrame, String[] columnNames) {
		super(ownerFrame);
		this.columnNames = columnNames;
		lister = new Lister();
		listInlay = lister;
		// The inlay's own first fill is switched off; this window lists in creationEnding()
		// according to its own autoInitialListFill instead.
		lister.setAutoInitialListFill(false);
		// The Lister's components are mirrored into protected fields, so subclasses reach them
		// under the same names as in the inlay.
		selectTable = lister.selectTable;
		selectTableModel = lister.selectTableModel;
		panelTop = lister.panelTop;
		panelSelectButtons = lister.panelSelectButtons;
		inquiryHistory = lister.inquiryHistory;
		buttonList = lister.buttonList;
		buttonNew = lister.buttonNew;
		buttonProperties = lister.buttonProperties;
		buttonCopy = lister.buttonCopy;
		buttonDelete = lister.buttonDelete;
		// the buttons of the list go to the window's button panel
		for (Component button : lister.panelButtons.getComponents()) {
			// Invisible buttons are not moved and leave with the Lister's panel; adding a button
			// to panelButtons takes it out of its old container, and getComponents() returns an
			// array, so the loop is unaffected.
			if (button.isVisible()) {
				panelButtons.add(button);
			}
		}
		// The emptied button panel of the Lister is taken out so the list shows no second button
		// row.
		lister.panelButtons.getParent().remove(lister.panelButtons);
		getContentPane().add(lister, BorderLayout.CENTER);
	}

	// ------------------------------------------------------------------ hooks

	protected abstract DataObject createListDataObjects(DataObjectConstructionDetails docd);

	/**
	 * All columns are selected by default.
	 */
	protected String getSelectionFields() {
		return "*";
	}

	protected abstract String getWhereCondition();

	protected abstract String getOrderByFields();

	protected abstract Object[] getRowObjects();

	/** the search input may be listed */
	protected boolean isInputAccepted() {
		return true;
	}

	/** empties the search fields and the list */
	protected void reset() {
		// A subclass overriding reset() replaces the inlay's reset unless it calls super.reset().
		lister.resetInlay();
	}

	/** the list refreshes when the records of its table change */
	protected void handleDataChangeIndividually(DataChangedEvent event) {
		lister.handleDataChangeInlay(event);
	}

	// ------------------------------------------------------------------ list

	/** lists at once unless switched off; the first list is made by creationEnding() */
	public void setAutoInitialListFill(boolean autoInitialListFill) {
		// Takes effect only if set before creationEnding() runs; the field defaults to true.
		this.autoInitialListFill = autoInitialListFill;
	}

	private boolean autoInitialListFill = true;

	@Override
	protected void creationEnding() {
		super.creationEnding();
		// The first listing happens after the window's creation has finished, using the search
		// form the subclass built.
		if (autoInitialListFill) {
			lister.refreshList();
		}
	}

	public void createListDataObjectIfNull() {
		lister.createListDataObjectIfNull();
	}

	public WhereCondition createWhereCondition() {
		return lister.createWhereCondition();
	}

	public String getElaboratedWhereCondition() {
		return lister.getElaboratedWhereCondition();
	}

	public void refreshList() {
		lister.refreshList();
	}

	public void removeAllOfTheList() {
		lister.removeAllOfTheList();
	}

	public void repaintSelectTable() {
		lister.repaintSelectTable();
	}

	public Identifier getSelectedIdentifier() {
		return lister.getSelectedIdentifier();
	}

	public Identifier[] getSelectedIdentifiers() {
		return lister.getSelectedIdentifiers();
	}

	public void setPreferredColumnWidth(int[] widths) {
		lister.setPreferredColumnWidth(widths);
	}

	public void setPreferredColumnWidth(Vector<Integer> widths) {
		lister.setPreferredColumnWidth(widths);
	}

	public void setMaxColumnWidth(int column, int width) {
		lister.setMaxColumnWidth(column, width);
	}

	/** the record buttons are shown only if editable */
	public void setEditable(boolean editable) {
		// Only hides the record buttons; listing and selecting stay available.
		buttonNew.setVisible(editable);
		buttonProperties.setVisible(editable);
		buttonCopy.setVisible(editable);
		buttonDelete.setVisible(editable);
	}

	// ------------------------------------------------------------------ search form

	@Override
	public void newPanel(String title) {
		// Mirrors the Lister's current attribute list, so components appended through the window
		// land on the new panel.
		lister.newPanel(title);
		currentAttributeList = lister.currentAttributeList;
	}

	@Override
	protected MustTextField createTextField(String label, int cols) {
		return lister.createTextField(label, cols);
	}

	@Override
	public MustDateField createDateField(String label) {
		return lister.createDateField(label);
	}

	public void createTextFieldForGlobalSearch(String label, int cols) {
		lister.createTextFieldForGlobalSearch(label, cols);
		// The field exists only after the Lister creates it, so it is read back afterwards.
		globalSearchTextField = lister.globalSearchTextField;
	}

	public HalfDataComboBox createComboBox(String label, DataObject source, String visibleColumn) {
		return lister.createComboBox(label, source, visibleColumn);
	}

	public HalfDataComboBox createComboBox(String label, DataObject source, String visibleColumn, String orderBy,
			String nameForNoChoice) {
		return lister.createComboBox(label, source, visibleColumn, orderBy, nameForNoChoice);
	}

	public RadioButtonPanel createRadioButtons(String label, KeyValuePairAlpha[] choices) {
		return lister.createRadioButtons(label, choices);
	}

	public CleartextClassification createCleartextClassification(String label, SelfChainingDataObject source,
			String visibleColumn, int depth) {
		return lister.createCleartextClassification(label, source, visibleColumn, depth);
	}

	public void append(Component component) {
		lister.append(component);
	}

	// ------------------------------------------------------------------ owner of the list

}
