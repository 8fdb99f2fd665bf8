/*
 * Builds the table part of a list inlay. createListArea() makes a RecordSelectTableModel from
 * getColumnNames() and a RecordSelectTable whose renderer applies per-cell colours; it also adds
 * the details button and the inquiry history. During a listing, addCurrentRow() asks
 * getRowObjects() for the cells of the current record and collects any colours set through
 * setCellProperty() in that call. It then adds the row with its Identifier on the event queue
 * through EQP. Selection, browsing from a presentation (hasNext, getNextIdentifier,
 * getPreviousIdentifier), printing and HTML export all work on the table's identifiers. Where rows
 * are passed between table and model, they are converted between view and model indices.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.CellProperties;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.print.DataPropertyPrint;
import de.lorvatra.print.TableToHTML;
import de.lorvatra.util.Browser;
import de.lorvatra.util.Help;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

/**
 * A list inlay that shows the records in a table: one row of getRowObjects() (or of the columns
 * of createTableIndiv()) per record.
 */
public abstract class ColumnDataListInlay extends AbstractDataListInlay {

	private static final long serialVersionUID = 1L;

	/** a text area for a raw SQL condition, with its own help topic (F1) */
	public static class ExpertSearchTextArea extends MustTextArea {

		private static final long serialVersionUID = 1L;

		/**
		 * Four rows of fifty columns, wrapping long lines.
		 */
		ExpertSearchTextArea() {
			setRows(4);
			setColumns(50);
			setLineWrap(true);
		}

