/*
 * Shows the loan account of the session's current reader as a table and offers actions on it:
 * prolonging, returning, moving loans to another reader, printing, copying to the clipboard,
 * reminder letters or mails, invoices and reservations. The table is filled in two stages. The
 * inherited list thread walks loans through doAuslForListing and getRowObjects, and
 * endOfListThread then appends rows from doAuslK and doLizenz to the same table model, updating
 * countDelayed and countLoansWithoutMediaItem. A reader-selection listener and a data-change
 * listener on doAuslTransaction call refresh or refreshList, but only while the active flag is
 * true; reactivate sets it and deactivate clears it. refresh queues block and dunning notices in
 * pendingMessages, and refreshList shows them after it has reset the message area.
 */
package lib.wui;

import de.lorvatra.dataobj.DataChangeListener;
import de.lorvatra.dataobj.DataChangedEvent;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataSelectionEvent;
import de.lorvatra.dataobj.DataSelectionListener;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.ConversationMatter;
import de.lorvatra.middle.ImmediateCertifier;
import de.lorvatra.middle.StandardDecimalFormat;
import de.lorvatra.middle.Transaction;
import de.lorvatra.print.TableToClipboard;
import de.lorvatra.util.DateString;
import de.lorvatra.wuic.AbstractDataListFrame;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.AnySelectionChangedEvent;
import de.lorvatra.wuic.AnySelectionListener;
import de.lorvatra.wuic.DefaultDateCellRenderer;
import de.lorvatra.wuic.DefaultNumberCellRenderer;
import de.lorvatra.wuic.DefaultPriceCellRenderer;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustPopupMenu;
import de.lorvatra.wuic.StandardDialog;
import de.lorvatra.wuic.WinContr;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

import lib.actions.AccountPrintAction;
import lib.common.DesktopExtendedSessionResources;
import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Global;
import lib.common.LendTransaction;
import lib.common.Parameter;
import lib.common.SessionUtil;
import lib.common.SlowLetter;
import lib.common.SlowMail;
import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoAuslK;
import lib.data.DoBeschaed;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoLizenz;
import lib.data.DoMedArt;
import lib.data.DoMedien;
import lib.data.DoSperrung;
import lib.data.ReminderBuffer;
import lib.data.ReminderData;

public class AccountInlay extends LoanStuffInlay {
	/**
	 * Cell renderer for the return-date column only. A null value, as written for consumable AuslK
	 * rows and for every licence row, gets a light green background unless the row is selected. A
	 * date before today gets white on red, a date within limitMillies from now gets black on
	 * yellow, and any later date gets plain colours.
	 */
	private class Renderer extends DefaultTableCellRenderer {

		Color green = new Color(220, 255, 220);
		/**
		 * Captured once when the renderer is created, so the red and yellow thresholds stay tied
		 * to that moment for as long as this renderer instance is installed on the column.
		 */
		long today = System.currentTimeMillis();

		public Renderer() {
			super();
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			// The cast holds because Swing's DefaultTableCellRenderer returns itself from this
			// call, already configured with the selection colours for the row.
			Renderer renderer = (Renderer) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// In a selected row the background is left as the selection colour that super set, so
			// the selection stays visible.
			if (value == null ) {
				if (!selectTable.isRowSelected(row)) {
					renderer.setBackground(green);
				}
			} else if (value instanceof java.sql.Date){
				Date rDate = (Date) value;
				DateString temp = new DateString(rDate);
				renderer.setText(temp.getEditableDateStringShort());
				// Example with limitMillies at 48 hours: a date already past is red, a date due
				// tomorrow is yellow, and a date three days ahead falls through to the plain
				// branches.
				if (rDate.getTime() < today) {
					renderer.setForeground(Color.WHITE);
					renderer.setBackground(Color.RED);
				} else if (rDate.getTime() < (today + limitMillies)) {
					renderer.setForeground(Color.BLACK);
					renderer.setBackground(Color.YELLOW);
				} else if (selectTable.isRowSelected(row)) {
					renderer.setForeground(Color.WHITE);
				} else {
					renderer.setForeground(Color.BLACK);
					renderer.setBackground(Color.WHITE);
				}
			}
			return renderer;	
		}
	}

	private DesktopExtendedSessionResources esr;
	private ExtendedDataObjectConstructionDetails edocd;
	private LendTransaction lendTransaction;
	private DoAusl doAuslForListing;
	private DoAusl doAuslTransaction;
	private DoAuslK doAuslK;
	private DoLizenz doLizenz;
	private DoMedien doMedien;
	private DoKata doKata;
	private DoAuslGru doAuslGru;
	private DoLeser doLeser;
	private DoBeschaed doBeschaed;
	private boolean showReservations;
	private boolean showUser;
	private boolean showProlong;
	private boolean showPrice;
	private int countLoansWithoutMediaItem;

	/**
	 * A positive school-year-end parameter gives a warning window of 90 days, 1000*3600*24*90 =
	 * 7,776,000,000 ms; otherwise it is 48 hours, 172,800,000 ms. The L suffixes make the product
	 * a long, because the 90-day value exceeds the int maximum of 2,147,483,647 and would
	 * overflow.
	 */
	private long limitMillies = (Parameter.getInstance().getValueAsInt(Parameter.SCHULJAHRESENDE) > 0) ? 1000L * 3600L * 24L * 90L : 1000L * 3600L * 48L;
	private DataSelectionListener currentReaderSelectionListener;
	private DataChangeListener lendChangeListener;
	Window primeWindow;
	private MustButton buttonProlong;
	private MustButton buttonReservation;
	private MustButton buttonPrint;
	private MustButton buttonClipboard;
	private MustButton buttonReminder;
	private MustButton buttonMail;
	private MustButton buttonInvoice;
	private MustButton buttonReaderAdm;
	private Font normalButtonFont;
	private boolean multipleWindows = "M".equals(Parameter.getInstance().getValue(Parameter.FRAME_VARIANT));
	private boolean active;
	private int countDelayed;
	/**
	 * Copy of the reader id taken in refresh. The print, reminder, mail, invoice and reservation
	 * actions and the due-charge lookup use this copy, so they act on the reader loaded at the
	 * last refresh rather than reading the session reader again.
	 */
	private int currentLeserNi;
	private FrKataDt frKataDt;
	/**
	 * Set in refresh when the reader has a SperrungNi or has overdue media beyond the configured
	 * day limit; while true, controlButtons keeps the prolong button disabled.
	 */
	private boolean gesperrt;
	/**
	 * A set, so the same notice queued twice during one refresh is shown only once. refresh fills
	 * it when a list refresh follows, and the last runnable posted by refreshList drains it on the
	 * event thread.
	 */
	private HashSet<String> pendingMessages = new HashSet<String>();

