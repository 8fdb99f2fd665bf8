/*
 * Builds a screen where a scanned barcode or loan code lists the matching loans as ticked rows,
 * and the Book button prolongs the ticked rows to the chosen date. Listing goes through load,
 * which chooses between the copy variant and the loan-code variant and records it in variante.
 * book reads variante and the row identifiers, so the table and variante must come from the same
 * listing. Listeners keep List enabled only while the barcode field has text, and Book enabled
 * only while at least one row is ticked.
 */
package lib.wui;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.middle.ContentChangeListener;
import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MenuFrame;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.RecordSelectTable;
import de.lorvatra.wuic.RecordSelectTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lib.common.ExtendedSessionResources;
import lib.common.Global;
import lib.common.LendTransaction;
import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoKurse;
import lib.data.KursChoices;

/**
 * Group prolongation: a scanned medium lists every lent copy of its title (or the loans of its
 * loan code), restricted to a loan group, year or courses; the ticked loans get the new due date.
 */
public class GruppenverlaengerungInlay extends GroupActionInlay {

	/**
	 * Only the tick column can be edited; reader, barcode and due date are read-only.
	 */
	private class TableModel extends RecordSelectTableModel {
		public TableModel(String[] columnNames) {
			super(columnNames);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 0;
		}
	}

	private MustButton buttonList = new MustButton(getAppResStr("Auflisten"));
	private JLabel titel = new JLabel();
	/**
	 * Column 0 holds the tick as a Boolean, which controlBookButtonEnabling and book cast; column
	 * 3 holds the due date that book overwrites.
	 */
	private TableModel tableModel = new TableModel(new String[] {getAppResStr("Verl"),
			getAppResStr("Leser"), getAppResStr("Medien-Etikett"), getAppResStr("Rueckgabe")});
	private MustDateField newDate = new MustDateField();
	private MustButton buttonBook = new MustButton(getAppResStr("Buchen"));

	public GruppenverlaengerungInlay(PublishableContainer.Owner owner, ExtendedSessionResources esr) {
		super(owner, esr);
		setHelpContext("Groupprolong");

		table = new RecordSelectTable(tableModel);
		// Inside a menu frame the table asks for a smaller viewport.
		if (owner instanceof MenuFrame) {
			table.setPreferredScrollableViewportSize(new Dimension(300, 100));
		}
		// Learning aids are lent per school year, so the end of the school year is offered.
		newDate.setDate(Global.getInstance().getSchuljahresEndeDatum());
		AttributeList attributeList = new AttributeList();
		attributeList.append(getAppResStr("Rueckgabe-Datum"), newDate);
		panelButtons.add(buttonBook);
		// Starts disabled and is switched on by controlBookButtonEnabling once a row is ticked.
		buttonBook.setEnabled(false);
		panelButtons.add(buttonCancel);
		panelBottom.setLayout(new BorderLayout());
		panelBottom.add(attributeList, BorderLayout.NORTH);
		panelBottom.add(panelButtons, BorderLayout.CENTER);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(panelTop), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(panelBottom, BorderLayout.SOUTH);

		auslGru = new HalfDataComboBox(new DoAuslGru(), "AuslGruBz");
		auslGru.setToolTipText(getAppResStr("Einschraenkung_auf_Ausleihgruppe"));
		panelTop.append(getAppResStr("Ausleihgruppe"), auslGru);
		kurse = new KursSelectionPanel(owner.getFrame(), new DoKurse(), "", false);
		panelTop.append(" / " + getAppResStr("Jahrgang") + "/" + getAppResStr("Kurse") + ":");
		panelTop.append(kurse);
		panelTop.append(getAppResStr("Medien-Barcode"), medienId);
		panelTop.append(buttonList);
		panelTop.append(getAppResStr("Titel"), titel);
		// The default widths apply only when no saved column layout could be restored.
		if (!restoreColumLayout()) {
			table.getColumnModel().getColumn(0).setPreferredWidth(10);
			table.getColumnModel().getColumn(1).setPreferredWidth(180);
			table.getColumnModel().getColumn(2).setPreferredWidth(100);
			table.getColumnModel().getColumn(3).setPreferredWidth(70);
		}
		tableModel.setRowSorter(table);

		// Changing the year or courses clears the list, because its rows were filtered with the
		// old choice; the Book button follows.
		kurse.addContentChangeListener(new ContentChangeListener() {
			public void contentChanged(int contentState) {
				tableModel.removeAll();
				controlBookButtonEnabling();
			}
		});
		// Enabled only while the barcode field has text, which the document listener below keeps
		// up to date; changedUpdate reports attribute changes only and is ignored.
		buttonList.setEnabled(false);
		medienId.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent de) {
			}

