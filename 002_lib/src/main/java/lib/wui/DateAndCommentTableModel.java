/*
 * Serves a fixed grid of 100 rows as a Swing table model backed by all rows of one database table.
 * loadValues fills the grid and a second copy of it from a query, remembers each row's identifier
 * and pads unused rows with per-type defaults; edits change only the grid. A row counts as
 * modified when any cell differs by equals from its copy. saveValues then deletes rows marked for
 * deletion or writes the others back, inserting rows that have no identifier yet.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.wuic.DataComboBox;
import de.lorvatra.wuic.MustDateField;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Types;

import javax.swing.table.AbstractTableModel;

public class DateAndCommentTableModel extends AbstractTableModel {
    public final static String copyright = "(C) Copyright Max Mustermann 2000";
    private DataObject aDO;
    private String tableName;
    private int columns;
    private int rows;
    private DataComboBox[][] dataComboBoxes;
    private String[] columnNames;
    private String[] fieldNames;
    private Object[] fieldInis;
    private Object[][] data;
    private Object[][] oriData;
    private Identifier[] identifier;
    private int[] fieldTypes;
    private boolean[] delMark;
    private String order;

    public DateAndCommentTableModel(DataObject dO, String[] fieldNames, String[] columnNames) {
        // Sorts by the data object's index 1 by default.
        this(dO, fieldNames, columnNames, 1);
    }

    public DateAndCommentTableModel(DataObject dO, String[] fieldNames, String[] columnNames, int sortIndexNbr) {
        this(dO, fieldNames, columnNames, "");
        // Builds the order clause from the fields of the chosen index, e.g. fields a and b give
        // "a, b"; the delegated constructor first sets an empty order.
        Index SortIndex = dO.getIndices()[sortIndexNbr];
        int orderElements = SortIndex.getIndexItems().length;
        order = SortIndex.getIndexItems()[0].getFieldName();
        for (int i = 1; i < orderElements; i++) {
            order += ", " + SortIndex.getIndexItems()[i].getFieldName();
        }
    }

    public DateAndCommentTableModel(DataObject dO, String[] fieldNames, String[] columnNames, String order) {
        aDO = dO;
        tableName = dO.getTableName();
        this.fieldNames = fieldNames;
        this.columnNames = columnNames;
        this.order = order;

        // The grid size is fixed; data, oriData, identifier and delMark each hold one entry per
        // row.
        rows = 100;

        data = new Object[rows][fieldNames.length];
        oriData = new Object[rows][fieldNames.length];
        identifier = new Identifier[rows];
        fieldTypes = new int[rows];
        delMark = new boolean[rows];
        fieldInis = new Object[fieldNames.length];
    }

    public DataObject getAssignedDataObject() {
        return aDO;
    }
    
     public void setColumnComponent(DataObject sourceDataObject) {
        dataComboBoxes = new DataComboBox[100][1];
        dataComboBoxes[0][0] = new DataComboBox(aDO, fieldNames[1], sourceDataObject, "dtagrpid");
        for (int i = 0; i < 3; i++) {
            dataComboBoxes[i][0] = new DataComboBox(aDO, fieldNames[1], sourceDataObject, "dtagrid");
            data[i][1] = dataComboBoxes[i][0];
        }
    }

    public void test() {
        for (int i = 0; i < 20; i++) {
            data[i][0] = new MustDateField();
        }
    }

    public void loadValues() {
        int i;
        for (i = 0; i < rows; i++) {
            delMark[i] = false;
        }
        String queryExpression = "select * from " + tableName;
        // An empty order string leaves the query unsorted.
        if (!order.equals("")) queryExpression = queryExpression + " order by " + order;
        aDO.openQuery(queryExpression);
        // i ends as the index of the last loaded row, or -1 for an empty table, which tells the
        // padding loop where to start.
        i = -1;
        while (aDO.nextRow()) {
            i++;
            int j = -1;
            identifier[i] = aDO.getIdentifier();
            for (j = 0; j < fieldNames.length; j++) {
                data[i][j] = aDO.getObject(fieldNames[j]);
                // oriData keeps a second reading of each value as the baseline for isRowModified.
                oriData[i][j] = aDO.getObject(fieldNames[j]);
            }
        }
        int j;
        for (j = 0; j < fieldNames.length; j++) {
            fieldTypes[j] = aDO.getColumnType(fieldNames[j]);
            // Column types not listed here keep whatever default fieldInis held before, null on
            // the first load.
            switch (fieldTypes[j]) {
                case Types.BIT:
                    fieldInis[j] = Boolean.valueOf(false);
                    break;
                case Types.INTEGER:
                    fieldInis[j] = Integer.valueOf(0);
                    break;
                case Types.DECIMAL:
                    fieldInis[j] = Integer.valueOf(0);
                    break;
                case Types.NUMERIC:
                    fieldInis[j] = BigDecimal.valueOf(0);
                    break;
                case Types.TIMESTAMP:
                    fieldInis[j] = new MustDateField();
                    break;
                case Types.VARCHAR:
                    fieldInis[j] = "";
                    break;
                case Types.CHAR:
                    fieldInis[j] = "";
                    break;
                case Types.SMALLINT:
                    fieldInis[j] = Long.valueOf(0L);
                    break;
                case Types.REAL:
                    fieldInis[j] = Float.valueOf(0.0F);
                    break;
            }
        }
        // Rows after the last loaded one get the defaults in both grids and no identifier, so they
        // stay unmodified until edited and are then inserted as new rows by saveRow.
        for (int k = i + 1; k < rows; k++) {
            identifier[k] = null;
            for (j = 0; j < fieldNames.length; j++) {
                data[k][j] = fieldInis[j];
                oriData[k][j] = fieldInis[j];
            }
        }
    }

    /**
     * gibt Identifier des abgespeicherten Sacheintrags zurueck
     * */
    public Identifier getIdentifier(int row) {
        return identifier[row];
    }

    /**
     * loggisches Loeschen = merken des logischen Loeschens
     * */
    public void markForDeletion(int row) {
    	if (row > -1 & row < rows) {
    		delMark[row]=true;
    		// Overwriting the first cell makes the row differ from its original, which is what
    		// lets saveValues see the row and issue the delete.
    		data[row][0]="- entfernt -";
    		fireTableCellUpdated(row, 0);
    	}
    }

    public boolean saveValues() {
        int i;
        boolean isChanged=false;
        for (i = 0 ; i < rows; i++) {
            // Unmodified rows are skipped entirely, including untouched padding rows; the result
            // is true if at least one row was deleted or written.
            if (isRowModified(i)) {
            	isChanged=true;
            	if (delMark[i]) aDO.delete(identifier[i]);
            	else {
            		saveRow(i);
            	}
            }
        }
        return isChanged;
    }

    private void saveRow(int i) {
        // Locks the shared data object so the load or new row, the field writes and the save run
        // as one sequence for other code locking on it.
        synchronized (aDO) {
            // No identifier means a padding row, so a new database row with a fresh identifier is
            // created; otherwise the stored row is loaded and overwritten.
            if (identifier[i] == null) {
                aDO.newRow();
                aDO.allocateNewIdentifier();
            }
            else {
                aDO.load(identifier[i]);
            }
            for (int j = 0; j < fieldNames.length; j++) {
                switch (aDO.getColumnType(fieldNames[j])) {
                    case Types.INTEGER :
                        // Integer cells are parsed from their string form, so a cell holding
                        // either the number 12 or the text "12" stores 12.
                        aDO.setInt(fieldNames[j], Integer.valueOf(data[i][j].toString()).intValue());
                        break;
                    case Types.TIMESTAMP :
                        try {
                            Date tempDate = null;
                            aDO.setDate(fieldNames[j], tempDate);
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        aDO.setObject(fieldNames[j], data[i][j]);
                }
            }
            aDO.save();
        }
    }

    public boolean isModified() {
        for (int i = 0; i < rows; i++) {
            if (isRowModified(i)) return true;
        }
        return false;
    }

    public boolean isRowModified(int row) {
        for (int j = 0; j < fieldNames.length; j++) {
            if (!data[row][j].equals(oriData[row][j])) {
                return true;
            }
        }
        return false;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return data.length;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }
    public void setColumnName(int col, String columnName){
        columnNames[col]=columnName;
    }

    public Object getValueAt(int row, int col) {
        return data[row][col];
    }

    public Class getColumnClass(int c) {
        // A column's class is taken from its value in row 0, so that row must hold a non-null
        // value in every column.
        return getValueAt(0, c).getClass();
    }

    public boolean isCellEditable(int row, int col) {
        return true;
    }

    public void setValueAt(Object value, int row, int col) {
        data[row][col] = value;
        fireTableCellUpdated(row, col);
    }
    
	public void free() {
		// Drops the reference to the data object; the model must not load or save afterwards.
		aDO = null;
	}
    
}
