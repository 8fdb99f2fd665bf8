/*
 * Shows a read-only, sortable table of log rows (type, message, time) above a Clear button that
 * replaces the table model with an empty one. The constructor registers the panel with the RFID
 * controller. reactivate and deactivate register and unregister it only when gotRFID is true. log
 * may be called from any thread and posts each row addition to the AWT event queue.
 */
package lib.wui;

import de.lorvatra.wuic.DefaultTimeCellRenderer;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustPanel;
import de.lorvatra.wuic.MustTable;
import de.lorvatra.wuic.MustTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Time;

import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import lib.common.R;

public class RFIDConsoleInlay extends MustContainer {

  /**
   * Overrides isCellEditable so that no cell can be edited.
   */
  private class TableModel extends MustTableModel {
    public TableModel(Object[][] data, Object[] columnNames) {
      super(data, columnNames);
    }
    // be read only
    public boolean isCellEditable(int row, int column) {
      return false;
    }
  }

  /**
   * The table lives for the panel's whole life, while model is replaced on every clear.
   */
  private MustTable table = new MustTable();
  private TableModel model;

  public RFIDConsoleInlay(Owner owner) {
    super(owner);
    setLayout(new BorderLayout());
    setTitle(R.getString("RFID_Console"));
    add(new JScrollPane(table), BorderLayout.CENTER);
    MustButton buttonClear = new MustButton(R.getString("Clear"));
    MustPanel buttonPanel = new MustPanel();
    buttonPanel.add(buttonClear);
    add(buttonPanel, BorderLayout.SOUTH);
    buttonClear.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        generalActionBeginnung();
        initModel();
      }
    });
    // On this first call the table has no columns yet, so the default widths are used.
    initModel();
    table.setPreferredScrollableViewportSize(new Dimension(500, 100));
    // Registration here happens regardless of gotRFID, unlike in reactivate.
    GlobalInWui.getInstance().getRFIDController().setRFIDConsoleInlay(this);
  }

  private void initModel() {
    Object[][] data = new Object[0][3];
    model = new TableModel(data, new String[] {
      R.getString("Typ"), R.getString("Information"), R.getString("Zeit")
    });
    // Replacing the model can rebuild the columns, so widths the user has already adjusted are
    // read first and reapplied afterwards. On the first call the column count is 0 and this is
    // skipped.
    int [] oldColumnWidth = null;
    if (table.getColumnModel().getColumnCount() > 0) {
      oldColumnWidth = new int[3];
      for (int j = 0; j < oldColumnWidth.length; j++) {
        oldColumnWidth[j] = table.getColumnModel().getColumn(j).getWidth();
      }
    }
    table.setModel(model);
    // A new sorter is needed because each sorter is bound to one model instance.
    table.setRowSorter(new TableRowSorter<TableModel>(model));
    if (oldColumnWidth != null) {
      setPreferredColumnWidth(oldColumnWidth);
    } else {
      setPreferredColumnWidth(new int[] { 70, 400, 100 }); // width 70 for column 0 (Type)
    }
    // time column
    table.getColumnModel().getColumn(2).setCellRenderer(new DefaultTimeCellRenderer());
  }

  public boolean reactivate() {
    if (GlobalInWui.getInstance().gotRFID()) {
      GlobalInWui.getInstance().getRFIDController().setRFIDConsoleInlay(this);
    }
    return true;
  }

  public boolean deactivate() {
    if (GlobalInWui.getInstance().gotRFID()) {
      GlobalInWui.getInstance().getRFIDController().setRFIDConsoleInlay(null);
    }
    return true;
  }

  public void ensureUserCanSeeIt() {
    getFrame().requestFocus();
  }

  public void log(final String info) {
    log("Info", info);
  }

  public void log(final String type, final String message) {
    // Swing models must be changed on the event dispatch thread, and callers may log from other
    // threads.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        model.addRow(new Object[] { type, message, new Time(System.currentTimeMillis()) });
        // The last model row is mapped to its view position, because an active sort may place the
        // new row anywhere, not only at the bottom.
        selectListIndex(table.getRowSorter().convertRowIndexToView(model.getRowCount() - 1));
      }
    });
  }

  private final void selectListIndex(int indexToSelect) {
    table.ensureIndexIsVisible(indexToSelect);
  }

  public boolean isClosingAllowed(int closeConfirmId) {
    return true;
  }

  public void setPreferredColumnWidth(int[] columnWidth) {
    // Columns are indexed by the array length, so the array must not be longer than the column
    // count.
    for (int i = 0; i < columnWidth.length; i++) {
      TableColumn column = table.getColumnModel().getColumn(i);
      column.setPreferredWidth(columnWidth[i]);
    }
  }
}
