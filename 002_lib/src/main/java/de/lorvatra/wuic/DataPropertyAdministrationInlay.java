package de.lorvatra.wuic;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.AbstractTextAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectHolder;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.SelfChainingDataObject;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.GlobalStd;
import de.lorvatra.util.KeyValuePair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * The editor of one record of mainDataObject. The constructor builds the OK and cancel buttons and
 * calls initCalledByDataPropertyAdministrationInlay(), in which the subclass declares the data
 * objects and creates the fields (each createXxx(label, column, ..) binds a Data* field to the
 * column of currentDataObject). loadValues(..) shows a record (mode 2), newInput() an empty one
 * (mode 1), copy(..) a copy of one (mode 3); OK checks the input (required and formally valid
 * fields, isInputAccepted(), by default the duplicate check of the unique field) and saves it
 * (saveValues()). Detail rows (e.g. the copies of a title) are edited through a DataList shown
 * with newPanel(title, list, ..) or a DataListWithButtons: the fields created after
 * setNextDataObject(detail) are bound to the chosen detail row.
 */
@SuppressWarnings("serial")
public abstract class DataPropertyAdministrationInlay extends MustContainer implements ActionListener {

	/**
	 * The host of the editor: recover(..) shows it, detailClosed() is told when it is done.
	 */
	public interface Owner extends MustContainer.Owner {
		public void recover(MustContainer inlay);

		public void detailClosed();
	}

	/**
	 * A DataList with buttons that save, start and delete the chosen detail row.
	 */
	public static class DataListWithButtons extends JPanel implements ActionListener {

		private final DataPropertyAdministrationInlay parent;
		private final DataList list;
		public final MustButton btnSubOk = new MustButton(GlobalInWuicStd.getFrameworkText("TEXT_APPLY_BUTTON"));
		public final MustButton btnSubNew = new MustButton(GlobalInWuicStd.getFrameworkText("TEXT_NEW_ENTRY"));
		public final MustButton btnSubDelete = new MustButton(GlobalInWuicStd.getFrameworkText("TEXT_BUTTON_DELETE"));
		private DataTextField fieldToReceiveFocusByButtonNewEvent;

		/**
		 * @param keyColumn a new detail row is saved only if the field of this column is filled
		 */
		public DataListWithButtons(DataPropertyAdministrationInlay parent, DataList list, String keyColumn) {
			super(new BorderLayout());
			this.parent = parent;
			this.list = list;
			add(new JScrollPane(list), BorderLayout.CENTER);
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
			buttons.add(btnSubOk);
			buttons.add(btnSubNew);
			buttons.add(btnSubDelete);
			add(buttons, BorderLayout.SOUTH);
			btnSubOk.addActionListener(this);
			btnSubNew.addActionListener(this);
			btnSubDelete.addActionListener(this);
			list.addAnySelectionListener(e -> {
				btnSubOk.setEnabled(e.getSelectionCount() == 1 && !GlobalStd.readOnly);
				btnSubDelete.setEnabled(getSelectedRows().length > 0 && !GlobalStd.readOnly);
			});
			parent.attach(list, keyColumn);
		}

		public void setFieldToReceiveFocusByButtonNewEvent(DataTextField field) {
			fieldToReceiveFocusByButtonNewEvent = field;
		}

