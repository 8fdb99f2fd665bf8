/*
 * Runs the media return screen, a column list where each scanned barcode is either taken as a
 * command or passed as a media id to the shared LendTransaction's returnMedia. The outcome is
 * shown as a table row, a status message, sounds and dialogs. The returnEvents set is handed to
 * the transaction during initialisation. processReturnEvents drains it and triggers return
 * receipts and mails; it runs on reader change, on deactivation, on a reader switch with more than
 * 100 pending events, and from a watcher thread after a minute without bookings. lastLeserNi and
 * lastMedienNi hold the latest reader and media, and the damage, print and reader-admin actions
 * use them. initCalledByColumnDataListArea must run before any booking or reactivate, because it
 * obtains lendTransaction and creates returnEvents.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.ConversationMatter;
import de.lorvatra.middle.ImmediateCertifier;
import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.middle.MustThread;
import de.lorvatra.middle.Transaction;
import de.lorvatra.util.Callback;
import de.lorvatra.util.Mail;
import de.lorvatra.wuic.AbstractDataListFrame;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.AnySelectionChangedEvent;
import de.lorvatra.wuic.AnySelectionListener;
import de.lorvatra.wuic.ColumnDataListInlay;
import de.lorvatra.wuic.DefaultNumberCellRenderer;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustPopupMenu;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JTable;

import lib.actions.AccountPrintAction;
import lib.actions.ReturnPrintAction;
import lib.common.AccountMail;
import lib.common.DesktopExtendedSessionResources;
import lib.common.Global;
import lib.common.LendTransaction;
import lib.common.Parameter;
import lib.common.ReturnMail;
import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoAuslHist;
import lib.data.DoBeschaed;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;
import lib.data.DoSchadCodes;

public class RuecknahmeListInlay extends ColumnDataListInlay
        implements RFIDReceiver {

    /**
     * Session resources. They supply the current reader passed to returnMedia and the identified
     * reader used for titles and reader changes.
     */
    private DesktopExtendedSessionResources esr;
    /**
     * Shared return transaction, fetched in initCalledByColumnDataListArea; it is null before that
     * call.
     */
    protected LendTransaction lendTransaction;
    /**
     * Outcome of the latest returnMedia call. The Enter listener, the damage-key branch and the
     * deferred runnables in book read it after the call returns.
     */
    private LendTransaction.BookResult result;
    /**
     * Set handed to lendTransaction with setReturnEvents and read back here. processReturnEvents
     * copies and clears it, so each event is processed once.
     */
    private HashSet<LendTransaction.ReturnEvent> returnEvents;
    /**
     * Created lazily inside the account-mail batch thread and used to skip readers without current
     * lends.
     */
    private DoAusl doAusl;
    private DoSchadCodes doSchadCodes;
    /**
     * Damage record writer, created on the first closed-code booking and reused afterwards.
     */
    private DoBeschaed doBeschaed;
    private DoMedien doMedien;
    /**
     * Inactivity watcher started by reactivate. Its loop ends at the next wake-up after active
     * turns false.
     */
    private Thread activityWatcher;
    /**
     * Controls the watcher loop: reactivate sets it true and deactivate sets it false.
     */
    private boolean active;
    protected MustTextField mediaBarcode;
    /**
     * Number of returns with an identifier since the last clear or protocolToClear. It is appended
     * to the status message.
     */
    protected int returnCount;
    private MustButton buttonPrint;
    private MustButton buttonBeschaed;
    protected MustButton buttonLeserstamm;
    /**
     * Media number of the last booked return or the last selected row; 0 means none. A scanned
     * damage code is refused while it is 0.
     */
    private int lastMedienNi;
    /**
     * Reader of the last booked return; 0 means none. Printing, the reader-admin button and damage
     * entry all use it.
     */
    protected int lastLeserNi;
    /**
     * Reader of the last return receipt printed. Automatic printing skips this reader so two
     * receipts are not printed for the same reader in a row.
     */
    private int lastPrintedLeserNi;
    /**
     * Time in milliseconds of the last booking. The 300 ms message window and the one-minute
     * watcher threshold both compare against it.
     */
    private long lastBooking;
    /**
     * Result messages collected from bookings that follow each other within 300 ms, so a fast
     * series of scans keeps all their messages in the status line.
     */
    private String messageFromPreviousBookings;
    private FrBeschaedPr frBeschaedPr;
    private AccountMail accountMail;
    private ReturnMail returnMail;
    /**
     * True only when the current scan matched a damage code. cmdBarcode resets it on every scan,
     * and openFrBeschaedPr uses it to decide whether to preset the code.
     */
    private boolean schadcodeLoaded;

    /**
     * Uses a default Variant, whose isIndividualReturn is false.
     */
    public RuecknahmeListInlay(AbstractDataListInlay.Owner owner, DesktopExtendedSessionResources esr) {
        this(owner, new Variant(), esr);
    }

    public RuecknahmeListInlay(AbstractDataListInlay.Owner owner, Variant variant,
            DesktopExtendedSessionResources esr) {
        super(owner, variant);
        this.esr = esr;
        // Created eagerly because cmdBarcode checks every scan that is not a configured key
        // against the damage codes.
        doSchadCodes = new DoSchadCodes(esr);
    }

    @Override
    protected void initCalledByColumnDataListArea() {
        // Builds the return screen: columns, popup, barcode field, buttons and listeners. The
        // widths vector must follow the header order of getColumnNames. colIdx tracks the index of
        // each optional column: with signature and state both shown the columns are MA 0, Titel 1,
        // Barcode 2, Signatur 3, Z 4, Faellig 5, Verl 6, and without them Faellig is 3 and Verl is
        // 4.
        setHelpContext("Return");
        // Rows never come from a query; book and addInfoRow add them one by one.
        setAutoInitialListFill(false);
        lendTransaction = Global.getInstance().getLendTransaction(GlobalInWui.getInstance());
        // In individual-return mode the transaction accepts returns only from the identified
        // reader.
        lendTransaction.setAcceptReturnFromIdentifiedReaderOnly(((RuecknahmeListInlay.Variant) variant).isIndividualReturn());
        // This one set instance is shared with the transaction and is used by every method here
        // until free.
        lendTransaction.setReturnEvents(returnEvents = new HashSet<LendTransaction.ReturnEvent>());
        selectTable.setColumnToolTipText(getAppResStr("Medienart"), 0);
        Vector<Integer> widths = new Vector<Integer>();
        int colIdx = -1;
        colIdx++;
        widths.add(35);
        colIdx++;
        widths.add(200);
        colIdx++;
        widths.add(80);
        if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_SIGNATUR_AT_RETURN)) {
            colIdx++;
            widths.add(70);
        }
        if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_MEDIA_STATE_AT_RETURN)) {
            colIdx++;
            widths.add(20);
            setMaxColumnWidth(colIdx, 30);
            selectTable.setColumnToolTipText(getAppResStr("Medienzustand"), colIdx);
        }
        colIdx++;
        widths.add(70);
        if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_PROLONG)) {
            colIdx++;
            widths.add(40);
            selectTable.setColumnToolTipText(getAppResStr("Verlaengerungen"), colIdx);
            setMaxColumnWidth(colIdx, 50);
            selectTable.getColumnModel().getColumn(colIdx).setCellRenderer(new DefaultNumberCellRenderer() {

                @Override
                public Component getTableCellRendererComponent(
                        JTable table,
                        Object value,
                        boolean isSelected,
                        boolean hasFocus,
                        int row, int column) {
                    Component component = super.getTableCellRendererComponent(table, value, isSelected,
                            hasFocus, row, column);
                    // A null or non-Integer value leaves intValue at 0, so the cell renders white.
                    int intValue = 0;
                    try {
                        intValue = (Integer) value;
                    } catch (Exception e) {
                    }
                    // Rows whose prolongation count is positive are highlighted green, for example
                    // a value of 2; a value of 0 stays white.
                    if (intValue > 0) {
                        component.setBackground(Color.GREEN);
                    } else {
                        component.setBackground(Color.WHITE);
                    }
                    return component;
                }

            });
        }
        setPreferredColumnWidth(widths);
        setMaxColumnWidth(0, 40);
        // These maxima apply to fixed indexes. Index 3 is Signatur when that column is shown and
        // Faellig otherwise.
        setMaxColumnWidth(2, 150); // Barcode
        setMaxColumnWidth(3, 90);
        selectTable.setPreferredScrollableViewportSize(new Dimension(400, 150));
        setTitle(getAppResStr("Ruecknahme"));
        setInitialXLocation(300);

        // Drops the standard selection, properties, copy and delete controls, which the return
        // list does not use.
        panelTop.remove(panelSelectButtons);
        panelButtons.remove(buttonProperties);
        panelButtons.remove(buttonCopy);
        panelButtons.remove(buttonDelete);

        selectTable.setPopupReceiver(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // For the "catItems" command, an identifier with table context "AuslK" takes its
                // catalog key from element 1. Any other identifier is loaded as a media row to
                // read its catalog number and label before the catalog form opens.
                generalActionBeginnung();
                if ("catItems".equals(e.getActionCommand())) {
                    DoMedien doMedien = new DoMedien();
                    Identifier identifier = selectTable.getSelectedIdentifier();
                    if ("AuslK".equalsIgnoreCase(identifier.getTableContext())) {
                        Main.getMainMenu().openKata(new Identifier(identifier.getIntIdentifier(1)), null);
                    } else {
                        doMedien.load(selectTable.getSelectedIdentifier());
                        Main.getMainMenu().openKata(new Identifier(doMedien.getInt(A.KATALOG_NI)), doMedien.getText(A.MEDIENETIK));
                    }
                }

                generalActionEnding();
            }
        }, new MustPopupMenu.PopupReceiver() {
            @Override
            public void setPopupMenu(MustPopupMenu mustPopupMenu) {
                // The item is offered only for a single selected row and entitlement 4. The menu
                // is shown only when at least one item was added.
                if (selectTable.getSelectedRowCount() == 1) {
                    if (Main.getMainMenu().isEntitled(4)) {
                        mustPopupMenu.addMenuItem(getImageIcon("Edit16.gif"), getAppResStr("Exemplarangaben") + "...", "catItems");
                    }
                }
                if (mustPopupMenu.getComponentCount() > 0) {
                    mustPopupMenu.setVisible(true);
                }
            }
        });

        newPanel();

        mediaBarcode = createTextField(getAppResStr("Medien-Barcode"), 20);

        mediaBarcode.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // cmdBarcode returning true means the scan was a command and is already handled.
                // Otherwise the text is booked as a media id, and the print, damage and
                // reader-admin buttons follow result.booked. The buttons are assigned further
                // down, but this listener reads them only when the user presses Enter.
                generalActionBeginnung();
                if (cmdBarcode() == false) {
                    book();
                    buttonPrint.setEnabled(result.booked);
                    buttonBeschaed.setEnabled(result.booked);
                    if (buttonLeserstamm != null) {
                        buttonLeserstamm.setEnabled(result.booked);
                    }
                }
                generalActionEnding();
            }
        });
        if (((Variant) variant).isIndividualReturn() && "learnAid".equals(Parameter.getInstance().getValue(Parameter.USAGE))
                && new DoAuslGru().getRowCount() > 0) {
            // page up / page down step through the readers in alphabetical order
            mediaBarcode.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    if (KeyEvent.VK_PAGE_UP == e.getKeyCode()) {
                        if (esr.getCurrentReader().loadPreviousInAlphabet()) {
                            Logger.getInstance().debug(getClass(), "previous reader selected by page down key");
                            // The identified reader is reloaded from the newly chosen current
                            // reader, and clearAfterIdentification then shows that reader's name
                            // in the title.
                            esr.getIdentifiedReader().load(esr.getCurrentReader().getIdentifier());
                            clearAfterIdentification();
                        }
                    }
                    if (KeyEvent.VK_PAGE_DOWN == e.getKeyCode()) {
                        if (esr.getCurrentReader().loadNextInAlphabet()) {
                            Logger.getInstance().debug(getClass(), "next reader selected by page down key");
                            esr.getIdentifiedReader().load(esr.getCurrentReader().getIdentifier());
                            clearAfterIdentification();
                        }
                    }
                }
            });
        }

        buttonPrint = createButton("Print24.gif", "Pri", getAppResStr("Rueckgabebeleg-Druck"));
        buttonPrint.setEnabled(false);
        panelButtons.add(buttonPrint);
        buttonPrint.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Prints a receipt for lastLeserNi from the pending events without clearing them.
                // processReturnEvents may therefore still print them later for another reader.
                generalActionBeginnung();
                setMessage(getAppResStr("Rueckgabebeleg-Druck_veranlasst"));
                printLastLeserNi(returnEvents);
            }
        });

        buttonBeschaed = new MustButton(getAppResStr("Beschaedigung"));
        buttonBeschaed.setToolTipText(getAppResStr("Beschaedigung_dokumentieren"));
        buttonBeschaed.setEnabled(false);
        panelButtons.add(buttonBeschaed);
        buttonBeschaed.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // cmdBarcode has reset schadcodeLoaded on the last scan, so after an ordinary
                // media return the form opens for lastMedienNi and lastLeserNi with no preset
                // damage code.
                generalActionBeginnung();
                openFrBeschaedPr(doSchadCodes);
                mediaBarcode.requestFocusInWindow();
            }
        });

        // Group ids are compared as strings. "3A" and "5W" get the reader-admin button; "6B" does
        // not.
        if (GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("5W") <= 0) {
            buttonLeserstamm = new MustButton(getAppResStr("Leserverwaltung"));
            buttonLeserstamm.setEnabled(false);
            panelButtons.add(buttonLeserstamm);
            buttonLeserstamm.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    generalActionBeginnung();
                    FrLeserPr frLeserPr = FrLeserPr.getOrCreateMainInstance();
                    frLeserPr.setVisible(true);
                    // Opens the reader form on the reader of the last booking. The button is
                    // enabled only after a booked return, and reader changes and clears disable it
                    // again.
                    frLeserPr.loadValues(new Identifier(lastLeserNi));
                }
            });
        }

        if (((Variant) variant).isIndividualReturn()) {
            MustButton buttonNewReader = new MustButton(getAppResStr("Leserwechsel"));
            buttonNewReader.setToolTipText(getAppResStr("Ausleihe_fuer_anderen_Leser_durchfuehren"));
            panelButtons.add(buttonNewReader);
            buttonNewReader.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Pending events are processed before the identity changes, so receipts and
                    // mails still go out for the previous reader. lastLeserNi is then set to the
                    // newly identified reader.
                    generalActionBeginnung();
                    processReturnEvents();
                    changeReader();
                    lastLeserNi = esr.getIdentifiedReader().getIdentifyValueInt();
                }
            });
        }
        // A status label is built only when the inlay is not hosted in an AbstractDataListFrame.
        if (!(getFrame() instanceof AbstractDataListFrame)) {
            buildStatusLabel();
        }

        // Any focus the inlay receives is passed on to the barcode field, so scanners always type
        // into it.
        addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent e) {
            }

            public void focusGained(FocusEvent e) {
                Logger.getInstance().debug(getClass(), "got focus");
                mediaBarcode.requestFocusInWindow();
            }
        });
        // The account window opens automatically only inside an FrRunaSl frame with auto-account
        // switched on.
        if (getFrame() instanceof FrRunaSl && Parameter.getInstance().isAutoAccount()) {
            FrAccountSl.open(getFrame());
        }
        // Deferred so that the focus request runs after the component has been laid out and shown.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                mediaBarcode.requestFocusInWindow();
            }
        });

        selectTable.addAnySelectionListener(new AnySelectionListener() {
            public void selectionChanged(AnySelectionChangedEvent e) {
                // Print is enabled only for exactly one selected row. A selected row with an
                // identifier becomes lastMedienNi, so damage entry applies to that media. Info
                // rows have no identifier and leave it unchanged.
                buttonPrint.setEnabled(selectTable.getSelectedRowCount() == 1);
                Identifier selID = selectTable.getSelectedIdentifier();
                if (selID != null) {
                    lastMedienNi = selID.getIntIdentifier();
                    buttonBeschaed.setEnabled(selectTable.getSelectedRowCount() == 1);
                }
            }
        });

        mediaBarcode.requestFocusInWindow();
        resetMessage();
    }

    @Override
    public String getDifferingIconName() {
        return "return16.png";
    }

    @Override
    protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
        // Returns null because the list is never filled from the database;
        // setAutoInitialListFill(false) in the init method goes with this.
        return null;
    }

    public Object[] getRowObjects() {
        return null;
    }

    @Override
    protected String getWhereCondition() {
        return null;
    }

    @Override
    protected String getOrderByFields() {
        return null;
    }

    @Override
    protected String[] getColumnNames() {
        // The headers must stay in the same order as the widths built in the init method.
        // addInfoRow fills only the first four columns.
        Vector<String> headers = new Vector<String>();
        headers.add(getAppResStr("MA"));
        headers.add(getAppResStr("Titel"));
        headers.add(getAppResStr("Barcode"));
        if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_SIGNATUR_AT_RETURN)) {
            headers.add(getAppResStr("Signatur"));
        }
        if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_MEDIA_STATE_AT_RETURN)) {
            headers.add(getAppResStr("Z"));
        }
        headers.add(getAppResStr("Faellig"));
        if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_PROLONG)) {
            headers.add(getAppResStr("Verl"));
        }
        return headers.toArray(headers.toArray(new String[headers.size()]));
    }

    private void changeReader() {
        // The dialog identifies a reader by barcode. The account window is then brought to the
        // front, and the list and title are reset for the new reader.
        GlobalInWui.getInstance().identifyByBarcodeEnterDialog(esr.getIdentifiedReader(), getFrame());
        FrAccountSl.bringToFrontMainInstance();
        clearAfterIdentification();
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                mediaBarcode.requestFocusInWindow();
            }
        });
    }

    @Override
    public void run() {
    }

    @Override
    public boolean reactivate() {
        // Registers this inlay with the RFID controller, when there is one, and starts a fresh
        // watcher thread. Without individual return the screen starts with no preset reader.
        Logger.getInstance().debug(getClass(), "reactivating");
        if (GlobalInWui.getInstance().gotRFID()) {
            GlobalInWui.getInstance().getRFIDController().setRuecknahmeListInlay(this);
        }
        if (!((Variant) variant).isIndividualReturn()) {
            // Each activation in shared mode starts with no current reader, so a reader from an
            // earlier session does not carry over.
            esr.getCurrentReader().setIdentityValue(0);
            lastLeserNi = 0;
        }
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                mediaBarcode.requestFocusInWindow();
            }
        });
        active = true;
        // processes pending return events once no booking happened for a minute
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Wakes every 10 seconds and flushes pending events once more than 60 seconds have
                // passed since lastBooking. A last booking at t=0 is processed at the first check
                // after 60 s, so between 60 and 70 s later.
                while (active) {
                    try {
                        Thread.sleep(10000);
                        if (System.currentTimeMillis() > lastBooking + 60000 && returnEvents.size() > 0) {
                            processReturnEvents();
                        }
                    } catch (InterruptedException e) {
                        Logger.getInstance().error(getClass(), e);
                    }
                }
            }
        };
        // Each reactivate starts a new thread. The previous one stops at its next wake-up after
        // deactivate has cleared active.
        activityWatcher = new MustThread(runnable, "media return inactivity watch thread");
        activityWatcher.start();
        return true;
    }

    @Override
    public boolean deactivate() {
        Logger.getInstance().debug(getClass(), "deactivating");
        // Flushes pending events first so receipts and mails are not lost. It then unregisters
        // from RFID, resets the reader and print memory, and stops the watcher loop.
        processReturnEvents();
        if (GlobalInWui.getInstance().gotRFID()) {
            GlobalInWui.getInstance().getRFIDController().setRuecknahmeListInlay(null);
        }
        esr.getCurrentReader().setIdentityValue(0);
        lastLeserNi = 0;
        lastPrintedLeserNi = 0;
        active = false;
        return true;
    }

    private void processReturnEvents() {
        // Collects the distinct reader numbers of the pending events. The set is copied and
        // cleared before printing or mailing, so events arriving meanwhile go into the next batch
        // and the mail threads work on a fixed copy.
        Logger.getInstance().debug(getClass(), "processing return events with event size = " + returnEvents.size());
        if (returnEvents.size() > 0) {
            HashSet<Integer> leserNis = new HashSet<Integer>();
            for (LendTransaction.ReturnEvent returnEvent : returnEvents) {
                leserNis.add(returnEvent.leserNi);
            }
            Logger.getInstance().debug(getClass(), leserNis.size() + " users affected");
            final HashSet<LendTransaction.ReturnEvent> returnEventsCopy = new HashSet<LendTransaction.ReturnEvent>(returnEvents);
            returnEvents.clear();

            if (Parameter.getInstance().getValueAsBoolean(Parameter.AUTOMATIC_RETURN_PRINT)) {
                for (int leserNi : leserNis) {
                    // Each reader gets one receipt unless it was the last one printed. With
                    // readers {7, 9} and lastPrintedLeserNi 7, only 9 is printed and 9 is then
                    // remembered. The order in which readers are visited follows the HashSet and
                    // is unspecified.
                    if (lastPrintedLeserNi != leserNi) {
                        Logger.getInstance().debug(getClass(), "printing LeserNi " + leserNi);
                        new ReturnPrintAction(leserNi, returnEventsCopy, getFrame()).run();
                        lastPrintedLeserNi = leserNi;
                    }
                }
            }
            // Return mails are sent only when version 6.1 functions are offered and the parameter
            // is set. The mail object is created and registered once. An interruptible batch
            // thread sends the mails, checking isToRun before each reader, and posts any result
            // message to the main frame on the event thread.
            if (Global.areVersion61FunctionsToOffer() && Parameter.getInstance().getValueAsBoolean(Parameter.AUTOMATIC_RETURN_MAILING_AFTER_RETURN)) {
                if (returnMail == null) {
                    register(returnMail = new ReturnMail(esr));
                }
                new InterruptibleBatchThread(GlobalInWui.getInstance(), getAppResStr("Rueckgabebeleg-Mail")) {
                    public void runCore(DataObjectConstructionDetails docd) throws Exception {
                        for (int leserNi : leserNis) {
                            if (isToRun()) {
                                final String message = returnMail.sendMail(leserNi, returnEventsCopy);
                                EventQueue.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (message != null) {
                                            Main.getMainFrame().setMessageToKeep(message);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }.start();
            }
            // Account mails go only to readers who still have lends (countLends above 0). They run
            // in a separate interruptible batch thread, in the same way as the return mails.
            if (Parameter.getInstance().getValueAsBoolean(Parameter.AUTOMATIC_ACCOUNT_MAILING_AFTER_RETURN)) {
                if (accountMail == null) {
                    register(accountMail = new AccountMail(GlobalInWui.getInstance()));
                }
                new InterruptibleBatchThread(GlobalInWui.getInstance(), getAppResStr("Konto-Mail")) {
                    public void runCore(DataObjectConstructionDetails docd) throws Exception {
                        for (int leserNi : leserNis) {
                            if (isToRun()) {
                            	if (doAusl ==null) { doAusl = new DoAusl(); }
        	                	if (doAusl.countLends(leserNi) > 0) {
        	                		final String message = accountMail.sendMail(leserNi);
                                    EventQueue.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (message != null) {
                                                Main.getMainFrame().setMessageToKeep(message);
                                            }
                                        }
                                    });
        	                	} 
                            }
                        }
                    }
                }.start();
            }       
        }
    }

    protected void clearAfterIdentification() {
        // Titles the screen with the newly identified reader's full name, then resets the list.
        setTitle(getAppResStr("Ruecknahme_von") + " " + esr.getIdentifiedReader().getTitledFullName());
        clearCommonStuff();
    }

    protected void clear() {
        // Restores the plain return title, then resets the list.
        setTitle(getAppResStr("Ruecknahme"));
        clearCommonStuff();
    }

    private void clearCommonStuff() {
        // Clears the field, counter and table, and disables the action buttons until the next
        // successful booking.
        mediaBarcode.setText("");
        returnCount = 0;
        selectTableModel.removeAll();
        repaintSelectTable();
        buttonPrint.setEnabled(false);
        buttonBeschaed.setEnabled(false);
        if (buttonLeserstamm != null) {
            buttonLeserstamm.setEnabled(false);
        }
        resetMessage();
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                mediaBarcode.requestFocusInWindow();
            }
        });
    }

    public void ensureUserCanSeeIt() {
        getFrame().requestFocus();
    }

    private boolean cmdBarcode() {
        // Returns true when the scan was a command or a damage code and is already handled, and
        // false when it should be booked as a media id. The configured keys are checked before the
        // damage-code lookup, so a key that equals a damage barcode acts as the key.
        schadcodeLoaded = false;
        final String barcodeToCheck = mediaBarcode.getText().trim();
        if (barcodeToCheck.equals(Parameter.getInstance().getLendKey())) {
            Main.getMainMenu().openAusleihe();
            mediaBarcode.setText("");
            return true;
        } else if (barcodeToCheck.equals(Parameter.getInstance().getProlKey())) {
            mediaBarcode.setText("");
            Main.getMainMenu().openVerlaengerung();
            return true;
        } else if (barcodeToCheck.equals(Parameter.getInstance().getReturnKey())) {
            mediaBarcode.setText("");
            // The return key starts a reader change only in individual-return mode. Otherwise it
            // just clears the field.
            if (((Variant) variant).isIndividualReturn()) {
                changeReader();
            }
            return true;
        } else if (barcodeToCheck.equals(Parameter.getInstance().getValue(Parameter.ACCOUNT_PRINT_KEY))) {
            new AccountPrintAction(esr.getCurrentReader().getIdentifyValueInt(), this).run();
            mediaBarcode.setText("");
            return true;
        } else if (barcodeToCheck.equals(Parameter.getInstance().getValue(Parameter.DAMAGE_KEY))) {
            // The damage key opens the form only after a booked return, because there is no media
            // to attach the damage to otherwise.
            if (result != null && result.booked) {
                openFrBeschaedPr(doSchadCodes);
            }
            mediaBarcode.setText("");
            return true;
        } else if (barcodeToCheck.equals(Parameter.getInstance().getValue(Parameter.WIZARD_KEY))) {
            Main.getMainMenu().openKatPending();
            mediaBarcode.setText("");
            return true;
        } else if (schadcodeLoaded = doSchadCodes.loadByBarcode(barcodeToCheck)) {
            // A damage code needs both a reader and a media. Without them a bad-number sound plays
            // and an info row names the missing reference.
            if (lastLeserNi == 0 || lastMedienNi == 0) {
                Global.getInstance().playBadNbr();
                String message = getAppResStr("Fehlender_Leserbezug");
                addInfoRow(message, barcodeToCheck);
                setMessageToKeep(message);
            } else {
                // A closed code ("SchdIsClos") is booked at once without a dialog. Any other code
                // opens the damage form with the code preset.
                if (doSchadCodes.getBoolean("SchdIsClos")) {
                    bookBeschaed(doSchadCodes);
                    Global.getInstance().playGoodNbr();
                    String message = getAppResStr("Neue_Beschaedigung") + ": " + doSchadCodes.getText("SchdCdBz");
                    addInfoRow(message, barcodeToCheck);
                    setMessageToKeep(message);
                } else {
                    openFrBeschaedPr(doSchadCodes);
                }
            }
            mediaBarcode.setText("");
            return true;
        } else {
            return false;
        }
    }

    public boolean bookFromAsynchronousInput(String mediaId, int packSize) {
        // Called for asynchronous input such as RFID. event=false makes book defer its Swing
        // updates with invokeLater and skips clearing the field and playing the result sound.
        generalActionBeginnung();
        return book(false, mediaId, packSize);
    }

    private boolean book() {
        // Keyboard path: books the field's text as one item with event=true.
        return book(true, mediaBarcode.getText(), 1);
    }

    protected boolean book(boolean event, final String mediaId, int packSize) {
        // A booking within 300 ms of the previous one keeps its accumulated messages. A second
        // scan 150 ms after the first still shows the first's message; one 400 ms later starts
        // fresh.
        if (System.currentTimeMillis() > lastBooking + 300) {
            messageFromPreviousBookings = "";
        }
        result = lendTransaction.returnMedia(esr.getCurrentReader(), mediaId, null, Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_PROLONG),
                new ImmediateCertifier() {
                    public boolean handle(ConversationMatter conversationMatter) {
                        if (conversationMatter.getSoundToPlay() != null) {
                            Global.getInstance().playSoundConcerning(conversationMatter.getSoundToPlay());
                        }
                        return StandardDialog.handle(getFrame(), conversationMatter);
                    }
                });
        Vector<String> messagesToConfirm = null;
        if (result.newTitle != null) {
            if (event) {
                setTitle(result.newTitle);
            } else {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        setTitle(result.newTitle);
                    }
                });
            }
        }
        if (result.booked) {
            if (event) {
                mediaBarcode.setText("");
            }
            if (result.identifier != null) {
                // A booked result without an identifier sets lastMedienNi to 0, which blocks
                // damage codes until another media is returned or selected.
                lastMedienNi = result.identifier.getIntIdentifier();
            } else {
                lastMedienNi = 0;
            }
            // When the reader changes while more than 100 events are pending, the batch is flushed
            // first. For example, 101 events for reader 7 followed by a return for reader 9
            // triggers processing.
            if (lastLeserNi > 0 && lastLeserNi != result.leserId.getIntIdentifier()) {
                if (returnEvents.size() > 100) processReturnEvents();
            } 
            lastLeserNi = result.leserId.getIntIdentifier();

            if (Parameter.getInstance().isAutoAccount()) {
                FrAccountSl.recoverMainInstance();
            }
        } else {
            if (event) {
                // A failed scan stays selected, so the next scan replaces it instead of being
                // appended.
                mediaBarcode.selectAll();
            }
        }
        // The transaction can ask for the list to be restarted; the counter resets with it.
        if (result.protocolToClear) {
            returnCount = 0;
            if (event) {
                selectTable.removeAll();
            } else {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        selectTable.removeAll();
                    }
                });
            }
        }
        if (result.visualItems != null) {
            // The first visual item is a media-type code string, which is swapped for its
            // media-type object for the MA column before the row is added under result.identifier.
            result.visualItems[0] = GlobalInWui.getInstance().getMedartObject(((String) result.visualItems[0]).trim());
            if (event) {
                selectTableModel.addIndexedRow(result.visualItems, result.identifier);
                selectTable.ensureIndexIsVisible(selectTable.getRowCount());
            } else {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        selectTableModel.addIndexedRow(result.visualItems, result.identifier);
                        selectTable.ensureIndexIsVisible(selectTable.getRowCount());
                    }
                });
            }
        }
        if (result.identifier != null) {
            // Only returns that produced an identifier count toward the total.
            returnCount++;
        }
        // Builds the status line. With previous message "A", result message "B", one info "C" and
        // returnCount 3, it reads "A, B - C / 3 " followed by the localized returns label.
        String completeMessage = "";
        if (messageFromPreviousBookings.length() > 0) {
            completeMessage = messageFromPreviousBookings;
        }
        if (result.message != null) {
            if (completeMessage.length() > 0) {
                completeMessage += ", ";
            }
            completeMessage += result.message;
        }
        if (result.infoMessages != null) {
            for (Transaction.Message message : result.infoMessages) {
                if (completeMessage.length() > 0) {
                    completeMessage += " - ";
                }
                completeMessage += message.messageText;
                // Info messages that need confirmation are also collected and shown together in
                // one dialog at the end of the booking.
                if (message.forceConfirmation) {
                    if (messagesToConfirm == null) {
                        messagesToConfirm = new Vector<String>();
                    }
                    messagesToConfirm.add(message.messageText);
                }
            }
        }
        if (returnCount > 0) {
            if (completeMessage.length() > 0) {
                completeMessage += " / ";
            }
            completeMessage += returnCount + " " + getAppResStr("Rueckg.");
        }

        if (completeMessage.length() > 0) {
            if (event) {
                setMessageToKeep(completeMessage);
            } else {
                final String msg = completeMessage;
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        setMessageToKeep(msg);
                    }
                });
            }
        }
        
        // When the transaction reports a reservation and the parameter is on, opens a prefilled
        // mail to that reader with salutation, the title line and the configured subject and
        // footer.
        if (lendTransaction.getReservationInfo()!=null && Parameter.getInstance().getValueAsBoolean(Parameter.RESERVATION_EMAIL_MESSAGE)) {
        	DoLeser doLeser = lendTransaction.getReservationInfo().doLeser;
        	DoKata  doKata  = lendTransaction.getReservationInfo().doKata;
        	Mail.editMail(doLeser.getEmail(), Parameter.getInstance().getValue(Parameter.RESERVATION_EMAIL_SUBJECT),
        			doLeser.getSalutation(false) + "\n"
        			+ "\n" + getAppResStr("Folgendes_vorgemerktes_Medium_steht_zur_Abholung_bereit") + ":" 
        			+ "\n" + doKata.getRAKline1() 
        			+ "\n"
        			+ "\n" + Parameter.getInstance().getValue(Parameter.RESERVATION_EMAIL_FOOTER)
        			);
        }

        // The result sound plays only on the keyboard path.
        if (event && result.soundToPlay != null) {
            Global.getInstance().playSoundConcerning(result.soundToPlay);
        }
        if (result.infoMatter != null) {
            if (event) {
                StandardDialog.handle(getFrame(), result.infoMatter);
            } else {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        StandardDialog.handle(getFrame(), result.infoMatter);
                    }
                });
            }
        }
        if (result.messagePending) {
            if (event) {
                // Shows any user message stored for the reader whose media was just returned.
                GlobalInWui.getInstance().presentUserMessage(getFrame(), result.leserId);
            } else {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        GlobalInWui.getInstance().presentUserMessage(getFrame(), result.leserId);
                    }
                });
            }
        }
        if (messagesToConfirm != null) {
            StandardDialog.presentText(getFrame(), messagesToConfirm.toArray(new String[messagesToConfirm.size()]));
        }
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                mediaBarcode.requestFocusInWindow();
            }
        });

        // Recorded after all handling, because both the 300 ms window and the watcher measure from
        // it. The current message is added to the history only after the status is built, so it is
        // not shown twice.
        lastBooking = System.currentTimeMillis();
        if (result.message != null) {
            if (messageFromPreviousBookings.length() > 0) {
                messageFromPreviousBookings += ", ";
            }
            messageFromPreviousBookings += result.message;
        }
        return result.booked;
    }

    private void bookBeschaed(DoSchadCodes doSchadCodes) {
        // Writes a damage record for lastMedienNi and lastLeserNi with today's date and the code's
        // description. Both record objects are created once and reused.
        if (doBeschaed == null) {
            doBeschaed = new DoBeschaed(sd);
        }
        if (doMedien == null) {
            doMedien = new DoMedien(sd);
        }
        boolean isToSaveMedien = false;
        // The new row gets its identifier allocated before any field is set.
        doBeschaed.newRowWithNextIdentifierAllocation();
        doMedien.load(lastMedienNi);
        doBeschaed.setInt(A.MEDIEN_NI, lastMedienNi);
        doBeschaed.setInt(A.LESER_NI, lastLeserNi);
        doBeschaed.setDate("ErkennDat", new Date(System.currentTimeMillis()));
        doBeschaed.setText("BeschaedBz", doSchadCodes.getText("SchdCdBz"));
        // In the invoice module a positive percentage marks the damage for invoicing and stores
        // that percentage; 0 adds nothing.
        if (Global.isInvoiceModule()) {
            int proz = doSchadCodes.getInt("ProzPrRech");
            if (proz > 0) {
                doBeschaed.setBoolean("RechnStell", true);
                doBeschaed.setInt("ProzPrRech", proz);
            }
        }
        // A code with a non-zero A.NICHTVF_NI copies that value to the media. The media is saved
        // only in that case, and before the damage record.
        if (doSchadCodes.getInt(A.NICHTVF_NI) != 0) {
            doMedien.setInt(A.NICHTVF_NI, doSchadCodes.getInt(A.NICHTVF_NI));
            isToSaveMedien = true;
        }
        if (isToSaveMedien) {
            doMedien.save();
        }
        doBeschaed.save();
    }

    // At the end either load or newinput is called
    private void openFrBeschaedPr(final DoSchadCodes doSchadCodes) {
        // The form is created once, kept always on top, and recovered on later calls.
        if (frBeschaedPr==null) {
            frBeschaedPr = new FrBeschaedPr();
            frBeschaedPr.setAlwaysOnTop(true);
        } else {
            frBeschaedPr.recover();
        }
        // In Esov mode, when no reader is known, the reader is taken from the lend history of the
        // media.
        if (Global.isEsov() && lastLeserNi == 0) {
            DoAuslHist doauslHist = new DoAuslHist();
            lastLeserNi = doauslHist.lastlastReaderForMedia(lastMedienNi);
        }
        DoBeschaed doBeschaed = new DoBeschaed();
        // The existing damage record is loaded for correction only in Esov mode, with no damage
        // code passed and a record found for this media and reader. Otherwise a new entry starts.
        if (Global.isEsov() && doSchadCodes == null && doBeschaed.load(lastMedienNi, lastLeserNi)) {
            Logger.getInstance().debug(getClass(), "Beschaedigungskorrektur f\u00fcr "+lastMedienNi+"/"+lastLeserNi);
            Identifier id = new Identifier(doBeschaed.getInt("BeschaedNi"));
            frBeschaedPr.loadValues(id);   
        } else {
            Logger.getInstance().debug(getClass(), "Beschaedigungseingabe f\u00fcr "+lastMedienNi+"/"+lastLeserNi);
            // The code is preset only if the current scan matched one. The callback adds an info
            // row with the code's barcode, or an empty one when there is no code, and keeps the
            // form's damage text as the status message.
            frBeschaedPr.newInput(lastMedienNi, lastLeserNi, schadcodeLoaded? doSchadCodes: null, new Callback() {
                public void callback() {
                    Logger.getInstance().debug(getClass(), "Beschaedigungsanzeige f\u00fcr "+lastMedienNi+"/"+lastLeserNi);
                    String barValue = "";
                    if (schadcodeLoaded) {
                        barValue = doSchadCodes.getText("SchdCdBar");
                    }
                    String message = getAppResStr("Neue_Beschaedigung") + ": " + frBeschaedPr.getBeschaedBz();
                    addInfoRow(message, barValue);
                    setMessageToKeep(message);
                }           
            });    	
        }
    }

    private void addInfoRow(String message, String barcode) {
        // Info rows have no identifier, so selecting them leaves lastMedienNi alone. "(-)" fills
        // the fourth column.
        selectTableModel.addIndexedRow(new Object[]{"", message, barcode, "(-)"}, null);
    }

    private void printLastLeserNiIfDataExists(HashSet<LendTransaction.ReturnEvent> returnEvents) {
        // Prints only if some pending event belongs to lastLeserNi; null entries are skipped.
        boolean exists = false;
        for (LendTransaction.ReturnEvent returnEvent : returnEvents) {
            if (returnEvent != null
                    && returnEvent.leserNi == lastLeserNi) {
                exists = true;
                break;
            }
        }
        if (exists) {
            printLastLeserNi(returnEvents);
        }
    }

    private void printLastLeserNi(HashSet<LendTransaction.ReturnEvent> returnEvents) {
        // Remembers the printed reader so that automatic printing in processReturnEvents does not
        // print this reader again right after.
        Logger.getInstance().debug(getClass(), "printing LeserNi " + lastLeserNi);
        new ReturnPrintAction(lastLeserNi, returnEvents, getFrame()).run();
        lastPrintedLeserNi = lastLeserNi;
    }

    @Override
    protected void free() {
        // Hands null to the shared transaction in place of this inlay's set before the inlay is
        // freed.
        lendTransaction.setReturnEvents(null);
        super.free();
    }

    /**
     * Default variant: fixed top panel and shared (non-individual) return. Subclasses can override
     * isIndividualReturn to switch on reader changes and reader-only acceptance.
     */
    public static class Variant extends AbstractDataListInlay.Variant {

        @Override
        protected boolean isPanelTopScrollable() {
            return false;
        }

        public boolean isIndividualReturn() {
            return false;
        }
    }
}
