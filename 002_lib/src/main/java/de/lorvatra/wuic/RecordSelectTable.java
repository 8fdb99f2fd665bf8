package de.lorvatra.wuic;

import de.lorvatra.dataobj.Identifier;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A table of records (a RecordSelectTableModel): tells AnySelectionListeners about selection
 * changes, gives the Identifiers of the selected rows, offers a context menu and can store its
 * column layout. Icons in cells are shown as images, dates as dd.MM.yyyy.
 */
@SuppressWarnings("serial")
public class RecordSelectTable extends MustTable {

	private Vector<AnySelectionListener> anySelectionListeners = new Vector<AnySelectionListener>();

	/**
	 * Header tool tips by model column index.
	 */
	private HashMap<Integer, String> columnToolTipTexts = new HashMap<Integer, String>();

	private boolean columnLayoutChanged;

	public RecordSelectTable() {
		super();
		setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				setIcon(null);
				setToolTipText(null);
				setHorizontalAlignment(value instanceof Number ? SwingConstants.RIGHT : SwingConstants.LEFT);
				if (value instanceof Icon) {
					setText(null);
					setIcon((Icon) value);
					setHorizontalAlignment(SwingConstants.CENTER);
					if (value instanceof ImageIcon) {
						setToolTipText(((ImageIcon) value).getDescription());
					}
				} else if (value instanceof java.util.Date) {
					setText(new SimpleDateFormat("dd.MM.yyyy").format((java.util.Date) value));
				}
				return this;
			}
		});
		getSelectionModel().addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				fireSelectionChanged();
			}
		});
		getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			public void columnMoved(TableColumnModelEvent e) {
				if (e.getFromIndex() != e.getToIndex()) {
					columnLayoutChanged = true;
				}
			}

			public void columnMarginChanged(ChangeEvent e) {
				if (getTableHeader() != null && getTableHeader().getResizingColumn() != null) {
					columnLayoutChanged = true;
				}
			}

			public void columnAdded(TableColumnModelEvent e) {
			}

			public void columnRemoved(TableColumnModelEvent e) {
			}

			public void columnSelectionChanged(ListSelectionEvent e) {
			}
		});
	}

	public RecordSelectTable(RecordSelectTableModel model) {
		this();
		setModel(model);
	}

	public void setModel(TableModel model) {
		super.setModel(model);
		if (model instanceof RecordSelectTableModel) {
			((RecordSelectTableModel) model).table = this;
		}
	}

	protected JTableHeader createDefaultTableHeader() {
		return new JTableHeader(columnModel) {
			public String getToolTipText(MouseEvent e) {
				int column = columnAtPoint(e.getPoint());
				return column < 0 ? null : columnToolTipTexts.get(convertColumnIndexToModel(column));
			}
		};
	}

	protected String getAppResStr(String key) {
		return GlobalInWuicStd.getInstanceStd().getAppResStr(key);
	}

	protected ImageIcon getImageIcon(String name) {
		return GlobalInWuicStd.getInstanceStd().getImageIcon(name);
	}

	private RecordSelectTableModel getRecordModel() {
		return (RecordSelectTableModel) getModel();
	}

	/**
	 * The Identifier of the row at viewRow.
	 */
	public Identifier getIdentifier(int viewRow) {
		return getRecordModel().getIdentifier(convertRowIndexToModel(viewRow));
	}

	/**
	 * The Identifier of the selected row (the first if several are), null if none is selected.
	 */
	public Identifier getSelectedIdentifier() {
		int row = getSelectedRow();
		return row < 0 ? null : getIdentifier(row);
	}

	public Identifier[] getSelectedIdentifiers() {
		Vector<Identifier> identifiers = new Vector<Identifier>();
		for (int row : getSelectedRows()) {
			Identifier identifier = getIdentifier(row);
			if (identifier != null) {
				identifiers.add(identifier);
			}
		}
		return identifiers.toArray(new Identifier[identifiers.size()]);
	}

	public void addAnySelectionListener(AnySelectionListener l) {
		anySelectionListeners.add(l);
	}

	/**
	 * Tells the listeners the current selection.
	 */
	public void fireSelectionChanged() {
		AnySelectionChangedEvent event = new AnySelectionChangedEvent(getSelectedRowCount());
		for (AnySelectionListener l : new Vector<AnySelectionListener>(anySelectionListeners)) {
			l.selectionChanged(event);
		}
	}

	/**
	 * Header tool tips, one for each column in model order.
	 */
	public void setColumnToolTipText(Vector<String> texts) {
		for (int i = 0; i < texts.size(); i++) {
			columnToolTipTexts.put(i, texts.get(i));
		}
	}

	public void setColumnToolTipText(String text, int column) {
		columnToolTipTexts.put(column, text);
	}

	public void setPopupReceiver(MustPopupMenu.PopupReceiver receiver) {
		setPopupReceiver(null, receiver);
	}

	/**
	 * On a right click, selects the row under the mouse (if it is not selected) and lets
	 * receiver fill a menu at the mouse; commands of its items go to actionListener.
	 */
	public void setPopupReceiver(final ActionListener actionListener, final MustPopupMenu.PopupReceiver receiver) {
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			public void mouseReleased(MouseEvent e) {
				popup(e);
			}

			private void popup(MouseEvent e) {
				if (!e.isPopupTrigger()) {
					return;
				}
				int row = rowAtPoint(e.getPoint());
				if (row >= 0 && !isRowSelected(row)) {
					setRowSelectionInterval(row, row);
				}
				MustPopupMenu menu = new MustPopupMenu(actionListener, RecordSelectTable.this);
				Point location = e.getLocationOnScreen();
				menu.setLocation(location.x, location.y);
				receiver.setPopupMenu(menu);
			}
		});
	}

	/**
	 * True if the user moved or resized a column since the last call.
	 */
	public boolean getColumnLayoutChangedAndReset() {
		boolean changed = columnLayoutChanged;
		columnLayoutChanged = false;
		return changed;
	}

	/**
	 * Writes the order and widths of the columns.
	 */
	public void saveColumnLayout(OutputStream out) throws IOException {
		Properties layout = new Properties();
		for (int i = 0; i < getColumnCount(); i++) {
			TableColumn column = getColumnModel().getColumn(i);
			layout.setProperty("column." + i, column.getModelIndex() + "," + column.getWidth());
		}
		layout.storeToXML(out, null);
	}

	/**
	 * Restores what saveColumnLayout wrote; columns the layout does not know stay as they are.
	 */
	public void restoreColumnLayout(InputStream in) throws IOException {
		Properties layout = new Properties();
		layout.loadFromXML(in);
		for (int i = 0; i < getColumnCount(); i++) {
			String entry = layout.getProperty("column." + i);
			if (entry == null) {
				continue;
			}
			String[] parts = entry.split(",");
			int modelIndex = Integer.parseInt(parts[0]);
			for (int j = i; j < getColumnCount(); j++) {
				TableColumn column = getColumnModel().getColumn(j);
				if (column.getModelIndex() == modelIndex) {
					getColumnModel().moveColumn(j, i);
					column.setPreferredWidth(Integer.parseInt(parts[1]));
					break;
				}
			}
		}
		columnLayoutChanged = false;
	}

}
