/*
 * Window for settling open invoices. load reads the invoices grouped by number, one row each with
 * reader name, media count, an amount including reminder fees, and a court-dunning flag. The user
 * ticks rows for deletion and toggles the dunning flag. book then saves dunning changes, deletes
 * ticked invoices (optionally with their loans and media), reloads, and reports how many were
 * deleted. oriMahnGeri keeps each row's flag as loaded, so book and isClosingAllowed can tell
 * which rows changed.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.DefaultDateCellRenderer;
import de.lorvatra.wuic.DefaultPriceCellRenderer;
import de.lorvatra.wuic.GlobalInWuicStd;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustFrame;
import de.lorvatra.wuic.MustStatusLabel;
import de.lorvatra.wuic.RecordSelectTable;
import de.lorvatra.wuic.RecordSelectTableModel;
import de.lorvatra.wuic.StandardDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Parameter;
import lib.common.R;
import lib.data.A;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMahnGeri;
import lib.data.DoMedien;
import lib.data.DoRechMahn;
import lib.data.DoRechnung;

public class FrRechnungen extends MustFrame {
    
    /**
     * Column positions of the delete tick and the dunning flag; they must match the order of the
     * column names given to tableModel.
     */
    private static int colIndexMDelete = 0;
    private static int colIndexMahnGeri = 7;

    /**
     * Only the delete and dunning columns are editable, each only while the other is false in that
     * row, so a row flagged for dunning cannot be ticked for deletion.
     */
    private class TableModel extends RecordSelectTableModel {
        
        public TableModel(String[] columnNames) {
            super(columnNames);
        }
        
        @Override
        public boolean isCellEditable(int row, int col) {
            if (col == colIndexMDelete)
                return !(Boolean) tableModel.getValueAt(row, colIndexMahnGeri);
            else if (col == colIndexMahnGeri)
                return !(Boolean) tableModel.getValueAt(row, colIndexMDelete);
            else
                return false;
        }
        
    }
    
    private ExtendedDataObjectConstructionDetails edocd = GlobalInWui.getInstance();
    private DoRechnung doRechnung;
    private DoMedien doMedien;
    private DoKata doKata;
    private DoLeser doLeser;
    private DoMahnGeri doMahnGeri = new DoMahnGeri(edocd);
    private DoRechMahn doRechMahn = new DoRechMahn(edocd);
    
    private AttributeList panelTop = new AttributeList();
    private JPanel panelButtons = new JPanel();
    private JPanel panelBottom = new JPanel();
    private TableModel tableModel = new TableModel(new String[] {R.getString("Loe"),
    		R.getString("Re.-Nr."), R.getString("Datum"), R.getString("Nachname"),
    		R.getString("Vorname"), R.getString("Medien"), R.getString("Betrag"), R.getString("Mahn")});
    private RecordSelectTable table = new RecordSelectTable(tableModel);
    private MustCheckBox delLoanInv, delMediaInv;
    private MustButton buttonBook = new MustButton(getTranslation("TEXT_APPLY_BUTTON"));
    private MustButton buttonClose = new MustButton(getTranslation("TEXT_CLOSE_BUTTON"));
    private MustStatusLabel statusLabel = new MustStatusLabel();
    
    /**
     * Dunning flag of each row as loaded, indexed like the table rows; load clears and refills it.
     */
    private Vector<Boolean> oriMahnGeri = new Vector<Boolean>();

    /**
     * Reuses the single main window, empties its table before opening it and loads the data
     * afterwards.
     */
    public static void openMainInstance(Frame frame) {
		FrRechnungen mainInstance = FrRechnungen.getOrCreateMainInstance(frame);
		mainInstance.clear();
		mainInstance.open();
		mainInstance.load();
    }
    
    public static FrRechnungen getOrCreateMainInstance(Frame frame) {
        return (FrRechnungen) getOrCreateMainInstance(FrRechnungen.class, frame);
    }

	public FrRechnungen() {
		super();
		// The frame does not close on its own; closing runs through code that first checks for
		// pending changes.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		doRechnung = new DoRechnung(edocd);
		doMedien = new DoMedien(edocd);
		doKata = new DoKata(edocd);
		doLeser = new DoLeser(edocd);
		
		setTitle(R.getString("Rechnungen_erledigen"));
		
		panelButtons.add(buttonBook);
		panelButtons.add(buttonClose);
		
		panelBottom.setLayout(new BorderLayout());
		AttributeList listBottom = new AttributeList();
		panelBottom.add(listBottom, BorderLayout.NORTH);
		panelBottom.add(panelButtons, BorderLayout.CENTER);
		panelBottom.add(statusLabel, BorderLayout.SOUTH);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(panelTop), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(panelBottom, BorderLayout.SOUTH);
		
		panelTop.append("", R.getString("Erledigte_Rechnungen_loeschen"));

        if (!isLaidOut()) {
        	this.setSize(new Dimension(700, 600));
        	this.setLocation(300, 200);
        }
 		
		// Column 2 holds dates and column 6 amounts, matching the values load puts into each row.
		table.getColumnModel().getColumn(2).setCellRenderer(new DefaultDateCellRenderer());
		table.getColumnModel().getColumn(6).setCellRenderer(new DefaultPriceCellRenderer());
		table.getColumnModel().getColumn(colIndexMDelete).setPreferredWidth(10);
		table.getColumnModel().getColumn(1).setPreferredWidth(30);
		table.getColumnModel().getColumn(2).setPreferredWidth(50);
		table.getColumnModel().getColumn(3).setPreferredWidth(150);
		table.getColumnModel().getColumn(4).setPreferredWidth(100);
		table.getColumnModel().getColumn(5).setPreferredWidth(30);
		table.getColumnModel().getColumn(6).setPreferredWidth(30);
		table.getColumnModel().getColumn(colIndexMahnGeri).setPreferredWidth(12);

        // One tool tip per column, in column order.
        Vector<String> columnToolTipText = new Vector<String>();
        columnToolTipText.add(R.getString("Loeschen_(erledigen)"));
        columnToolTipText.add(R.getString("Rechnungsnummer"));
        columnToolTipText.add(R.getString("Rechnungsdatum"));
        columnToolTipText.add(R.getString("Nachname"));
        columnToolTipText.add(R.getString("Vorname"));
        columnToolTipText.add(R.getString("Anzahl_Medien"));
        columnToolTipText.add(R.getString("Rechnungsbetrag"));
        columnToolTipText.add(R.getString("Gerichtliches_Mahnverfahren"));
        table.setColumnToolTipText(columnToolTipText);
 		
		delLoanInv = new MustCheckBox(R.getString("Ausleihe_loeschen"));
		delLoanInv.setToolTipText(R.getString("Ausleihe_loeschen_TTT"));
		// The loan checkbox starts from the stored parameter, and book writes its state back; the
		// media checkbox has no stored default.
		delLoanInv.setSelected(Parameter.getInstance().getValueAsBoolean(Parameter.DELETE_LOAN_WITH_INVOICE));
		// Indexes 0 and 1 put both checkboxes ahead of the apply and close buttons.
		panelButtons.add(delLoanInv, 0);
		delLoanInv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				delLoanInvConsequence();
			}
		});
		
		delMediaInv = new MustCheckBox(R.getString("Medien_loeschen"));
		delMediaInv.setToolTipText(R.getString("Medien_loeschen_TTT"));
		panelButtons.add(delMediaInv, 1);
		delMediaInv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				delMediaInvConsequence();
			}
		});
		
		buttonBook.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
                book();
                generalActionEnding();
			}
		});
		
		buttonClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
                // isClosingAllowed does not use its argument, so -1 only fills the parameter.
                if (isClosingAllowed(-1))
                    closeInstance();
                generalActionEnding();
			}
		});

        tableModel.setRowSorter(table);

		MustButton buttonSelectAll = new MustButton(getTranslation("TEXT_SELECT_ALL"));
		panelButtons.add(buttonSelectAll);
		buttonSelectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				for (int i = 0; i < tableModel.getRowCount(); i++) {
					tableModel.setValueAt(true, i, 0);
				}
			}
		});

		MustButton buttonDeselectAll = new MustButton(getTranslation("TEXT_DESELECT_ALL"));
		panelButtons.add(buttonDeselectAll);
		buttonDeselectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				for (int i = 0; i < tableModel.getRowCount(); i++) {
					tableModel.setValueAt(false, i, 0);
				}
			}
		});

		// Applies the rule that media deletion implies loan deletion once to the starting checkbox
		// states.
		delMediaInvConsequence();
		
		// The status line shows the number of open invoices and their total, formatted with the
		// shared decimal format.
		DoRechnung.Cumulation cumulation = doRechnung.getAll();
		statusLabel.setRemainStatus(cumulation.amount + " " + R.getString("offene_Rechnungen,_Gesamtbetrag") + " " + GlobalInWuicStd.getInstanceStd().decimalFieldFormat.format(cumulation.sum));
    }
    
    /**
     * Unticking loan deletion also unticks media deletion, so media deletion is never selected
     * without loan deletion.
     */
    protected void delLoanInvConsequence() {
    	if (delLoanInv.isSelected() == false)
    		delMediaInv.setSelected(false);
    }
	
    /**
     * Ticking media deletion forces loan deletion on, the other half of the same rule.
     */
    protected void delMediaInvConsequence() {
    	if (delMediaInv.isSelected() == true)
    		delLoanInv.setSelected(true);
    }
	
	public void clear() {
        tableModel.removeAll();
    }
	
	public void load() {
		tableModel.removeAll();
        oriMahnGeri.clear();
		// The invoice object is locked for the whole grouped query because selectForGroup,
		// nextGroup and closeQuery share its cursor state.
		synchronized (doRechnung) {
			doRechnung.selectForGroup("RechnNr");
			boolean mahnGeri;
			double price;
			while (doRechnung.nextGroup()) {
				// The boolean from loading the dunning record for this invoice number becomes both
				// the row's flag and its remembered original.
				mahnGeri = doMahnGeri.load(doRechnung.getInt(A.RECHN_NR));
                oriMahnGeri.add(mahnGeri);
				doLeser.load(doRechnung.getInt("LeserNi"));
				// The amount is the group's item sum plus the reminder fees for the invoice, so
				// items of 12.50 with fees of 2.00 give 14.50.
				price = doRechnung.getGroupSum() + doRechMahn.getFeeSum(doRechnung.getInt(A.RECHN_NR));
				// Values follow the column order; the delete tick starts false and the row is
				// keyed by the invoice identifier.
				tableModel.addIndexedRow(new Object[]{false, doRechnung.getInt(A.RECHN_NR), doRechnung.getDate("RechDatum"), doLeser.getText("Nachname"), doLeser.getText("Vorname"), doRechnung.getGroupItemCount(), price, mahnGeri}, doRechnung.getIdentifier());
			}
			doRechnung.closeQuery();
		}
	}
	
	private boolean contains(Vector<Identifier> vector, Identifier identifier) {
		for (Identifier element:vector) {
			if (element.equals(identifier))
				return true;
		}
		return false;
	}

    /**
     * Walks all rows in order, handling each row's dunning change before its delete tick. It then
     * reloads so the rows and oriMahnGeri match the data again, and stores the loan checkbox as
     * the new default.
     */
    private void book() {
        int count = 0;
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            final int rechnungsnr = (Integer) tableModel.getValueAt(i, 1);
            boolean mahnGeri = (Boolean) tableModel.getValueAt(i, colIndexMahnGeri);
            if (mahnGeri != oriMahnGeri.elementAt(i)) {
                // A newly set flag saves a dunning record dated today and clears the row's delete
                // tick, so an invoice just handed to court dunning is not deleted in the same
                // pass; a cleared flag deletes the record by invoice number.
                if (mahnGeri) {
                    synchronized (doMahnGeri) {
                        doMahnGeri.newRow();
                        doMahnGeri.setInt("RechnNr", rechnungsnr);
                        doMahnGeri.setDate("BekanntDat", new Date(System.currentTimeMillis()));
                        doMahnGeri.save();
                        tableModel.setValueAt(false, i, colIndexMDelete);
                    }
				} else {
					doMahnGeri.delete(new Identifier(rechnungsnr));
				}
            }
            if ((Boolean) tableModel.getValueAt(i, colIndexMDelete)) {
                count++;

                // Both checkbox states are passed, so loans and media are removed with the invoice
                // as selected.
                doRechnung.deleteInvoice(rechnungsnr, delLoanInv.isSelected(), delMediaInv.isSelected());
            }
        }
        // Deleted invoices disappear on reload and the remembered flags are rebuilt for the
        // remaining rows.
        load();
        Parameter.getInstance().set(Parameter.DELETE_LOAN_WITH_INVOICE, delLoanInv.isSelected());
        statusLabel.setRemainStatus(count + " " + R.getString("Rechnungen_geloescht"));
    }
	
	public boolean acceptsClosingDueToInactivity() {
		return false;
	}

	public boolean isClosingAllowed(int closeConfirmId) {
		// A hidden window has nothing pending, so it may always close.
		if (!isVisible())
			return true;
		int decision;
		boolean modified = false;
		// Work is pending when any row is ticked for deletion or any dunning flag differs from its
		// loaded value; the scan stops at the first such row.
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			if ((Boolean) tableModel.getValueAt(i, colIndexMDelete) == true) {
				modified = true;
				break;
			} else {
		        boolean mahnGeri = (Boolean) tableModel.getValueAt(i, colIndexMahnGeri);
		        if (mahnGeri != oriMahnGeri.elementAt(i)) {
		            modified = true;
		            break;
				}
		    }
		}
        if (modified) {
			// Decision 1 books the changes and then allows closing, 2 keeps the window open, and
			// any other answer closes without saving.
			decision = StandardDialog.saveCancelReturnDecision(this);
			switch (decision) {
				case 1:
					book();
					break;
				case 2:
					return false;
				default:
					break;
			}
		}
		return true;
	}

	public void closeInstance() {
		// Clears the account window's prime window setting before the base class closes this
		// frame.
		FrAccountSl.setPrimeWindow(null);
		super.closeInstance();
	}

	/**
	 * Clears the whole status label before a button action, while generalActionEnding afterwards
	 * clears only the temporary message.
	 */
	public void generalActionBeginnung() {
		statusLabel.reset();
	}
	
	protected void generalActionEnding() {
		statusLabel.resetTemporaryMessage();
	}
}
