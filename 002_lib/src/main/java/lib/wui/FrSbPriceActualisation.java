/*
 * Lists every catalogue title with its stored price and an editable new-price column, which can be
 * filled from an external catalogue lookup running in a background thread. On execution it writes
 * changed prices back to the catalogue and, if chosen, to the title's items. Column 0 holds the
 * include flag, 2 the ISBN, 3 the stored price and 4 the new price. The isToRun flag is shared by
 * the check box listener, closeInstance and the lookup loop, and lets the loop stop early. A price
 * counts as changed only when it is positive and differs from the stored one.
 */
package lib.wui;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.MustThread;
import de.lorvatra.wuic.DefaultPriceCellRenderer;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustDecimalField;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

import lib.common.CatalogDataFetchThread;
import lib.common.Global;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoKata;
import lib.data.DoMedien;

/**
 * The FrSbPriceActualisation dialog allows to iterate over all or selected
 * titles and check if their currently stored price matches the price delivered by external catalog data. 
 *
 */
public class FrSbPriceActualisation extends StartDialogWithTable {
	
	/**
	 * Model index of the new-price column; the renderer, the editor and act all rely on it.
	 */
	private static final int COLUMN_NEW_PRICE = 4;

	private class PriceCellRenderer extends DefaultPriceCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			PriceCellRenderer renderer = (PriceCellRenderer) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (column == COLUMN_NEW_PRICE) {
				// The view row is converted to a model row because the table may be sorted; model
				// column 3 holds the stored price.
				double storedPrice = (Double) tableModel.getValueAt(table.convertRowIndexToModel(row), 3);
				double price = (Double) value;
				// For example, stored 12.5 and new 14.0 turns the cell green, while a new price of
				// 0.0 (nothing fetched or entered) gets the normal colours.
				if ((price > 0) && (price != storedPrice)) {
					renderer.setForeground(Color.BLACK);
					renderer.setBackground(Color.GREEN);
				} else if (table.isRowSelected(row)) {
					renderer.setForeground(Color.WHITE);
				} else {
					renderer.setForeground(Color.BLACK);
					renderer.setBackground(Color.WHITE);
				}
			}
			return renderer;
		}
	}
	
	private class DecimalEditor extends DefaultCellEditor {
		
		/**
		 * Loads the cell's Double into the decimal field, so editing starts from the current
		 * number.
		 */
		private class DecimalDelegate extends DefaultCellEditor.EditorDelegate {
			public void setValue(Object value) {
				((MustDecimalField) getComponent()).setDoubleValue((Double) value);
			}
		}
		
		public DecimalEditor() {
			super(new MustDecimalField());
			((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
			// Replaces the delegate created by the DefaultCellEditor constructor, so values are
			// set through the decimal field.
			delegate = new DecimalDelegate();
		}
		
		/**
		 * Returning false while the field content is invalid keeps the editor open, so no
		 * unparsable value reaches the model.
		 */
		public boolean stopCellEditing() {
			Component component = getComponent();
			if (component instanceof MustDecimalField) {
				if (((MustDecimalField) component).isContentValid()) {
					return super.stopCellEditing();
				} else {
					return false;
				}
			} else {
				return super.stopCellEditing();
			}
		}
		
		public boolean isCellEditable(EventObject event) {
			return true;
		}
		
		/**
		 * Yields a Double for the model; if parsing fails, it falls back to the superclass value.
		 */
		public Object getCellEditorValue() {
			try {
				return ((MustDecimalField) getComponent()).getDoubleValue();
			} catch (ParseException e) {
				Logger.getInstance().debug(getClass(), e);
				return super.getCellEditorValue();
			}
		}
		
	}
	
	private MustCheckBox externalData;
	private MustCheckBox updateMedien;
	private DoKata doKata;
	private DoMedien doMedien;

	private CatalogDataFetchThread dataFetcher;	// for fetching external catalog data		
	
	/**
	 * Initializes the dialog.
	 */
	public FrSbPriceActualisation(Frame frame) {
		super(frame);
		// Column 3 uses the plain price renderer; column 4 gets the highlighting renderer and the
		// decimal editor.
		table.getColumnModel().getColumn(3).setCellRenderer(new DefaultPriceCellRenderer());
		table.getColumnModel().getColumn(COLUMN_NEW_PRICE).setCellRenderer(new PriceCellRenderer());
		table.getColumnModel().getColumn(COLUMN_NEW_PRICE).setCellEditor(new DecimalEditor());
		creationEnding();
		// With more than 1000 titles the external lookup is switched off, so the automatic start
		// below is skipped.
		if (tableModel.getRowCount() > 1000) {
			externalData.setSelected(false);
		}
		if (externalData.isSelected()) {
			// Set before starting, because the lookup loop checks this flag on every row.
			isToRun = true;
			startExternalSearch();
		}
	}

	public String getTitle() {
		return getAppResStr("Preise_aktualisieren");
	}

	protected void initGUI() {
		doKata = new DoKata(GlobalInWui.getInstance());
		doMedien = new DoMedien(GlobalInWui.getInstance());
		externalData = createCheckBox(getAppResStr("Fremddatenbezug"), Parameter.PRICE_ACTUALISATION_USE_EXTERNAL_DATA, getAppResStr("Preise_per_Fremddatenbezug_abfragen"));
		updateMedien = createCheckBox(getAppResStr("Kaufpreis-Uebertrag"), Parameter.PRICE_ACTUALISATION_OF_ITEMS, getAppResStr("auch_bei_Exemplaren_Preis_aktualisieren"));
		dataFetcher = new CatalogDataFetchThread(GlobalInWui.getInstance());
		// Selecting the box again starts a new lookup thread from row 0; deselecting only clears
		// the flag, so the running loop ends after its current row.
		externalData.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					isToRun = true;
					startExternalSearch();
				} else if (event.getStateChange() == ItemEvent.DESELECTED) {
					isToRun = false;
				}
			}
		});
	}
	
	protected boolean isColumnEditable(int column) {
		if (column == COLUMN_NEW_PRICE) {
			return true;
		} else {
			return super.isColumnEditable(column);
		}
	}
	
	/**
	 * Widths are given in the same order as the headers from getColumnHeaders.
	 */
	protected int[] getPreferreColumnWidth() {
		return new int[] {20, 300, 80, 30, 30};
	}
	
	protected String[] getColumnHeaders() {
		return new String[] {
			getAppResStr("Verw."), getAppResStr("Titel"), getAppResStr("ISBN"),
			getAppResStr("Preis"), getAppResStr("Neu")
		};
	}
	
	protected void refreshTable() {
		tableModel.removeAll();
		synchronized (doKata) {
			// A null condition selects every catalogue record, ordered by SortFolge. Each record's
			// identifier is kept with its row so that act can load it again.
			doKata.select("*", (WhereCondition)null, "SortFolge");
			while (doKata.nextRow()) {
				String text = doKata.getText(A.ISBN);
				// The new price starts at 0.0, which the renderer and act both treat as "no new
				// price".
				tableModel.addIndexedRow(new Object[] {
					true, doKata.getText("RAKkurz"),
					text, doKata.getDouble("NormPreis"),
					0.0}, doKata.getIdentifier()
				);
			}
			doKata.closeQuery();
		}
	}

	private void startExternalSearch() {
		new MustThread(new Runnable() {
			public void run() {
				// isToRun is re-read before each row, so closing the dialog or unticking the box
				// stops the scan.
				for (int i = 0; (i < tableModel.getRowCount()) && isToRun; i++) {
					final int row = i;
					String isbn = (String) tableModel.getValueAt(row, 2);
					// Rows excluded by the user or with an ISBN that isValid rejects are not
					// looked up.
					boolean showRow = (Boolean) tableModel.getValueAt(table.convertRowIndexToModel(i), 0);
					if (showRow && Global.getInstance().isIsbnValid(isbn)) {
						dataFetcher.setISBN(isbn);
						// run is called directly, so each lookup finishes synchronously inside
						// this background thread before the next row starts.
						dataFetcher.run();
						// Missing catalogue data counts as price 0, and nothing is posted to the
						// table.
						final double price = dataFetcher.getCatalogData() != null? dataFetcher.getCatalogData().preis : 0;
						if (price > 0.0d) {
							// Table changes are posted to the event dispatch thread; row and price
							// are final copies so the inner Runnable can use them.
							EventQueue.invokeLater(new Runnable() {
								public void run() {
									tableModel.setValueAt(price, row, COLUMN_NEW_PRICE);
									table.ensureIndexIsVisible(row);
									setMessage(row + " " + getTranslation("TEXT_OF") + " " + tableModel.getRowCount() + " " + getAppResStr("Preisen_angefragt"));
								}
							});
						}
					}
				}
			}
		}).start();
	}

	protected void act() {
		int count = 0;
		for (int row = 0; row < tableModel.getRowCount(); row++) {
			if ((Boolean) tableModel.getValueAt(table.convertRowIndexToModel(row), 0)) {
				boolean valid = true;
				double storedPrice = (Double) tableModel.getValueAt(table.convertRowIndexToModel(row), 3);
				double price = (Double) tableModel.getValueAt(table.convertRowIndexToModel(row), COLUMN_NEW_PRICE);
				// Uses the same rule as the renderer: only positive prices that differ from the
				// stored one are saved.
				if (valid && (price > 0) && (price != storedPrice)) {
					doKata.load(tableModel.getIdentifier(row));
					doKata.setDouble("NormPreis", price);
					doKata.save();
					// count adds one for the catalogue record and one for each item whose price
					// actually changed. For example, a title with three items, two of them with a
					// different price, adds 3.
					count++;
					if (updateMedien.isSelected()) {
						// Selects the items whose catalogue reference equals the identifier of the
						// title just saved.
						WhereConditionForPrepStmts stmts = new WhereConditionForPrepStmts(A.KATALOG_NI, doKata.getIdentifier());
						doMedien.select(stmts);
						while (doMedien.nextRow()) {
							if (price != doMedien.getDouble(A.PREIS)) {
								doMedien.setDouble(A.PREIS, price);
								doMedien.save();
								count++;
							}
						}
						doMedien.closeQuery();
					}
				}
			}
		}
		String message = count + " " + getAppResStr("Preise_aktualisiert"); 
		setMessageToKeep(message);
		StandardDialog.presentText(ownerFrame, new String[] {message});
		super.act();
	}
	
	/**
	 * Left empty so the table is not reloaded after execution, which would reset the new prices to
	 * 0.0.
	 */
	protected void afterExecution() {	// no automated refresh
	}

	private boolean isToRun = true;
	public void closeInstance() {
		// Clears the flag first so that a running lookup loop stops at its next row.
		isToRun = false;	
		super.closeInstance();
	}

}
