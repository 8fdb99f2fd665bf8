/*
 * Runs a group loan screen: filter choices (loan group, year and courses, religion, four foreign
 * languages) select a list of readers, a scanned code is matched to the title's copies, and the
 * checked rows are booked and optionally printed as a loan protocol. A scanned code is tried first
 * as a medium barcode, then as a title loan code, then as a license key, and the match decides
 * `variante` (0, 1 or 2); later steps branch on it. `load` and `multipleAssignment` rebuild the
 * table and the per-row `state` codes together, so `state.get(i)` describes row i. `assign`,
 * `controlVacancy`, the renderer and `book`/`print` all read that pairing and the shared
 * `currentKataNi` and `medienUebrig` fields.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.middle.ContentChangeListener;
import de.lorvatra.util.AbstractWordProcessing;
import de.lorvatra.util.BatchWordProcessing;
import de.lorvatra.util.Browser;
import de.lorvatra.wuic.AnySelectionChangedEvent;
import de.lorvatra.wuic.AnySelectionListener;
import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.EQP;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MenuFrame;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.RecordSelectTable;
import de.lorvatra.wuic.RecordSelectTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;

import lib.common.ExtendedSessionResources;
import lib.common.LoanAcceptance;
import lib.common.LoanReport;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoFrmdSpra;
import lib.data.DoKata;
import lib.data.DoKurse;
import lib.data.DoLeser;
import lib.data.DoLizenz;
import lib.data.DoMedien;
import lib.data.DoReligion;
import lib.data.KursChoices;

public class GruppenausleiheInlay extends GroupActionInlay
        implements RFIDReceiver {

	private DoAuslGru doAuslGru;
	private LoanAcceptance acceptance;

	private HalfDataComboBox religion;
	private HalfDataComboBox fremdSpr1;
	private HalfDataComboBox fremdSpr2;
	private HalfDataComboBox fremdSpr3;
	private HalfDataComboBox fremdSpr4;

	/**
	 * Table model whose only editable column is the checkbox column 0.
	 */
	private class TableModel extends RecordSelectTableModel {
		public TableModel(String[] headers) {
			super(headers);
		}

		/**
		 * A checked box can always be unchecked, but an unchecked one can only be checked while
		 * spare copies remain in `medienUebrig`, because checking it needs a free copy.
		 */
		public boolean isCellEditable(int row, int col) {
			if (col == 0)
				return ((Boolean) getValueAt(row, col)).booleanValue()
						|| medienUebrig.size() > 0;
			return false;
		}
	}

	/**
	 * Draws column 0 from the row's `state` code rather than only from the Boolean value: 0 gives
	 * a green checkbox, 5 a gray one, 1 an "Ok" label, 2 a red "fremd" label and 4 a red
	 * "gesperrt" label. Any other code gives a plain checkbox.
	 */
	private class Renderer extends DefaultTableCellRenderer {

		/**
		 * The labels are built once and reused for every cell that needs them.
		 */
		private JLabel okLabel = new JLabel(getAppResStr("Ok"));
		private JLabel fremdLabel = new JLabel(getAppResStr("fremd"));
		private JLabel bannedLabel = new JLabel(getAppResStr("gesperrt"));

		public Renderer() {

			fremdLabel.setForeground(Color.RED);
			bannedLabel.setForeground(Color.RED);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {

			Component component = super.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, col);
			// The column and row are converted to model indexes, so the renderer still finds the
			// right `state` entry after the user moves columns or sorts rows.
			if (table.convertColumnIndexToModel(col) == 0) {
				JCheckBox checkBox = new JCheckBox();
				checkBox.setSelected(((Boolean) value).booleanValue());
				switch (state.get(table.convertRowIndexToModel(row))
						.intValue()) {
				case 0 /* found */:
					checkBox.setBackground(Color.GREEN);
					break;
				case 2 /* wrong */:
					return fremdLabel;
				case 1 /* ok */:
					checkBox.setBackground(Color.WHITE);
					return okLabel;
				case 5 /* none */:
					checkBox.setBackground(Color.GRAY);
					break;
				case 4 /* banned */:
					return bannedLabel;
				default:
				}
				return checkBox;
			} else
				return component;
		}
	}

	/**
	 * Cell editor that accepts any event, so a single click on the checkbox starts editing.
	 */
	private class Editor extends DefaultCellEditor {

		public Editor(JCheckBox checkBox) {

			super(checkBox);
		}

		public boolean isCellEditable(EventObject evt) {

			return true;
		}
	}

	private MustButton buttonAssign = new MustButton(getAppResStr("Zuordnen"));;
	private MustButton buttonLoadMedien = new MustButton(
			getAppResStr("Mehrfach_zuordnen"));

	private JLabel titel = new JLabel();
	private TableModel tableModel = new TableModel(new String[] {
			getAppResStr("Ausl"), getAppResStr("Leser"),
			getAppResStr("Medien-Etikett") });
	private MustDateField lendDate = new MustDateField();
	private MustCheckBox checkBoxMitDruck = new MustCheckBox(
			getAppResStr("Ausleihprotokoll_bei_Buchung_drucken"));
	private MustButton buttonBook = new MustButton(getAppResStr("Buchen"));
	private MustButton buttonPrint = new MustButton(
			getAppResStr("Ausleihprotokoll_drucken"));

	/**
	 * These lists are rebuilt by `load` and `multipleAssignment`. `leserBereitsAusgeliehen` and
	 * `medienBereitsAusgeliehen` hold the readers and copies (or licenses) that already have a
	 * loan of the current title. `leserInListe` holds the reader identifiers in table order, so
	 * its index matches the row index.
	 */
	private Vector<Identifier> leserBereitsAusgeliehen;
	private Vector<Identifier> medienBereitsAusgeliehen;
	private Vector<Identifier> medienUebrig;
	// Medien, die zu diesem Titel noch übrig sind

	private Vector<Identifier> leserInListe;

	/**
	 * Catalog number of the title now being assigned. -1 means no title is fixed yet, so the next
	 * medium barcode sets it.
	 */
	private int currentKataNi = -1;

	public GruppenausleiheInlay(PublishableContainer.Owner owner, ExtendedSessionResources sessionResources) {
		super(owner, sessionResources);
		setHelpContext("Grouploan");

		// The loan-group data object and the acceptance check are registered with the inlay. The
		// acceptance check decides whether a reader is shown as banned.
		register(doAuslGru = new DoAuslGru());
		register(acceptance = new LoanAcceptance(GlobalInWui.getInstance()));

		table = new RecordSelectTable(tableModel);

		Renderer renderer = new Renderer();

		// A smaller table viewport is used only when the owner is a menu frame.
		if (owner instanceof MenuFrame)
			table.setPreferredScrollableViewportSize(new Dimension(300, 100));

		// The loan-group combo box and the four language combo boxes use "<alle>" as the no-filter
		// entry. While it is selected, `extendWhereCondition` adds no condition for that box.
		auslGru = new HalfDataComboBox(new DoAuslGru(), "AuslGruBz", "AuslGruBz",
				getAppResStr("<alle>"), 0);
		auslGru.setToolTipText(getAppResStr("Einschraenkung_auf_Ausleihgruppe"));

		kurse = new lib.wui.KursSelectionPanel(owner.getFrame(),
				new DoKurse(), "", false);

		panelButtons.add(buttonPrint);
		buttonPrint.setEnabled(false);
		panelButtons.add(buttonBook);
		buttonBook.setEnabled(false);
		panelButtons.add(buttonCancel);

		panelBottom.setLayout(new BorderLayout());
		AttributeList attr = new AttributeList();
		attr.append(getAppResStr("Rueckgabe"), lendDate);
		attr.append(checkBoxMitDruck);
		panelBottom.add(attr, BorderLayout.NORTH);
		panelBottom.add(panelButtons, BorderLayout.CENTER);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(panelTop), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(panelBottom, BorderLayout.SOUTH);

		panelTop.append(getAppResStr("Ausleihgruppe"), auslGru);
		panelTop.append(" / " + getAppResStr("Jahrgang") + "/"
				+ getAppResStr("Kurse") + ":");
		panelTop.append(kurse);
		// Every combo box in `selectors` later gets the same listener, which reloads the reader
		// list when a selection is made.
		Vector selectors = new Vector();
		selectors.add(auslGru);
		religion = new HalfDataComboBox(new DoReligion(), "ReligionBz",
				A.SORTPOS.getFieldName() + ", ReligionBz",
				getAppResStr("<alle>"), -1);
		panelTop.append(getAppResStr("Religion"), religion);
		selectors.add(religion);
		panelTop.append(" / " + getAppResStr("Fremdspr."));
		fremdSpr1 = new HalfDataComboBox(new DoFrmdSpra(), "FrmdSpraBz",
				"FrmdSpraBz", getAppResStr("<alle>"), -1);
		panelTop.append(fremdSpr1);
		selectors.add(fremdSpr1);
		// Each foreign-language box only offers languages whose GueltSpraN flag matches the value
		// from `doLeser.getSqlCompareString(true)` for that slot.
		fremdSpr1.setFilterCondition("GueltSpra1 = "
				+ doLeser.getSqlCompareString(true));
		fremdSpr2 = new HalfDataComboBox(new DoFrmdSpra(), "FrmdSpraBz",
				"FrmdSpraBz", getAppResStr("<alle>"), -1);
		panelTop.append(fremdSpr2);
		selectors.add(fremdSpr2);
		fremdSpr2.setFilterCondition("GueltSpra2 = "
				+ doLeser.getSqlCompareString(true));
		fremdSpr3 = new HalfDataComboBox(new DoFrmdSpra(), "FrmdSpraBz",
				"FrmdSpraBz", getAppResStr("<alle>"), -1);
		panelTop.append(fremdSpr3);
		selectors.add(fremdSpr3);
		fremdSpr3.setFilterCondition("GueltSpra3 = "
				+ doLeser.getSqlCompareString(true));
		fremdSpr4 = new HalfDataComboBox(new DoFrmdSpra(), "FrmdSpraBz",
				"FrmdSpraBz", getAppResStr("<alle>"), -1);
		panelTop.append(fremdSpr4);
		selectors.add(fremdSpr4);
		fremdSpr4.setFilterCondition("GueltSpra4 = "
				+ doLeser.getSqlCompareString(true));

		panelTop.append(getAppResStr("Medien-Barcode"), medienId);
		panelTop.append(buttonAssign);
		panelTop.append(buttonLoadMedien);
		// In development builds, a test button feeds 20 barcodes downward from the last barcode
		// number. For example, with a last number of 100 it assigns "0100" to "081", replaces the
		// second one with a fixed label, and asks for a message only on the last call (i = 81).
		if (lib.common.Global.isDevelopment()) {
			MustButton buttonTest = new MustButton("Test");
			panelTop.append(buttonTest);
			buttonTest.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					generalActionBeginnung();
					new Thread(new Runnable() {
						public void run() {
							long ni = Parameter.getInstance()
									.getLastBarcodeNbr();
							int c = 0;
							for (int i = (int) ni; i > ni - 20; i--) {
								c++;
								if (c == 2) {
									assign("0815", false);
								} else
									assign("0" + i, i == ni - 20 + 1);
							}
						}
					}).run();
				}
			});
		}
		panelTop.append(getAppResStr("Titel"), titel);
		// Default column widths are used only when no saved column layout could be restored.
		if (!restoreColumLayout()) {
			table.getColumnModel().getColumn(0).setPreferredWidth(10);
			table.getColumnModel().getColumn(1).setPreferredWidth(180);
			table.getColumnModel().getColumn(2).setPreferredWidth(100);
		}
		table.getColumnModel().getColumn(0).setCellRenderer(renderer);
		table.getColumnModel().getColumn(0)
				.setCellEditor(new Editor(new JCheckBox()));
		// The row sorter is attached after the renderer and editor, which convert view indexes to
		// model indexes when sorting is active.
		tableModel.setRowSorter(table);

		Iterator it = selectors.iterator();
		while (it.hasNext()) {
			((ItemSelectable) it.next())
					.addItemListener(new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
							if (e.getStateChange() == ItemEvent.SELECTED) {
								generalActionBeginnung();
								load();
								controlBookButtonEnabling();
								generalActionEnding();
							}
						}
					});
		}
		kurse.addContentChangeListener(new ContentChangeListener() {
			public void contentChanged(int columnNi) {
				generalActionBeginnung();
				load();
				controlBookButtonEnabling();
				generalActionEnding();
			}
		});
		// Enter triggers "Zuordnen" while the barcode field has focus and "Buchen" elsewhere, so a
		// scanner that ends with Enter assigns right away.
		medienId.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				getRootPane().setDefaultButton(buttonAssign);
			}

			public void focusLost(FocusEvent e) {
				getRootPane().setDefaultButton(buttonBook);
			}
		});
		buttonAssign.setEnabled(false);
		buttonLoadMedien.setEnabled(false);
		// Both assign buttons are enabled only while the barcode field holds text. Insert and
		// remove events both re-check the length.
		medienId.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
			}

			public void removeUpdate(DocumentEvent e) {
				buttonAssign.setEnabled(medienId.getText().length() > 0);
				buttonLoadMedien.setEnabled(medienId.getText().length() > 0);
			}

			public void insertUpdate(DocumentEvent e) {
				buttonAssign.setEnabled(medienId.getText().length() > 0);
				buttonLoadMedien.setEnabled(medienId.getText().length() > 0);
			}
		});
		buttonAssign.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				GruppenausleiheInlay.this.assign(true);
				controlBookButtonEnabling();
				generalActionEnding();
			}
		});
		buttonLoadMedien
				.setToolTipText(getAppResStr("autom._Zuordnung_ToolTip"));
		buttonLoadMedien.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				multipleAssignment();
				controlBookButtonEnabling();
				generalActionEnding();
			}
		});
		lendDate.addContentChangeListener(new ContentChangeListener() {
			public void contentChanged(int columnNi) {
				controlBookButtonEnabling();
			}
		});
		lendDate.setDate(lib.common.Global.getInstance().getSpecialLendDate());
		checkBoxMitDruck.setSelected(true);
		// The protocol is printed before booking because `book` is followed by `load`, which
		// clears the table that `print` reads its rows from.
		buttonBook.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				if (checkBoxMitDruck.isSelected())
					print();
				book();
				load();
				controlBookButtonEnabling();
				generalActionEnding();
			}
		});
		buttonPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				print();
				controlBookButtonEnabling();
				generalActionEnding();
			}
		});
		// Cancel only brackets an empty action, so the screen's data stays unchanged.
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				GruppenausleiheInlay.this.generalActionEnding();
			}
		});
		table.addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseClicked(MouseEvent e) {
			}

			// Listens for mouse release, not click, so the checkbox edit has reached the model
			// first. `controlVacancy` then moves free copies to or from the toggled row.
			public void mouseReleased(MouseEvent e) {
				controlVacancy();
				controlBookButtonEnabling();
			}
		});
		// The status line shows the number of selected readers, or the total row count when
		// nothing is selected.
		table.addAnySelectionListener(new AnySelectionListener() {
			public void selectionChanged(AnySelectionChangedEvent ev) {
				int selbar = table.getSelectedRowCount();
				GruppenausleiheInlay.this.resetMessage();
				if (selbar > 0)
					GruppenausleiheInlay.this.setMessageToKeep(selbar + " "
							+ GruppenausleiheInlay.this
									.getAppResStr("Leser_selektiert"));
				else
					GruppenausleiheInlay.this.setMessageToKeep(tableModel
							.getRowCount()
							+ " "
							+ GruppenausleiheInlay.this
									.getAppResStr("Leser_selektiert"));
			}
		});
	}

	public String getTitle() {
		return getAppResStr("Gruppenausleihe");
	}

	/**
	 * Resets the filters and the scanned title. The return date is cleared only when the order
	 * module is active and the school-year-end parameter is above 0; otherwise the previous date
	 * is kept.
	 */
	public void clear() {
		auslGru.setNoSpecialChoice();
		kurse.reset();
		medienId.setText("");
		buttonAssign.setEnabled(false);
		buttonLoadMedien.setEnabled(false);
		titel.setText("");
		tableModel.removeAll();
		if (lib.common.Global.isOrderModule()
				&& Parameter.getInstance().getValueAsInt(
						Parameter.SCHULJAHRESENDE) > 0)
			lendDate.setDate(null);
	}

	/**
	 * Rebuilds the reader list from the filters and resets all per-title state, so the next
	 * scanned medium fixes a new title. Each reader gets state 4 (not accepted) or 5 (no copy yet)
	 * and an empty label column.
	 */
	public void load() {
		de.lorvatra.io.Logger.getInstance().debug(getClass(), "loading");
		currentKataNi = -1;
		medienId.setText("");
		buttonAssign.setEnabled(false);
		buttonLoadMedien.setEnabled(false);
		titel.setText("");
		leserBereitsAusgeliehen = new Vector();
		medienBereitsAusgeliehen = new Vector();
		medienUebrig = new Vector();
		state = new Vector();
		leserInListe = new Vector();
		tableModel.removeAll();
		WhereCondition whereCondition = new WhereCondition(doLeser);
		extendWhereCondition(whereCondition);
		// An empty where condition means no filter is chosen. The query is then skipped and the
		// table stays empty, so not every reader gets listed.
		if (whereCondition.toString().length() > 0) {
			// Locks `doLeser` while its result cursor is open, since the object is both the query
			// cursor and the current-row holder.
			synchronized (doLeser) {
				doLeser.select("*", whereCondition, "Nachname, Vorname");
				while (doLeser.nextRow()) {
					if (!acceptance.checkAccepted(doLeser, false)
							.isAccepted()) {
						state.add(Integer.valueOf(4));
						tableModel.addIndexedRow(new Object[] {
								new Boolean(false), doLeser.getTitledFullName(),
								"" }, doLeser.getIdentifier());
					} else {
						state.add(Integer.valueOf(5));
						tableModel.addIndexedRow(new Object[] {
								new Boolean(false), doLeser.getTitledFullName(),
								"" }, doLeser.getIdentifier());
					}
					leserInListe.add(doLeser.getIdentifier());
				}
				doLeser.closeQuery();
			}
			setMessageToKeep(tableModel.getRowCount() + " "
					+ getAppResStr("Leser_selektiert"));
		}
	}

	/**
	 * Public entry that puts a code into the barcode field, runs the assignment and refreshes the
	 * enabled state of the book and print buttons. It returns whether a row received the code.
	 */
	public boolean assign(String etikett, boolean makeMessage) {
		medienId.setText(etikett);
		boolean erfolg = assign(makeMessage);
		controlBookButtonEnabling();
		return erfolg;
	}

	/**
	 * Assigns one scanned code. A medium barcode must belong to the fixed title, be free, be
	 * available and not already be in the table; it then goes to the first row in state 5,
	 * starting at the selected row. A title loan code or license key instead starts
	 * `multipleAssignment` for the whole list. It returns false, with a bad-number sound, when
	 * nothing was assigned.
	 */
	private boolean assign(final boolean makeMessage) {
		final String medtofind = medienId.getText();
		de.lorvatra.io.Logger.getInstance().debug(getClass(),
				"assigning " + medtofind);
		variante = 0;
		if (doMedien
				.loadByBarcode(medtofind)) {
			variante = 0;
			if (variante == 0) {
				// The first medium scanned fixes the title. Later scans must have the same
				// KatalogNi, or they are rejected with "not same title".
				if (currentKataNi == -1
						|| doMedien
								.getInt("KatalogNi") == currentKataNi) {
					// ok
				} else {
					EQP.run(new Runnable() {
						public void run() {
							medienId.selectAll();
							lib.common.Global.getInstance().playBadNbr();
							setMessageToKeep(getAppResStr("Medium_gehoert_nicht_zum_selben_Titel")
									+ ": " + medtofind);
						}
					});
					return false;
				}
				// A loan record found for this copy means it is already lent out. The message and
				// sound appear only when `makeMessage` is set.
				if (doAusl
						.load(doMedien
								.getIdentifyValueInt())) {
					EQP.run(new Runnable() {
						public void run() {
							if (makeMessage) {
								medienId.selectAll();
								lib.common.Global.getInstance().playBadNbr();
								setMessageToKeep(getAppResStr("Medium_bereits_ausgeliehen")
										+ ": " + medtofind);
							}
						}
					});
					return false;
				}
				int niNi;
				// A NichtVfNi above 0 marks the copy as unavailable. The reason text from that
				// record is added to the message.
				if ((niNi = doMedien.getInt("NichtVfNi")) > 0) {
					doNichtVf.load(niNi);
					final String text = doNichtVf.getText("NichtVfBz");
					EQP.run(new Runnable() {
						public void run() {
							lib.common.Global.getInstance().playBadNbr();
							setMessageToKeep(getAppResStr("Medium_nicht_verfuegbar")
									+ ": " + medtofind + " " + text);
						}
					});
					return false;
				}

				// Rejects a barcode that already appears in the label column of any row, so one
				// copy cannot be given to two readers.
				for (int row = 0; row < tableModel.getRowCount(); row++) {
					if (medtofind.equals(tableModel.getValueAt(row, 2))) {
						EQP.run(new Runnable() {
							public void run() {
								setMessageToKeep(getAppResStr("Medium_bereits_zugeordnet")
										+ ": " + medtofind);
								medienId.selectAll();
								lib.common.Global.getInstance().playBadNbr();
							}
						});
						return false;
					}
				}
			}

			// When no return date is set yet, it is computed from this copy and the selected loan
			// group.
			if (lendDate.getSqlDate() == null) {
				lendDate.setDate(doAusl.getTargetDateForGroup(doMedien
						.getIdentifyValueInt(), auslGru.getSelectedIdentifier()
						.getIntIdentifier(), 0, false));
			}
			// On the first accepted copy, every copy of the title is scanned for an existing loan.
			// A listed reader who already holds one gets state 1 and that copy's label, so these
			// readers are skipped when free rows are searched.
			if (variante == 0 && currentKataNi == -1) {
				currentKataNi = doMedien
						.getInt("KatalogNi");
				doKata.load(currentKataNi);
				EQP.run(new Runnable() {
					public void run() {
						titel.setText(doKata.getText("RAKkurz"));
					}
				});

				synchronized (doMedien) {
					doMedien.select("*", "KatalogNi = " + currentKataNi,
							"MedienEtik");
					while (doMedien.nextRow()) {
						if (doAusl.load(doMedien
								.getIdentifyValueInt())) {
							doLeser.load(doAusl.getInt("LeserNi"));
							for (int j = 0; j < leserInListe.size(); j++) {
								if (((Identifier) leserInListe.get(j))
										.equals(doLeser.getIdentifier())) {
									final int index = j;
									state.set(j, Integer.valueOf(1));
									EQP.run(new Runnable() {
										public void run() {
											tableModel.setValueAt(doMedien
													.getText("MedienEtik"), index,
													2);
										}
									});
									break;
								}
							}
						}
					}
					doMedien.closeQuery();
				}
			}
			// The search starts at the selected row or at row 0. When the last row is selected and
			// already has a label, it wraps to row 0. For example, with 10 rows and row 9 filled
			// and selected, the search starts at 0.
			int start = table.getSelectedRow();
			if (start < 0)
				start = 0;
			if (start == tableModel.getRowCount() - 1
					&& !"".equals(tableModel.getValueAt(table
							.convertRowIndexToModel(start), 2)))
				start = 0;
			final int fstart = start;
			for (int i = start; i < tableModel.getRowCount(); i++) {
				final int fi = i;
				// With several rows selected, the selection is reduced before a row is filled.
				if (table.getSelectedRowCount() > 1) {
					EQP.run(new Runnable() {
						public void run() {
							table.getSelectionModel().removeSelectionInterval(fi,
									fstart);
						}
					});
				}
				// Only state 5 rows (accepted reader without a copy) take the code. The row is
				// checked, labelled, set to state 0 and scrolled into view, and the barcode field
				// is cleared for the next scan.
				if (state.get(i)
						.intValue() == 5) {
					EQP.run(new Runnable() {
						public void run() {
							tableModel.setValueAt(new Boolean(true), table
									.convertRowIndexToModel(fi), 0);
							tableModel.setValueAt(medtofind, table
									.convertRowIndexToModel(fi), 2);
							state.set(fi, Integer.valueOf(0));
							table.ensureIndexIsVisible(fi);
							if (makeMessage) {
								messageSum();
								lib.common.Global.getInstance().playGoodNbr();
							}
							buttonAssign.setEnabled(false);
							buttonLoadMedien.setEnabled(false);
							medienId.setText("");
						}
					});
					return true;
				}
				if (fstart > i)
					i = fstart - 1;
			}
			// Reached when no row in state 5 remained from the start row on: the copy is valid but
			// nobody is left to receive it.
			EQP.run(new Runnable() {
				public void run() {
					lib.common.Global.getInstance().playBadNbr();
					medienId.selectAll();
				}
			});
			return false;
		}
		// Leih-Code of a title: assign to all listed readers
		if (doKata.loadByLeihcode(medtofind)) {
			variante = 1;
			EQP.run(new Runnable() {
				public void run() {
					multipleAssignment();
					buttonAssign.setEnabled(false);
					buttonLoadMedien.setEnabled(false);
					medienId.setText("");
				}
			});
			return true;
		}
		// Variant 2 means a license key. Its catalog number becomes the current title before the
		// table is rebuilt.
		if (doLizenz.load(medtofind)) {
			variante = 2;
			currentKataNi = doLizenz.getInt(A.KATALOG_NI);
			EQP.run(new Runnable() {
				public void run() {
					multipleAssignment();
					buttonAssign.setEnabled(false);
					buttonLoadMedien.setEnabled(false);
					medienId.setText("");
				}
			});
			return true;
		}
		EQP.run(new Runnable() {
			public void run() {
				medienId.selectAll();
				lib.common.Global.getInstance().playBadNbr();
				setMessageToKeep(getAppResStr("Medium_nicht_gefunden")
						+ ": " + medtofind);
			}
		});
		return false;
	}

	/**
	 * Counts rows whose label column is not empty and shows assigned against unassigned. For
	 * example, 25 rows with 18 labels show "18 / ohne: 7".
	 */
	private void messageSum() {
		int zu = 0;
		for (int row = 0; row < tableModel.getRowCount(); row++) {
			if (!"".equals(tableModel.getValueAt(table
					.convertRowIndexToModel(row), 2)))
				zu++;
		}
		setMessageToKeep(getAppResStr("Medien_zugeordnet")
				+ ": "
				+ zu
				+ " / "
				+ getAppResStr("ohne")
				+ ": "
				+ (tableModel.getRowCount() - zu));
	}

	/**
	 * Rebuilds the whole table for the title found from the barcode field, trying a medium
	 * barcode, then a loan code, then a license key. It sets `variante` and `currentKataNi` and
	 * pre-assigns free copies or licenses, one per eligible reader, in name order. Copies left
	 * over go to `medienUebrig` for later manual use.
	 */
	public void multipleAssignment() {
		variante = 0;
		currentKataNi = -1;
		titel.setText("");

		if (doMedien
				.loadByBarcode(medienId.getText())) {
			variante = 0;
			currentKataNi = doMedien
					.getInt(A.KATALOG_NI);
		} else {
			if (doKata
					.loadByLeihcode(medienId
							.getText())) {
				variante = 1;
				currentKataNi = doKata
						.getIdentifyValueInt();
			} else {
				if (doLizenz.load(medienId.getText())) {
					variante = 2;
					currentKataNi = doLizenz
							.getInt(A.KATALOG_NI);
				} else {
					setMessageToKeep(getAppResStr("Medium_nicht_gefunden"));
					medienId.selectAll();
					lib.common.Global.getInstance().playBadNbr();
					return;
				}
			}
		}
		// All per-title lists and `state` are replaced before any row is added, so row indexes and
		// `state` indexes start together at 0.
		KursChoices kursChoices = kurse.getKursChoices();
		leserBereitsAusgeliehen = new Vector();
		medienBereitsAusgeliehen = new Vector();
		medienUebrig = new Vector();
		state = new Vector();
		tableModel.removeAll();
		switch (variante) {
		case 0: {
			doKata.load(currentKataNi);
			titel.setText(doKata.getText("RAKkurz"));
			if (lendDate.getSqlDate() == null) {
				lendDate.setDate(doAusl
						.getTargetDateForGroup(doMedien.getIdentifyValueInt(),
								auslGru.getSelectedIdentifier()
										.getIntIdentifier(), 0, false));
			}
			// First pass over all copies of the title: each one on loan adds its holder as a row.
			// The holder gets state 1 when they match the selected year and courses (or loan
			// group), and state 2 when they are outside the selection.
			synchronized (doMedien) {
				doMedien.select("*", "KatalogNi = " + currentKataNi,
						"Zustand, MedienEtik desc");
				while (doMedien.nextRow()) {
					if (doAusl.load(doMedien
							.getIdentifyValueInt())) {
						doLeser.load(doAusl.getInt("LeserNi"));
						leserBereitsAusgeliehen.add(doLeser.getIdentifier());
						medienBereitsAusgeliehen.add(doMedien.getIdentifier());
						tableModel
								.addIndexedRow(
										new Object[] {
												new Boolean(false),
												doLeser.getTitledFullName(),
												doMedien.getText("MedienEtik") },
										doLeser.getIdentifier());
						// When courses are chosen, matching needs both the same year and a course
						// link. Otherwise it compares the reader's loan group with the selected
						// group.
						if (kurse.isSpecialChoice()) {
							if (doLeser.getText("Jahrgang").equals(
									kurse.getJahrgang())
									&& kursChoices.isLinked(
											doLeser.getIdentifyValueInt(),
											doLeserKurse)) {
								state.add(Integer.valueOf(1));
							} else {
								state.add(Integer.valueOf(2));
							}
						} else {
							if (doLeser.getInt("AuslGruNi") == auslGru
									.getSelectedIdentifier().getIntIdentifier())
								state.add(Integer.valueOf(1));
							else
								state.add(Integer.valueOf(2));
						}
					}
				}
				doMedien.closeQuery();
			}
			WhereCondition whereCondition = new WhereCondition(doLeser);
			extendWhereCondition(whereCondition);
			// Second pass: two cursors run together, filtered readers by name and available copies
			// (NichtVfNi = 0) by condition and then label, descending. Each eligible reader takes
			// the next copy from the copy cursor, so both locks are held for the whole loop.
			synchronized (doLeser) {
				doLeser.select("*", whereCondition, "Nachname, Vorname");
				synchronized (doMedien) {
					WhereConditionForPrepStmts whereConditionAusl = new WhereConditionForPrepStmts(
							doMedien);
					whereConditionAusl.append(A.KATALOG_NI, currentKataNi);
					whereConditionAusl.append("NichtVfNi", 0);
					doMedien.select("*", whereConditionAusl, "Zustand, MedienEtik desc");
					while (doLeser.nextRow()) {
						if (!acceptance.checkAccepted(doLeser, false)
								.isAccepted()) {
							state.add(Integer.valueOf(4));
							tableModel.addIndexedRow(new Object[] {
									new Boolean(false),
									doLeser.getTitledFullName(), "" },
									doLeser.getIdentifier());
							continue;
						}
						// Readers who already hold a copy were listed in the first pass and get no
						// second row.
						if (contains(leserBereitsAusgeliehen,
								doLeser.getIdentifier()))
							continue;
						boolean more = false;
						// Moves the copy cursor past copies that are already lent. `more` is false
						// once the cursor is used up, and the reader then gets state 5 with no
						// label.
						while ((more = doMedien.nextRow())) {
							if (contains(medienBereitsAusgeliehen,
									doMedien.getIdentifier()))
								continue;
							break;
						}
						if (more) {
							state.add(Integer.valueOf(0));
							tableModel
									.addIndexedRow(
											new Object[] {
													new Boolean(true),
													doLeser
															.getTitledFullName(),
													doMedien
															.getText("MedienEtik") },
											doLeser.getIdentifier());
						} else {
							state.add(Integer.valueOf(5));
							tableModel.addIndexedRow(new Object[] {
									new Boolean(false),
									doLeser.getTitledFullName(), "" },
									doLeser.getIdentifier());
						}
					}
					// Copies the cursor did not reach are the spare pool that `controlVacancy`
					// draws from when a row is checked by hand.
					while (doMedien.nextRow()) {
						medienUebrig.add(doMedien.getIdentifier());
					}
					doMedien.closeQuery();
				}
				doLeser.closeQuery();
			}
			break;
		}
		// Loan-code variant: no individual copies exist, so every row shows the code itself.
		// Blocked readers (SperrungNi not 0) get state 4, readers who already have this title get
		// state 1 unchecked, and all others get state 0 checked.
		case 1:
			state = new Vector();
			tableModel.removeAll();
			titel.setText(doKata.getText("RAKkurz"));
			if (lendDate.getSqlDate() == null) {
				lendDate.setDate(doAusl.getTargetDateForKatalogNi(
						currentKataNi, auslGru.getSelectedIdentifier()
								.getIntIdentifier(), 0, false));
			}
			synchronized (doLeser) {
				WhereCondition whereConditionLeser = new WhereCondition(
						doLeser);
				extendWhereCondition(whereConditionLeser);
				doLeser
						.select("*", whereConditionLeser, "Nachname, Vorname");
				while (doLeser.nextRow()) {
					if (doLeser.getInt("SperrungNi") != 0) {
						state.add(Integer.valueOf(4));
						tableModel.addIndexedRow(new Object[] {
								new Boolean(false),
								doLeser.getTitledFullName(), "" },
								doLeser.getIdentifier());
						continue;
					}
					// `doAuslK.load` finding a record for this reader and title means the reader
					// already has the title.
					if (doAuslK
							.load(doLeser
									.getIdentifyValueInt(), currentKataNi)) {
						state.add(Integer.valueOf(1));
						tableModel.addIndexedRow(new Object[] {
								new Boolean(false),
								doLeser.getTitledFullName(),
								medienId.getText() }, doLeser.getIdentifier());
					} else {
						state.add(Integer.valueOf(0));
						tableModel.addIndexedRow(new Object[] {
								new Boolean(true),
								doLeser.getTitledFullName(),
								medienId.getText() }, doLeser.getIdentifier());
					}
				}
				doLeser.closeQuery();
			}
			break;
		// License variant, built like variant 0: licenses with a LESER_NI above 0 count as already
		// assigned, and the rest are handed out in cursor order, one per reader, with leftovers
		// going to the pool.
		case 2: {
			doKata.load(currentKataNi);
			titel.setText(doKata.getText("RAKkurz"));
			synchronized (doLizenz) {
				WhereCondition whereCondition = new WhereCondition(doLizenz);
				whereCondition.append(A.KATALOG_NI, currentKataNi);
				doLizenz.select(whereCondition);
				while (doLizenz.nextRow()) {
					if (doLizenz.getInt(A.LESER_NI) > 0) {
						doLeser.load(doLizenz.getInt(A.LESER_NI));
						leserBereitsAusgeliehen.add(doLeser.getIdentifier());
						medienBereitsAusgeliehen.add(doLizenz.getIdentifier());
						tableModel
								.addIndexedRow(
										new Object[] {
												new Boolean(false),
												doLeser.getTitledFullName(),
												doLizenz
														.getText("LizenzSchl") },
										doLeser.getIdentifier());
						if (kurse.isSpecialChoice()) {
							if (doLeser.getText("Jahrgang").equals(
									kurse.getJahrgang())
									&& kursChoices.isLinked(
											doLeser.getIdentifyValueInt(),
											doLeserKurse)) {
								state.add(Integer.valueOf(1));
							} else {
								state.add(Integer.valueOf(2));
							}
						} else {
							if (doLeser.getInt("AuslGruNi") == auslGru
									.getSelectedIdentifier().getIntIdentifier())
								state.add(Integer.valueOf(1));
							else
								state.add(Integer.valueOf(2));
						}
					}
				}
				doLizenz.closeQuery();
			}
			WhereCondition whereCondition = new WhereCondition(doLeser);
			extendWhereCondition(whereCondition);
			synchronized (doLeser) {
				doLeser.select("*", whereCondition, "Nachname, Vorname");
				synchronized (doLizenz) {
					WhereConditionForPrepStmts whereConditionLizenz = new WhereConditionForPrepStmts(
							doLizenz);
					whereConditionLizenz.append(A.KATALOG_NI, currentKataNi);
					whereConditionLizenz.append(A.LESER_NI, 0);
					doLizenz.select(whereConditionLizenz);
					while (doLeser.nextRow()) {
						if (doLeser.getInt("SperrungNi") != 0) {
							state.add(Integer.valueOf(4));
							tableModel.addIndexedRow(new Object[] {
									new Boolean(false),
									doLeser.getTitledFullName(), "" },
									doLeser.getIdentifier());
							continue;
						}
						// Here the return date comes from the license data and the first
						// non-blocked reader, and only when no date is set yet.
						if (lendDate.getSqlDate() == null)
							lendDate.setDate(doLizenz.getTargetDateForKatalogNi(
									doLizenz.getInt(A.KATALOG_NI), doLeser));
						if (contains(leserBereitsAusgeliehen,
								doLeser.getIdentifier()))
							continue;
						boolean more = false;
						while ((more = doLizenz.nextRow())) {
							if (contains(medienBereitsAusgeliehen,
									doLizenz.getIdentifier()))
								continue;
							break;
						}
						if (more) {
							state.add(Integer.valueOf(0));
							tableModel.addIndexedRow(new Object[] {
									new Boolean(true),
									doLeser.getTitledFullName(),
									doLizenz.getText("LizenzSchl") },
									doLeser.getIdentifier());
						} else {
							state.add(Integer.valueOf(5));
							tableModel.addIndexedRow(new Object[] {
									new Boolean(false),
									doLeser.getTitledFullName(), "" },
									doLeser.getIdentifier());
						}
					}
					while (doLizenz.nextRow()) {
						medienUebrig.add(doLizenz.getIdentifier());
					}
					doLizenz.closeQuery();
				}
				doLeser.closeQuery();
			}
			break;
		}
		}
		// The field is cleared at the end because the loan-code variant reads the code from it
		// while building rows.
		medienId.setText("");
	}

	/**
	 * Adds one equality condition for each filter that has a real choice. For example, loan group
	 * 3 plus religion "ev" gives AuslGruNi = 3 and ReligionId = "ev". Course links are added only
	 * when a year is chosen.
	 */
	private void extendWhereCondition(WhereCondition whereCondition) {
		if (auslGru.isSpecialChoice()) {
			whereCondition.append("AuslGruNi", auslGru
					.getSelectedIdentifier().getIntIdentifier());
		}
		KursChoices kursChoices = kurse.getKursChoices();
		if (kursChoices != null && !"".equals(kursChoices.getJahrgang()))
			kursChoices.extendForLeser(whereCondition, doLeserKurse);
		if (religion.isSpecialChoice())
			whereCondition.append("ReligionId", religion
					.getSelectedIdentifier().getStringIdentifier(0));
		if (fremdSpr1.isSpecialChoice())
			whereCondition.append("FrSpra1Id", fremdSpr1
					.getSelectedIdentifier().getStringIdentifier(0));
		if (fremdSpr2.isSpecialChoice())
			whereCondition.append("FrSpra2Id", fremdSpr2
					.getSelectedIdentifier().getStringIdentifier(0));
		if (fremdSpr3.isSpecialChoice())
			whereCondition.append("FrSpra3Id", fremdSpr3
					.getSelectedIdentifier().getStringIdentifier(0));
		if (fremdSpr4.isSpecialChoice())
			whereCondition.append("FrSpra4Id", fremdSpr4
					.getSelectedIdentifier().getStringIdentifier(0));
	}

	/**
	 * Linear search using `Identifier.equals`. It is called once per reader and per copy when
	 * tables are built, so the cost grows with list size.
	 */
	private boolean contains(Vector<Identifier> vector, Identifier ident) {
		for (Iterator iterator = vector.iterator(); iterator.hasNext();) {
			Identifier el = (Identifier) iterator.next();
			if (el.equals(ident))
				return true;
		}
		return false;
	}

	/**
	 * Brings the label column in line with the checkboxes after a click. A row in state 0 that was
	 * unchecked gives its copy back to the front of `medienUebrig` and becomes state 5. A checked
	 * row with no label takes the first spare copy and becomes state 0. Putting returned copies at
	 * the front means unchecking one row and checking another moves the same copy. The loan-code
	 * variant has no case and changes nothing.
	 */
	private void controlVacancy() {
		for (int row = 0; row < table.getModel().getRowCount(); row++) {
			if (state
					.get(row)
					.intValue() == 0
					&& ((String) tableModel.getValueAt(row, 2)).length() > 0 &&
					!((Boolean) tableModel.getValueAt(row, 0)).booleanValue()) {
				switch (variante) {
				case 0:
					doMedien.loadByBarcode((String) tableModel.getValueAt(row,
							2));
					medienUebrig.add(0, doMedien.getIdentifier());
					tableModel.setValueAt("", row, 2);
					state.set(row, Integer.valueOf(5));
					break;
				case 2:
					doLizenz.load((String) tableModel.getValueAt(row, 2));
					medienUebrig.add(0, doLizenz.getIdentifier());
					tableModel.setValueAt("", row, 2);
					state.set(row, Integer.valueOf(5));
					break;
				}
			}

			// This runs after the release step for the same row. A row just freed is unchecked, so
			// it never takes its own copy back.
			if (medienUebrig.size() > 0
					&& ((String) tableModel.getValueAt(row, 2)).length() == 0 &&
					((Boolean) tableModel.getValueAt(row, 0)).booleanValue()) {
				switch (variante) {
				case 0:
					doMedien.load((Identifier) medienUebrig.firstElement());
					tableModel.setValueAt(doMedien.getText("MedienEtik"), row,
							2);
					medienUebrig.remove(0);
					state.set(row, Integer.valueOf(0));
					break;
				case 2:
					doLizenz.load((Identifier) medienUebrig.firstElement());
					tableModel.setValueAt(doLizenz.getText(A.LIZENZ_SCHL), row,
							2);
					medienUebrig.remove(0);
					state.set(row, Integer.valueOf(0));
					break;
				}
			}
		}

		table.invalidate();
		table.repaint();
	}

	/**
	 * Book and print are enabled only when at least one row is checked and the return date is both
	 * valid and set.
	 */
	private void controlBookButtonEnabling() {
		int sum = 0;
		for (int row = 0; row < tableModel.getRowCount(); row++) {
			if (((Boolean) tableModel.getValueAt(row, 0)).booleanValue())
				sum++;
		}
		buttonPrint.setEnabled(sum > 0 && lendDate.isContentValid()
				&& lendDate.getSqlDate() != null);
		buttonBook.setEnabled(sum > 0 && lendDate.isContentValid()
				&& lendDate.getSqlDate() != null);
	}

	/**
	 * Writes the loan protocol for all checked rows, in one of two ways. When the template
	 * parameter is set, it fills a word-processing template at named bookmarks and prints it.
	 * Otherwise it writes an HTML report to Ausleihen/Prot_<date>.html under the user data
	 * directory and opens it in the browser. An IOException is only logged.
	 */
	private void print() {
		String fn = lib.common.Global.getPerpustakaanUserDataDir()
				+ File.separatorChar
				+ "Ausleihen/Prot_"
				+ fileDateFormat.format(new java.sql.Date(System
						.currentTimeMillis())) + ".html";
		LoanReport loanReport = null;
		BatchWordProcessing batchWP = null;
		int loanListNumber = 0;
		boolean template = Parameter.getInstance().getValueAsBoolean(
				Parameter.USE_TMPLATE_FOR_LOAN_LIST);
		try {
			if (template) {
				// The list number is the stored number plus 1. It is written back only after the
				// document has been executed, so a failed print does not use up a number.
				loanListNumber = Parameter.getInstance().getValueAsInt(
						Parameter.LOAN_LIST_NBR) + 1;
				batchWP = new BatchWordProcessing();
				batchWP
						.createNewDocumentFromTemplate(Parameter
								.getInstance()
								.getValue(
										Parameter.TEMPLATE_LOAN_LIST));

				batchWP.typeTextAtBookmark("Listennummer", Integer
						.toString(loanListNumber));
				batchWP.typeTextAtBookmark("Datum",
						new de.lorvatra.util.DateString()
								.getEditableDateStringShort());
				batchWP.typeTextAtBookmark("Rueckgabe",
						new de.lorvatra.util.DateString(lendDate.getSqlDate())
								.getEditableDateStringShort());
				batchWP.typeTextAtBookmark("Titel", doKata.getRAKline1());
				String leihcode = doKata.getText("LeihCode");
				batchWP.typeTextAtBookmark("Leihcode", leihcode);
				// The labelled loan-code bookmark is filled only when the title has a loan code.
				if (!"".equals(leihcode))
					batchWP
							.typeTextAtBookmark("LeihcodeMitBez",
									getAppResStr("Leih-Code") + ": " + leihcode);
				batchWP.typeTextAtBookmark("AusleihgruppenAuswahl", auslGru
						.getSelectedItemWithoutNameForNoChoice());
				KursChoices kursChoices = kurse.getKursChoices();
				batchWP.typeTextAtBookmark("Jahrgang", kursChoices.getJahrgang());
				batchWP
						.typeTextAtBookmark("Kurs", kursChoices.toString());
				// The context line joins the loan-group choice and the course choice with " / ".
				// The separator is added only when both are present.
				String context = auslGru
						.getSelectedItemWithoutNameForNoChoice();
				if (kurse.isSpecialChoice()) {
					if (!"".equals(context))
						context += " / ";
					context += kursChoices.toString();
				}
				batchWP.typeTextAtBookmark("Kontext", context);

				// Row bookmarks are filled inside the table section. Every row after the first
				// starts with `newRow`, so the template's first row is used for row 1.
				batchWP.beginWorkingWithTable();
			} else {
				loanReport = new LoanReport(fn);
				loanReport.writeHeader(doKata, new de.lorvatra.util.DateString()
						.getEditableDateStringShort(),
						new de.lorvatra.util.DateString(lendDate.getSqlDate())
								.getEditableDateStringShort(), auslGru
								.getSelectedItemWithoutNameForNoChoice(),
						kurse.getJahrgang(), kurse.getKursChoices().toString());
			}
			int nr = 0;
			// Each variant writes its own identifier: the copy for 0, the loan code for 1 and the
			// license for 2. Each line is numbered by `nr`, which counts only checked rows.
			switch (variante) {
			case 0:
				for (int row = 0; row < tableModel.getRowCount(); row++) {
					if (((Boolean) tableModel.getValueAt(table
							.convertRowIndexToModel(row), 0)).booleanValue()) {
						nr++;
						Identifier idLeser = (Identifier) tableModel
								.getIdentifier(row);
						doLeser.load(idLeser);
						doMedien.loadByBarcode((String) tableModel.getValueAt(
								table.convertRowIndexToModel(row), 2));
						if (template) {
							if (nr > 1)
								batchWP.newRow();
							batchWP.typeTextAtBookmark("Nr", Integer.toString(nr));
							writeRow(doLeser, doMedien, batchWP);
						} else {
							loanReport.writeRow(doLeser, doMedien);
						}
					}
				}
				break;
			case 1:
				for (int row = 0; row < tableModel.getRowCount(); row++) {
					if (((Boolean) tableModel.getValueAt(table
							.convertRowIndexToModel(row), 0)).booleanValue()) {
						nr++;
						Identifier idLeser = (Identifier) tableModel
								.getIdentifier(row);
						doLeser.load(idLeser);
						if (template) {
							if (nr > 1)
								batchWP.newRow();
							batchWP.typeTextAtBookmark("Nr", Integer.toString(nr));
							writeRow(doLeser, doKata, batchWP);
						} else {
							loanReport.writeRow(doLeser, doKata);
						}
					}
				}
				break;
			case 2:
				for (int row = 0; row < tableModel.getRowCount(); row++) {
					if (((Boolean) tableModel.getValueAt(table
							.convertRowIndexToModel(row), 0)).booleanValue()) {
						nr++;
						Identifier idLeser = (Identifier) tableModel
								.getIdentifier(row);
						doLeser.load(idLeser);
						doLizenz.load((String) tableModel.getValueAt(table
								.convertRowIndexToModel(row), 2));
						if (template) {
							if (nr > 1)
								batchWP.newRow();
							batchWP.typeTextAtBookmark("Nr", Integer.toString(nr));
							writeRow(doLeser, doLizenz, batchWP);
						} else {
							loanReport.writeRow(doLeser, doLizenz);
						}
					}
				}
				break;
			}
			if (template) {
				batchWP.endWorkingWithTable();
				batchWP.printAndForget();
				batchWP.exec();

				lib.common.Parameter.getInstance().set(
						lib.common.Parameter.LOAN_LIST_NBR, loanListNumber);
			} else {
				loanReport.writeEnding();
				Browser.visitURL("file://" + fn);
			}
		} catch (IOException e) {
			de.lorvatra.io.Logger.getInstance().error(getClass(), e);
		}
	}

	/**
	 * Books every checked row for the current variant. Variant 0 books the copy by its barcode,
	 * variant 1 books the title for the reader, and variant 2 writes the reader, today's date and
	 * the return date into the license record and saves it. The count goes to the status line.
	 */
	private void book() {
		int nr = 0;
		switch (variante) {
		case 0:
			for (int row = 0; row < tableModel.getRowCount(); row++) {
				if (((Boolean) tableModel.getValueAt(table
						.convertRowIndexToModel(row), 0)).booleanValue()) {
					nr++;
					Identifier idLeser = (Identifier) tableModel
							.getIdentifier(row);
					doMedien.loadByBarcode((String) tableModel.getValueAt(table
							.convertRowIndexToModel(row), 2));
					doAusl
							.book(
									doMedien.getIdentifyValueInt(),
									idLeser.getIntIdentifier(), lendDate
											.getSqlDate());
				}
			}
			break;
		case 1:
			for (int row = 0; row < tableModel.getRowCount(); row++) {
				if (((Boolean) tableModel.getValueAt(table
						.convertRowIndexToModel(row), 0)).booleanValue()) {
					nr++;
					Identifier idLeser = (Identifier) tableModel
							.getIdentifier(row);
					doMedien.loadByBarcode((String) tableModel.getValueAt(table
							.convertRowIndexToModel(row), 2));
					doAuslK
							.book(currentKataNi, idLeser.getIntIdentifier(),
									lendDate.getSqlDate());
				}
			}
			break;
		case 2:
			for (int row = 0; row < tableModel.getRowCount(); row++) {
				if (((Boolean) tableModel.getValueAt(table
						.convertRowIndexToModel(row), 0)).booleanValue()) {
					nr++;
					Identifier idLeser = (Identifier) tableModel
							.getIdentifier(row);
					doLizenz.load((String) tableModel.getValueAt(table
							.convertRowIndexToModel(row), 2));
					// The license record loaded by its key is changed in place, and `save` stores
					// the loan.
					doLizenz.setInt(A.LESER_NI, idLeser.getIntIdentifier());
					doLizenz.setDate("AuslDatum", new java.sql.Date(System
							.currentTimeMillis()));
					doLizenz.setDate("Rueckgabe", lendDate.getSqlDate());
					doLizenz.save();
				}
			}
			break;
		}
		setMessageToKeep(nr + " " + getAppResStr("Ausleihen_verbucht"));
		medienId.requestFocusInWindow();
	}

	/**
	 * Fills the row bookmarks for one copy, including its damage list.
	 */
	public void writeRow(DoLeser doLeser, DoMedien doMedien,
			AbstractWordProcessing wordProcessing) {
		wordProcessing.typeTextAtBookmark("Name", doLeser
				.getTitledFullName());
		wordProcessing.typeTextAtBookmark("Ausleihgruppe", doAuslGru
				.getAuslGruBz(doLeser));
		wordProcessing.typeTextAtBookmark("Barcodenummer", doMedien
				.getText("MedienEtik"));
		wordProcessing.typeTextAtBookmark("Beschaedigung", doMedien
				.getAllDamages());
	}

	/**
	 * Loan-code row: the Barcodenummer bookmark gets the title's loan code, and no damage list is
	 * written.
	 */
	public void writeRow(DoLeser doLeser, DoKata doKata,
			AbstractWordProcessing wordProcessing) {
		wordProcessing.typeTextAtBookmark("Name", doLeser
				.getTitledFullName());
		wordProcessing.typeTextAtBookmark("Ausleihgruppe", doAuslGru
				.getAuslGruBz(doLeser));
		wordProcessing.typeTextAtBookmark("Barcodenummer", doKata
				.getText("LeihCode"));
	}

	/**
	 * License row: the Barcodenummer bookmark gets the license key.
	 */
	public void writeRow(DoLeser doLeser, DoLizenz doLizenz,
			AbstractWordProcessing wordProcessing) {
		wordProcessing.typeTextAtBookmark("Name", doLeser
				.getTitledFullName());
		wordProcessing.typeTextAtBookmark("Ausleihgruppe", doAuslGru
				.getAuslGruBz(doLeser));
		wordProcessing.typeTextAtBookmark("Barcodenummer", doLizenz
				.getText(A.LIZENZ_SCHL));
	}

	/**
	 * With at least one checked row, it asks the user before closing. Choice 1 prints (if chosen)
	 * and books, then allows closing. Choice 2 blocks closing. Any other answer closes without
	 * booking.
	 */
	public boolean isClosingAllowed(int flag) {
		boolean pruefe = false;
		for (int row = 0; row < tableModel.getRowCount(); row++) {
			if (((Boolean) tableModel.getValueAt(row, 0)).booleanValue()) {
				pruefe = true;
				break;
			}
		}
		if (pruefe) {
			switch (de.lorvatra.wuic.StandardDialog
					.saveCancelReturnDecision(getFrame())) {
			case 1:
				if (checkBoxMitDruck.isSelected())
					print();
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

	public void ensureUserCanSeeIt() {
		getFrame().requestFocus();
	}

	/**
	 * When RFID is available, this inlay is registered with the RFID controller while active and
	 * unregistered again in `deactivate`.
	 */
	public boolean reactivate(int flag) {
		if (GlobalInWui.getInstance().gotRFID())
			GlobalInWui.getInstance().getRFIDController()
					.setGruppenAusleiheInlay(this);
		return super.reactivate(flag);
	}

	public boolean deactivate() {
		if (GlobalInWui.getInstance().gotRFID())
			GlobalInWui.getInstance().getRFIDController()
					.setGruppenAusleiheInlay(null);
		return true;
	}

}
