/*
 * A Swing panel for booking the return of several lent items at once. The user enters a media
 * barcode or a catalogue lend code, can narrow the readers by lending group, year and courses,
 * lists the matching open loans in a checkbox table, and books the checked rows as returns. load
 * fills the table and sets variante to record whether the rows came from loans per medium (doAusl)
 * or loans on a catalogue entry (doAuslK), and book relies on that value to choose how to delete.
 * After each action the Book button is re-enabled only while at least one row is checked.
 */
package lib.wui;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.ContentChangeListener;
import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MenuFrame;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.RecordSelectTable;
import de.lorvatra.wuic.RecordSelectTableModel;
import de.lorvatra.wuic.StandardDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lib.common.ExtendedSessionResources;
import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoKurse;
import lib.data.KursChoices;

public class GruppenruecknahmeInlay extends GroupActionInlay {
	/**
	 * Every cell reports itself editable, so the Boolean checkbox in column 0 can be toggled; the
	 * name and label columns are editable too.
	 */
	private class TableModel extends RecordSelectTableModel {
		public TableModel(String[] columnNames) {
			super(columnNames);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return true;
		}
	}

	private MustButton buttonList = new MustButton(getAppResStr("Auflisten"));
	private JLabel titel = new JLabel();

	private TableModel tableModel = new TableModel(new String[]{getAppResStr("Rueckg."),
			getAppResStr("Leser"), getAppResStr("Medien-Etikett")});
	private MustButton buttonBook = new MustButton(getAppResStr("Buchen"));

	/**
	 * Catalogue key of the entry found by the last search; -1 while no entry has been found.
	 */
	private int currentKataNi;

	public GruppenruecknahmeInlay(PublishableContainer.Owner owner, ExtendedSessionResources sessionResources) {
		super(owner, sessionResources);
		setHelpContext("Groupreturn");

		table = new RecordSelectTable(tableModel);
		// The viewport is capped at 300x100 only when the owner is a MenuFrame.
		if (owner instanceof MenuFrame)
			table.setPreferredScrollableViewportSize(new Dimension(300, 100));
		panelButtons.add(buttonBook);
		(buttonBook).setEnabled(false);
		panelButtons.add(buttonCancel);
		panelBottom.setLayout(new BorderLayout());
		AttributeList attributeList = new AttributeList();
		panelBottom.add(attributeList, BorderLayout.NORTH);
		panelBottom.add(panelButtons, BorderLayout.CENTER);
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(new JScrollPane(panelTop), BorderLayout.NORTH);
		this.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		this.getContentPane().add(panelBottom, BorderLayout.SOUTH);
		auslGru = new HalfDataComboBox(new DoAuslGru(), "AuslGruBz");
		auslGru.setToolTipText(getAppResStr("Einschraenkung_auf_Ausleihgruppe"));
		panelTop.append(getAppResStr("Ausleihgruppe"), auslGru);
		 {
			DoKurse kurseDO = new DoKurse();
			kurse = new KursSelectionPanel(owner.getFrame(), kurseDO, "", false);
			panelTop.append(" / " + getAppResStr("Jahrgang") + "/" + getAppResStr("Kurse") + ":");
			panelTop.append(kurse);
		}
		panelTop.append(getAppResStr("Medien-Barcode"), medienId);
		panelTop.append(buttonList);
		panelTop.append(getAppResStr("Titel"), titel);
		// The default widths are applied only when no saved column layout could be restored.
		if (!restoreColumLayout()) {
			table.getColumnModel().getColumn(0).setPreferredWidth(10);
			table.getColumnModel().getColumn(1).setPreferredWidth(180);
			table.getColumnModel().getColumn(2).setPreferredWidth(100);
		}
		tableModel.setRowSorter(table);
		// The listed rows were filtered by the old course choice, so any change empties the table
		// rather than leaving rows that no longer match.
		kurse.addContentChangeListener(new ContentChangeListener() {
			public void contentChanged(int contentState) {
				generalActionBeginnung();
				tableModel.removeAll();
				controlBookButtonEnabling();
				generalActionEnding();
			}
		});

		// While the barcode field has focus, Enter triggers Auflisten; once focus leaves it, Enter
		// triggers Buchen.
		medienId.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent fe) {
				 {
					GruppenruecknahmeInlay.this.getRootPane().setDefaultButton(buttonList);
				}
			}