		private Identifier[] getSelectedRows() {
			Vector<Identifier> rows = new Vector<Identifier>();
			for (Identifier identifier : list.getSelectedIdentifiers()) {
				if (!identifier.isRepresentativeForNewEntry()) {
					rows.add(identifier);
				}
			}
			return rows.toArray(new Identifier[rows.size()]);
		}

		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == btnSubOk) {
				parent.saveDetail(list);
			} else if (e.getSource() == btnSubNew) {
				list.setSelectedIndex(list.getItemCount() - 1);
				list.ensureIndexIsVisible(list.getItemCount() - 1);
				if (fieldToReceiveFocusByButtonNewEvent != null) {
					fieldToReceiveFocusByButtonNewEvent.requestFocusInWindow();
				}
			} else if (e.getSource() == btnSubDelete) {
				Identifier[] rows = getSelectedRows();
				if (rows.length > 0 && handleDeleteRequest(rows) > 0) {
					list.loadValue();
					parent.setMessageToKeep(parent.getTranslation("TEXT_ENTRY_DELETED"));
				}
			}
		}

		/**
		 * Deletes the detail rows after confirmation.
		 * 
		 * @return the number of rows deleted
		 */
		protected int handleDeleteRequest(Identifier[] identifiers) {
			String[] lines = new String[identifiers.length + 1];
			lines[0] = parent.getTranslation("TEXT_THIS_ITEM_IS_GOING_TO_BE_DELETED");
			int[] indices = list.getSelectedIndices();
			for (int i = 0; i < identifiers.length && i < indices.length; i++) {
				lines[i + 1] = list.getModel().getElementAt(indices[i]);
			}
			if (!StandardDialog.deletionConfirmed(parent.getFrame(), lines)) {
				return 0;
			}
			int deleted = 0;
			for (Identifier identifier : identifiers) {
				if (list.getSourceDataObject().delete(identifier)) {
					deleted++;
				}
			}
			if (deleted < identifiers.length) {
				parent.setMessageToKeep(parent.getTranslation("TEXT_DELETION_UNCOMPLETED"));
			}
			return deleted;
		}
	}

	private static final int MODE_NEW = 1;
	private static final int MODE_UPDATE = 2;
	private static final int MODE_COPY = 3;

	private final Owner owner;

	protected DataObject mainDataObject;
	/** the fields created next are bound to it */
	protected DataObject currentDataObject;
	protected DataObject duplicateCheckDataObject;
	protected Vector<DataObject> dataObjects = new Vector<DataObject>();
	protected JTabbedPane mustTabbedPane;
	/** the AttributeList of each panel, in the order of newPanel(..) */
	protected Vector<AttributeList> tabAttributeList = new Vector<AttributeList>();
	protected MustButton buttonOk;
	protected MustButton buttonCancel;
	/** ticked, OK starts the next new entry instead of closing */
	protected MustCheckBox checkRepeatedInput;
	/** the suggestions of the text field created last with a DataObjectHolder.Creator */
	protected ChoiceManagerByDataObject lastChoiceManager;

	private final Vector<DataComponent> dataComponents = new Vector<DataComponent>();
	private final Vector<DataList> dataLists = new Vector<DataList>();
	private final HashMap<DataList, String> detailKeyColumns = new HashMap<DataList, String>();
	private final Vector<Identifier> furtherIdentifiers = new Vector<Identifier>();
	private int administrationMode = MODE_NEW;
	private boolean saved;
	private String frameTitleNew;
	private DataTextComponent[] frameUpdateTitleFields = new DataTextComponent[0];
	private DataTextField uniqueStringIdentifyDataComponent;
	private DataIntField niDataComponent;
	private DataTextField preferredFocusField;
	private EvaluationOverflow evaluationOverflow;
	int layoutToleranceWidth;
	int layoutToleranceHeight;

	public DataPropertyAdministrationInlay(Owner owner) {
		super(owner);
		this.owner = owner;
		add(form.formArea, BorderLayout.CENTER);
		checkRepeatedInput = new MustCheckBox(getTranslation("TEXT_REPEAT_INPUT"));
		buttonOk = new MustButton(getTranslation("TEXT_OK_BUTTON"));
		buttonOk.setToolTipText(getTranslation("TEXT_SAVES_INPUT_AND_CHANGES"));
		buttonCancel = new MustButton(getTranslation("TEXT_CANCEL_BUTTON"));
		buttonOk.addActionListener(this);
		buttonCancel.addActionListener(this);
		panelButtons.add(checkRepeatedInput);
		panelButtons.add(buttonOk);
		panelButtons.add(buttonCancel);
		add(panelButtons, BorderLayout.SOUTH);
		initCalledByDataPropertyAdministrationInlay();
	}

	/**
	 * Declares the data objects and creates the fields; called by the constructor.
	 */
	protected abstract void initCalledByDataPropertyAdministrationInlay();

	// ------------------------------------------------------------------ declaration

	public void setMainDataObject(DataObject dataObject) {
		mainDataObject = dataObject;
		currentDataObject = dataObject;
		dataObjects.add(0, dataObject);
		register(dataObject);
	}

	/** the data object with which isInputAccepted() looks for a record with the same unique field */
	public void setDuplicateCheckDataObject(DataObject dataObject) {
		duplicateCheckDataObject = register(dataObject);
	}

	/** the fields created from now on are bound to dataObject (a detail table) */
	public void setNextDataObject(DataObject dataObject) {
		dataObjects.add(dataObject);
		currentDataObject = register(dataObject);
	}

	/** the field whose value must not exist in another record */
	public void setUniqueStringIdentifyDataComponent(DataTextField field) {
		uniqueStringIdentifyDataComponent = field;
	}

	/** the field that shows the internal number of the record; it is not edited */
	public void setNiDataComponent(DataIntField field) {
		niDataComponent = field;
		if (field != null) {
			field.setEditable(false);
		}
	}

	public void setPreferredFocusField(DataTextField field) {
		preferredFocusField = field;
	}

	public void setFrameTitleNew(String title) {
		frameTitleNew = title;
	}

	/** the fields whose texts make the window title of an existing record */
	public void setFrameUpdateTitleField(DataTextComponent[] fields) {
		frameUpdateTitleFields = fields;
	}

	public void setFrameUpdateTitleField(DataTextComponent field) {
		setFrameUpdateTitleField(new DataTextComponent[] { field });
	}

	/** what happens when an evaluation version reaches its limit of entries */
	public void setEvaluationOverflow(EvaluationOverflow evaluationOverflow) {
		this.evaluationOverflow = evaluationOverflow;
	}

	/** extra room the window gets beyond the size the form needs */
	public void setLayoutTolerance(int width, int height) {
		layoutToleranceWidth = width;
		layoutToleranceHeight = height;
	}

	public void registerDataComponent(DataComponent component) {
		dataComponents.add(component);
	}

	/** shows the chosen row of list in the fields bound to its source */
	void attach(DataList list, String keyColumn) {
		list.inlay = this;
		dataLists.add(list);
		detailKeyColumns.put(list, keyColumn);
	}

	// ------------------------------------------------------------------ panels

	@Override
	public void newPanel(String title) {
		currentAttributeList = form.newPanel(title);
		tabAttributeList.add(currentAttributeList);
		mustTabbedPane = form.getTabbedPane();
	}

	/**
	 * A tab that shows component (a DataTextArea, a DataList, a DataListWithButtons) and, beside
	 * it, a new AttributeList for the following fields.
	 */
	public void newPanel(String title, Component component) {
		JPanel panel = new JPanel(new BorderLayout());
		AttributeList fields = new AttributeList();
		if (component instanceof JTextComponent) {
			if (component instanceof MustTextArea) {
				((MustTextArea) component).setRows(15);
			}
			panel.add(new JScrollPane(component), BorderLayout.CENTER);
			panel.add(fields, BorderLayout.SOUTH);
		} else {
			panel.add(component instanceof DataList ? new JScrollPane(component) : component, BorderLayout.WEST);
			JPanel right = new JPanel(new BorderLayout());
			right.add(fields, BorderLayout.NORTH);
			panel.add(right, BorderLayout.CENTER);
		}
		if (component instanceof DataComponent) {
			registerDataComponent((DataComponent) component);
		}
		if (component instanceof DataList && !dataLists.contains(component)) {
			attach((DataList) component, null);
		}
		form.addPanel(title, panel);
		currentAttributeList = fields;
		tabAttributeList.add(fields);
		mustTabbedPane = form.getTabbedPane();
		form.lastComponent = component;
	}

	/**
	 * @param column the column that names a line of the list (the list shows it after saving)
	 */
	public void newPanel(String title, Component component, String column) {
		newPanel(title, component);
	}

	public void addSeparator() {
		currentAttributeList.addSeparator();
	}

	// ------------------------------------------------------------------ fields

	private DataObject bound() {
		return currentDataObject != null ? currentDataObject : mainDataObject;
	}

	/** appends and registers a bound field */
	private <T extends Component> T addField(String label, T component) {
		form.append(currentAttributeList, label, component);
		if (component instanceof DataComponent) {
			registerDataComponent((DataComponent) component);
		}
		if (GlobalStd.readOnly && component instanceof DataComponent) {
			((DataComponent) component).setEditable(false);
		}
		return component;
	}

	private int widthOf(String column) {
		for (AbstractAttribute attribute : bound().getAttributes()) {
			if (attribute.getFieldName().equalsIgnoreCase(column)) {
				return attribute instanceof AbstractTextAttribute && attribute.getLength() > 0
						? Math.min(Math.max(attribute.getLength(), 2), 40) : 20;
			}
		}
		return 20;
	}

	/** a text field in the current row, without label */
	public DataTextField createTextField(String column) {
		return createTextField(null, column, widthOf(column));
	}

	public DataTextField createTextField(String label, String column) {
		return createTextField(label, column, widthOf(column));
	}

	public DataTextField createTextField(String label, AbstractAttribute column) {
		return createTextField(label, column.getFieldName());
	}

	public DataTextField createTextField(String label, String column, int cols) {
		DataTextField field = addField(label, new DataTextField(bound(), column, cols));
		for (AbstractAttribute attribute : bound().getAttributes()) {
			if (attribute.getFieldName().equalsIgnoreCase(column) && attribute instanceof AbstractTextAttribute
					&& attribute.getLength() > 0) {
				field.setMaxChars(attribute.getLength());
			}
		}
		return field;
	}

	/** a field without label of cols columns in the current row */
	@Override
	public DataTextField createTextField(String column, int cols) {
		return createTextField(null, column, cols);
	}

	/**
	 * A text field that suggests the values of the column in the table that creator makes.
	 */
	public DataTextField createTextField(String label, String column, DataObjectHolder.Creator creator) {
		return createTextField(label, column, widthOf(column), creator);
	}

	public DataTextField createTextField(String column, DataObjectHolder.Creator creator) {
		return createTextField(null, column, widthOf(column), creator);
	}

	public DataTextField createTextField(String column, int cols, DataObjectHolder.Creator creator) {
		return createTextField(null, column, cols, creator);
	}

	public DataTextField createTextField(String label, String column, int cols, DataObjectHolder.Creator creator) {
		DataTextField field = createTextField(label, column, cols);
		lastChoiceManager = new ChoiceManagerByDataObject(field, creator, column);
		return field;
	}

	/** an integer field in the current row, without label */
	public DataIntField createIntField(String column) {
		return createIntField(null, column);
	}

	public DataIntField createIntField(AbstractAttribute column) {
		return createIntField(null, column.getFieldName());
	}

	public DataIntField createIntField(String label, String column) {
		return addField(label, new DataIntField(bound(), column));
	}

	public DataIntField createIntField(String label, AbstractAttribute column) {
		return createIntField(label, column.getFieldName());
	}

	public DataDecimalField createDecimalField(String label, String column) {
		return addField(label, new DataDecimalField(bound(), column));
	}

	/** a date field in the current row, without label */
	@Override
	public DataDateField createDateField(String column) {
		return createDateField(null, column);
	}

	public DataDateField createDateField(String label, String column) {
		return addField(label, new DataDateField(bound(), column));
	}

	public DataDateField createDateField(String label, AbstractAttribute column) {
		return createDateField(label, column.getFieldName());
	}

	public DataTextArea createTextArea(String label, String column) {
		DataTextArea area = new DataTextArea(bound(), column);
		form.append(currentAttributeList, label, new JScrollPane(area));
		form.lastComponent = area;
		registerDataComponent(area);
		return area;
	}

	public DataPasswordField createPasswordField(String label, String column) {
		return addField(label, new DataPasswordField(bound(), column));
	}

	/** a check box with text in the current row */
	@Override
	public DataCheckBox createCheckBox(String column, String text) {
		return createCheckBox(null, column, text);
	}

	public DataCheckBox createCheckBox(String label, String column, String text) {
		return addField(label, new DataCheckBox(bound(), column, text));
	}

	public DataVariableChoice createChoice(String label, KeyValuePair[] content, String column) {
		return addField(label, new DataVariableChoice(bound(), column, content));
	}

	/** a choice in the current row */
	public DataVariableChoice createChoice(KeyValuePair[] content, String column) {
		return createChoice(null, content, column);
	}

	/**
	 * @param keysAndValues one {key, value} pair a row
	 */
	public DataVariableChoice createChoice(String label, String[][] keysAndValues, String column) {
		return addField(label, new DataVariableChoice(bound(), column, keysAndValues));
	}

	public DataRadioButtons createRadioButtons(String label, String column, String[] keys, String[] texts) {
		return addField(label, new DataRadioButtons(bound(), column, keys, texts));
	}

	public DataRadioButtons createRadioButtons(String label, String column, KeyValuePair[] content) {
		return addField(label, new DataRadioButtons(bound(), column, content));
	}

	/**
	 * One button per row of source (key column keyColumn, text textColumn), headed by one for no
	 * value.
	 */
	public DataRadioButtons createRadioButtons(String label, String column, DataObject source, String keyColumn,
			String textColumn) {
		Vector<String> keys = new Vector<String>();
		Vector<String> texts = new Vector<String>();
		keys.add("");
		texts.add(getTranslation("TEXT_NA"));
		if (source.select(keyColumn + ", " + textColumn, (String) null, keyColumn)) {
			while (source.nextRow()) {
				keys.add(source.getTextNoMatterWhatTypeOfColumn(keyColumn).trim());
				texts.add(source.getText(textColumn));
			}
		}
		source.closeQuery();
		source.free();
		return createRadioButtons(label, column, keys.toArray(new String[keys.size()]),
				texts.toArray(new String[texts.size()]));
	}

	/** a combo box of the rows of source, bound to the column that holds the key of the chosen row */
	public DataComboBox createComboBox(String label, String column, DataObject source, String visibleColumn) {
		return addField(label, new DataComboBox(bound(), column, register(source), visibleColumn));
	}

	/**
	 * @param nameForNoChoice text of the leading "no choice" entry, null for the standard text
	 */
	public DataComboBox createComboBox(String label, String column, DataObject source, String visibleColumn,
			String orderBy, Object nameForNoChoice) {
		return addField(label, new DataComboBox(bound(), column, register(source), visibleColumn, orderBy, nameForNoChoice));
	}

	public DataComboBox createComboBox(String label, AbstractAttribute column, DataObject source,
			AbstractAttribute visibleColumn) {
		return createComboBox(label, column.getFieldName(), source, visibleColumn.getFieldName());
	}

	/**
	 * A check list of the rows of source; the ticked ones are linked to the record through link
	 * (an AssoDataObject or AssoDataObjectForPrep).
	 */
	public DataMultChoice createMultChoice(String label, DataObject source, DataObject link, String[] columns,
			String[] headers) {
		return addField(label, new DataMultChoice(bound(), register(source), register(link), columns, headers));
	}

	/** a field with a web address or a path, opened by a double click */
	public InfoLinkTextField createExternalLink(String label, String column) {
		return addField(label, new InfoLinkTextField(bound(), column, 40));
	}

	/** the classification entry whose internal number the column holds */
	public void createCleartextClassification(String label, String column, SelfChainingDataObject source,
			String keyColumn, String visibleColumn, String superordinateColumn, int depth) {
		CleartextClassification classification = new CleartextClassification(register(source), keyColumn,
				visibleColumn, superordinateColumn, depth);
		classification.bind(bound(), column);
		classification.addTo(currentAttributeList, label);
		registerDataComponent(classification);
	}

	/** a tab label with the image stored in column of dataObject */
	public DataImageViewerForDB createImage(DataObject dataObject, String label, String column, String helpContext,
			String helpAnchor) {
		DataImageViewerForDB viewer = new DataImageViewerForDB(dataObject, column);
		newPanel(label, viewer);
		return viewer;
	}

	/**
	 * The files attached to the record, held in the rows of fileDataObject (columns nameColumn,
	 * dateColumn, dataColumn and the key column of the record).
	 */
	public void createFileStreamField(String label, DataObject fileDataObject, String nameColumn, String dateColumn,
			String dataColumn) {
		addField(label, new FileStreamField(bound(), register(fileDataObject), nameColumn, dateColumn, dataColumn));
	}

	/** the field created last is required (or not) */
	public void setRequired(boolean required) {
		if (form.lastComponent instanceof DataComponent) {
			((DataComponent) form.lastComponent).setRequired(required);
		}
	}

	// ------------------------------------------------------------------ showing a record

	/** 1 = new entry, 2 = change of an existing entry, 3 = copy of an existing entry */
	public int getAdministrationMode() {
		return administrationMode;
	}

	/**
	 * Shows the record with the identifier for a change.
	 */
	public void loadValues(Identifier identifier) {
		furtherIdentifiers.clear();
		if (!mainDataObject.load(identifier)) {
			setMessageToKeep(getTranslation("TEXT_NO_ENTRY_IS_MATCHING_SELECTION"));
			return;
		}
		loadValuesAfterId();
		prepared();
	}

	/**
	 * Shows the first record; a change is saved in all of them.
	 */
	void loadValues(Vector<Identifier> identifiers) {
		if (identifiers.isEmpty()) {
			return;
		}
		loadValues(identifiers.firstElement());
		furtherIdentifiers.addAll(identifiers.subList(1, identifiers.size()));
		updateFrameTitle();
	}

	/** shows the current record again */
	protected void loadValues() {
		loadValues(mainDataObject.getIdentifier());
	}

	/** loads the fields bound to dataObject from its current row */
	protected void loadValues(DataObject dataObject) {
		for (DataComponent component : new Vector<DataComponent>(dataComponents)) {
			if (component.getAssignedDataObject() == dataObject) {
				component.loadValue();
			}
		}
	}

	/**
	 * Shows the record that mainDataObject holds (loaded or just saved) for a change: mode 2.
	 */
	protected void loadValuesAfterId() {
		administrationMode = MODE_UPDATE;
		loadValues(mainDataObject);
		for (DataList list : dataLists) {
			list.loadValue();
		}
		updateFrameTitle();
	}

	/**
	 * Shows an empty record (mode 1).
	 * 
	 * @return false if no new entry could be started
	 */
	public boolean newInput() {
		administrationMode = MODE_NEW;
		furtherIdentifiers.clear();
		for (DataObject dataObject : dataObjects) {
			dataObject.newRow();
		}
		for (DataComponent component : new Vector<DataComponent>(dataComponents)) {
			component.loadValue();
		}
		for (DataList list : dataLists) {
			list.loadValue();
		}
		setDefaultValues();
		prepared();
		return true;
	}

	/**
	 * Starts a new entry unless the user wants to keep the changes of the record shown.
	 */
	public boolean newInputIfVacant() {
		return isCancelAllowed() && newInput();
	}

	/**
	 * Shows a copy of the record with the identifier, to be saved as a new one (mode 3).
	 */
	public void copy(Identifier identifier) {
		furtherIdentifiers.clear();
		if (!mainDataObject.load(identifier)) {
			setMessageToKeep(getTranslation("TEXT_NO_ENTRY_IS_MATCHING_SELECTION"));
			return;
		}
		loadValuesAfterId();
		copyAfterId();
		prepared();
	}

	/**
	 * Turns the record shown into a new one with the same values: mode 3.
	 */
	protected void copyAfterId() {
		administrationMode = MODE_COPY;
		mainDataObject.newRow();
		if (niDataComponent != null) {
			niDataComponent.setTextAsEditBeginValue("");
		}
		for (DataList list : dataLists) {
			list.loadValue();
		}
		updateFrameTitle();
	}

	/** presets the fields of a new entry; nothing by default */
	protected void setDefaultValues() {
	}

	private void prepared() {
		updateFrameTitle();
		checkRepeatedInput.setVisible(administrationMode != MODE_UPDATE);
		if (GlobalStd.readOnly) {
			setEditable(false);
		}
		owner.recover(this);
		dialogPrepared();
	}

	/**
	 * Called when a record is shown, after the fields are loaded; by default puts the focus on the
	 * preferred focus field (or the first field) and makes OK the default button.
	 */
	protected void dialogPrepared() {
		JRootPane root = getRootPane();
		if (root != null) {
			root.setDefaultButton(buttonOk);
		}
		Component focus = preferredFocusField;
		for (int i = 0; focus == null && i < dataComponents.size(); i++) {
			if (dataComponents.get(i) instanceof JTextComponent) {
				focus = (Component) dataComponents.get(i);
			}
		}
		if (focus != null) {
			final Component field = focus;
			EventQueue.invokeLater(() -> field.requestFocusInWindow());
		}
	}

	/** all fields (and OK) editable or read-only */
	protected void setEditable(boolean editable) {
		for (DataComponent component : dataComponents) {
			if (component != niDataComponent) {
				component.setEditable(editable);
			}
		}
		buttonOk.setEnabled(editable);
	}

	private void updateFrameTitle() {
		String title;
		if (administrationMode == MODE_NEW) {
			title = frameTitleNew != null ? frameTitleNew : getTranslation("TEXT_NEW_ENTRY");
		} else if (administrationMode == MODE_COPY) {
			title = getTranslation("TEXT_COPY_OF") + getEntryDescription();
		} else {
			title = getEntryDescription();
		}
		MustFrameWithStatusLabel frame = getFrame();
		if (frame instanceof DataPropertyAdministration) {
			frame.setTitle(title);
		}
	}

	/** the description of the record shown: the texts of the title fields */
	protected String getEntryDescription() {
		StringBuilder description = new StringBuilder();
		for (DataTextComponent field : frameUpdateTitleFields) {
			if (field != null && field.getText().trim().length() > 0) {
				description.append(description.length() > 0 ? " " : "").append(field.getText().trim());
			}
		}
		return description.append(getTitleHint()).toString();
	}

	/** added to the description when further records are changed along with the one shown */
	protected String getTitleHint() {
		return furtherIdentifiers.isEmpty() ? "" : " (+" + furtherIdentifiers.size() + ")";
	}

	// ------------------------------------------------------------------ saving

	private boolean isModified() {
		for (DataComponent component : dataComponents) {
			if (component.isModified()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True if nothing was changed, or the user saved the changes or chose to drop them.
	 */
	public boolean isCancelAllowed() {
		if (!isModified()) {
			return true;
		}
		switch (StandardDialog.saveCancelReturnDecision(getFrame())) {
		case StandardDialog.SAVE:
			return checkAndUpdateAll();
		case StandardDialog.CANCEL:
			return true;
		default:
			return false;
		}
	}

	/** OK: saves, then starts the next entry or closes */
	protected boolean okButtonAction() {
		boolean ok = checkAndUpdateAll();
		if (ok) {
			if (checkRepeatedInput.isVisible() && checkRepeatedInput.isSelected()) {
				newInput();
			} else {
				closeInstance();
			}
		}
		return ok;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonOk) {
			generalActionBeginnung();
			okButtonAction();
			generalActionEnding();
		} else if (e.getSource() == buttonCancel) {
			closeInstance();
		}
	}

	/** the editor is done: told to the owner */
	public void closeInstance() {
		JRootPane root = getRootPane();
		if (root != null && root.getDefaultButton() == buttonOk) {
			root.setDefaultButton(null);
		}
		owner.detailClosed();
	}

	/** unsaved changes are saved or dropped as the user decides, unless closing for inactivity */
	@Override
	public boolean isClosingAllowed(int closeConfirmId) {
		return closeConfirmId == MustFrame.CLOSE_DUE_TO_INACTIVITY || !isShowing() || isCancelAllowed();
	}

	/**
	 * Checks the fields (of dataObject only, if not null): required ones must be filled, all
	 * formally valid.
	 */
	private boolean checkComponents(DataObject dataObject) {
		for (DataComponent component : dataComponents) {
			if (dataObject != null && component.getAssignedDataObject() != dataObject) {
				continue;
			}
			String problem = component.isRequirementUnfulfilled() ? "TEXT_IS_REQUIRED"
					: component.isContentValid() ? null : "TEXT_FORMALLY_INVALID";
			if (problem != null) {
				if (component instanceof Component) {
					showTabOf((Component) component);
				}
				setMessageToKeep(getTranslation(problem), component instanceof Component ? (Component) component : null);
				return false;
			}
		}
		return true;
	}

	private void showTabOf(Component component) {
		if (mustTabbedPane != null) {
			for (int i = 0; i < mustTabbedPane.getTabCount(); i++) {
				if (SwingUtilities.isDescendingFrom(component, mustTabbedPane.getComponentAt(i))) {
					mustTabbedPane.setSelectedIndex(i);
				}
			}
		}
	}

	/**
	 * Rejects a record whose unique field value is used by another record.
	 */
	protected boolean isInputAccepted() {
		DataTextField unique = uniqueStringIdentifyDataComponent;
		if (unique != null && duplicateCheckDataObject != null && unique.hasContent()
				&& (administrationMode != MODE_UPDATE || unique.isModified())
				&& duplicateCheckDataObject.contains(unique.getColumnName(), unique.getText().trim())) {
			showTabOf(unique);
			setMessageToKeep(getTranslation("TEXT_ENTRY_ALREADY_EXISTING"), unique);
			return false;
		}
		return true;
	}

	/**
	 * Checks and saves the record.
	 * 
	 * @return true if it was saved
	 */
	protected boolean checkAndUpdateAll() {
		if (!checkComponents(null) || !isInputAccepted()) {
			return false;
		}
		saved = true;
		saveValues();
		return saved;
	}

	/** fields that write rows of other tables (links) need the saved record */
	private static boolean isLinkComponent(DataComponent component) {
		return component instanceof JTable || component instanceof JPanel && !(component instanceof RadioButtonPanel)
				&& !(component instanceof DataImageViewerForDB);
	}

	private void saveComponents(DataObject dataObject, boolean all, boolean links) {
		for (DataComponent component : new Vector<DataComponent>(dataComponents)) {
			if (component.getAssignedDataObject() == dataObject && component != niDataComponent
					&& isLinkComponent(component) == links && (all || component.isToSave())) {
				component.saveValue();
			}
		}
	}

	/**
	 * Writes the fields into the record and saves it (a new entry gets the next internal number),
	 * then the links, further records and the detail row being entered.
	 */
	protected void saveValues() {
		boolean isNew = administrationMode != MODE_UPDATE;
		saveComponents(mainDataObject, isNew, false);
		if (isNew && DataBinding.isNumeric(mainDataObject, mainDataObject.getUniqueKeyName())
				&& mainDataObject.getIdentifyValueInt() == 0) {
			mainDataObject.allocateNewIdentifier();
		}
		if (!mainDataObject.save()) {
			saved = false;
			setMessageToKeep(getTranslation("TEXT_ACTION_FAILED"));
			return;
		}
		saveComponents(mainDataObject, isNew, true);
		if (!furtherIdentifiers.isEmpty()) {
			Identifier shown = mainDataObject.getIdentifier();
			for (Identifier identifier : furtherIdentifiers) {
				if (mainDataObject.load(identifier)) {
					saveComponents(mainDataObject, false, false);
					mainDataObject.save();
				}
			}
			mainDataObject.load(shown);
		}
		for (DataList list : dataLists) {
			if (!saveDetailRow(list)) {
				saved = false;
				setMessageToKeep(getTranslation("TEXT_ACTION_FAILED"));
				return;
			}
		}
		loadValues(mainDataObject);
		setMessageToKeep(getTranslation("TEXT_ENTRY_RECORDED"));
	}

	/**
	 * Saves the detail row chosen in list if something was entered (a new one only with its key
	 * field filled).
	 */
	private boolean saveDetailRow(DataList list) {
		DataObject detail = list.getSourceDataObject();
		boolean isNew = detail.getMode() == DataObject.MODE_NEW;
		boolean entered = false;
		for (DataComponent component : dataComponents) {
			if (component.getAssignedDataObject() == detail && component.isToSave()) {
				entered = true;
			}
			if (isNew && component.getAssignedDataObject() == detail && component instanceof DataTextField
					&& ((DataTextField) component).getColumnName().equalsIgnoreCase(detailKeyColumns.get(list))
					&& !((DataTextField) component).hasContent()) {
				return true;
			}
		}
		if (!entered) {
			return true;
		}
		saveComponents(detail, isNew, false);
		if (DataBinding.isNumeric(detail, list.getAssignedColumnName())) {
			detail.setInt(list.getAssignedColumnName(), mainDataObject.getIdentifyValueInt());
		} else {
			detail.setText(list.getAssignedColumnName(), mainDataObject.getIdentifier().getStringIdentifier());
		}
		if (isNew && DataBinding.isNumeric(detail, detail.getUniqueKeyName()) && detail.getIdentifyValueInt() == 0) {
			detail.allocateNewIdentifier();
		}
		if (!detail.save()) {
			return false;
		}
		saveComponents(detail, isNew, true);
		loadValues(detail);
		return true;
	}

	/**
	 * The apply button of a DataListWithButtons: saves the chosen detail row (a new record is
	 * saved as a whole first) and chooses the new entry line.
	 */
	void saveDetail(DataList list) {
		if (administrationMode != MODE_UPDATE) {
			if (checkAndUpdateAll()) {
				loadValuesAfterId();
			}
			return;
		}
		if (!checkComponents(list.getSourceDataObject()) || !isInputAccepted()) {
			return;
		}
		if (saveDetailRow(list)) {
			list.loadValue();
			setMessageToKeep(getTranslation("TEXT_ENTRY_RECORDED"));
		} else {
			setMessageToKeep(getTranslation("TEXT_ACTION_FAILED"));
		}
	}

	// ------------------------------------------------------------------ end

	@Override
	protected void free() {
		for (DataComponent component : dataComponents) {
			component.free();
		}
		for (DataList list : dataLists) {
			list.free();
		}
		super.free();
	}

	/**
	 * The files attached to a record: rows of a file table that hold the record's key, a name, a
	 * date and the content.
	 */
	private static class FileStreamField extends JPanel implements DataComponent {

		private final DataObject master;
		private final DataObject files;
		private final String nameColumn;
		private final String dateColumn;
		private final String dataColumn;
		private final DefaultListModel<String> names = new DefaultListModel<String>();
		private final JList<String> list = new JList<String>(names);
		/** per line: the file row's key, or null for a file chosen but not yet saved */
		private final Vector<Identifier> rows = new Vector<Identifier>();
		private final Vector<File> added = new Vector<File>();
		private final Vector<Identifier> removed = new Vector<Identifier>();
		private final MustButton buttonAdd = new MustButton(GlobalInWuicStd.getFrameworkText("TEXT_ADD"));
		private final MustButton buttonOpen = new MustButton(GlobalInWuicStd.getFrameworkText("TEXT_OPEN"));
		private final MustButton buttonRemove = new MustButton(GlobalInWuicStd.getFrameworkText("TEXT_REMOVE"));
		private final DataBinding listeners;

		FileStreamField(DataObject master, DataObject files, String nameColumn, String dateColumn, String dataColumn) {
			super(new BorderLayout());
			this.master = master;
			this.files = files;
			this.nameColumn = nameColumn;
			this.dateColumn = dateColumn;
			this.dataColumn = dataColumn;
			listeners = new DataBinding(master, null);
			list.setVisibleRowCount(3);
			add(new JScrollPane(list), BorderLayout.CENTER);
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
			buttons.add(buttonAdd);
			buttons.add(buttonOpen);
			buttons.add(buttonRemove);
			add(buttons, BorderLayout.EAST);
			buttonAdd.addActionListener(e -> {
				JFileChooser chooser = new JFileChooser();
				if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
					added.add(chooser.getSelectedFile());
					rows.add(null);
					names.addElement(chooser.getSelectedFile().getName());
					listeners.fire();
				}
			});
			buttonOpen.addActionListener(e -> open(list.getSelectedIndex()));
			buttonRemove.addActionListener(e -> {
				int index = list.getSelectedIndex();
				if (index >= 0) {
					if (rows.get(index) != null) {
						removed.add(rows.get(index));
					} else {
						added.remove(index - (rows.size() - added.size()));
					}
					rows.remove(index);
					names.remove(index);
					listeners.fire();
				}
			});
		}

		private String masterColumn() {
			return master.getUniqueKeyName();
		}

		/** writes the file to the temporary folder and opens it with the desktop's program */
		private void open(int index) {
			if (index < 0) {
				return;
			}
			try {
				File file;
				if (rows.get(index) == null) {
					file = added.get(index - (rows.size() - added.size()));
				} else {
					files.load(rows.get(index));
					Object content = files.getObject(dataColumn);
					file = new File(Files.createTempDirectory("att").toFile(), files.getText(nameColumn));
					Files.write(file.toPath(), content instanceof byte[] ? (byte[]) content : new byte[0]);
					file.deleteOnExit();
				}
				GlobalInWuicStd.getInstanceStd().openFile(file.getPath(), 0);
			} catch (IOException e) {
				Logger.getInstance().error(getClass(), e);
			}
		}

		public DataObject getAssignedDataObject() {
			return master;
		}

		public void loadValue() {
			names.clear();
			rows.clear();
			added.clear();
			removed.clear();
			Identifier key = master.getIdentifier();
			if (key.isRepresentativeForNothing()) {
				return;
			}
			WhereConditionForPrepStmts where = new WhereConditionForPrepStmts(files);
			where.append(masterColumn(), key.getIntIdentifier());
			synchronized (files) {
				if (files.select(files.getUniqueKeyName() + ", " + nameColumn, where, nameColumn)) {
					while (files.nextRow()) {
						rows.add(files.getIdentifier());
						names.addElement(files.getText(nameColumn));
					}
				}
				files.closeQuery();
			}
		}

		public void saveValue() {
			for (Identifier identifier : removed) {
				files.delete(identifier);
			}
			for (File file : added) {
				try {
					files.newRowWithNextIdentifierAllocation();
					files.setInt(masterColumn(), master.getIdentifyValueInt());
					files.setText(nameColumn, file.getName());
					files.setDate(dateColumn, new java.sql.Date(file.lastModified()));
					files.setObject(dataColumn, Files.readAllBytes(file.toPath()));
					files.save();
				} catch (IOException e) {
					Logger.getInstance().error(getClass(), e);
				}
			}
			loadValue();
		}

		public boolean isModified() {
			return !added.isEmpty() || !removed.isEmpty();
		}

		public boolean isToSave() {
			return isModified();
		}

		public boolean isContentValid() {
			return true;
		}

		public boolean isFilled() {
			return names.getSize() > 0;
		}

		public boolean isRequirementUnfulfilled() {
			return false;
		}

		public void setRequired(boolean required) {
		}

		public void selectAll() {
		}

		public void setEditable(boolean editable) {
			buttonAdd.setEnabled(editable);
			buttonRemove.setEnabled(editable);
		}

		public void addComponentModificationListener(ComponentModificationListener l) {
			listeners.add(l);
		}

		public void removeComponentModificationListener(ComponentModificationListener l) {
			listeners.remove(l);
		}

		public void free() {
			listeners.free();
		}
	}
}
