/*
 * Each Enter in the barcode field is first checked against the configured control barcodes, which
 * switch desks, clear the protocol, print the account or open pending cataloguing. Any other input
 * goes to book. book hands the text and the current reader to the lend transaction, then applies
 * the result: title, protocol reset, a new row, the combined message, sounds and dialogs. The
 * table is filled only from these results, and prolongCount counts the successes since the last
 * reset.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.middle.ConversationMatter;
import de.lorvatra.middle.ImmediateCertifier;
import de.lorvatra.middle.Transaction;
import de.lorvatra.wuic.AbstractDataListFrame;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DefaultDateCellRenderer;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import lib.actions.AccountPrintAction;
import lib.common.DesktopExtendedSessionResources;
import lib.common.Global;
import lib.common.LendTransaction;
import lib.common.Parameter;

/**
 * The prolongation desk: each scanned medium or loan code prolongs its loan, whoever borrowed it.
 * The borrower becomes the current reader (so the account follows), and another borrower starts a
 * new protocol.
 */
public class VerlaengerungListInlay extends LoanStuffInlay {

	/**
	 * Shared session resources; their current reader is passed to each prolongation and to the
	 * account print.
	 */
	private DesktopExtendedSessionResources esr;
	private LendTransaction lendTransaction;
	private MustTextField mediaBarcode;
	/**
	 * Successful prolongations in the current protocol; reset by clear or when a result asks to
	 * clear the protocol.
	 */
	private int prolongCount;

	public VerlaengerungListInlay(AbstractDataListInlay.Owner owner, DesktopExtendedSessionResources esr) {
		super(owner);
		this.esr = esr;
	}