			public void focusLost(FocusEvent fe) {
				 {
					GruppenruecknahmeInlay.this.getRootPane().setDefaultButton(buttonBook);
				}
			}
		});
		buttonList.setEnabled(false);
		// Auflisten can only be pressed while the barcode field holds text.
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
		buttonList.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				generalActionBeginnung();
				load(true);
				controlBookButtonEnabling();
				generalActionEnding();
			}
		});
		table.addMouseListener(new java.awt.event.MouseListener() {
			public void mouseClicked(java.awt.event.MouseEvent e) {
			}

			public void mouseEntered(java.awt.event.MouseEvent e) {
			}

			public void mouseExited(java.awt.event.MouseEvent e) {
			}

			public void mousePressed(java.awt.event.MouseEvent e) {
			}

			// A mouse click may have toggled a checkbox, so the checked rows are counted again.
			public void mouseReleased(java.awt.event.MouseEvent e) {
				controlBookButtonEnabling();
			}
		});
		(buttonBook).addActionListener(new java.awt.event.ActionListener() {
			// book runs before clear because it reads the checked rows, and clear then empties the
			// table, so the enabling check that follows disables Buchen.
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				generalActionBeginnung();
				book();
				clear();
				controlBookButtonEnabling();
				generalActionEnding();
			}
		});
	}

	public String getTitle() {
		return getAppResStr("Gruppenrueckgabe");
	}

	public void clear() {
		medienId.setText("");
		tableModel.removeAll();
	}

	/** Mediensuche durchführen */
	public void load(boolean dontBeMisleading) {
		// The input is tried first as a medium barcode and then as a catalogue lend code.
		// dontBeMisleading becomes the initial check state of every listed row and also decides
		// whether the not-found messages are shown, so load(true) lists every row already checked.
		Logger.getInstance().debug(getClass(), "loading");
		kataDuplController.reset();
		titel.setText("");
		currentKataNi = -1;
		KursChoices kursChoices = kurse.getKursChoices();
		tableModel.removeAll();
		// variante 0 means a medium barcode matched and 1 means a catalogue lend code matched; it
		// stays 0 when neither matched.
		variante = 0;
		if (doMedien.loadByBarcode(medienId.getText())) {
			variante = 0;
			currentKataNi = doMedien.getInt(A.KATALOG_NI);
		} else if (doKata.loadByLeihcode(medienId.getText())) {
			variante = 1;
			currentKataNi = doKata.getIdentifyValueInt();
		} else {
			// Nothing matched: the text is selected so the user can type over it, and the table
			// stays empty.
			medienId.selectAll();
			if (dontBeMisleading)
				setMessageToKeep(getAppResStr("nicht_gefunden"));
			return;
		}
		int ausleihen = 0;
		if (variante == 0) {
			// The catalogue entry is loaded so its short title can be shown, and then all medium
			// rows matching the duplicate condition are walked.
			loadKataReturnIsMatchingKataID(doMedien.getInt("KatalogNi"));
			titel.setText(doKata.getText("RAKkurz"));
			synchronized (doMedien) {
				doMedien.select(getDuplicateWhereCondtion());
				while (doMedien.nextRow()) {
					// Only media that have a loan record are counted. ausleihen counts loans
					// before the reader filter runs, so loans that are filtered out still suppress
					// the "not lent" message.
					if (doAusl.load(doMedien.getIdentifier())) {
						int leserNi = doAusl.getInt("LeserNi");
						ausleihen++;
						doLeser.load(leserNi);
						// The empty branch skips the reader when a lending group is chosen and
						// differs, when a year is entered and differs, or when courses are chosen
						// and the reader is not linked to them; any other reader is listed with
						// the medium's label and identifier.
						if (((auslGru.isSpecialChoice() && doLeser.getInt("AuslGruNi") != auslGru.getSelectedIdentifier().getIntIdentifier()))
								|| (!kursChoices.getJahrgang().trim().equals("") && !doLeser.getText("Jahrgang").equals(
								kursChoices.getJahrgang())) || (kurse.isSpecialChoice() && !kursChoices.isLinked(doLeser.getIdentifyValueInt(),
								doLeserKurse))) {
						} else
							tableModel.addIndexedRow(new Object[]{dontBeMisleading, doLeser.getTitledFullName(),
									doMedien.getText("MedienEtik")}, doMedien.getIdentifier());
					}
				}
				doMedien.closeQuery();
			}
		} else {
			titel.setText(doKata.getText("RAKkurz"));
			// Loans on the catalogue entry are selected by its key. Each row shows the entered
			// lend code as its label and carries the loan's own identifier.
			synchronized (doAuslK) {
				WhereCondition whereConditionOnKatalog = new WhereCondition(doAuslK);
				whereConditionOnKatalog.append(A.KATALOG_NI, currentKataNi);
				doAuslK.select(whereConditionOnKatalog);
				while (doAuslK.nextRow()) {
					int leserNi = doAuslK.getInt(A.LESER_NI);
					ausleihen++;
					doLeser.load(leserNi);
					if (((auslGru.isSpecialChoice() && doLeser.getInt("AuslGruNi") != auslGru.getSelectedIdentifier().getIntIdentifier()))
							|| (!kursChoices.getJahrgang().trim().equals("") && !doLeser.getText("Jahrgang").equals(
							kursChoices.getJahrgang())) || (kurse.isSpecialChoice() && !kursChoices.isLinked(doLeser.getIdentifyValueInt(),
							doLeserKurse))) {
					} else
						tableModel.addIndexedRow((new Object[]{dontBeMisleading, doLeser.getTitledFullName(), medienId.getText()}),
								doAuslK.getIdentifier());
				}
				doAuslK.closeQuery();
			}
		}
		if (ausleihen == 0) {
			if (dontBeMisleading)
				setMessageToKeep(getAppResStr("Medium_nicht_ausgeliehen"));
			return;
		}
		// The barcode field is cleared only when loans were found, so a failed lookup keeps the
		// text for correction.
		medienId.setText("");
	}

	private void controlBookButtonEnabling() {
		// Column 0 always holds a Boolean, so the cast is what counts the checked rows.
		int selected = 0;
		for (int index = 0; index < tableModel.getRowCount(); index++) {
			if (((Boolean) tableModel.getValueAt(index, 0)).booleanValue()) {
				selected++;
			}
		}
		(buttonBook).setEnabled(selected > 0);
	}

	private void book() {
		int rows = 0;
		// For variante 0 the medium is found again by the label in column 2, and its loan is
		// loaded by the medium's key and deleted with history; for variante 1 the loan is loaded
		// by the row identifier and deleted. Both depend on variante being unchanged since the
		// rows were listed.
		if (variante == 0) {
			for (int index = 0; index < tableModel.getRowCount(); index++)
				if (((Boolean) tableModel.getValueAt(index, 0)).booleanValue()) {
					rows++;
					doMedien.loadByBarcode((String) tableModel.getValueAt(index, 2));
					doAusl.load(doMedien.getIdentifyValueInt());
					doAusl.deleteAfterWritingHistory();
				}
		} else {
			for (int index = 0; index < tableModel.getRowCount(); index++)
				if (((Boolean) tableModel.getValueAt(index, 0)).booleanValue()) {
					rows++;
					doAuslK.load(tableModel.getIdentifier(index));
					doAuslK.delete();
				}
		}
		setMessageToKeep(rows + " " + getAppResStr("Rueckgaben_verbucht"));
		// Auflisten is disabled after booking; the barcode field still has to be emptied or
		// retyped before it is enabled again.
		buttonList.setEnabled(false);
	}

	public boolean isClosingAllowed(int why) {
		// If any row is checked, the user is asked first: answer 1 books and then allows closing,
		// answer 2 keeps the panel open, and any other answer closes without booking.
		boolean hasChecked = false;
		/* Pruefen, ob Ausleihen existieren, die gebucht werden koennten */
		for (int index = 0; index < tableModel.getRowCount(); index++)
			if (((Boolean) tableModel.getValueAt(index, 0)).booleanValue()) {
				hasChecked = true;
				break;
			}
		if (hasChecked) {
			int answer = StandardDialog.saveCancelReturnDecision(getFrame());
			switch (answer) {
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
}
