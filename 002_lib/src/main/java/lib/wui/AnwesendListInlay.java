/*
 * Lists attendance records that have no end time and books new check-ins from an ID card field.
 * Setup first runs closeYesterday and deleteOld on the booking object, then removes standard
 * buttons and wires the field. Entered text is compared with the configured command barcodes
 * first; only text that matches none of them is looked up as a reader and checked in. A successful
 * booking loads that reader into both global reader objects. Two DoAnwesend instances are used, so
 * the queries and inserts for booking run apart from the list's row cursor.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.wuic.AbstractDataListFrame;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.AnySelectionChangedEvent;
import de.lorvatra.wuic.AnySelectionListener;
import de.lorvatra.wuic.ColumnDataListInlay;
import de.lorvatra.wuic.DefaultTimeCellRenderer;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustPopupMenu;
import de.lorvatra.wuic.MustTextField;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Timestamp;
import java.util.Vector;

import javax.swing.JLabel;

import lib.actions.AccountPrintAction;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoAnwesend;
import lib.data.DoLeser;

public class AnwesendListInlay extends ColumnDataListInlay implements RFIDReceiver {

    protected MustTextField ausweisId;

    private JLabel sum;

    /**
     * Row cursor made by createListDataObjects; getRowObjects and getWhereCondition work on it.
     */
    private DoAnwesend doAnwesendForListing;
    
    /**
     * Used for the still-present lookup and for inserting new check-in rows.
     */
    private DoAnwesend doAnwesendForBooking;
    /**
     * Shared by booking and listing: book loads the reader to be checked in, and getRowObjects
     * reloads it for every listed row, so after a refresh it holds the reader of the last row
     * built.
     */
    private DoLeser doLeser;

    public AnwesendListInlay(AbstractDataListInlay.Owner owner) {
        super(owner);
    }

    protected void initCalledByColumnDataListArea() {
        doAnwesendForBooking = new DoAnwesend();
        doLeser = new DoLeser();

        // Housekeeping runs before the list is built; deleteOld takes its day count from
        // DAYS_CHECKIN_STORAGE.
        doAnwesendForBooking.closeYesterday();
        doAnwesendForBooking.deleteOld(Parameter.getInstance().getValueAsInt(Parameter.DAYS_CHECKIN_STORAGE));
        
        // Three widths, in the order of the three columns from getColumnNames: card number, reader
        // name, check-in time.
        Vector<Integer> widths = new Vector<Integer>();
        widths.add(new Integer(35));
        widths.add(new Integer(200));
        widths.add(new Integer(35));
        setPreferredColumnWidth(widths);
        
        selectTable.setPreferredScrollableViewportSize(new Dimension(400, 150));

        setTitle(getAppResStr("Check-In"));

        /* Sort/Homer-Panel */
        
        panelTop.remove(panelSelectButtons);
        
        /* Button-Panel */
        
        panelButtons.remove(buttonProperties);
        panelButtons.remove(buttonCopy);
        panelButtons.remove(buttonDelete);
        panelButtons.remove(buttonPrint);
        
        /* ListTable */
        
        selectTable.setPopupReceiver(new ActionListener () {
            public void actionPerformed(ActionEvent e) {
                generalActionBeginnung();
                // Calls checkOutThis for every selected identifier, then refreshes so the list
                // reflects the new state.
                if ("checkout".equals(e.getActionCommand())) {
                    for (Identifier i : selectTable.getSelectedIdentifiers()) {
                        doAnwesendForBooking.checkOutThis(i);
                    }
                    refreshList();
                }
                generalActionEnding();
            }
        },
        new MustPopupMenu.PopupReceiver () {
            public void setPopupMenu(MustPopupMenu mustPopupMenu) {
                // Check-Out is offered only while at least one row is selected, and the menu is
                // shown only if it holds an item, so nothing pops up with an empty selection.
                if (selectTable.getSelectedRowCount() >= 1) {
                    mustPopupMenu.addMenuItem(getImageIcon("Export16.gif"), getAppResStr("Check-Out") + "...", "checkout");
                }
                if (mustPopupMenu.getComponentCount() > 0) {
                    mustPopupMenu.setVisible(true);
                }
            }
        });

        /* Input-Panel */
        
        newPanel();

        ausweisId = createTextField(getAppResStr("Ausweis-Nr"), 20);

        ausweisId.addActionListener(new ActionListener () {
            public void actionPerformed(ActionEvent e) {
                generalActionBeginnung();
                // Command barcodes take precedence over booking. The field is cleared and the list
                // reloaded only when booking succeeds; after a failure book leaves the text
                // selected for correction.
                if (!cmdBarcode()) {
                    if (book()) {
                		clearCommonStuff();
                    	refreshList();
                    }
                }
                generalActionEnding();
            }
        });

        /* label */
        
        sum = new JLabel();
        currentAttributeList.append(sum);

        
        // The selection button is added unless CHOOSE_USER is exactly "N"; any other value,
        // including a missing one, shows it.
        if (!"N".equals(Parameter.getInstance().getValue(Parameter.CHOOSE_USER))) {
            MustButton selectReaderButton = new MustButton(getAppResStr("Waehlen"));
            currentAttributeList.append(selectReaderButton);
            selectReaderButton.addActionListener(new ActionListener () {
                public void actionPerformed(ActionEvent e) {
                    generalActionBeginnung();

                    // "C" opens the shared DlLeserSl, and any other value opens a DlLeserSlFew. In
                    // both branches the dialog's chosen identifier is only checked for null; the
                    // reader actually booked is taken from the global identified reader.
                    if ("C".equals(Parameter.getInstance().getValue(Parameter.USER_SELECTION_TYPE))) {
                        DlLeserSl dlLeserSl = GlobalInWui.getInstance().getDlLeserSl((Frame)null);
                        dlLeserSl.setVisible(true, true);

                        if (dlLeserSl.getChosenIdentifier() != null) {
                            doLeser.load(GlobalInWui.getInstance().getIdentifiedReader().getIdentifier());
                            bookDoLeser();
                            refreshList();
                        } else {
                            ausweisId.requestFocusInWindow();
                        }
                    } else {
                        DlLeserSlFew dlLeserSl = new DlLeserSlFew(getFrame(), GlobalInWui.getInstance().getIdentifiedReader());
                        dlLeserSl.setVisible(true, true);

                        if (dlLeserSl.getChosenIdentifier() != null) {
                            doLeser.load(GlobalInWui.getInstance().getIdentifiedReader().getIdentifier());
                            bookDoLeser();
                            refreshList();
                        } else {
                            ausweisId.requestFocusInWindow();
                        }
                    }
                }
            });
        }
        
    	// The status label is built only when the inlay is not hosted in an AbstractDataListFrame.
    	if (!(getFrame() instanceof AbstractDataListFrame)) {
            buildStatusLabel();
    	}

        // Focus arriving on the inlay is passed on to the card field, so typed or scanned input
        // goes there.
        addFocusListener(new FocusListener () {
            public void focusGained(FocusEvent e) {
            	Logger.getInstance().debug(getClass(), "got focus");
                ausweisId.requestFocusInWindow();
            }
            public void focusLost(FocusEvent e) {
            }
        });

        // Column index 2 holds the BeginnAnwd timestamp from getRowObjects and is drawn with a
        // time renderer.
        selectTable.getColumnModel().getColumn(2).setCellRenderer(new DefaultTimeCellRenderer());

        selectTable.addAnySelectionListener(new AnySelectionListener () {
            public void selectionChanged(AnySelectionChangedEvent e) {
				buttonPrint.setEnabled(AnwesendListInlay.this.selectTable.getSelectedRowCount() == 1);
            }
        });
    }
    
    public String getDifferingIconName() {
        return "Import16.gif";
    }

    protected String[] getColumnNames() {
        Vector<String> headers = new Vector<String>();
        headers.add(getAppResStr("Ausweis-Nr"));
        headers.add(getAppResStr("Leser"));
        headers.add(getAppResStr("Check-In"));
        String[] str = headers.toArray(new String[headers.size()]);
        return headers.toArray(str);
    }

    /**
     * The refresh and the focus request are deferred to the event queue; the method returns true
     * in every case.
     */
    public boolean reactivate() {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                refreshList();
                ausweisId.requestFocusInWindow();
            }
        });

        return true;
    }

    public boolean deactivate() {
        return true;
    }

    private void clear() {
    	setTitle(getAppResStr("Check-In"));
    	clearCommonStuff();
    }
    
    private void clearCommonStuff() {
        ausweisId.setText("");
        
        selectTableModel.removeAll();
        repaintSelectTable();

        buttonPrint.setEnabled(false);

        resetMessage();
    }
    
    public void ensureUserCanSeeIt() {
    	getFrame().requestFocus();
    }

    /**
     * Compares the trimmed field text with the configured keys in a fixed order: lend,
     * prolongation, return, account print, damage, wizard. The first match clears the field and
     * returns true. The return and damage keys do nothing else, and account print uses whichever
     * reader is the global current reader at that moment.
     */
    private boolean cmdBarcode() {
        if (ausweisId.getText().trim().equals(Parameter.getInstance().getLendKey())) {
        	Main.getMainMenu().openAusleihe();
            ausweisId.setText("");
            return true;
        }
        if (ausweisId.getText().trim().equals(Parameter.getInstance().getProlKey())) {
            ausweisId.setText("");
         	Main.getMainMenu().openVerlaengerung();
        	return true;
        }
        if (ausweisId.getText().trim().equals(Parameter.getInstance().getReturnKey())) {
            ausweisId.setText("");
        	return true;
        }
        if (ausweisId.getText().trim().equals(Parameter.getInstance().getValue(Parameter.ACCOUNT_PRINT_KEY))) {
            new AccountPrintAction(GlobalInWui.getInstance().getCurrentReader().getIdentifyValueInt(), this).run();
            ausweisId.setText("");
            return true;
        }
        if (ausweisId.getText().trim().equals(Parameter.getInstance().getValue(Parameter.DAMAGE_KEY))) {
        	ausweisId.setText("");
        	return true;
        }
        if (ausweisId.getText().trim().equals(Parameter.getInstance().getValue(Parameter.WIZARD_KEY))) {
        	Main.getMainMenu().openKatPending();
        	ausweisId.setText("");
        	return true;
        }

        return false;
    }
    
    private boolean book() {
        // The untrimmed field text is passed to the lookup. When no reader is found, the text
        // stays selected and focused under a kept message, and false is returned.
        if (!doLeser.loadByBarcodeOrAcronym(ausweisId.getText())) {
            ausweisId.selectAll();
            ausweisId.requestFocusInWindow();
        	setMessageToKeep(getAppResStr("Leser_nicht_gefunden."));
            return false;
        }

        return bookDoLeser();
    }

    /**
     * Refuses a second open check-in: it selects this reader's rows where EndeAnwd is null, and
     * any hit means the reader is still present. For example, reader 17 with an open row gets the
     * "bereits_eingecheckt" message and false. Otherwise a new row is saved with the next
     * identifier, the reader number and the current time as BeginnAnwd, and the reader is
     * published.
     */
    private boolean bookDoLeser() {
        /* check if still in */
        WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doAnwesendForBooking);
        wc.append(A.LESER_NI, doLeser.getIdentifyValueInt());
        wc.append("EndeAnwd is null");
        doAnwesendForBooking.select(wc);
        if (doAnwesendForBooking.nextRow()) {
            ausweisId.selectAll();
            ausweisId.requestFocusInWindow();
        	setMessageToKeep(doLeser.getTitledFullName() + " " + getAppResStr("bereits_eingecheckt"));
            return false;
        }
        
        doAnwesendForBooking.newRowWithNextIdentifierAllocation();
        doAnwesendForBooking.setInt(A.LESER_NI, doLeser.getIdentifyValueInt());
        doAnwesendForBooking.setTimestamp("BeginnAnwd", new Timestamp(System.currentTimeMillis()));
        doAnwesendForBooking.save();
        publishReader(doLeser.getIdentifier());
        
        return true;
    }

    /**
     * Loads the same id into both the identified reader and the current reader, so views that read
     * either global object show the reader just checked in.
     */
    private void publishReader(Identifier id) {
        GlobalInWui.getInstance().getIdentifiedReader().load(id);
        Logger.getInstance().debug(getClass(), "loading current reader " + id.getIntIdentifier());
        GlobalInWui.getInstance().getCurrentReader().load(id);
    }

    protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
        doAnwesendForListing = new DoAnwesend(docd);
        return doAnwesendForListing;
    }
    
    /**
     * Called once per row while doAnwesendForListing sits on that row. It loads the row's reader
     * through LESER_NI and returns card id, name and check-in time in column order.
     */
    public Object[] getRowObjects() {
        doLeser.load(doAnwesendForListing.getInt(A.LESER_NI));
        
        Vector<Object> objects = new Vector<Object>();
        objects.add(doLeser.getText(A.AUSWEIS_ID));
        objects.add(doLeser.getTitledFullName());
        objects.add(doAnwesendForListing.getTimestamp("BeginnAnwd"));

        Object[] array = objects.toArray(new Object[objects.size()]);
        return objects.toArray(array);
    }
    
    /**
     * Only rows without an end time are listed, which means open check-ins only.
     */
    protected String getWhereCondition() {
        WhereCondition wc = new WhereCondition(doAnwesendForListing);
        wc.append("EndeAnwd is null");
        return wc.toString();
    }

    protected String getOrderByFields() {
        return null;
    }
    
    /**
     * Once the list thread ends, the count label is set on the event thread from the table's row
     * count; five rows give "5 " followed by the Besucher_eingecheckt text.
     */
    protected void endOfListThread(AbstractDataListInlay.ListThread listThread) {
    	super.endOfListThread(listThread);
    	
        EventQueue.invokeLater(new Runnable() {
            public void run() {
    	        sum.setText(selectTable.getRowCount() + " " + getAppResStr("Besucher_eingecheckt"));
            }
        });
    }

}