	/**
	 * Runs within the superclass constructor, before esr is set, so only the listeners use it.
	 */
	protected void initCalledByColumnDataListArea() {
		setHelpContext("Prolong");
		// The lend transaction is fetched once and used for every scan.
		lendTransaction = Global.getInstance().getLendTransaction(GlobalInWui.getInstance());

		setTitle(getAppResStr("Verlaengerung"));
		// Four columns as the prolongation result delivers them: medium type, title, barcode, due date.
		setPreferredColumnWidth(new int[] {35, 200, 80, 70});
		// Caps keep the type, barcode and date columns narrow so the title column takes the spare
		// width.
		setMaxColumnWidth(0, 40);
		setMaxColumnWidth(2, 150);
		setMaxColumnWidth(3, 90);
		selectTable.setPreferredScrollableViewportSize(new Dimension(400, 150));
		selectTable.getColumnModel().getColumn(3).setCellRenderer(new DefaultDateCellRenderer(true));
		// No initial fill, as the list has no database source.
		setAutoInitialListFill(false);

		// The selection panel and the new, copy and delete buttons are removed from the list
		// frame.
		panelTop.remove(panelSelectButtons);
		panelButtons.remove(buttonNew);
		panelButtons.remove(buttonCopy);
		panelButtons.remove(buttonDelete);
		buttonProperties.setToolTipText(getAppResStr("Rueckgabedatum_aendern"));
		// The properties button, which changes the due date, is shown only to users allowed to
		// prolong freely or when the default user group parameter is "1".
		buttonProperties.setVisible(GlobalInWui.getInstance().getCurrentUser().mayProlongFreely()
				|| "1".equals(Parameter.getInstance().getDefaultUserGroup()));

		newPanel();
		mediaBarcode = createTextField(getAppResStr("Medien-Barcode"), 20);
		mediaBarcode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				// Control barcodes are handled and consumed; only other input is booked.
				if (!cmdBarcode()) {
					book();
				}
				generalActionEnding();
			}
		});

		MustButton buttonPrint = createButton("Print24.gif", "Pri", getAppResStr("Konto-Druck"));
		panelButtons.add(buttonPrint);
		buttonPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				setMessage(getAppResStr("Kontodruck_veranlasst"));
				// Prints the account of whichever reader is current in esr.
				new AccountPrintAction(esr.getCurrentReader().getIdentifyValueInt(), getFrame()).run();
			}
		});

		// A status label is built only when the inlay is not in a list frame.
		if (!(getFrame() instanceof AbstractDataListFrame)) {
			buildStatusLabel();
		}
		addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
			}

			public void focusGained(FocusEvent e) {
				// Focus given to the inlay is passed on to the barcode field so a scanner can type
				// straight in.
				mediaBarcode.requestFocusInWindow();
			}
		});
		resetMessage();
	}

	public String getDifferingIconName() {
		return "prolong16.png";
	}

	public boolean reactivate() {
		requestBarcodeFocus();
		return true;
	}

	/**
	 * Leaves no reader selected, so the next desk starts without one.
	 */
	public boolean deactivate() {
		// Setting identity 0 clears the current reader before the base deactivation runs.
		esr.getCurrentReader().setIdentityValue(0);
		return super.deactivate();
	}

	protected void clear() {
		setTitle(getAppResStr("Verlaengerung"));
		mediaBarcode.setText("");
		// Resets the protocol: title, input, count, rows and message.
		prolongCount = 0;
		selectTableModel.removeAll();
		repaintSelectTable();
		resetMessage();
		requestBarcodeFocus();
	}

	/**
	 * The control barcodes switch the desk; true means the input was one of them.
	 */
	private boolean cmdBarcode() {
		String input = mediaBarcode.getText().trim();
		// Keys are compared with the trimmed input; the first match wins, in the order lend,
		// return, prolong, account print, wizard.
		if (input.equals(Parameter.getInstance().getLendKey())) {
			mediaBarcode.setText("");
			Main.getMainMenu().openAusleihe();
		} else if (input.equals(Parameter.getInstance().getReturnKey())) {
			mediaBarcode.setText("");
			Main.getMainMenu().openRuecknahme();
		} else if (input.equals(Parameter.getInstance().getProlKey())) {
			// The prolong key clears this desk's protocol without switching desks.
			clear();
		} else if (input.equals(Parameter.getInstance().getValue(Parameter.ACCOUNT_PRINT_KEY))) {
			mediaBarcode.setText("");
			new AccountPrintAction(esr.getCurrentReader().getIdentifyValueInt(), this).run();
		} else if (input.equals(Parameter.getInstance().getValue(Parameter.WIZARD_KEY))) {
			mediaBarcode.setText("");
			Main.getMainMenu().openKatPending();
		} else {
			return false;
		}
		return true;
	}

	private void book() {
		// The certifier plays any sound of a question, shows it in a dialog and returns the
		// dialog's answer to the transaction.
		LendTransaction.BookResult result = lendTransaction.prolong(esr.getCurrentReader(), mediaBarcode.getText(), null,
				new ImmediateCertifier() {
					public boolean handle(ConversationMatter matter) {
						if (matter.getSoundToPlay() != null) {
							Global.getInstance().playSoundConcerning(matter.getSoundToPlay());
						}
						return StandardDialog.handle(getFrame(), matter);
					}
				});
		if (result.newTitle != null) {
			setTitle(result.newTitle);
		}
		// Cleared before the new row is added, so a new borrower's protocol starts with this
		// medium.
		if (result.protocolToClear) {
			prolongCount = 0;
			selectTableModel.removeAll();
		}
		if (result.booked) {
			mediaBarcode.setText("");
			prolongCount++;
		} else {
			// A failed scan stays selected so the next scan replaces it.
			mediaBarcode.selectAll();
		}
		if (result.visualItems != null) {
			// The first item arrives as a media type code string and is replaced by its media type
			// object, with spaces trimmed, for the first column.
			result.visualItems[0] = GlobalInWui.getInstance().getMedartObject(((String) result.visualItems[0]).trim());
			selectTableModel.addIndexedRow(result.visualItems, result.identifier);
			// Scrolls to the end so the newest row is visible.
			selectTable.ensureIndexIsVisible(selectTable.getRowCount());
		}
		// e.g. "verspaetet 01.02. / 3 Verlaengerungen"
		String text = result.message == null ? "" : result.message;
		// Info messages are joined with " - " after the result message, and the count follows
		// after " / "; e.g. message "A", info "B" and a count of 2 give "A - B / 2
		// Verlaengerungen".
		if (result.infoMessages != null) {
			for (Transaction.Message message : result.infoMessages) {
				text += (text.length() > 0 ? " - " : "") + message.messageText;
			}
		}
		if (prolongCount > 0) {
			text += (text.length() > 0 ? " / " : "") + prolongCount + " " + getAppResStr("Verlaengerungen");
		}
		// An empty text leaves the current message in place.
		if (text.length() > 0) {
			setMessageToKeep(text);
		}
		if (result.soundToPlay != null) {
			Global.getInstance().playSoundConcerning(result.soundToPlay);
		}
		if (result.infoMatter != null) {
			StandardDialog.handle(getFrame(), result.infoMatter);
		}
		if (result.messagePending) {
			// Any pending user message for the result's reader is shown after the other dialogs.
			GlobalInWui.getInstance().presentUserMessage(getFrame(), result.leserId);
		}
		requestBarcodeFocus();
	}

	private void requestBarcodeFocus() {
		// Deferred to the event queue so the focus request runs after the current event has been
		// handled.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				mediaBarcode.requestFocusInWindow();
			}
		});
	}

	/**
	 * The list is the protocol of this desk; it is not read from the database.
	 */
	protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
		return null;
	}

	protected String getWhereCondition() {
		return null;
	}

	protected String getOrderByFields() {
		return null;
	}

	protected String[] getColumnNames() {
		// Four headers that match the four items of each result row and the widths set in
		// initCalledByColumnDataListArea.
		return new String[] {
			getAppResStr("MA"),
			getAppResStr("Titel"),
			getAppResStr("Barcode"),
			getAppResStr("Rueckgabe")
		};
	}

}
