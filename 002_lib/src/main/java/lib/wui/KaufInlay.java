/*
 * Shows a purchase account list for the reader currently selected in the session resources. Each
 * row is one purchase, and its columns come from the linked catalog entry. When the stored price
 * is zero, a price is computed from the catalog's normal price and a percentage parameter. The
 * list refreshes whenever the current reader changes or a "Kauf" data change event arrives.
 * Buttons prolong the selected media, print the account, open an invoice, show reservations or
 * switch to another reader, and free() detaches the listeners it registered.
 */
package lib.wui;

import de.lorvatra.dataobj.DataChangeListener;
import de.lorvatra.dataobj.DataChangedEvent;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataSelectionEvent;
import de.lorvatra.dataobj.DataSelectionListener;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.AnySelectionChangedEvent;
import de.lorvatra.wuic.AnySelectionListener;
import de.lorvatra.wuic.ColumnDataListInlay;
import de.lorvatra.wuic.DefaultDateCellRenderer;
import de.lorvatra.wuic.DefaultPriceCellRenderer;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import lib.actions.AccountPrintAction;
import lib.common.DesktopExtendedSessionResources;
import lib.common.Global;
import lib.common.LendTransaction;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoKauf;

public class KaufInlay extends ColumnDataListInlay {

    /**
     * Holds the current reader; the list filter, the title and the button states all depend on
     * that reader's identify value.
     */
    private DesktopExtendedSessionResources esr;

    private LendTransaction lendTransaction;
    /**
     * The data object created by createListDataObjects; getRowObjects reads KaufDatum and Preis of
     * the current row from it.
     */
    private DoKauf doKaufForListing;
    /**
     * Used only as a source of data change events, which refresh the list, and is freed in free().
     */
    private DoKauf doKaufTransaction;
    /**
     * Reloaded for every row in getRowObjects to supply the catalog columns and the normal price.
     */
    private DoKata doKata1;
    private DoAuslGru doAuslGru;

    /**
     * Both listeners are kept in fields so free() can remove exactly the instances that were
     * registered.
     */
    private DataSelectionListener currentReaderSelectionListener;
    private DataChangeListener lendChangeListener;
    /**
     * When set, this window is brought to the front after each table repaint.
     */
    Window primeWindow;

    private MustButton buttonProlong;
    private MustButton buttonReservation;
    private MustButton buttonPrint;
    private MustButton buttonInvoice;

    /**
     * From now on every selection change of the current reader calls refresh(), which rebuilds the
     * title and the list for the new reader.
     */
    public KaufInlay(AbstractDataListInlay.Owner owner, DesktopExtendedSessionResources esr) {
        super(owner);
        this.esr = esr;

        esr.getCurrentReader().addDataSelectionListener(
                currentReaderSelectionListener = new DataSelectionListener() {
                    public void DataSelectionPerformed(DataSelectionEvent e) {
                        refresh();
                    }
                });
    }