		/**
		 * F1 while focused shows the topic context, or context.html#anchor when an anchor is
		 * given; for example, "search" with "x" gives "search.html#x".
		 */
		public void setHelpContext(final String context, final String anchor) {
			getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help");
			getActionMap().put("help", new AbstractAction() {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					Help.showTopic(anchor == null ? context : context + ".html#" + anchor);
				}
			});
		}
	}

	protected RecordSelectTable selectTable;
	protected RecordSelectTableModel selectTableModel;
	protected TableIndiv tableIndiv;
	protected MustButton buttonPresent;
	protected DataPresentationInlay.Creator presentationCreator;
	protected DataPresentationInlay presentationInstance;
	protected InquiryHistory inquiryHistory;
	protected ExpertSearchTextArea expertSearchTextArea;
	/** 1 while a row is being updated in place (see getRowObjects() of the subclass) */
	protected int listModification;

	/** colours of single cells, by model row and column */
	private Map<Integer, CellProperties[]> cellProperties;
	/**
	 * Colours of the row being built; addCurrentRow() resets it before each getRowObjects() call.
	 */
	private CellProperties[] rowCellProperties;

	public ColumnDataListInlay(AbstractDataListInlay.Owner owner) {
		super(owner);
	}

	public ColumnDataListInlay(AbstractDataListInlay.Owner owner, AbstractDataListInlay.Variant variant) {
		super(owner, variant);
	}

	// ------------------------------------------------------------------ hooks

	/** builds the search form; called within the constructor */
	protected void initCalledByColumnDataListArea() {
	}

	/** columns given as objects; if null, getColumnNames() and getRowObjects() are used */
	protected TableIndiv createTableIndiv() {
		// With null, tableIndiv stays unset; the defaults of getColumnNames() and getRowObjects()
		// read tableIndiv, so a subclass returning null overrides those two.
		return null;
	}

	protected String[] getColumnNames() {
		return tableIndiv.getColumnNames();
	}

	/** the cells of the current row of the list DataObject */
	protected Object[] getRowObjects() {
		return tableIndiv.getRowObjects();
	}

	/** shows the records in a presentation (read-only); none by default */
	protected DataPresentationInlay.Creator getPresentationCreator() {
		return presentationCreator;
	}

	/** the print of the selected record; the list window's by default */
	protected Class<? extends DataPropertyPrint> getPrintClass() {
		// Only an owner of type ColumnDataListFrameForInlay can supply a print class; any other
		// owner gives null, which hides the print button.
		return owner instanceof ColumnDataListFrameForInlay ? ((ColumnDataListFrameForInlay) owner).getPrintClass() : null;
	}

	// ------------------------------------------------------------------ building

	@Override
	void createListArea() {
		// Created before any row exists, because both the renderer and addCurrentRow() use it.
		cellProperties = new HashMap<Integer, CellProperties[]>();
		TableIndiv indiv = createTableIndiv();
		if (indiv != null) {
			tableIndiv = indiv;
		}
		selectTableModel = new RecordSelectTableModel(getColumnNames());
		selectTable = new RecordSelectTable(selectTableModel);
		selectTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The table's default renderer is kept and wrapped, so each cell renders as usual and is
		// then recoloured.
		final TableCellRenderer defaultRenderer = selectTable.getDefaultRenderer(Object.class);
		selectTable.setDefaultRenderer(Object.class, new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				Component c = defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// Selected cells keep the selection colours of the default renderer.
				if (!isSelected) {
					// Colours are keyed by model row and column, so the view indices are
					// converted; a row without an entry, or a column beyond its array, gets the
					// table's colours.
					CellProperties[] properties = cellProperties.get(table.convertRowIndexToModel(row));
					int modelColumn = table.convertColumnIndexToModel(column);
					CellProperties p = properties != null && modelColumn < properties.length ? properties[modelColumn] : null;
					// Colours are strings in the form Color.decode reads, such as "#FF0000". Both
					// colours are set on every call because the renderer component is reused for
					// other cells.
					c.setForeground(p != null && p.getForeground() != null ? Color.decode(p.getForeground()) : table.getForeground());
					c.setBackground(p != null && p.getBackground() != null ? Color.decode(p.getBackground()) : table.getBackground());
				}
				return c;
			}
		});
		if (tableIndiv != null) {
			setPreferredColumnWidth(tableIndiv.getPreferredSizes());
			for (int i = 0; i < tableIndiv.size(); i++) {
				if (tableIndiv.getToolTipText(i) != null) {
					selectTable.setColumnToolTipText(tableIndiv.getToolTipText(i), i);
				}
			}
		}
		listScrollPane.setViewportView(selectTable);
		selectTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click opens the record if the properties button is visible and enabled;
				// otherwise it presents the record if the details button is.
				if (e.getClickCount() == 2) {
					if (buttonProperties.isVisible() && buttonProperties.isEnabled()) {
						buttonProperties.doClick();
					} else if (buttonPresent.isVisible() && buttonPresent.isEnabled()) {
						buttonPresent.doClick();
					}
				}
			}
		});
		buttonPresent = MustButton.create("hypertext16.png", getTranslation("TEXT_DETAILS"));
		buttonPresent.setToolTipText(getTranslation("TEXT_PRESENTS_SELECTED_ENTRY"));
		buttonPresent.setActionCommand("present");
		buttonPresent.addActionListener(this);
		// Inserted as the first button of the panel.
		panelButtons.add(buttonPresent, 0);
		buttonPresent.setSelectDependence(selectTable, true);
		buttonProperties.setSelectDependence(selectTable, false);
		buttonCopy.setSelectDependence(selectTable, false);
		buttonDelete.setSelectDependence(selectTable, true);
		buttonPrint.setSelectDependence(selectTable, false);
		// The history reruns the listing through refreshList().
		inquiryHistory = new InquiryHistory(new Runnable() {
			public void run() {
				refreshList();
			}
		});
		panelSelectButtons.add(inquiryHistory, 0);
	}

	@Override
	void initCalledByListArea() {
		// The subclass builds its search form first; the button visibility then follows the hooks,
		// which may use what the form set up.
		initCalledByColumnDataListArea();
		buttonPresent.setVisible(getPresentationCreator() != null);
		buttonPrint.setVisible(getPrintClass() != null);
	}

	public void setPreferredColumnWidth(int[] widths) {
		int total = 0;
		// Widths beyond the table's column count are ignored. The viewport width becomes the sum
		// of the rest, keeping its height; {100, 50} on three columns gives 150.
		for (int i = 0; i < widths.length && i < selectTable.getColumnCount(); i++) {
			selectTable.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
			total += widths[i];
		}
		selectTable.setPreferredScrollableViewportSize(
				new Dimension(total, selectTable.getPreferredScrollableViewportSize().height));
	}

	public void setPreferredColumnWidth(Vector<Integer> widths) {
		// Elements must not be null, since unboxing a null throws NullPointerException.
		int[] w = new int[widths.size()];
		for (int i = 0; i < w.length; i++) {
			w[i] = widths.get(i);
		}
		setPreferredColumnWidth(w);
	}

	public void setMaxColumnWidth(int column, int width) {
		selectTable.getColumnModel().getColumn(column).setMaxWidth(width);
	}

	/** colours a cell of the row that getRowObjects() is building */
	public void setCellProperty(int column, CellProperties properties) {
		// Grows the array to the table's column count, or to column + 1 if that is larger, keeping
		// earlier entries; 5 columns and column 7 give length 8.
		if (rowCellProperties == null || rowCellProperties.length <= column) {
			CellProperties[] grown = new CellProperties[Math.max(column + 1, selectTableModel.getColumnCount())];
			if (rowCellProperties != null) {
				System.arraycopy(rowCellProperties, 0, grown, 0, rowCellProperties.length);
			}
			rowCellProperties = grown;
		}
		rowCellProperties[column] = properties;
	}

	public void setInitialXLocation(int x) {
		if (getFrame() instanceof AbstractDataListFrame) {
			((AbstractDataListFrame) getFrame()).setInitialXLocation(x);
		}
	}

	public void setInitialYLocation(int y) {
		if (getFrame() instanceof AbstractDataListFrame) {
			((AbstractDataListFrame) getFrame()).setInitialYLocation(y);
		}
	}

	/** a choice of how a search text matches: fragment, whole word or exact */
	public RadioButtonPanel createFragmentExactChoice() {
		// Keys F, W and E stand for fragment, whole word and exact; fragment is preselected, and
		// the panel is appended to the current search panel.
		RadioButtonPanel choice = new RadioButtonPanel(new String[] { "F", "W", "E" }, new String[] {
				getTranslation("TEXT_FRAGMENT"), getTranslation("TEXT_WORD"), getTranslation("TEXT_EXACT") });
		choice.setSelectedKey("F");
		append(choice);
		return choice;
	}

	/** a search panel (tab) for a raw SQL condition that is added to the search */
	public void newPanelWithExpertSearchTextArea(String title) {
		newPanel(title);
		expertSearchTextArea = new ExpertSearchTextArea();
		currentAttributeList.appendFullRowSpan(new JScrollPane(expertSearchTextArea));
	}

	@Override
	public String getElaboratedWhereCondition() {
		String where = super.getElaboratedWhereCondition();
		if (expertSearchTextArea != null && expertSearchTextArea.getText().trim().length() > 0) {
			String expert = expertSearchTextArea.getText().trim();
			// The raw condition is joined by and, each side parenthesised: "a = 1" and "b = 2"
			// give "(a = 1) and (b = 2)". Alone, it is used as it stands.
			return where.length() == 0 ? expert : "(" + where + ") and (" + expert + ")";
		}
		return where;
	}

	// ------------------------------------------------------------------ filling

	@Override
	void addCurrentRow() {
		// Cleared before getRowObjects(), so only colours set during that call belong to this row.
		rowCellProperties = null;
		final Object[] row = getRowObjects();
		final Identifier identifier = getListDataObject().getIdentifier();
		if (rowCellProperties != null) {
			// The renderer looks colours up by model row, so listIndex - 1 has to match the index
			// this row gets in the model.
			cellProperties.put(listIndex - 1, rowCellProperties);
		}
		// The cells and identifier are captured now, while the list DataObject is still on this
		// record, and added to the model through EQP.run.
		EQP.run(new Runnable() {
			public void run() {
				selectTableModel.addIndexedRow(row, identifier);
			}
		});
	}

	@Override
	public void removeAllOfTheList() {
		EQP.run(new Runnable() {
			public void run() {
				// Colours are cleared in the same queued step as the rows, so none carries over to
				// a new row at the same index.
				cellProperties.clear();
				selectTableModel.removeAll();
			}
		});
	}

	@Override
	protected void listButtonAction() {
		// Records the current search in the history before listing.
		inquiryHistory.record();
		super.listButtonAction();
	}

	protected void repaintSelectTable() {
		EQP.run(new Runnable() {
			public void run() {
				selectTable.repaint();
			}
		});
	}

	/** the state of an update of a single row, see getRowObjects() */
	public int getListModification() {
		return listModification;
	}

	/** deletes the record; true if done */
	protected boolean delete(Identifier identifier) {
		return getListDataObject().delete(identifier);
	}

	// ------------------------------------------------------------------ selection

	@Override
	public Identifier[] getSelectedIdentifiers() {
		return selectTable.getSelectedIdentifiers();
	}

	@Override
	public void clearSelection() {
		selectTable.clearSelection();
	}

	@Override
	int[] getSelectedRows() {
		// View rows become model rows, the indices the model and getItem() use.
		int[] rows = selectTable.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			rows[i] = selectTable.convertRowIndexToModel(rows[i]);
		}
		return rows;
	}

	public void selectListIndex(int index) {
		// Takes a view row index.
		selectTable.setRowSelectionInterval(index, index);
		selectTable.ensureIndexIsVisible(index);
	}

	/** the cells of the row (model index), joined by " / " */
	@Override
	public String getItem(int index) {
		StringBuilder item = new StringBuilder();
		for (int i = 0; i < selectTableModel.getColumnCount(); i++) {
			Object value = selectTableModel.getValueAt(index, i);
			// Nulls, icons and empty cells are left out; cells "A", "" and "B" give "A / B".
			if (value != null && !(value instanceof javax.swing.Icon) && value.toString().length() > 0) {
				if (item.length() > 0) {
					item.append(" / ");
				}
				item.append(value);
			}
		}
		return item.toString();
	}

	@Override
	protected void requestListingFocus() {
		selectTable.requestFocusInWindow();
	}

	// ------------------------------------------------------------------ browsing in a presentation

	private int getRowOf(Identifier identifier) {
		// Linear search over model rows that returns the matching view row; the result is -1 if
		// the identifier is not listed or is null.
		for (int i = 0; i < selectTableModel.getRowCount(); i++) {
			if (selectTableModel.getIdentifier(i).equals(identifier)) {
				return selectTable.convertRowIndexToView(i);
			}
		}
		return -1;
	}

	/** there is a row after the one presented last */
	public boolean hasNext() {
		int row = getRowOf(lastSelectionIdentifier);
		// False when the presented record is no longer listed or is the last row shown.
		return row >= 0 && row < selectTable.getRowCount() - 1;
	}

	/** the record after the one presented last; with select it is also selected in the list */
	public Identifier getNextIdentifier(boolean select) {
		return step(1, select);
	}

	public Identifier getPreviousIdentifier(boolean select) {
		return step(-1, select);
	}

	private Identifier step(int direction, boolean select) {
		// A record no longer listed gives -1; one step forward then reaches row 0, while one step
		// back gives -2 and returns null.
		int row = getRowOf(lastSelectionIdentifier) + direction;
		if (row < 0 || row >= selectTable.getRowCount()) {
			return null;
		}
		// Updated even without select, so the next step continues from the new record.
		lastSelectionIdentifier = selectTable.getIdentifier(row);
		if (select) {
			selectTable.setRowSelectionInterval(row, row);
			selectTable.ensureIndexIsVisible(row);
		}
		return lastSelectionIdentifier;
	}

	// ------------------------------------------------------------------ actions

	@Override
	public void actionPerformed(ActionEvent e) {
		if ("present".equals(e.getActionCommand())) {
			// The finally block runs generalActionEnding() even if presenting throws.
			generalActionBeginnung();
			try {
				presentButtonAction();
			} finally {
				generalActionEnding();
			}
		} else {
			super.actionPerformed(e);
		}
	}

	/** shows the selected records in the presentation */
	protected void presentButtonAction() {
		DataPresentationInlay.Creator creator = getPresentationCreator();
		if (creator != null && getSelectedIdentifier() != null) {
			// Start point for next and previous browsing; the presentation gets this inlay as its
			// supporter for that.
			lastSelectionIdentifier = getSelectedIdentifier();
			presentationInstance = creator.getInstance();
			presentationInstance.setNextPreviousSupporter(this);
			presentationInstance.present(getSelectedIdentifierVector());
		}
	}

	/** prints the selected record with the print class */
	@Override
	protected void printButtonAction() {
		Identifier identifier = getSelectedIdentifier();
		Class<? extends DataPropertyPrint> printClass = getPrintClass();
		if (identifier != null && printClass != null) {
			try {
				// The print class needs a no-argument constructor; failing to create an instance
				// is only logged.
				printClass.getDeclaredConstructor().newInstance().print(identifier);
			} catch (ReflectiveOperationException e) {
				Logger.getInstance().error(getClass(), e);
			}
		}
	}

	/** writes the table as shown into an HTML file and opens it */
	public void printAsShown(String outputDir, String fileBaseName, String title, String templateName) {
		try {
			final TableToHTML tableToHTML = new TableToHTML(sd, outputDir, fileBaseName, title, templateName, selectTable);
			// The export runs on its own thread after start(); the file opens in the browser only
			// if that thread reports success.
			tableToHTML.addThreadDoneListener(new ThreadDoneListener() {
				public void threadDone(ThreadDoneEvent e) {
					if (e.wasSuccessful()) {
						Browser.openFile(tableToHTML.getOutputPath());
					}
				}
			});
			tableToHTML.start();
		} catch (IOException e) {
			// A failure while setting up the export is logged, and its message is kept for the
			// user.
			Logger.getInstance().error(getClass(), e);
			setMessageToKeep(e.getMessage());
		}
	}

	/** ends a listing that extended the previous one; lists replace their rows by default */
	public void resetExtensionMode() {
	}

	@Override
	protected void free() {
		if (presentationCreator != null) {
			presentationCreator.destroyInstance();
		}
		super.free();
	}
}
