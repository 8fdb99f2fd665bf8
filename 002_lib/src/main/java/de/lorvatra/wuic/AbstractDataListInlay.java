package de.lorvatra.wuic;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataChangeListener;
import de.lorvatra.dataobj.DataChangedEvent;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataObjectHolder;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.util.HintContainer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * A search form (panelTop, built by the subclass), the list of the records found and the buttons
 * that create, edit, copy and delete them. The list is filled in a ListThread:
 * select getSelectionFields() from the list DataObject where getElaboratedWhereCondition()
 * order by getOrderByFields(), at most maxListEntries rows.
 */
public abstract class AbstractDataListInlay extends MustContainer implements ActionListener, Runnable,
		DataPropertyAdministrationInlay.Owner {

	private static final long serialVersionUID = 1L;

	public interface Owner extends DataPropertyAdministrationInlay.Owner {
		public DataPropertyAdministrationInlay getPropertyAdministrationInlay();
	}

	/** how the inlay is built */
	public static class Variant {
		protected boolean isPanelTopScrollable() {
			return true;
		}
	}

	/** fills the list; a newer fill marks the running one obsolet, which then stops */
	public class ListThread extends Thread {
		public boolean obsolet;

		ListThread() {
			super("ListThread " + AbstractDataListInlay.this.getClass().getSimpleName());
		}

		@Override
		public void run() {
			synchronized (listLock) {
				if (obsolet) {
					return;
				}
				try {
					AbstractDataListInlay.this.run();
				} catch (Exception e) {
					Logger.getInstance().error(AbstractDataListInlay.class, e);
				}
			}
		}
	}

	static int maxListEntries = 1000;

	public Owner owner;
	protected Variant variant;
	protected AttributeList panelTop = new AttributeList();
	protected JPanel panelSelectButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	protected JTabbedPane mustTabbedPane1;
	protected JScrollPane listScrollPane = new JScrollPane();
	protected MustStatusLabel statusLabel;
	protected MustButton buttonList;
	protected MustButton buttonNew;
	protected MustButton buttonProperties;
	protected MustButton buttonCopy;
	protected MustButton buttonDelete;
	protected MustButton buttonPrint;
	protected MustTextField globalSearchTextField;
	protected DataPropertyAdministrationInlay associatedPropertyAdministrationInlay;
	protected Identifier lastSelectionIdentifier;
	/** 1 while a fill has its query open */
	protected int listRefreshState;
	/** 1 + the rows added by the current fill */
	protected int listIndex;

	private final JPanel panelBottom = new JPanel(new BorderLayout());
	private final Object listLock = new Object();
	private DataObject listDataObject;
	private ListThread listThread;
	private int listThreadPriority = Thread.NORM_PRIORITY;
	private boolean autoInitialListFill = true;
	private DataChangeListener dataChangeListener;
	private Vector<DynamicSearchPanel> dynamicSearchPanels = new Vector<DynamicSearchPanel>();

	public AbstractDataListInlay(Owner owner) {
		this(owner, new Variant());
	}

	public AbstractDataListInlay(Owner owner, Variant variant) {
		super(owner);
		this.owner = owner;
		this.variant = variant;

		buttonList = newButton(null, getTranslation("TEXT_LIST_BUTTON"), getTranslation("TEXT_FILLS_LIST_ACCORDING_SELECTION"), "list");
		MustButton buttonReset = newButton("clear.png", null, getTranslation("TEXT_CLEAR_SEARCH_FIELDS"), "reset");
		panelSelectButtons.add(buttonReset);
		panelSelectButtons.add(buttonList);
		buttonNew = newButton("New16.gif", getTranslation("TEXT_NEW_ENTRY"), null, "new");
		buttonProperties = newButton("Properties16.gif", getTranslation("TEXT_DETAILS"), getTranslation("TEXT_PROPERTIES"), "properties");
		buttonCopy = newButton("Copy16.gif", getTranslation("TEXT_COPY"), getTranslation("TEXT_COPIES_SELECTED_ENTRY"), "copy");
		buttonDelete = newButton("Remove16.gif", getTranslation("TEXT_BUTTON_DELETE"), getTranslation("TEXT_DELETES_SELECTED_ENTRY"), "delete");
		buttonPrint = newButton("Print16.gif", getTranslation("TEXT_PRINTER"), getTranslation("TEXT_PRINTS_SELECTED_ENTRY"), "print");
		buttonPrint.setVisible(false);
		panelButtons.add(buttonNew);
		panelButtons.add(buttonProperties);
		panelButtons.add(buttonCopy);
		panelButtons.add(buttonDelete);
		panelButtons.add(buttonPrint);

		panelTop.appendFullRowSpan(form.formArea);
		panelTop.appendFullRowSpan(panelSelectButtons);

		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(variant.isPanelTopScrollable() ? new JScrollPane(panelTop) : panelTop, BorderLayout.NORTH);
		content.add(listScrollPane, BorderLayout.CENTER);
		panelBottom.add(panelButtons, BorderLayout.CENTER);
		content.add(panelBottom, BorderLayout.SOUTH);

		createListArea();
		initCalledByListArea();
		buttonNew.setEnabled(buttonNew.isEnabled() && isNewItemCreationAllowed());
		if (!isModificationAllowed()) {
			buttonProperties.setVisible(false);
			buttonCopy.setVisible(false);
			buttonDelete.setVisible(false);
		}
		// later, when the constructors of the subclasses are done
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (autoInitialListFill) {
					refreshList();
				}
				delayedInititialActions();
			}
		});
	}

	private MustButton newButton(String iconName, String text, String toolTip, String command) {
		MustButton button = new MustButton(text == null ? "X" : text);
		if (iconName != null) {
			button.setIcon(GlobalInWuicStd.loadImageIcon(iconName));
			if (text == null && button.getIcon() != null) {
				button.setText(null);
			}
		}
		if (toolTip != null) {
			button.setToolTipText(toolTip);
		}
		button.setActionCommand(command);
		button.addActionListener(this);
		return button;
	}

	/** builds the list component into listScrollPane and ties the buttons to its selection */
	abstract void createListArea();

	/** calls the init hook of the subclass family */
	abstract void initCalledByListArea();

	// ------------------------------------------------------------------ hooks

	protected abstract DataObject createListDataObjects(DataObjectConstructionDetails docd);

	protected abstract String getWhereCondition();

	protected abstract String getOrderByFields();

	protected String getSelectionFields() {
		return "*";
	}

	/** a condition with placeholders; if given it replaces getWhereCondition() */
	protected WhereConditionForPrepStmts getWhereCondtionnForPrepStmts() {
		return null;
	}

	/** a condition that the global search adds with OR, e.g. on a related table */
	protected String getAdditionalWhereConditionForGlobalSearch() {
		return null;
	}

	/** runs after construction on the event thread, e.g. to focus the first search field */
	protected void delayedInititialActions() {
	}

	protected boolean isNewItemCreationAllowed() {
		return true;
	}

	protected boolean isModificationAllowed() {
		return true;
	}

	/** the search input may be listed */
	protected boolean isInputAccepted() {
		return true;
	}

	/** runs in the list thread before the first row */
	protected void beginListFill() {
	}

	/** runs in the list thread after the last row */
	protected void completeListFill() {
	}

	/** runs in the list thread when the fill is done (also when obsolet) */
	protected void endOfListThread(ListThread listThread) {
	}

	protected String getNotFoundNotification() {
		return getTranslation("TEXT_NO_ENTRY_IS_MATCHING_SELECTION");
	}

	/** the list refreshes when the records of its table change */
	protected void handleDataChangeIndividually(DataChangedEvent event) {
		if (listDataObject != null && event.getEntityName().equalsIgnoreCase(listDataObject.getTableName())) {
			refreshList(event);
		}
	}

	/** focuses the list after a fill that found rows */
	protected abstract void requestListingFocus();

	/** focuses the search input after a fill that found nothing */
	protected void setFieldFocus() {
	}

	/** a one line description of the row, used in the deletion confirmation */
	public abstract String getItem(int index);

	/** the row of the list DataObject just read goes into the list */
	abstract void addCurrentRow();

	// ------------------------------------------------------------------ list data

	public DataObject getListDataObject() {
		createListDataObjectIfNull();
		return listDataObject;
	}

	public void createListDataObjectIfNull() {
		if (listDataObject == null) {
			listDataObject = createListDataObjects(sd);
			listDataObject.addDataChangeListener(dataChangeListener = new DataChangeListener() {
				public void dataChangePerformed(DataChangedEvent e) {
					handleDataChangeIndividually(e);
				}
			});
		}
	}

	/** an empty condition in the SQL dialect of the list DataObject */
	public WhereCondition createWhereCondition() {
		return new WhereCondition(getListDataObject());
	}

	/** getWhereCondition() with the conditions of the global search and the dynamic search panels */
	public String getElaboratedWhereCondition() {
		String where = getWhereCondition();
		StringBuilder result = new StringBuilder(where == null ? "" : where.trim());
		for (DynamicSearchPanel panel : dynamicSearchPanels) {
			and(result, panel.getCondition());
		}
		if (globalSearchTextField != null && globalSearchTextField.getText().trim().length() > 0) {
			and(result, globalSearchCondition(getListDataObject(), globalSearchTextField.getText().trim(),
					getAdditionalWhereConditionForGlobalSearch()));
		}
		return result.toString();
	}

	static void and(StringBuilder where, String condition) {
		if (condition == null || condition.length() == 0) {
			return;
		}
		if (where.length() > 0) {
			where.insert(0, "(").append(") and (").append(condition).append(")");
		} else {
			where.append(condition);
		}
	}

	/** every word must occur in one of the text columns of the table; additional is an alternative */
	static String globalSearchCondition(DataObject dataObject, String text, String additional) {
		StringBuilder words = new StringBuilder();
		StringTokenizer tokenizer = new StringTokenizer(text);
		while (tokenizer.hasMoreTokens()) {
			String word = dataObject.sqlSecure(tokenizer.nextToken().toUpperCase());
			StringBuilder columns = new StringBuilder();
			for (AbstractAttribute attribute : dataObject.getAttributes()) {
				if (attribute instanceof VarcharAttribute || attribute instanceof CharAttribute) {
					if (columns.length() > 0) {
						columns.append(" or ");
					}
					columns.append("upper(").append(attribute.getFieldName()).append(") like '%").append(word).append("%'");
				}
			}
			if (columns.length() > 0) {
				if (words.length() > 0) {
					words.append(" and ");
				}
				words.append("(").append(columns).append(")");
			}
		}
		if (additional != null && additional.length() > 0) {
			return words.length() == 0 ? additional : "(" + words + ") or (" + additional + ")";
		}
		return words.toString();
	}

	// ------------------------------------------------------------------ filling

	public void setAutoInitialListFill(boolean autoInitialListFill) {
		this.autoInitialListFill = autoInitialListFill;
	}

	public void setListThreadPriority(int priority) {
		listThreadPriority = priority;
	}

	/** starts a new fill; a fill still running becomes obsolet */
	public void refreshList() {
		if (listThread != null) {
			listThread.obsolet = true;
		}
		listThread = new ListThread();
		listThread.setPriority(listThreadPriority);
		listThread.start();
	}

	/** a refresh caused by a data change, unless the change came from the list's own fill */
	public void refreshList(DataChangedEvent event) {
		if (event.getThread() != listThread) {
			EQP.run(new Runnable() {
				public void run() {
					refreshList();
				}
			});
		}
	}

	/** false once a newer fill has started (for work done in the list thread) */
	public boolean isToRun() {
		Thread current = Thread.currentThread();
		return !(current instanceof ListThread) || !((ListThread) current).obsolet;
	}

	public void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** the work of the list thread: fills the list */
	public void run() {
		ListThread thread = (ListThread) Thread.currentThread();
		fillList(thread);
		endOfListThread(thread);
	}

	/** the standard fill; it runs in the list thread */
	protected void fillList(final ListThread listThread) {
		createListDataObjectIfNull();
		removeAllOfTheList();
		EQP.run(new Runnable() {
			public void run() {
				setMessage(getTranslation("TEXT_LOADING_SELECTION"));
			}
		});
		beginListFill();
		boolean partial = false;
		int count = 0;
		listIndex = 1;
		listRefreshState = 1;
		try {
			WhereConditionForPrepStmts prepWhere = getWhereCondtionnForPrepStmts();
			String orderBy = emptyToNull(getOrderByFields());
			if (prepWhere != null) {
				listDataObject.select(getSelectionFields(), prepWhere, orderBy);
			} else {
				listDataObject.select(getSelectionFields(), emptyToNull(getElaboratedWhereCondition()), orderBy);
			}
			while (!listThread.obsolet && listDataObject.nextRow()) {
				if (count >= maxListEntries) {
					partial = true;
					break;
				}
				addCurrentRow();
				count++;
				listIndex++;
			}
		} finally {
			listDataObject.closeQuery();
			listRefreshState = 0;
		}
		if (listThread.obsolet) {
			return;
		}
		completeListFill();
		final int found = count;
		final boolean partialListing = partial;
		EQP.run(new Runnable() {
			public void run() {
				if (found == 0) {
					String notFound = getNotFoundNotification();
					resetMessage();
					if (notFound != null && notFound.length() > 0) {
						setMessageToKeep(notFound);
					}
					setFieldFocus();
				} else {
					setMessageToKeep(found + getTranslation("TEXT_ENTRIES")
							+ (partialListing ? " " + getTranslation("TEXT_PARTIAL_LISTING") : ""));
					requestListingFocus();
				}
			}
		});
	}

	private static String emptyToNull(String text) {
		return text == null || text.trim().length() == 0 ? null : text;
	}

	/** empties the list (on the event thread) */
	public abstract void removeAllOfTheList();

	/** empties the list and forgets the selection */
	public void resetList() {
		removeAllOfTheList();
		lastSelectionIdentifier = null;
	}

	/** empties the search fields and the list */
	protected void reset() {
		resetFields(form.formArea);
		if (globalSearchTextField != null) {
			globalSearchTextField.setText("");
		}
		resetList();
		resetMessage();
	}

	private static void resetFields(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof JTextComponent && ((JTextComponent) c).isEditable()) {
				((JTextComponent) c).setText("");
			} else if (c instanceof JComboBox && ((JComboBox<?>) c).getItemCount() > 0) {
				((JComboBox<?>) c).setSelectedIndex(0);
			} else if (c instanceof Container) {
				resetFields((Container) c);
			}
		}
	}

	// ------------------------------------------------------------------ selection

	public abstract Identifier[] getSelectedIdentifiers();

	public abstract void clearSelection();

	public Identifier getSelectedIdentifier() {
		Identifier[] identifiers = getSelectedIdentifiers();
		return identifiers.length == 0 ? null : identifiers[0];
	}

	public Vector<Identifier> getSelectedIdentifierVector() {
		Vector<Identifier> result = new Vector<Identifier>();
		for (Identifier identifier : getSelectedIdentifiers()) {
			result.add(identifier);
		}
		return result;
	}

	public Vector<Identifier> getSelectedIdentifierAsVector() {
		return getSelectedIdentifierVector();
	}

	// ------------------------------------------------------------------ detail

	/** the editor of the records; by default the owner's */
	public DataPropertyAdministrationInlay getAssociatedPropertyAdministrationInlay() {
		return owner.getPropertyAdministrationInlay();
	}

	/** closes the list window (a list in a tab stays) */
	public void closeInstance() {
		if (getFrame() instanceof AbstractDataListFrame) {
			getFrame().closeInstance();
		}
	}

	public void recover(MustContainer inlay) {
		owner.recover(inlay);
	}

	public void detailClosed() {
		owner.detailClosed();
	}

	// ------------------------------------------------------------------ actions

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		generalActionBeginnung();
		try {
			if ("list".equals(command)) {
				// a field with a handler of its own (the scan fields of the counter) books, not lists
				if (!(e.getSource() instanceof MustTextField) || ((MustTextField) e.getSource()).getActionListeners().length == 1) {
					listButtonAction();
				}
			} else if ("new".equals(command)) {
				newButtonAction();
			} else if ("properties".equals(command)) {
				propertyButtonAction();
			} else if ("copy".equals(command)) {
				copyButtonAction();
			} else if ("delete".equals(command)) {
				deleteButtonAction();
			} else if ("print".equals(command)) {
				printButtonAction();
			} else if ("reset".equals(command)) {
				reset();
			}
		} finally {
			generalActionEnding();
		}
	}

	protected void listButtonAction() {
		if (isInputAccepted()) {
			refreshList();
		}
	}

	protected void newButtonAction() {
		DataPropertyAdministrationInlay inlay = getAssociatedPropertyAdministrationInlay();
		if (inlay != null) {
			owner.recover(inlay);
			inlay.newInput();
		}
	}

	protected void propertyButtonAction() {
		Identifier identifier = getSelectedIdentifier();
		DataPropertyAdministrationInlay inlay = getAssociatedPropertyAdministrationInlay();
		if (identifier != null && inlay != null) {
			setMessage(getTranslation("TEXT_LOADING_SINGLE_ENTRY"));
			lastSelectionIdentifier = identifier;
			owner.recover(inlay);
			inlay.loadValues(identifier);
			resetMessage();
		}
	}

	protected void copyButtonAction() {
		Identifier identifier = getSelectedIdentifier();
		DataPropertyAdministrationInlay inlay = getAssociatedPropertyAdministrationInlay();
		if (identifier != null && inlay != null) {
			setMessage(getTranslation("TEXT_LOADING_ENTRY_TO_COPY"));
			owner.recover(inlay);
			inlay.copy(identifier);
			resetMessage();
		}
	}

	/** deletes the selected records after confirmation; records still in use are kept */
	protected void deleteButtonAction() {
		Identifier[] identifiers = getSelectedIdentifiers();
		if (identifiers.length == 0) {
			return;
		}
		Vector<String> lines = new Vector<String>();
		lines.add(getTranslation("TEXT_THIS_ITEM_IS_GOING_TO_BE_DELETED"));
		int[] rows = getSelectedRows();
		for (int i = 0; i < rows.length && i < 10; i++) {
			lines.add(getItem(rows[i]));
		}
		if (rows.length > 10) {
			lines.add("...");
		}
		if (!StandardDialog.generalConfirme(getFrame(), getTranslation("TEXT_CONFIRM_DELETION"), lines)) {
			return;
		}
		DataPropertyAdministrationInlay inlay = getAssociatedPropertyAdministrationInlay();
		int deleted = 0;
		String refusal = null;
		synchronized (listLock) {
			for (Identifier identifier : identifiers) {
				HintContainer hindrance = listDataObject.getDeletionHindrance(identifier);
				if (hindrance != null && hindrance.getHintCount() > 0) {
					refusal = getTranslation("TEXT_ENTRY_MUST_NOT_BE_DELETED") + " " + getTranslation("TEXT_BECAUSE_IT_IS_IN_USE")
							+ " (" + hindrance.getHint() + ")";
				} else if (listDataObject.delete(identifier)) {
					deleted++;
					if (inlay != null && inlay.mainDataObject != null && inlay.mainDataObject.getMode() == DataObject.MODE_LOADED
							&& identifier.equals(inlay.mainDataObject.getIdentifier())) {
						inlay.closeInstance();
					}
				} else {
					refusal = getTranslation("TEXT_ENTRY_COULD_NOT_BE_DELETED");
				}
			}
		}
		clearSelection();
		refreshList();
		if (refusal != null) {
			setMessageToKeep(deleted > 0 ? getTranslation("TEXT_DELETION_UNCOMPLETED") + " " + refusal : refusal);
		} else {
			setMessageToKeep(getTranslation("TEXT_ENTRY_DELETED"));
		}
	}

	/** the view indexes of the selected rows */
	abstract int[] getSelectedRows();

	/** the print of the selected record; none here */
	protected void printButtonAction() {
	}

	// ------------------------------------------------------------------ search form

	/** a new search panel as a tab */
	@Override
	public void newPanel(String title) {
		currentAttributeList = form.newPanel(title);
		mustTabbedPane1 = form.getTabbedPane();
	}

	/** Enter in a search field lists */
	private <T extends MustTextField> T listOnEnter(T field) {
		field.setActionCommand("list");
		field.addActionListener(this);
		return field;
	}

	@Override
	protected MustTextField createTextField(String label, int cols) {
		return listOnEnter(super.createTextField(label, cols));
	}

	/** a search field for the column of the creator's table */
	public MustTextField createTextField(String label, int cols, DataObjectHolder.Creator creator, String column) {
		return createTextField(label, cols);
	}

	/** a field whose words are sought in all text columns */
	public void createTextFieldForGlobalSearch(String label, int cols) {
		globalSearchTextField = createTextField(label, cols);
	}

	@Override
	public MustIntField createIntField(String label, int cols) {
		return listOnEnter(super.createIntField(label, cols));
	}

	@Override
	public MustDateField createDateField(String label) {
		return listOnEnter(super.createDateField(label));
	}

	/** a choice in the current row, without label */
	public HalfDataComboBox createComboBox(DataObject dataObject, String visibleColumn,
			HalfDataComboBox.Variant comboVariant) {
		return createComboBox(null, dataObject, visibleColumn, comboVariant);
	}

	/** a search panel of selectable conditions: column, comparison, value */
	public void newDynamicSearchPanel(String title, int rows, de.lorvatra.util.SearchItem[] searchItems) {
		newPanel(title);
		DynamicSearchPanel panel = new DynamicSearchPanel(this, rows, searchItems);
		dynamicSearchPanels.add(panel);
		currentAttributeList.appendFullRowSpan(panel);
	}

	public void newDynamicSearchPanel(String title, int rows, Vector<de.lorvatra.util.SearchItem> searchItems) {
		newDynamicSearchPanel(title, rows, searchItems.toArray(new de.lorvatra.util.SearchItem[searchItems.size()]));
	}

	/** a button with icon and tool tip; the caller places it */
	public MustButton createButton(String iconName, String text, String toolTip) {
		MustButton button = MustButton.create(iconName, text);
		button.setToolTipText(toolTip);
		return button;
	}

	public ImageIcon getImageIcon(String name) {
		return GlobalInWuicStd.getInstanceStd().getImageIcon(name);
	}

	/** a status line of the inlay's own, for inlays outside a list window */
	public void buildStatusLabel() {
		if (statusLabel == null) {
			statusLabel = new MustStatusLabel();
			panelBottom.add(statusLabel, BorderLayout.SOUTH);
		}
	}

	@Override
	public void setMessage(String message) {
		if (statusLabel != null) {
			statusLabel.setStatus(message);
		} else {
			super.setMessage(message);
		}
	}

	@Override
	public void setMessageToKeep(String message, int mode) {
		if (statusLabel != null) {
			statusLabel.setRemainStatus(message);
		} else {
			super.setMessageToKeep(message, mode);
		}
	}

	@Override
	public void resetMessage() {
		if (statusLabel != null) {
			statusLabel.reset();
		} else {
			super.resetMessage();
		}
	}

	@Override
	protected void free() {
		if (listThread != null) {
			listThread.obsolet = true;
		}
		if (listDataObject != null) {
			synchronized (listLock) {
				listDataObject.removeDataChangeListener(dataChangeListener);
				listDataObject.free();
			}
		}
		super.free();
	}
}
