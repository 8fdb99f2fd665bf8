/*
 * A modal picker: the subclass supplies the query parts and the row text, fillList runs the query
 * on the list DataObject and fills a single-selection IdentifiedList, and choose stores the
 * selected Identifier and hides the dialog. The form area built by the superclass is moved into a
 * new top panel above the list, with the List button beneath it. Text fields made through
 * createTextField rerun fillList on Enter, and the global search field adds a condition over the
 * text columns. setListDataObject must come before any fill, including the automatic one in
 * creationEnding.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.middle.MessageSet;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A modal search list: the search form of the subclass, the List button, one line
 * (getRowString()) per record of the list DataObject, OK and Cancel. After OK,
 * getChosenIdentifier() is the record picked.
 */
public abstract class SimpleDataSelectDialog extends DataSelectDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Set through setListDataObject; fillList uses it directly, so it must be set before the first
	 * listing.
	 */
	protected DataObject listDataObject;
	/**
	 * Assigned only in choose and never reset here, so a reused dialog keeps its previous pick
	 * until a new choice replaces it.
	 */
	protected Identifier choosenIdentifier;
	protected IdentifiedList centerList = new IdentifiedList();
	protected JPanel panelSelectButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	protected MustButton buttonList = new MustButton(getTranslation("TEXT_LIST_BUTTON"));
	protected MustTextField globalSearchTextField;

	private final MustButton buttonOk = new MustButton(getTranslation("TEXT_CHOOSE_BUTTON"));
	private boolean autoInitialListFill = true;

	public SimpleDataSelectDialog(Frame owner) {
		super(owner);
		JPanel top = new JPanel(new BorderLayout());
		// The form area is taken out of the content pane and re-added inside top, so the search
		// form and the List button sit above the list.
		getContentPane().remove(form.formArea);
		top.add(form.formArea, BorderLayout.CENTER);
		top.add(panelSelectButtons, BorderLayout.SOUTH);
		JPanel center = new JPanel(new BorderLayout());
		center.add(top, BorderLayout.NORTH);
		center.add(new JScrollPane(centerList), BorderLayout.CENTER);
		getContentPane().add(center, BorderLayout.CENTER);

		buttonList.setToolTipText(getTranslation("TEXT_FILLS_LIST_ACCORDING_SELECTION"));
		buttonList.addActionListener(e -> fillList());
		panelSelectButtons.add(buttonList);
		centerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		centerList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click chooses only when a row is selected, and then it takes the same
				// path as OK.
				if (e.getClickCount() == 2 && centerList.getSelectedIndex() >= 0) {
					choose();
				}
			}
		});
		buttonOk.setToolTipText(getTranslation("TEXT_CHOOSES_SELECTED_ENTRY"));
		buttonOk.setSelectDependence(centerList, false);
		buttonOk.addActionListener(e -> choose());
		panelButtons.add(buttonOk);
		MustButton buttonCancel = new MustButton(getTranslation("TEXT_CANCEL_BUTTON"));
		buttonCancel.addActionListener(e -> setVisible(false));
		panelButtons.add(buttonCancel);
		getRootPane().setDefaultButton(buttonOk);
	}

	/** a dialog above another dialog */
	public SimpleDataSelectDialog(MustDialog owner) {
		// frameOf climbs the chain of owners up to the first Frame, so the new dialog is owned by
		// the enclosing frame rather than by the dialog passed in.
		this(frameOf(owner));
	}

	static Frame frameOf(Window window) {
		while (window != null && !(window instanceof Frame)) {
			window = window.getOwner();
		}
		// Returns null when no Frame is found, and also for a null window.
		return (Frame) window;
	}

	// ------------------------------------------------------------------ hooks

	protected abstract String getSelectionFields();

	protected abstract String getWhereCondition();

	protected abstract String getOrderByFields();

	/** the line of the current row of the list DataObject */
	protected abstract String getRowString();

	/** the record selected may be chosen */
	protected boolean isSelectionAccepted() {
		return true;
	}

	// ------------------------------------------------------------------ list

	public void setListDataObject(DataObject listDataObject) {
		this.listDataObject = register(listDataObject);
	}

	public void setAutoInitialListFill(boolean autoInitialListFill) {
		this.autoInitialListFill = autoInitialListFill;
	}

	/** lists at once unless switched off */
	@Override
	public void creationEnding() {
		super.creationEnding();
		// setAutoInitialListFill has an effect only if it is called before creationEnding runs.
		if (autoInitialListFill) {
			fillList();
		}
	}

	/** lists the records that match the search form */
	protected void fillList() {
		generalActionBeginnung();
		setMessage(getTranslation("TEXT_LOADING_SELECTION"));
		centerList.getIdModel().removeAllElements();
		StringBuilder where = new StringBuilder(nullToEmpty(getWhereCondition()).trim());
		if (globalSearchTextField != null && globalSearchTextField.getText().trim().length() > 0) {
			// The global search condition is joined with and() to the subclass condition; a blank
			// search field adds nothing.
			AbstractDataListInlay.and(where,
					AbstractDataListInlay.globalSearchCondition(listDataObject, globalSearchTextField.getText().trim(), null));
		}
		String orderBy = nullToEmpty(getOrderByFields()).trim();
		// An empty WHERE or ORDER BY text is passed as null rather than as an empty string.
		listDataObject.select(getSelectionFields(), where.length() == 0 ? null : where.toString(),
				orderBy.length() == 0 ? null : orderBy);
		int count = 0;
		boolean partial = false;
		while (listDataObject.nextRow()) {
			// The loop reads one row past the limit to learn that more exist: with maxListEntries
			// 100, the 101st nextRow sets partial and stops the loop, so 100 lines are listed and
			// the message gets the partial note.
			if (count >= maxListEntries) {
				partial = true;
				break;
			}
			centerList.getIdModel().addElement(getRowString(), listDataObject.getIdentifier());
			count++;
		}
		// This also runs after the break, so the query is closed after an early stop too.
		listDataObject.closeQuery();
		if (count == 0) {
			setMessageToKeep(getTranslation("TEXT_NO_ENTRY_IS_MATCHING_SELECTION"), MessageSet.NO_DIALOG);
		} else {
			setMessageToKeep(count + getTranslation("TEXT_ENTRIES") + (partial ? " " + getTranslation("TEXT_PARTIAL_LISTING") : ""),
					MessageSet.NO_DIALOG);
			// The first row is preselected and focused, so OK or Enter can choose it at once.
			centerList.setSelectedIndex(0);
			centerList.requestFocusInWindow();
		}
		generalActionEnding();
	}

	private static String nullToEmpty(String text) {
		return text == null ? "" : text;
	}

	private void choose() {
		// isSelectionAccepted lets a subclass refuse the selection, and the dialog then stays
		// open.
		if (getSelectedIdentifier() != null && isSelectionAccepted()) {
			choosenIdentifier = getSelectedIdentifier();
			setVisible(false);
		}
	}

	/** the record picked with OK, null after Cancel */
	public Identifier getChosenIdentifier() {
		return choosenIdentifier;
	}

	public Identifier getSelectedIdentifier() {
		return centerList.getSelectedIdentifier();
	}

	// ------------------------------------------------------------------ search form

	/** Enter in a search field lists */
	@Override
	public MustTextField createTextField(String label, int cols) {
		MustTextField field = super.createTextField(label, cols);
		field.addActionListener(e -> fillList());
		return field;
	}

	/** a field whose words are sought in all text columns */
	public void createTextFieldForGlobalSearch(String label, int cols) {
		// Made through createTextField, so this field also lists on Enter, and fillList reads its
		// trimmed text.
		globalSearchTextField = createTextField(label, cols);
	}

	/** a choice of the rows of source, headed by "<all>" */
	public HalfDataComboBox createComboBox(String label, DataObject source, String visibleColumn) {
		// The source is registered just as the list DataObject is.
		return form.append(currentAttributeList, label, new HalfDataComboBox(register(source), visibleColumn));
	}

	/** a form panel below the tabs of newPanel(title) */
	public void newAdditionalPanelBelowTabs() {
		newPanel();
	}
}