    /**
     * Creates the helper objects, configures the table and adds or removes buttons; the fields
     * used by refresh() and getRowObjects are only set here.
     */
    protected void initCalledByColumnDataListArea() {
        lendTransaction = Global.getInstance()
                .getLendTransaction(GlobalInWui.getInstance());
        doKaufTransaction = new DoKauf();
        doKata1 = new DoKata(GlobalInWui.getInstance());
        doAuslGru = new DoAuslGru();

        // The list is not filled automatically; it is filled only through refresh()/refreshList
        // once a reader is known.
        setAutoInitialListFill(false);

        // The five widths line up with the five columns from getColumnNames: MA, Titel, Kauf-Code,
        // Datum, Preis.
        Vector<Integer> widths = new Vector<Integer>();
        widths.add(35);
        widths.add(200);
        widths.add(80);
        widths.add(70);
        widths.add(70);
        setPreferredColumnWidth(widths);
        setMaxColumnWidth(0, 40);
        setMaxColumnWidth(2, 150);
        setMaxColumnWidth(3, 90);
        setMaxColumnWidth(4, 90);

        selectTable.setPreferredScrollableViewportSize(new Dimension(500, 100));
        selectTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Prolonging works on one or more selected rows, while the properties button needs exactly
        // one row.
        selectTable.addAnySelectionListener(new AnySelectionListener() {
            public void selectionChanged(AnySelectionChangedEvent e) {
                buttonProlong.setEnabled(selectTable.getSelectedRowCount() >= 1);
                buttonProperties.setEnabled(selectTable.getSelectedRowCount() == 1);
            }
        });

        setTitle(getAppResStr("Kauf-Konto"));

        setListThreadPriority(Thread.MIN_PRIORITY);

        // Column 3 holds the purchase date and column 4 the price, matching the order of values in
        // getRowObjects.
        selectTable.getColumnModel().getColumn(3).setCellRenderer(new DefaultDateCellRenderer());
        selectTable.getColumnModel().getColumn(4).setCellRenderer(new DefaultPriceCellRenderer());

        // Removes the standard select buttons and the copy and delete buttons, which this account
        // view does not offer.
        panelTop.remove(panelSelectButtons);
        panelButtons.remove(buttonCopy);
        panelButtons.remove(buttonDelete);
        buttonProperties.setToolTipText(getAppResStr("Rueckgabedatum_aendern"));

        buttonProlong = new MustButton(getAppResStr("Verlaengerung"));
        buttonProlong.setEnabled(false);
        panelButtons.add(buttonProlong, 2);

        // Collects the identifiers of all selected rows, for example two ids when rows 1 and 3 are
        // selected, and notes whether any of them is reserved. If one is, a sound plays and the
        // user must confirm before going on. The prolong date dialog follows, and prolong is
        // called only when that dialog was not cancelled.
        buttonProlong.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                generalActionBeginnung();

                boolean anyReservations = false;
                int[] medienNi = new int[selectTable.getSelectedRowCount()];
                for (int i = 0; i < selectTable.getSelectedRowCount(); i++) {
                    Identifier ident = selectTableModel
                            .getIdentifier(selectTable.getSelectedRows()[i]);
                    medienNi[i] = ident.getIntIdentifier();
                    if (lendTransaction.isReservedMedium(medienNi[i])) {
                        anyReservations = true;
                    }
                }
                boolean book = true;
                if (anyReservations) {
                    Global.getInstance().playSoundConcerning("bus_horn.wav");
                    if (!StandardDialog.generalConfirme(getFrame(), getAppResStr("Titel_ist_vorgemerkt"),
                            new String[] {
                            getAppResStr("Titel_ist_vorgemerkt"),
                            getAppResStr("Trotzdem_verlaengern?") })) {
                        book = false;
                    }
                }
                if (book) {
                    DlProlongUntil dlProlongUntil = DlProlongUntil
                            .getInstance(getFrame());
                    dlProlongUntil.setVisible(true);
                    if (!dlProlongUntil.isCanceled()) {
                        lendTransaction.prolong(medienNi, dlProlongUntil.getDate(), esr
                                .getCurrentReader());
                        setMessage(getAppResStr("Medium_verlaengert"));
                    }
                }
            }
        });

        buttonPrint = createButton("Print24.gif", "Pri", getAppResStr("Konto-Druck"));
        buttonPrint.setEnabled(false);
        panelButtons.add(buttonPrint);

        // After the account print runs, the count of unprinted loans of the last reader is reset
        // to 0.
        buttonPrint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                generalActionBeginnung();
                setMessage(getAppResStr("Kontodruck_veranlasst"));
                new AccountPrintAction(esr.getCurrentReader()
                        .getIdentifyValueInt(), getFrame()).run();
                Global.getInstance().lastLeserLoanNotPrinted = 0;
            }
        });

        // The invoice button is created only when the invoice module or cloud mode is active, so
        // buttonInvoice stays null otherwise.
        if (Global.isInvoiceModuleOrCloud()) {
            buttonInvoice = new MustButton(getAppResStr("Rech"));
            buttonInvoice.setToolTipText(getAppResStr("Rechnung_drucken"));
            panelButtons.add(buttonInvoice);

            buttonInvoice.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    generalActionBeginnung();
                    new FrSbInvoiceSale(getFrame()).present(esr
                            .getCurrentReader().getIdentifyValueInt());
                }
            });
        }

        // Enabled by controlUIbyReaderIdentification; refresh() additionally shows it only while
        // the reader has reservations.
        buttonReservation = new MustButton(getAppResStr("Vormerkungen"));
        buttonReservation.setEnabled(false);
        panelButtons.add(buttonReservation);

        buttonReservation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                generalActionBeginnung();
                new FrReservationsOfUsers(getFrame(), esr.getCurrentReader()
                        .getIdentifyValueInt()).setVisible(true);
            }
        });

        MustButton buttonNewReader = new MustButton(getAppResStr("Leserwechsel"));
        buttonNewReader.setToolTipText(getAppResStr("Konto_eines_anderen_Lesers_anzeigen"));
        panelButtons.add(buttonNewReader);

        buttonNewReader.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                generalActionBeginnung();
                identifyReader();
            }
        });

        // Events for other entities are ignored; only "Kauf" changes reload the list.
        doKaufTransaction.addDataChangeListener(lendChangeListener = new DataChangeListener() {
            public void dataChangePerformed(DataChangedEvent e) {
                if (e.getEntityName().equals("Kauf")) {
                    refresh();
                }
            }
        });
    }

    /**
     * The order of these headers must match the values returned by getRowObjects and the column
     * indices used for widths and renderers.
     */
    @Override
    protected String[] getColumnNames() {
        Vector<String> headers = new Vector<String>();
        headers.add(getAppResStr("MA"));
        headers.add(getAppResStr("Titel"));
        headers.add(getAppResStr("Kauf-Code"));
        headers.add(getAppResStr("Datum"));
        headers.add(getAppResStr("Preis"));
        return headers.toArray(headers.toArray(new String[headers.size()]));
    }

    /**
     * A reader counts as identified only when its identify value is greater than 0; with 0 or
     * less, print and reservations are disabled.
     */
    void controlUIbyReaderIdentification() {
        boolean identified = (esr.getCurrentReader().getIdentifyValueInt() > 0);

        buttonPrint.setEnabled(identified);
        buttonReservation.setEnabled(identified);
    }

    /**
     * Returns false without refreshing when the barcode dialog does not identify a reader.
     */
    private boolean identifyReader() {
        if (!GlobalInWui.getInstance().identifyByBarcodeEnterDialog(esr.getIdentifiedReader(), getFrame())) {
            return false;
        }
        refresh();
        return true;
    }

    /**
     * Builds a title such as "Kauf-Konto von <name>, <group>"; the group name is appended only
     * when AuslGruNi is greater than 0. Without an identified reader the title is just
     * "Kauf-Konto", and the reservation button keeps its previous visibility.
     */
    void refresh() {
        String title = getAppResStr("Kauf-Konto");
        if (esr.getCurrentReader().getIdentifyValueInt() > 0) {
            title = title + " " + getAppResStr("von(of)") + " "
                    + esr.getCurrentReader().getTitledFullName();
            if (esr.getCurrentReader().getInt("AuslGruNi") > 0) {
                doAuslGru.load(esr.getCurrentReader().getInt("AuslGruNi"));
                title = title + ", " + doAuslGru.getText("AuslGruBz");
            }

            buttonReservation.setVisible(lendTransaction
                    .hasReservations(esr
                    .getCurrentReader().getIdentifyValueInt()));
        }
        setTitle(title);
        refreshList();
    }

    /**
     * Button states are updated after every list reload, including reloads triggered outside
     * refresh().
     */
    public void refreshList() {
        super.refreshList();
        controlUIbyReaderIdentification();
    }

    /**
     * The created object is kept so that getRowObjects can read the purchase columns of the
     * current row.
     */
    @Override
    protected DataObject createListDataObjects(
            DataObjectConstructionDetails docd) {
        return doKaufForListing = new DoKauf(docd);
    }

    public String getSelectionFields() {
        return "KatalogNi, LeserNi, KaufDatum, Preis";
    }

    /**
     * Restricts the list to purchases of the current reader; 371 builds the same filter as a
     * prepared-statement condition.
     */
    public String getWhereCondition() {
        String whereCondition = "LeserNi = "
                + esr.getCurrentReader().getIdentifyValueInt();
        return whereCondition;
    }

    @Override
    protected WhereConditionForPrepStmts getWhereCondtionnForPrepStmts() {
        WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(getListDataObject());
        wc.append(A.LESER_NI, esr.getCurrentReader().getIdentifyValueInt());
        return wc;
    }

    public String getOrderByFields() {
        return "KaufDatum";
    }

    /**
     * Loads the catalog entry of the current row. A stored price of 0 is replaced by NormPreis
     * times the percentage, rounded to cents: a NormPreis of 19.90 at 50 percent gives
     * Math.round(995.0) / 100.0 = 9.95. The values are returned in column order.
     */
    public Object[] getRowObjects() {
        doKata1.load(getListDataObject().getInt("KatalogNi"));
        double price = doKaufForListing.getDouble("Preis");
        if (price == 0) {
            price = Math.round(doKata1.getDouble("NormPreis")
                    * Parameter
                            .getInstance()
                            .getValueAsInt(
                                    Parameter.VERRECHNUNGSPREIS_PROZENT))
                    / 100.0;
        }

        Vector<Object> objects = new Vector<Object>();
        objects.add(doKata1.getText("MedArtKb"));
        objects.add(doKata1.getText("RAKkurz"));
        objects.add(doKata1.getText("KaufCode"));
        objects.add(doKaufForListing.getDate("KaufDatum"));
        objects.add(Double.valueOf(price));
        return objects.toArray(objects.toArray(new Object[objects.size()]));
    }

    /**
     * Returns an empty text when no reader is identified, so "no sold media" appears only for a
     * real reader with no purchases.
     */
    @Override
    protected String getNotFoundNotification() {
        if (esr.getCurrentReader().getIdentifyValueInt() <= 0) {
            return "";
        } else {
            return getAppResStr("Keine_verkauften_Medien");
        }
    }

    @Override
    protected void repaintSelectTable() {
        super.repaintSelectTable();
        if (primeWindow != null) {
            primeWindow.toFront();
        }
    }

    /**
     * The listeners are removed before super.free() so that no refresh can run during teardown;
     * doKaufForListing is freed only if a list was ever created.
     */
    @Override
    protected void free() {
        esr.getCurrentReader().removeDataSelectionListener(
                currentReaderSelectionListener);
        doKaufTransaction.removeDataChangeListener(lendChangeListener);
        lendChangeListener = null;
        super.free();

        if (doKaufForListing != null) {
            doKaufForListing.free();
        }
        doKaufTransaction.free();
        doKata1.free();
    }

}