	public AccountInlay(AbstractDataListInlay.Owner owner, final DesktopExtendedSessionResources esr) {
		super(owner);
		this.esr = esr;

		/******************/
		/* listeners etc. */
		/******************/

		esr.getCurrentReader().addDataSelectionListener(currentReaderSelectionListener = new DataSelectionListener() {
			public void DataSelectionPerformed(DataSelectionEvent e) {
				if (active) {
					if (EventQueue.isDispatchThread()) {
						refreshByReader();
					} else {
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								refreshByReader();
							}
						});
					}
				}
			}
		});
		// Fills the account right away only when a reader is already identified with an id above
		// zero; otherwise the table stays empty until a reader is selected.
		if (esr.getCurrentReader().getIdentifyValueInt() > 0) {
			refresh();
		} // end if
	}

	/**
	 * Sets up the table layout, renderers, buttons and their actions. The show flags read here are
	 * assigned only in getColumnNames, so widths, maximum widths and renderers line up with the
	 * headers only if that method has already run.
	 */
	protected void initCalledByColumnDataListArea() {
		setTitle(getAppResStr("Konto"));
		lendTransaction = Global.getInstance().getLendTransaction(GlobalInWui.getInstance());
		doAuslTransaction = new DoAusl();
		register(doAuslGru = new DoAuslGru());
		register(doBeschaed = new DoBeschaed());
		// The list is not filled on its own; it is filled only through refresh and refreshList,
		// once a reader id is known.
		setAutoInitialListFill(false);

		// Preferred widths are added in the same order and under the same flags as the headers in
		// getColumnNames, so entry n belongs to column n.
		Vector<Integer> widths = new Vector<Integer>();
		widths.add(35);
		if (showReservations) widths.add(20);
		widths.add(180);
		widths.add(80);
		if (showPrice) widths.add(50);
		widths.add(70);
		widths.add(70);
		if (showUser) widths.add(40);
		if (showProlong) widths.add(40);
		setPreferredColumnWidth(widths);
		setMaxColumnWidth(0, 40);

		// lastCol tracks the column index just handled. Without reservations, the += 2 below lands
		// on index 2, the barcode column (type, title, barcode); with reservations it starts at 1
		// and lands on index 3.
		int lastCol = 0;
		if (showReservations) {
			setMaxColumnWidth(1, 50);
			lastCol++;
		}

		setMaxColumnWidth(lastCol += 2, 150);
		if (showPrice) setMaxColumnWidth(++lastCol, 80);
		setMaxColumnWidth(++lastCol, 90); // Ausleih-Datum
		setMaxColumnWidth(++lastCol, 90); // Rückgabe-Datum
		if (showUser) setMaxColumnWidth(++lastCol, 90);
		// Reads the parameter directly instead of showProlong; both come from the same parameter,
		// so this column exists exactly when getColumnNames added its header.
		if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_PROLONG)) {
			setMaxColumnWidth(++lastCol, 50);
			selectTable.getColumnModel().getColumn(lastCol).setCellRenderer(new DefaultNumberCellRenderer());
		}
		// Tool tips are built under the same conditions and in the same order as the headers,
		// because setColumnToolTipText matches them to columns by position.
		Vector<String> columnToolTipText = new Vector<String>();
		columnToolTipText.add(getAppResStr("Medienart"));
		if (showReservations) columnToolTipText.add(getAppResStr("Vormerkungen"));
		columnToolTipText.add(getAppResStr("Titel"));
		columnToolTipText.add(getAppResStr("Medien-Etikett"));
		if (showPrice) columnToolTipText.add(getAppResStr("Preis"));
		columnToolTipText.add(getAppResStr("Ausgeliehen"));
		columnToolTipText.add(getAppResStr("Rueckgabe-Datum"));
		if (showUser) columnToolTipText.add(getAppResStr("Benutzer"));
		if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_PROLONG)) columnToolTipText.add(getAppResStr("Verlaengerungen"));
		selectTable.setColumnToolTipText(columnToolTipText);
		selectTable.setPreferredScrollableViewportSize(new Dimension(500, 100));
		selectTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		selectTable.addAnySelectionListener(new AnySelectionListener() {
			public void selectionChanged(AnySelectionChangedEvent e) {
				controlButtons();
			}
		});
		setInitialXLocation(150);
		setInitialYLocation(500);
		setListThreadPriority(Thread.MIN_PRIORITY);

		// Starts at the barcode index and steps forward. Example without reservations or price:
		// barcode is 2, the loan date renderer goes on 3 and the colouring Renderer on 4, which
		// matches the headers type, title, barcode, loan date, return date.
		int column = 2;
		if (showReservations) column++;
		if (showPrice) selectTable.getColumnModel().getColumn(++column).setCellRenderer(new DefaultPriceCellRenderer());
		selectTable.getColumnModel().getColumn(++column).setCellRenderer(new DefaultDateCellRenderer());
		selectTable.getColumnModel().getColumn(++column).setCellRenderer(new Renderer());

		// The inherited select panel and the copy and delete buttons are removed, so loans can't
		// be copied or deleted from this list.
		panelTop.remove(panelSelectButtons);
		panelButtons.remove(buttonCopy);
		panelButtons.remove(buttonDelete);
		buttonProperties.setToolTipText(getAppResStr("Rueckgabedatum_aendern"));
		// The properties button, used to change the return date, is shown only to users allowed to
		// prolong freely or when the default user group parameter equals "1".
		buttonProperties.setVisible(GlobalInWui.getInstance().getCurrentUser().mayProlongFreely() || "1".equals(Parameter.getInstance().getDefaultUserGroup()));

		buttonProlong = new MustButton(getAppResStr("Verlaengerung"));
		buttonProlong.setEnabled(false);
		panelButtons.add(buttonProlong, 2);
		// Prolongs every selected row. AuslK rows are gathered apart from the others; only the
		// other rows are checked for reservations and, when a limit is set, for the prolongation
		// counter. Any counter hit or a declined reservation warning cancels the whole batch.
		buttonProlong.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				int prolongMax = Parameter.getInstance().getValueAsInt(Parameter.PROLONGATION_MAX_AMOUNT);
				// The counter check, which loads each row into doAuslTransaction, is skipped when
				// the maximum parameter is exactly 99999.
				boolean anyMaxProlongToCheck = prolongMax != 99999;
				boolean anyMaxProlong = false;
				Vector<Identifier> mediaIdentifier = new Vector<Identifier>();
				Vector<Identifier> auslKIdentifier = new Vector<Identifier>();
				Vector<Identifier> reservedMedia = null;
				for (int i = 0; i < selectTable.getSelectedRowCount(); i++) {
					// Rows are read through the table model by the view's selected row index, and
					// the identifier's table context tells an AuslK row from a regular loan.
					Identifier ident = selectTableModel.getIdentifier(selectTable.getSelectedRows()[i]);
					if ("AuslK".equalsIgnoreCase(ident.getTableContext())) {
						auslKIdentifier.add(ident);
					} else {
						mediaIdentifier.add(ident);
						if (lendTransaction.isReservedMedium(ident.getIntIdentifier())) {
							if (reservedMedia == null) reservedMedia = new Vector<Identifier>();
							reservedMedia.add(ident);
						}
						if (anyMaxProlongToCheck) {
							doAuslTransaction.load(ident);
							if (!lendTransaction.isProlongableDueToCounter(doAuslTransaction)) anyMaxProlong = true;
						} // end if
					}
				}
				boolean book = true;
				// if prolongation max is reached present that
				if (anyMaxProlong) {
					Global.getInstance().playSoundConcerning("BadNbr.wav");
					setMessageToKeep(getAppResStr("Maximale_Anzahl_von_Verlaengerungen_erreicht") + ": " + prolongMax);
					book = false;
				} // end if

				if (reservedMedia != null) {
					Global.getInstance().playSoundConcerning("bus_horn.wav");
					Vector<String> info = new Vector<String>();
					info.add(getAppResStr("Titel_ist_vorgemerkt"));
					for (Identifier id: reservedMedia) {
						doMedien.load(id);
						doKata.load(doMedien.getInt(A.KATALOG_NI));
						info.add(doKata.getRAKline1() + " / " + doMedien.getText(A.MEDIENETIK));
					}
					info.add(getAppResStr("Trotzdem_verlaengern?"));
					if (!StandardDialog.generalConfirme(getFrame(), getAppResStr("Titel_ist_vorgemerkt"), info)) book = false;
				}

				if (book) {
					// Users without free prolongation get the default prolongation for each
					// regular loan. A single target date is computed once and applied to every
					// selected AuslK row; the catalogue id passed is whatever doKata last loaded.
					if (!esr.getCurrentUser().mayProlongFreely()) {
						for (Identifier identifier: mediaIdentifier) doAuslTransaction.prolong(identifier.getIntIdentifier());
						if (auslKIdentifier != null && auslKIdentifier.size() > 0) {
							
							Date targetDate = doAuslTransaction.getTargetDateForKatalogNi(doKata.getIdentifyValueInt(),
									esr.getCurrentReader().getIdentifyValueInt(), esr.getCurrentReader().getInt("AuslGruNi"), 0, true);
							for (Identifier identifier: auslKIdentifier) {
								doAuslK.prolong(identifier, targetDate);
							}
						}
					} else {
						// Free prolongation: one date chosen in the dialog is applied to all
						// selected rows of both kinds, and a confirmation message appears only
						// here, and only if the dialog was not cancelled.
						DlProlongUntil dlProlongUntil = DlProlongUntil.getInstance(getFrame());
						dlProlongUntil.setVisible(true);
						if (!dlProlongUntil.isCanceled()) {
							for (Identifier identifier: mediaIdentifier) lendTransaction.prolong(identifier.getIntIdentifier(), dlProlongUntil.getDate(), doLeser);
							for (Identifier identifier: auslKIdentifier) doAuslK.prolong(identifier, dlProlongUntil.getDate());
							setMessage(getAppResStr("Medium_verlaengert"));
						}
					}
				} // end if book
			} // end actionPerformed()
		});

		// Builds the context menu from the current selection: catalogue details and item editing
		// need exactly one selected row, while return and change of lender need at least one.
		// Entitlements 4 and 3 gate the latter items, and the menu is shown only when it holds at
		// least one item.
		selectTable.setPopupReceiver(this, new MustPopupMenu.PopupReceiver() {
			public void setPopupMenu(MustPopupMenu mustPopupMenu) {
				if (selectTable.getSelectedRowCount() == 1) {
					mustPopupMenu.addMenuItem(getImageIcon("Properties16.gif"), getAppResStr("Katalog"), "catDetails");
				} // end if
				if (selectTable.getSelectedRowCount() == 1 && Main.getMainMenu().isEntitled(4)) {
					mustPopupMenu.addMenuItem(getImageIcon("Edit16.gif"), getAppResStr("Exemplarangaben") + "...", "catItems");
				} // end if
				if (selectTable.getSelectedRowCount() > 0 && Main.getMainMenu().isEntitled(3)) {
					mustPopupMenu.addMenuItem(getImageIcon("return16.png"), getAppResStr("Markierte_zurueckgeben") + "...", "returnAction");
					mustPopupMenu.addMenuItem(getImageIcon("loan16.png"), getAppResStr("Umbuchen") + "...", "changeLenderAction");
				} // end if
				if (mustPopupMenu.getComponentCount() > 0) mustPopupMenu.setVisible(true);
			}
		});

		// Print button; it stays disabled until controlUIbyReaderIdentification sees an identified
		// reader.
		buttonPrint = createButton("Print24.gif", "Pri", getAppResStr("Konto-Druck"));
		buttonPrint.setEnabled(false);
		panelButtons.add(buttonPrint);
		buttonPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				setMessage(getAppResStr("Kontodruck_veranlasst"));
				// run() is called directly, so the print action runs on the calling thread before
				// the global counter below is reset to 0.
				new AccountPrintAction(currentLeserNi, getFrame()).run();
				Global.getInstance().lastLeserLoanNotPrinted = 0;
			}
		});
		buttonClipboard = createButton("Paste24.gif", "Clp", getAppResStr("Uebertraegt_Konto-Daten_ins_Clipboard"));
		buttonClipboard.setEnabled(false);
		panelButtons.add(buttonClipboard);
		buttonClipboard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				// getColumnNames supplies the headers and also reassigns the show flags from the
				// current parameters.
				new TableToClipboard(getAppResStr("Konto"), "Perpustakaan", selectTable, getColumnNames());
				setMessage(getAppResStr("Kontodaten_sind_im_Clipboard"));
			}
		});
		buttonReminder = new MustButton(getAppResStr("Mahn"));
		buttonReminder.setEnabled(false);
		buttonReminder.setToolTipText(getAppResStr("Mahnung_drucken"));
		panelButtons.add(buttonReminder);
		buttonReminder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				// When neither global flag is set, a reminder letter for this reader is printed in
				// the background; otherwise the due dialog opens for the reader. The letter covers
				// all rows in the table that doAuslForListing reports as delayed, not just the
				// selected rows.
				if (!Global.areVersion61FunctionsToOffer() && !Global.isInvoiceModuleOrCloud()) {
					GenericInterruptibleThread thread = new GenericInterruptibleThread(esr, getAppResStr("Saeumnisanschreiben"));
					// Passed to SlowLetter as zero preview days.
					int previewDays = 0;

					ReminderBuffer buffer = new ReminderBuffer();
					ReminderData data = new ReminderData();
					buffer.data.add(data);
					data.leserNi = currentLeserNi;
					Vector<Identifier> ids = new Vector<Identifier>();
					for (int i = 0; i < selectTableModel.getRowCount(); i++) {
						doAuslForListing.load(selectTableModel.getIdentifier(i));
						if (doAuslForListing.isDelayed()) {
							ids.add(selectTableModel.getIdentifier(i));
						}
					}
					// The buffer holds one ReminderData for the current reader id and is loaded
					// with only the delayed loan identifiers collected above.
					buffer.load(edocd.getConnection(), data, ids.toArray(new Identifier[ids.size()]));

					final SlowLetter slowLetter = new SlowLetter(Global.getInstance().getConnection(), previewDays, buffer,
							Parameter.getInstance().getValueAsBoolean(Parameter.SLOW_LETTER_USE_SIGNATURE),
							Parameter.getInstance().getValueAsBoolean(Parameter.SLOW_LETTER_USE_LABEL),
							Parameter.getInstance().getValueAsBoolean(Parameter.SLOW_LETTER_USE_DATE),
							Parameter.getInstance().getValueAsBoolean(Parameter.SLOW_LETTER_USE_PRICE));
					slowLetter.setPrinter(Global.getInstance().getParametersForPrintingUser().getPrinterName(slowLetter.getClass()));
					Runnable runnable = new Runnable() {
						public void run() {
							slowLetter.print(getAppResStr("Saeumnisanschreiben"));
						}
					};
					// The print call runs in the runnable on the GenericInterruptibleThread, not
					// on the event thread.
					thread.start(runnable);
				} else {
					new FrSbDue(getFrame()).present(currentLeserNi);
				}
			}
		});
		// The mail button exists only when java.awt.Desktop supports the MAIL action, so every
		// later use checks buttonMail for null.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
			buttonMail = new MustButton(" @ ");
			buttonMail.setEnabled(false);
			buttonMail.setToolTipText(getAppResStr("Saeumnismails_versenden"));
			panelButtons.add(buttonMail);
			buttonMail.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					generalActionBeginnung();
					ReminderBuffer buffer = new ReminderBuffer();
					ReminderData data = new ReminderData();
					buffer.data.add(data);
					data.leserNi = currentLeserNi;
					// Collects delayed loans exactly as the reminder letter does, so both reminder
					// channels cover the same rows.
					Vector<Identifier> ids = new Vector<Identifier>();
					for (int i = 0; i < selectTableModel.getRowCount(); i++) {
						doAuslForListing.load(selectTableModel.getIdentifier(i));
						if (doAuslForListing.isDelayed()) {
							ids.add(selectTableModel.getIdentifier(i));
						}
					}
					buffer.load(edocd.getConnection(), data, ids.toArray(new Identifier[ids.size()]));
					try {
						// The AliveConfirmer always answers true, so sending is never stopped
						// through this callback.
						SlowMail slowMail = new SlowMail(esr, new AliveConfirmer() {
							public boolean isToRun() {
								return true;
							}
						});
						slowMail.proceed(GlobalInWui.getInstance(), "C", buffer,
								Parameter.getInstance().getValueAsBoolean(Parameter.SLOW_LETTER_USE_SIGNATURE),
								Parameter.getInstance().getValueAsBoolean(Parameter.SLOW_LETTER_USE_LABEL),
								Parameter.getInstance().getValueAsBoolean(Parameter.SLOW_LETTER_USE_DATE),
								Parameter.getInstance().getValueAsBoolean(Parameter.SLOW_LETTER_USE_PRICE),
								Global.getPerpustakaanUserDataDir());
					} catch (Exception e1) {
						// Any exception while sending is shown to the user with its message and
						// logged; the inlay itself stays usable.
						StandardDialog.presentText(owner.getFrame(), new String[] {getAppResStr("Senden_nicht_moeglich"), e1.getMessage()}, "Warning");
						Logger.getInstance().error(getClass(), e1); 
					}
				} // end actionPerformed()
			});
		}
		// The invoice button exists only when the invoice module or cloud flag holds; other code
		// checks buttonInvoice for null.
		if (Global.isInvoiceModuleOrCloud()) {
			buttonInvoice = new MustButton(getAppResStr("Rech"));
			buttonInvoice.setEnabled(false);
			buttonInvoice.setToolTipText(getAppResStr("Rechnung_drucken"));
			panelButtons.add(buttonInvoice);
			buttonInvoice.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					generalActionBeginnung();
					// With a damage invoice pending, a popup offers the damage invoice or another
					// invoice; without one, the due-invoice dialog opens directly.
					if (doBeschaed.hasGotInvoiceToPrint(currentLeserNi)) {
						MustPopupMenu menu = new MustPopupMenu(getFrame(), buttonInvoice);
						menu.addMenuItem(getAppResStr("Rechnung_von_Beschaedigung"), new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								new FrSbInvoiceBeschaed(getFrame()).present(currentLeserNi);
							}
						});
						menu.addMenuItem(getAppResStr("sonstige_Rechnung"), new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								new FrSbInvoiceDue(getFrame()).present(currentLeserNi);
							}
						});
						menu.setVisible(true);
					} else {
						new FrSbInvoiceDue(getFrame()).present(currentLeserNi);
					}
				} // end actionPerformed()
			});
		}

		buttonReservation = new MustButton(getAppResStr("Vormerkungen"));
		buttonReservation.setEnabled(false);
		panelButtons.add(buttonReservation);
		buttonReservation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				FrReservationsOfUsers frReservationsOfUsers = new FrReservationsOfUsers(getFrame(), currentLeserNi);
				frReservationsOfUsers.setVisible(true);
			}
		});
		// The reader-change button is left out when the owner's class name starts with
		// LeserPropertyAndAccountInlay's name. Because this is a prefix test, inner or anonymous
		// classes of that class, such as LeserPropertyAndAccountInlay$1, are excluded too.
		if (!owner.getClass().getName().startsWith(LeserPropertyAndAccountInlay.class.getName())) {
			MustButton buttonNewReader = new MustButton(getAppResStr("Leserwechsel"));
			buttonNewReader.setToolTipText(getAppResStr("Konto_eines_anderen_Lesers_anzeigen"));
			panelButtons.add(buttonNewReader);
			buttonNewReader.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					generalActionBeginnung();
					// refresh runs whether or not the dialog identified a reader; with no
					// identified reader, refresh changes neither the title nor the list.
					identifyReader();
					refresh();
				}
			});
			// The F7 mnemonic and the reader administration button are added only with entitlement
			// 4.
			if (Main.getMainMenu().isEntitled(4)) {
				buttonNewReader.setMnemonic("F7");
				buttonReaderAdm = new MustButton(getAppResStr("Leserverwaltung"));
				buttonReaderAdm.setEnabled(false);
				panelButtons.add(buttonReaderAdm);
				buttonReaderAdm.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						generalActionBeginnung();
						Main.getMainMenu().openLeser(esr.getCurrentReader().getIdentifier());
					}
				});
			}
		} // end if
		// A status label of its own is built only outside AbstractDataListFrame frames and
		// AccountTabInlay owners; refreshByReader resets that label when it exists and the frame's
		// message otherwise.
		if (!(getFrame() instanceof AbstractDataListFrame) && !(owner instanceof AccountTabInlay)) {
			buildStatusLabel();
		}

		doAuslTransaction.addDataChangeListener(lendChangeListener = new DataChangeListener() {
			public void dataChangePerformed(DataChangedEvent e) {
				// Only changes to Ausleihe, AuslK or Lizenz entities refresh the list, and only
				// while active, so an inactive inlay skips reloads until it becomes active again.
				if ((e.getEntityName().equals("Ausleihe") || e.getEntityName().equals("AuslK") || e.getEntityName().equals("Lizenz")) && active) {
					refreshList(e);
				}
			}
		});
	}

	/**
	 * reloads reader data and selection window dependant on data
	 */
	private void refreshByReader() {
		if (statusLabel != null) {
			statusLabel.reset();
		} else {
			getFrame().resetMessage();
		}
		refresh();
	}

	protected String[] getColumnNames() {
		// Assigns the four show flags used by initCalledByColumnDataListArea, getRowObjects and
		// endOfListThread. The reservations column is dropped only when the usage parameter equals
		// "learnAid".
		showReservations = !"learnAid".equals(Parameter.getInstance().getValue(Parameter.USAGE));
		showUser = Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_USER_IN_ACCOUNT);
		showProlong = Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_PROLONG);
		showPrice = Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_PRICE_IN_ACCOUNT);
		Vector<String> headers = new Vector<String>();
		headers.add(getAppResStr("MA"));
		if (showReservations) headers.add(getAppResStr("V"));
		headers.add(getAppResStr("Titel"));
		headers.add(getAppResStr("Barcode"));
		if (showPrice) headers.add(getAppResStr("Preis"));
		headers.add(getAppResStr("Ausleihe"));
		headers.add(getAppResStr("Rueckgabe"));
		if (showUser) headers.add(getAppResStr("Benutzer"));
		if (showProlong) headers.add(getAppResStr("Verl"));
		return headers.toArray(headers.toArray(new String[headers.size()]));
	}

	private void controlButtons() {
		// Takes the smaller of row count and selection count so a stale selection larger than the
		// table can't enable buttons. Prolong needs at least one selected row and no block;
		// properties needs exactly one.
		int selecteRows = Math.min(selectTable.getRowCount(), selectTable.getSelectedRowCount());
		buttonProlong.setEnabled(!gesperrt && selecteRows >= 1);
		buttonProperties.setEnabled(selecteRows == 1);
	}

	public boolean reactivate() {
		Logger.getInstance().debug(getClass(), "reactivating");
		// Setting active lets both listeners react again. No refresh happens here, so reader or
		// loan changes made while inactive appear only after the next refresh.
		active = true;
		resetMessage();
		return true;
	}

	@Override
	public boolean deactivate() {
		Logger.getInstance().debug(getClass(), "deactivating");
		active = false;
		return super.deactivate();
	}

	protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
		// Creates the data objects that share the extended construction details. The returned
		// doAuslForListing is the list's data object, whose current row getRowObjects reads;
		// doMedien, doKata and doAuslK are helper objects reused for lookups.
		edocd = SessionUtil.getExtendedDataObjectConstructionDetails(docd, esr);
		doMedien = new DoMedien(edocd);
		doKata = new DoKata(edocd);
		doAuslK = new DoAuslK(edocd);
		register(doLizenz = new DoLizenz(edocd));
		return (doAuslForListing = new DoAusl(edocd));
	}

	protected String getSelectionFields() {
		return "MedienNi, LeserNi, AuslDatum, Rueckgabe, ErfassAnw, AnzVerl";
	}

	protected String getWhereCondition() {
		// With no identified reader the id is 0 and the condition reads "LeserNi = 0";
		// getNotFoundNotification then returns an empty text instead of the "no loans" notice.
		String whereCondition = "LeserNi = " + esr.getCurrentReader().getIdentifyValueInt();
		return whereCondition;
	}

	protected WhereConditionForPrepStmts getWhereCondtionnForPrepStmts() {
		WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(getListDataObject());
		wc.append(A.LESER_NI, esr.getCurrentReader().getIdentifyValueInt());
		return wc;
	}

	protected String getOrderByFields() {
		// Loans come ordered by stored return date. Dynamically computed return dates shown in the
		// table can differ from that order.
		return "Rueckgabe";
	}

	/**
	 * Builds one table row from doAuslForListing's current row by loading its medium and then the
	 * medium's catalogue entry. The values are added under the same flags and in the same order as
	 * the headers from getColumnNames.
	 */
	public Object[] getRowObjects() {
		doMedien.load(doAuslForListing.getInt("MedienNi"));
		doKata.load(doMedien.getInt("KatalogNi"));
		String titel = doKata.getText("RAKkurz");

		Date actualReturnDate = doAuslForListing.getDate("Rueckgabe");
		// With dynamic computing on, the return date is recomputed from catalogue, reader, groups,
		// school grade and loan date. A null result keeps the stored date.
		if (Global.getInstance().getDataManager().isDynamicReturnDateComputing())	{
			Date newlyComputedReturnDate = doAuslForListing.getTargetDateForKatalogNi(doKata.getIdentifyValueInt(),
					esr.getCurrentReader().getIdentifyValueInt(),
					esr.getCurrentReader().getInt(A.AUSLGRUNI),
					esr.getCurrentReader().getInt(A.LESERGRUNI),
					false, esr.getCurrentReader().getKlassenstufe(Parameter.getInstance().getValueAsBoolean(Parameter.PREVIEW_NEXT_SCHOOL_YEAR)),
					doAuslForListing.getDate("AuslDatum"));
			if (newlyComputedReturnDate != null) actualReturnDate = newlyComputedReturnDate;
		} // end if

		// A row counts as delayed when its displayed return date lies before now. Example: a
		// return date of yesterday adds 1, and completeListFill later posts the total.
		if (actualReturnDate != null && actualReturnDate.getTime() < System.currentTimeMillis()) countDelayed++;
		Vector<Object> objects = new Vector<Object>();
		String medartKb = doKata.getText("MedArtKb");
		// A catalogue entry without a media type code maps to the object for an empty code instead
		// of failing on trim.
		if (medartKb == null) medartKb = "";
		objects.add(GlobalInWui.getInstance().getMedartObject(medartKb.trim()));
		if (showReservations) objects.add(doKata.getReservationCount());
		objects.add(titel);
		objects.add(doMedien.getText("MedienEtik"));
		if (showPrice) objects.add(doMedien.getDouble("Preis"));
		objects.add(doAuslForListing.getDate("AuslDatum"));
		objects.add(actualReturnDate);
		if (showUser) objects.add(doAuslForListing.getText(A.ERFASS_ANW));
		if (showProlong) objects.add(doAuslForListing.getInt("AnzVerl"));
		return objects.toArray(objects.toArray(new Object[objects.size()]));
	}

	@Override
	protected void beginListFill() {
		super.beginListFill();
		// Reset before each fill so the delayed count covers only the rows of this fill;
		// endOfListThread adds AuslK and licence rows to the same counter.
		countDelayed = 0;
	}

	@Override
	protected void completeListFill() {
		super.completeListFill();
		// Each notice is posted to the event thread with invokeLater. Delayed media, due charges,
		// the fee read from a freshly loaded doLeser when either global flag holds, and pending
		// invoices each add their own kept message when present.
		if (countDelayed > 0) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					setMessageToKeep(getAppResStr("Ueberfaellige_Medien") + ": " + countDelayed);
				}
			});
		} // end if

		final double dueCharge;
		// The charge is looked up for currentLeserNi and is shown only when it is above zero.
		if ((dueCharge = lendTransaction.getDueChargeForReader(currentLeserNi)) > 0) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					setMessageToKeep(getAppResStr("Faellige_Saeumnisgebuehren") + ": " + StandardDecimalFormat.getInstance().format(dueCharge));
				}
			});
		} // end if

		if (Global.areVersion61FunctionsToOffer() || Global.isInvoiceModuleOrCloud()) {
			double fee = 0.0;
			final String feeStr;
			// doLeser is created on first use and reused; the same object later serves as an
			// argument to lendTransaction.prolong.
			if (doLeser == null) doLeser = new DoLeser(edocd);
			doLeser.load(esr.getCurrentReader().getIdentifyValueInt());
			if ((fee = doLeser.getFee()) > 0) {
				feeStr = StandardDecimalFormat.getInstance().format(fee);
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						setMessageToKeep(getAppResStr("Mahngebuehr") + ": " + feeStr);
					}
				});
			}
		}
		if (doBeschaed != null && doBeschaed.hasGotInvoiceToPrint(currentLeserNi)) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					setMessageToKeep(getAppResStr("Rechnungen_faellig"));
				}
			});
		} // end if
	}

	@Override
	protected void endOfListThread(AbstractDataListInlay.ListThread listThread) {
		// After the main list, rows without a medium item are appended for an identified reader:
		// AuslK entries first, then licences. Both loops stop once listThread.obsolet turns true,
		// so a superseded fill stops adding rows.
		if (esr.getCurrentReader().getIdentifyValueInt() > 0) {
			countLoansWithoutMediaItem = 0;
			// Holds the object's monitor across select, row iteration and closeQuery, so code
			// synchronizing on the same object can't interleave with the open cursor.
			synchronized (doAuslK) {
				WhereCondition wc = new WhereCondition(doAuslK);
				wc.append(A.LESER_NI, esr.getCurrentReader().getIdentifyValueInt());
				doAuslK.select("*", wc);
				while (!listThread.obsolet && doAuslK.nextRow()) {
					countLoansWithoutMediaItem++;
					doKata.load(doAuslK.getInt(A.KATALOG_NI));
					if (doAuslK.getDate("Rueckgabe") != null && doAuslK.getDate("Rueckgabe").getTime() < System.currentTimeMillis()) countDelayed++;
					Vector<Object> objects = new Vector<Object>();
					// Columns mirror getRowObjects. The barcode column shows the catalogue's
					// LeihCode, the price column shows the catalogue's NormPreis, and the prolong
					// column is always 0.
					objects.add(GlobalInWui.getInstance().getMedartObject(doKata.getText("MedArtKb").trim()));
					if (showReservations) objects.add(doKata.getReservationCount());
					objects.add(doKata.getText("RAKkurz"));
					objects.add(doKata.getText("LeihCode"));
					if (showPrice) objects.add(doKata.getDouble("NormPreis"));
					objects.add(doAuslK.getDate("AuslDatum"));
					// Consumable entries get null as their return date, which the Renderer shows
					// in green, but their stored date still counts toward countDelayed above.
					if (doKata.getBoolean("Verbrauch")) objects.add(null); else objects.add(doAuslK.getDate("Rueckgabe"));
					if (showUser) objects.add(doAuslK.getText(A.ERFASS_ANW));
					if (showProlong) objects.add(0);
					Identifier identifier = doAuslK.getIdentifier();
					selectTableModel.addIndexedRow(objects.toArray(objects.toArray(new Object[objects.size()])), identifier);
				} // end while
				doAuslK.closeQuery();
			} // end synchronized
			if (!listThread.obsolet) {
				synchronized (doLizenz) {
					WhereCondition wc = new WhereCondition(doLizenz);
					wc.append(A.LESER_NI, esr.getCurrentReader().getIdentifyValueInt());
					doLizenz.select("*", wc);
					while (!listThread.obsolet && doLizenz.nextRow()) {
						countLoansWithoutMediaItem++;
						// default media type for licences without catalog entry
						String medArtKb = DoMedArt.StaticShortDescriptions[6];
						String title = getAppResStr("unbestimmtes_eBook");
						double price = 0;
						// A licence with a positive catalogue id takes media type, title and price
						// from the catalogue entry; otherwise the defaults set just above remain.
						if (doLizenz.getInt(A.KATALOG_NI) > 0) {
							doKata.load(doLizenz.getInt(A.KATALOG_NI));
							medArtKb = doKata.getText("MedArtKb");
							title = doKata.getText("RAKkurz");
							price = doKata.getDouble("NormPreis");
						}
						if (doLizenz.getDate("Rueckgabe") != null && doLizenz.getDate("Rueckgabe").getTime() < System.currentTimeMillis()) countDelayed++;
						Vector<Object> objects = new Vector<Object>();
						objects.add(GlobalInWui.getInstance().getMedartObject(medArtKb));
						if (showReservations) objects.add(0);
						objects.add(title);
						objects.add(doLizenz.getLizenzSchlToPresent());
						if (showPrice) objects.add(price);
						objects.add(doLizenz.getDate("AuslDatum"));
						// Licence rows always show an empty return date, so the Renderer paints
						// them green even when the stored date has made them count as delayed.
						objects.add(null);
						if (showUser) objects.add(doLizenz.getText(A.AUSL_ANW));
						if (showProlong) objects.add(0);
						Identifier identifier = doLizenz.getIdentifier();
						selectTableModel.addIndexedRow(objects.toArray(objects.toArray(new Object[objects.size()])), identifier);
					} // end while
					doLizenz.closeQuery();
				} // end synchronized
			} // end if 3
		}
		// Posted to the event thread after all rows are in: the reminder and mail buttons depend
		// on countDelayed, which now includes AuslK and licence rows.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				if (buttonReminder != null) buttonReminder.setEnabled(countDelayed > 0);
				if (buttonMail != null) buttonMail.setEnabled(countDelayed > 0);
				controlButtons();
			}
		});

		// The superclass call comes last so its end-of-list handling sees the table including the
		// appended rows.
		super.endOfListThread(listThread);
	}

	protected String getNotFoundNotification() {
		if (esr.getCurrentReader().getIdentifyValueInt() <= 0) {
			return "";
		} else {
			return getAppResStr("Keine_ausgeliehenen_Medien");
		}
	}

	@Override
	protected void repaintSelectTable() {
		super.repaintSelectTable();
		// When primeWindow is set, the table repaint is followed by posting a request to bring
		// that window back to the front.
		if (primeWindow != null) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					primeWindow.toFront();
				} // end run()
			});
		} // end if
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches the popup commands; any other command goes to the superclass. For a change of
		// lender the dialog variant depends on whether USER_SELECTION_TYPE is "C", and nothing is
		// moved when no reader is chosen.
		if ("changeLenderAction".equals(e.getActionCommand())) {
			generalActionBeginnung();
			if ("C".equals(Parameter.getInstance().getValue(Parameter.USER_SELECTION_TYPE))) {
				DlLeserSl dlLeserSl = new DlLeserSl(getFrame(), esr.getIdentifiedReader());
				dlLeserSl.setVisible(true);
				if (dlLeserSl.getChosenIdentifier() != null) lendTransaction.changeLender(dlLeserSl.getChosenIdentifier(), getSelectedIdentifiers()); 
			} else {
				DlLeserSlFew dlLeserSl = new DlLeserSlFew(getFrame(), esr.getIdentifiedReader());
				dlLeserSl.setVisible(true);
				if (dlLeserSl.getChosenIdentifier() != null) lendTransaction.changeLender(dlLeserSl.getChosenIdentifier(), getSelectedIdentifiers()); 
			}
			generalActionEnding();
		} else if ("returnAction".equals(e.getActionCommand())) {
			// Lists every selected row for confirmation. An AuslK row shows its catalogue
			// LeihCode; a regular loan shows the item label and, when enabled, a hint that the
			// item was invoiced.
			Vector<String> presentText = new Vector<String>();
			presentText.add(getAppResStr("Medien_zurueckgegeben") + ":");
			presentText.add(" ");
			for (Identifier id: getSelectedIdentifiers()) {
				if ("AuslK".equalsIgnoreCase(id.getTableContext())) {
					doAuslK.load(id);
					doKata.load(doAuslK.getInt(A.KATALOG_NI));
					presentText.add(doKata.getRAKline1() + " / " + doKata.getText("LeihCode"));
				} else {
					doMedien.load(id);
					doKata.load(doMedien.getInt(A.KATALOG_NI));
					presentText.add(doKata.getRAKline1() + " / " + doMedien.getText(A.MEDIENETIK));
					if (Parameter.getInstance().getValueAsBoolean(Parameter.RETURN_HINT_IF_INVOICED) && lendTransaction.isInvoiced(currentLeserNi, id.getIntIdentifier()))
						presentText.add(" -> " + getAppResStr("Medium_wurde_in_Rechnung_gestellt"));
				}
			} // end for
			if (StandardDialog.generalConfirme(getFrame(), presentText)) {
				String completeMessage = "";
				// AuslK rows are removed by deleting the entry, while regular loans are returned
				// through lendTransaction by their item label. The certifier plays any requested
				// sound and lets a dialog decide each question raised during the return.
				for (Identifier id: getSelectedIdentifiers()) {
					if ("AuslK".equalsIgnoreCase(id.getTableContext())) {
						doAuslK.delete(id);
					} else {
						doMedien.load(id);
						LendTransaction.BookResult result = lendTransaction.returnMedia(esr.getCurrentReader(), doMedien.getText(A.MEDIENETIK), null,
								Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_PROLONG),
								new ImmediateCertifier() {
									public boolean handle(ConversationMatter conversationMatter) {
										if (conversationMatter.getSoundToPlay() != null) Global.getInstance().playSoundConcerning(conversationMatter.getSoundToPlay());
										return StandardDialog.handle(getFrame(), conversationMatter);
									}

								});
						if (result.infoMessages != null) {
							for (Transaction.Message message : result.infoMessages) {
								// Info messages from all returns are joined with " - ", for
								// example "A - B - C", and shown as one kept message.
								if (completeMessage.length() > 0) completeMessage += " - ";
								completeMessage += message.messageText;
							}
						}
					}	
				}
				if (!"".equals(completeMessage)) setMessageToKeep(completeMessage);
				// Reloads title and list for the same reader after all returns.
				refresh();
			} // end if confirmed
		} else if ("catDetails".equals(e.getActionCommand())) {
			// Loads the selection first as a regular loan and then as an AuslK entry. The
			// catalogue window is created once and reused for later requests.
			if (frKataDt == null) frKataDt = new FrKataDt();
			if (doAuslTransaction.load(selectTable.getSelectedIdentifier())) {
				doMedien.load(doAuslTransaction.getInt("MedienNi"));
				frKataDt.present(new Identifier(doMedien.getInt(A.KATALOG_NI)));
			} else if (doAuslK.load(selectTable.getSelectedIdentifier())) {
				frKataDt.present(new Identifier(doAuslK.getInt(A.KATALOG_NI)));
			}
		} else if ("catItems".equals(e.getActionCommand())) {
			// Same two-step lookup as the details command; an AuslK entry opens the catalogue
			// without an item label.
			if (doAuslTransaction.load(selectTable.getSelectedIdentifier())) {
				doMedien.load(doAuslTransaction.getInt("MedienNi"));
				Main.getMainMenu().openKata(new Identifier(doMedien.getInt(A.KATALOG_NI)), doMedien.getText(A.MEDIENETIK));
			} else if (doAuslK.load(selectTable.getSelectedIdentifier())) {
				Main.getMainMenu().openKata(new Identifier(doAuslK.getInt(A.KATALOG_NI)), null);
			}
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Enables the reader-dependent buttons only when the reader id is positive. The invoice button
	 * turns red and bold while an invoice is pending for currentLeserNi; the font captured on its
	 * first call is used to restore the normal look.
	 */
	void controlUIbyReaderIdentification() {
		boolean identified = esr.getCurrentReader().getIdentifyValueInt() > 0;
		buttonPrint.setEnabled(identified);
		buttonClipboard.setEnabled(identified);
		buttonReservation.setEnabled(identified);
		if (buttonMail != null) buttonMail.setEnabled(identified);
		if (buttonReminder != null) buttonReminder.setEnabled(identified);
		if (buttonInvoice != null) {
			if (normalButtonFont == null) normalButtonFont = buttonInvoice.getFont();
			buttonInvoice.setEnabled(identified);
			if (identified && doBeschaed.hasGotInvoiceToPrint(currentLeserNi)) {
				buttonInvoice.setForeground(Color.RED);
				buttonInvoice.setFont(new Font(normalButtonFont.getFontName(), Font.BOLD, normalButtonFont.getSize()));
			} else {
				buttonInvoice.setForeground(buttonPrint.getForeground());
				buttonInvoice.setFont(normalButtonFont);
			}
		}
		if (buttonReaderAdm != null) buttonReaderAdm.setEnabled(identified);
	}

	/**
	 * @return true if reader identified
	 */
	private boolean identifyReader() {
		// The last argument is true for AccountTabInlay and FrAccountSl owners; a failed
		// identification returns false.
		if (!GlobalInWui.getInstance().identifyByBarcodeEnterDialog(esr.getIdentifiedReader(), getFrame(), owner instanceof AccountTabInlay || owner instanceof FrAccountSl)) return false;
		return true;
	}

	void refresh() {
		refresh(true);
	}

	void refresh(boolean includingListRefresh) {
		Logger.getInstance().debug(getClass(), "refresh with includingListRefresh = " + includingListRefresh);
		// Warns when not called on the event dispatch thread, because the title, buttons and
		// messages are changed directly here.
		WinContr.getInstance().warnNotEventQueue(getClass());
		// gesperrt is reset and currentLeserNi is re-read on every refresh, so stale block flags
		// or reader ids from the previous reader don't carry over.
		gesperrt = false;
		currentLeserNi = esr.getCurrentReader().getIdentifyValueInt();
		String title = getAppResStr("Konto");
		if (esr.getCurrentReader().getIdentifyValueInt() > 0) {
			title += " " + getAppResStr("von(of)") + " " + esr.getCurrentReader().getTitledFullNameWithAusweisId();
			if (esr.getCurrentReader().getInt("AuslGruNi") > 0) {
				doAuslGru.load(esr.getCurrentReader().getInt("AuslGruNi"));
				title += ", " + doAuslGru.getText("AuslGruBz");
			}
			// The reservations button is visible only when the reader has reservations.
			buttonReservation.setVisible(lendTransaction.hasReservations(esr.getCurrentReader().getIdentifyValueInt()));
			int sperrungNi = esr.getCurrentReader().getInt("SperrungNi");
			if (sperrungNi != 0) {
				gesperrt = true;
				DoSperrung doSperrung = new DoSperrung();
				doSperrung.load(sperrungNi);
				String info = getAppResStr("Leser_gesperrt") + " " + doSperrung.getText("SperrungBz");
				title += " - " + info;
				Global.getInstance().playOther();
				// When a list refresh follows, the notice is queued so the reset posted by
				// refreshList can't wipe it; without one, it is shown at once.
				if (includingListRefresh) 
					pendingMessages.add(info);
				else
					setMessageToKeep(info);
			}
			int dueDaysNoLoan = Parameter.getInstance().getValueAsInt(Parameter.DUE_DAYS_CAUSING_NO_LOAN);
			Date oldestDate;
			// Active only for a positive day parameter. The oldest due date returned is shown in
			// the notice, and a non-null result also sets gesperrt.
			if (dueDaysNoLoan > 0 && (oldestDate = esr.getCurrentReader().hasGotDueMediaLongerThan(dueDaysNoLoan)) != null) {
				gesperrt = true;
				String info = getAppResStr("Ueberfaelligkeits-Sperrung") + " (" + new DateString(oldestDate).getEditableDateStringShort() + ")";
				title += " - " + info;
				Global.getInstance().playOther();
				if (includingListRefresh) 
					pendingMessages.add(info);
				else
					setMessageToKeep(info);
			}
			int dunningLevel;
			if ((dunningLevel = esr.getCurrentReader().getDunningLevel()) > 0) {
				if (includingListRefresh) 
					pendingMessages.add(getAppResStr("Mahnstufe") + " " + dunningLevel);
				else
					setMessageToKeep(getAppResStr("Mahnstufe") + " " + dunningLevel);
			}
			setTitle(title);
			String nachricht = esr.getCurrentReader().getText("Nachricht");
			// A non-empty reader message opens the user-message presentation for this reader.
			if (nachricht.length() > 0) {
				GlobalInWui.getInstance().presentUserMessage(getFrame(), esr.getCurrentReader().getIdentifier());
			}
			if (includingListRefresh) {
				refreshList();
			}
		} // end if
	}

	@Override
	public void refreshList() {
		// Both runnables go through invokeLater, so the message reset runs before the pending
		// notices are shown, because the event queue runs them in posting order.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				resetMessage();
			}
		});
		super.refreshList();
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// Each queued notice passes through setMessageToKeep, so the entries-count rewrite
				// below applies to it as well.
				synchronized (pendingMessages) {
					for (String pendingMessage: pendingMessages) setMessageToKeep(pendingMessage);
				}
				pendingMessages.clear();
			}
		});
		// Runs on every list refresh so the buttons and the invoice highlight follow the current
		// reader.
		controlUIbyReaderIdentification();
	}

	@Override
	public void setMessageToKeep(String messageToKeep) {
		// When AuslK or licence rows exist, a message containing the entries text is replaced by a
		// total. Example: listIndex 6 with 2 such rows gives "7" followed by the total-loans text.
		// Otherwise the entries text is swapped for the total-loans wording; replaceAll treats the
		// translation as a regular expression.
		if (countLoansWithoutMediaItem > 0 && messageToKeep.indexOf(getTranslation("TEXT_ENTRIES")) != -1) {
			messageToKeep = ((listIndex - 1 + countLoansWithoutMediaItem) + " " + getAppResStr("Ausleihen_insgesamt"));
		} else {
			messageToKeep = messageToKeep.replaceAll(getTranslation("TEXT_ENTRIES"), " " + getAppResStr("Ausleihen_insgesamt"));
		}
		super.setMessageToKeep(messageToKeep);
	}

	protected void handleDataChangeIndividually(DataChangedEvent dce) {
	}

	@Override
	protected void free() {
		// Removes both listeners before freeing the data objects so no event reaches a freed
		// object. The null checks cover objects created only in createListDataObjects.
		esr.getCurrentReader().removeDataSelectionListener(currentReaderSelectionListener);
		doAuslTransaction.removeDataChangeListener(lendChangeListener);
		lendChangeListener = null;
		if (doAuslForListing != null) doAuslForListing.free();
		if (doAuslK != null) doAuslK.free();
		doAuslTransaction.free();
		if (doMedien != null) doMedien.free();
		if (doKata != null) doKata.free();
		super.free();
	}
	
}