			public void insertUpdate(DocumentEvent de) {
				buttonList.setEnabled(medienId.getText().length() > 0);
			}

			public void removeUpdate(DocumentEvent de) {
				buttonList.setEnabled(medienId.getText().length() > 0);
			}
		});
		// Enter in the barcode field triggers List.
		medienId.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonList.doClick();
			}
		});
		buttonList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				load();
				controlBookButtonEnabling();
				generalActionEnding();
			}
		});
		// The tick boxes change column 0 without a model listener here.
		table.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				controlBookButtonEnabling();
			}
		});
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel empties the field and the list, which also disables Book.
				medienId.setText("");
				tableModel.removeAll();
				controlBookButtonEnabling();
			}
		});
		buttonBook.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				// With no date the list stays as it is and the required-field message points at
				// the date.
				if (newDate.getSqlDate() == null) {
					setMessageToKeep(getTranslation("TEXT_IS_REQUIRED"), newDate);
				} else {
					book(newDate.getSqlDate());
					medienId.requestFocusInWindow();
				}
				generalActionEnding();
			}
		});
	}

	public String getTitle() {
		return getAppResStr("Gruppenverlaengerung");
	}

	/**
	 * Lists the loans of the scanned title (barcode) or loan code, ticked, for the readers that
	 * pass the loan group, year and course restriction.
	 */
	void load() {
		// Every earlier listing is cleared first, so a failed lookup leaves an empty table.
		kataDuplController.reset();
		titel.setText("");
		tableModel.removeAll();
		// A copy barcode takes precedence: the loan-code lookup is only tried when no copy carries
		// that barcode.
		if (doMedien.loadByBarcode(medienId.getText())) {
			variante = VARIANTE_EXEMPLAR;
		} else if (doKata.loadByLeihcode(medienId.getText())) {
			variante = VARIANTE_LEIHCODE;
		} else {
			medienId.selectAll();
			setMessageToKeep(getAppResStr("nicht_gefunden"));
			return;
		}
		KursChoices kursChoices = kurse.getKursChoices();
		// Counts every loan found before the reader filter, so loans that are filtered out still
		// prevent the not-lent message.
		int loans = 0;
		if (variante == VARIANTE_EXEMPLAR) {
			// Loads the catalogue entry of the scanned copy; its short title is shown above the
			// list.
			loadKataReturnIsMatchingKataID(doMedien.getInt(A.KATALOG_NI));
			titel.setText(doKata.getText("RAKkurz"));
			// doMedien is used as a running query here, so the block holds its lock until the
			// query is closed. doAusl.load picks the loan of each copy, and copies without a loan
			// are skipped.
			synchronized (doMedien) {
				doMedien.select(getDuplicateWhereCondtion());
				while (doMedien.nextRow()) {
					if (doAusl.load(doMedien.getIdentifier())) {
						loans++;
						if (isReaderChosen(doAusl.getInt(A.LESER_NI), kursChoices)) {
							// Rows start ticked and are keyed by the media identifier, which book
							// later uses to load the loan.
							tableModel.addIndexedRow(new Object[] {true, doLeser.getTitledFullName(),
									doMedien.getText("MedienEtik"), doAusl.getDate("Rueckgabe")}, doMedien.getIdentifier());
						}
					}
				}
				doMedien.closeQuery();
			}
		} else {
			titel.setText(doKata.getText("RAKkurz"));
			// The loan-code loans of the title are read through doAuslK. Each row is keyed by the
			// loan's own identifier and shows the typed code as its barcode.
			synchronized (doAuslK) {
				WhereCondition whereCondition = new WhereCondition(doAuslK);
				whereCondition.append(A.KATALOG_NI, doKata.getIdentifyValueInt());
				doAuslK.select(whereCondition);
				while (doAuslK.nextRow()) {
					loans++;
					if (isReaderChosen(doAuslK.getInt(A.LESER_NI), kursChoices)) {
						tableModel.addIndexedRow(new Object[] {true, doLeser.getTitledFullName(), medienId.getText(),
								doAuslK.getDate("Rueckgabe")}, doAuslK.getIdentifier());
					}
				}
				doAuslK.closeQuery();
			}
		}
		// When no loan is found the typed text stays so it can be corrected; after a success it is
		// cleared for the next scan.
		if (loans == 0) {
			setMessageToKeep(getAppResStr("Medium_nicht_ausgeliehen"));
			return;
		}
		medienId.setText("");
	}

	/**
	 * Loads the reader into doLeser and tells whether the restrictions let it through.
	 */
	private boolean isReaderChosen(int leserNi, KursChoices kursChoices) {
		// doLeser stays loaded after the call, which load relies on to read the reader's name for
		// the row.
		doLeser.load(leserNi);
		// All three tests must pass: a chosen group must match, a non-blank year must equal the
		// reader's, and chosen courses must include the reader. E.g. no group, year "5" and no
		// course choice lets through only readers of year "5".
		return !(auslGru.isSpecialChoice() && doLeser.getInt("AuslGruNi") != auslGru.getSelectedIdentifier().getIntIdentifier())
				&& (kursChoices.getJahrgang().trim().equals("") || doLeser.getText("Jahrgang").equals(kursChoices.getJahrgang()))
				&& !(kurse.isSpecialChoice() && !kursChoices.isLinked(doLeser.getIdentifyValueInt(), doLeserKurse));
	}

	private void controlBookButtonEnabling() {
		boolean selected = false;
		for (int index = 0; index < tableModel.getRowCount(); index++) {
			// OR over all ticks, so one ticked row enables booking.
			selected |= (Boolean) tableModel.getValueAt(index, 0);
		}
		buttonBook.setEnabled(selected);
	}

	/**
	 * Gives the ticked loans the due date; copies through the lend transaction, loan-code loans
	 * directly.
	 */
	void book(Date date) {
		LendTransaction lendTransaction = Global.getInstance().getLendTransaction(GlobalInWui.getInstance());
		int rows = 0;
		// Rows are walked by model index, so sorting the view does not change which loans are
		// booked.
		for (int index = 0; index < tableModel.getRowCount(); index++) {
			if ((Boolean) tableModel.getValueAt(index, 0)) {
				rows++;
				if (variante == VARIANTE_EXEMPLAR) {
					int medienNi = tableModel.getIdentifier(index).getIntIdentifier();
					// Copy loans go through the lend transaction with their reader loaded, while
					// loan-code loans just get the due date saved.
					doAusl.load(medienNi);
					doLeser.load(doAusl.getInt(A.LESER_NI));
					lendTransaction.prolong(new int[] {medienNi}, date, doLeser);
				} else {
					doAuslK.load(tableModel.getIdentifier(index));
					doAuslK.setDate("Rueckgabe", date);
					doAuslK.save();
				}
				// The row shows the new date and is unticked, so booking again does not prolong it
				// a second time.
				tableModel.setValueAt(date, index, 3);
				tableModel.setValueAt(false, index, 0);
			}
		}
		controlBookButtonEnabling();
		// rows counts the ticked rows handled and is shown with the prolongation text.
		setMessageToKeep(rows + " " + getAppResStr("Verlaengerungen"));
	}

}
