/*
 * Lists deleted media records (DoMedienAbg) and lets the user search them, empty the trash up to a
 * date, restore selected entries and export the result. The constructor builds the search panels
 * and three action buttons. The list framework then calls createListDataObjects,
 * getWhereCondition, getOrderByFields and getRowObjects for each row. doMedienAbgforListing is
 * assigned in createListDataObjects and is shared by the row rendering and the clear, recover and
 * export actions. The clear action calls createListDataObjectIfNull before it touches that object.
 * Restoring copies each trash row back into the media table and, if needed, the catalogue table
 * before the trash entry is deleted.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataUtil;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.util.StringFunctions;
import de.lorvatra.wuic.CleartextClassification;
import de.lorvatra.wuic.ColumnDataListFrame;
import de.lorvatra.wuic.DesktopProcessRunner;
import de.lorvatra.wuic.ExportStartDialogWithColumnChoosing;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MainStd;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.RadioButtonPanel;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JLabel;

import lib.common.ExportMedienAbg;
import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.common.SessionUtil;
import lib.data.A;
import lib.data.DoFachber;
import lib.data.DoKata;
import lib.data.DoKlarSyst;
import lib.data.DoMedAbgGrnd;
import lib.data.DoMedArt;
import lib.data.DoMediAbh;
import lib.data.DoMedien;
import lib.data.DoMedienAbg;

public class FrMedienAbgSl extends ColumnDataListFrame {

	public static void openMainInstance(Frame ownerFrame) {
		getOrCreateMainInstance(ownerFrame).open();
	}
	
	public static FrMedienAbgSl getOrCreateMainInstance(Frame ownerFrame) {
		return (FrMedienAbgSl) getOrCreateMainInstance(
				FrMedienAbgSl.class, ownerFrame);
	}

	/*
	 * DataObjects
	 */
	private DoKata doKata = new DoKata(GlobalInWui.getInstance());
	/**
	 * Used only by the recover action to write restored media rows back.
	 */
	private DoMedien doMedien = new DoMedien(GlobalInWui.getInstance());
	/**
	 * Reused for every row in getRowObjects to turn a deletion-reason id into its text.
	 */
	private DoMedAbgGrnd doMedAbgGrnd = new DoMedAbgGrnd(GlobalInWui.getInstance());
	/**
	 * Assigned in createListDataObjects; it holds the current trash row for rendering and is the
	 * target of deleteUpTo, load and deleteDueToRecovery.
	 */
	private DoMedienAbg doMedienAbgforListing;
	private DoMediAbh doMediAbh;

	/*
	 * base selection
	 */
	private MustTextField tfMedienEtik;
	/**
	 * Created only when the invoice module or cloud mode is active; otherwise it stays null and
	 * getWhereCondition skips it.
	 */
	private MustTextField kaufcode;
	private MustTextField tfISBN;
	/**
	 * Only one of tfSignatur and classi is created, depending on the SYSTEMID_CONCEPT parameter;
	 * the other stays null.
	 */
	private MustTextField tfSignatur;
	private CleartextClassification classi;
	private MustTextField tfTitel;
	private MustTextField tfAutor;
	
	/**
	 * Checked by default; while selected, the author fragment also matches NebenEintr.
	 */
	private MustCheckBox cbNE = new MustCheckBox(R.getString("NE")); //$NON-NLS-1$
	
	private HalfDataComboBox mediaTypeBox;
	private HalfDataComboBox loeschgrund;
	private RadioButtonPanel nachbeschaffung;
	private HalfDataComboBox fachbereich;
	
	/**
	 * Cut-off date for the clear action; the constructor presets it to the end of the year before
	 * last.
	 */
	protected MustDateField toDate = new MustDateField();

	
	/**
	 * Creates a new <code>FrMedienAbgSl</code>.
	 */
	public FrMedienAbgSl() {
		this(null);
	}

	public FrMedienAbgSl(Frame ownerFrame) {
		// Seven column headers, in the same order as the array returned by getRowObjects.
		super(ownerFrame, new String[] {
				R.getString("geloescht"), R.getString("MA"), R.getString("Titel"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				R.getString("Medien-Barcode"), R.getString("Loeschgrund"), R.getString("Bemerkung"), "N"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Preferred widths, one per column in header order.
		setPreferredColumnWidth(new int[] { 80, 35, 200, 80, 100, 80, 10});
		setMaxColumnWidth(1, 50);
		
		selectTable.setPreferredScrollableViewportSize(new Dimension(200, 200));

		setTitle(R.getString("Medien-Papierkorb")); //$NON-NLS-1$
		setAutoInitialListFill(false);

		// Pairs this list with the trash property window.
		setAssociatedPropertyAdministration(new FrMedienAbgPr());
		
		newPanel(R.getString("Nummern")); //$NON-NLS-1$

		tfMedienEtik = createTextField(R.getString("Medien-Barcode"), 15); //$NON-NLS-1$
		tfMedienEtik.setOnSelectAllOnFocusGained();

		// The purchase-code field exists only in invoice or cloud mode.
		if (Global.isInvoiceModuleOrCloud()) {
			kaufcode = createTextField(R.getString("Kauf-Code"), 15); //$NON-NLS-1$
		}

		tfISBN = createTextField(R.getString("ISBN"), 17); //$NON-NLS-1$
		tfISBN.setOnSelectAllOnFocusGained();
		
		// With concept "K" the group is chosen through a cleartext classification over DoKlarSyst.
		// Otherwise it is a free-text prefix field with a button that opens the systematics tree.
		if ("K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT))) { //$NON-NLS-1$
			classi = createCleartextClassification(R.getString("Systematikgruppe"), new DoKlarSyst(), "KlarSystBz", 3); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			tfSignatur = createTextField(R.getString("Systematikgruppe"), 15); //$NON-NLS-1$

			String openImageName = "Open16.gif"; //$NON-NLS-1$
			// Fonts of size 16 or more get the larger icon.
			if (Global.getInstance().getParametersFromPropertyFiles().getFontSize() >= 16) {
				openImageName = "Open24.gif"; //$NON-NLS-1$
			}

			MustButton buttonSystem = MustButton.create(openImageName, "..."); //$NON-NLS-1$
			buttonSystem.setToolTipText(R.getString("Stellt_die_Systematik_in_einem_Baum_dar")); //$NON-NLS-1$
			buttonSystem.setPreferredSize(new Dimension(30, 20));
			append(buttonSystem);
			buttonSystem.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					generalActionBeginnung();
					// Hands tfSignatur to the systematics tree window.
					FrSyst.getOrCreateMainInstance().open(tfSignatur);
				}
			});
		}

		newPanel(R.getString("Recherche")); //$NON-NLS-1$
		tfTitel = createTextField(R.getString("Titel(fragment)"), 25); //$NON-NLS-1$
		tfAutor = createTextField(R.getString("Autor(fragment)"), 20); //$NON-NLS-1$

		
		
		// The checkbox goes into the current attribute list, so it sits in the Recherche panel
		// next to the author field.
		currentAttributeList.append(cbNE);
		cbNE
				.setToolTipText(R.getString("Name_auch_in_Nebeneintraegen_suchen")); //$NON-NLS-1$
		cbNE.setSelected(true);
		

		createTextFieldForGlobalSearch(R.getString("Globale_Suche"), 40); //$NON-NLS-1$

		newPanel(R.getString("Gruppen")); //$NON-NLS-1$
		// getWhereCondition filters by media type only when this box reports isSpecialChoice.
		mediaTypeBox = createComboBox(R.getString("Medienart"), new DoMedArt(), "MedArtBz", "MedartKb", R.getString("<alle>")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		loeschgrund = createComboBox(R.getString("Loeschgrund"), new DoMedAbgGrnd(), "MedAbgGrBz"); //$NON-NLS-1$
		// Key "A" (egal) adds no filter. The other keys, the empty string, "B" and "E", are passed
		// unchanged as the NachBeGrID value.
		nachbeschaffung = createRadioButtons(
					R.getString("Nachbeschaffung"), //$NON-NLS-1$
					new KeyValuePairAlpha[] {new KeyValuePairAlpha("A", R.getString("egal")), //$NON-NLS-1$ //$NON-NLS-2$
									new KeyValuePairAlpha("", R.getString("keine")), //$NON-NLS-1$ //$NON-NLS-2$
									new KeyValuePairAlpha("B", R.getString("beabsichtigt")), //$NON-NLS-1$ //$NON-NLS-2$
									new KeyValuePairAlpha("E", R.getString("erledigt"))}); //$NON-NLS-1$ //$NON-NLS-2$

		if (Global.isOrderModule()) {
			// The subject-area filter exists only with the order module; its entries are sorted by
			// SORTPOS, then by name.
			fachbereich = createComboBox(R.getString("Fachbereich"), new DoFachber(), "FachberBz", A.SORTPOS.getFieldName() + ", FachberBz", R.getString("<alle>")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		creationEnding();
		// New and copy are hidden; trash entries are only listed, cleared or restored here.
		buttonNew.setVisible(false);
		buttonCopy.setVisible(false);
		// The default position and size apply only when isLaidOut reports no existing layout.
		if (!isLaidOut()) {
			setLocation(300, 100);
			setSize(500, 450);
		}

		panelSelectButtons.add(new JLabel("   " + R.getString("Papierkorb") + " " + R.getString("bis") + " ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		panelSelectButtons.add(toDate);

		MustButton buttonClear = new MustButton(R.getString("Leeren")); //$NON-NLS-1$  
		buttonClear.setToolTipText(R.getString("Leeren_TTT")); //$NON-NLS-1$

		  // default: end of the year before last
		  Calendar calendar = Calendar.getInstance();
		  // Only the year is shifted here; month and day are then pinned to December 31, so the
		  // result does not depend on today's month.
		  calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) -2);
		  calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		  calendar.set(Calendar.DAY_OF_MONTH, 31);
		  toDate.setDate(MustCalendar.getSqlDate(calendar));
		panelSelectButtons.add(buttonClear);
		buttonClear.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Clearing needs a valid, non-null date. Otherwise focus returns to the date field
				// and a message is kept.
				if (toDate.isContentValid() && toDate.getSqlDate() != null) {
					if (StandardDialog
							.generalConfirme(getFrame(), getTranslation("TEXT_CONFIRM_DELETION"), //$NON-NLS-1$
									new String[] {R.getString("Leeren_conf1"), //$NON-NLS-1$
													R.getString("Leeren_conf2"), //$NON-NLS-1$
													R.getString("Leeren_conf3") })) { //$NON-NLS-1$
						// The trash data object may not exist yet if no search has run, and
						// deleteUpTo is called on it.
						createListDataObjectIfNull();
						doMedienAbgforListing.deleteUpTo(toDate.getSqlDate());
						statusLabel.setRemainStatus(getTranslation("TEXT_ENTRY_DELETED")); //$NON-NLS-1$
						// After deleting, the list is refreshed so that removed entries disappear.
						refreshList();
					} else {
						statusLabel.setRemainStatus(getTranslation("TEXT_DELETION_UNCOMPLETED")); //$NON-NLS-1$
					}
				} else {
					toDate.requestFocusInWindow(); 
					setMessageToKeep(R.getString("Bis-Datum_ungueltig")); //$NON-NLS-1$
				}
			}
		});

	
		MustButton buttonRecover = new MustButton(R.getString("Wiederherstellen")); //$NON-NLS-1$  
		buttonRecover.setToolTipText(R.getString("Wiederherstellen_TTT")); //$NON-NLS-1$
		buttonRecover.setSelectDependence(selectTable, true);
		
		// Index 0 places the restore button first in the button panel.
		panelButtons.add(buttonRecover, 0);
		buttonRecover.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				generalActionBeginnung();
				// For each selected entry, the trash row is loaded and, if it references a medium
				// (MedienNi > 0), the matching fields are copied into a new media row. The
				// catalogue record is recreated only when it no longer exists. The trash entry is
				// deleted last.
				for (Identifier ident:getSelectedIdentifiers()) {
					synchronized (doMedienAbgforListing) {
						doMedienAbgforListing.load(ident);

						if (doMedienAbgforListing.getInt("MedienNi") > 0) { //$NON-NLS-1$

							// Medium zurückschieben
							synchronized (doMedien) {
								doMedien.newRow();
								// moveCorr copies fields from the trash row into the new media
								// row.
								DataUtil.moveCorr(doMedienAbgforListing, doMedien);
								doMedien.save();
							}

						}
					}
					// Katalog neu anlegen
					synchronized (doKata) {
						// load returns false when no catalogue record with that number exists.
						// Only then is the catalogue rebuilt from the trash row and its image
						// transferred back.
						if (!doKata.load(doMedienAbgforListing.getInt(A.KATALOG_NI))) {
							doKata.newRow();
							DataUtil.moveCorr(doMedienAbgforListing, doKata);
							doKata.save();
							doMedienAbgforListing.transferImageBack(doMedienAbgforListing.getInt(A.KATALOG_NI));
						}
					}

					doMedienAbgforListing.deleteDueToRecovery(ident);
				}
			}
		});

		MustButton expButton = new MustButton(R.getString("Exp")); //$NON-NLS-1$
		expButton.setToolTipText(R.getString("Exportiert_das_Ergebnis_vollstaendig.")); //$NON-NLS-1$
		panelSelectButtons.add(expButton);
		expButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				generalActionBeginnung();
				// The column choice and output file name are remembered under the
				// MEDIEN_ABGANG_EXPORT parameter keys. The selectable columns come from
				// DoMedienAbg.attributes.
				ExportStartDialogWithColumnChoosing dlg = new ExportStartDialogWithColumnChoosing(
						getFrame(), R.getString("Exportiert_das_Ergebnis_vollstaendig."), //$NON-NLS-1$
						DoMedienAbg.attributes, 
						Parameter.getInstance(),
						Parameter.MEDIEN_ABGANG_EXPORT_COLUMNS,
						Parameter.MEDIEN_ABGANG_EXPORT_OUTPUT_FILE_NAME);

				dlg.setVisible(true);
				if (!dlg.isCanceled()) {
					ExportMedienAbg export = new ExportMedienAbg(dlg
							.getFileSpec(), GlobalInWui.getInstance(),
							dlg.getSelectedColumns());
					// The export uses the elaborated where condition, so it covers the current
					// search result rather than only the visible rows.
					export.set(dlg.getFileEncoding(), 
							getElaboratedWhereCondition());

					// The export runs through DesktopProcessRunner. On success, the file is opened
					// and the main frame sent to the back. If opening fails, a dialog shows the
					// file path instead.
					new DesktopProcessRunner(export, new ThreadDoneListener() {
						public void threadDone(ThreadDoneEvent e) {
							if (e.wasSuccessful()) {
								if (GlobalInWui.getInstance().openFile(
										dlg.getFileSpec(), 1000L)) {
									if (MainStd.getMainFrame() != null) {
										MainStd.getMainFrame().toBack();
									}
								} else {
									StandardDialog
											.presentText(
													getFrame(),
													new String[] { "Rechercheergebnis wurde nach " + dlg.getFileSpec() + " exportiert" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								}
							}
							e.getEventMessage();
						}
					});
				}
			}
		});
	}

	
	  @Override
	  protected void reset() {
		  // Empties the displayed list and repaints it before the superclass reset runs.
		  removeAllOfTheList();
		  repaint();
		  super.reset();
		}
	  
	
	/**
	 * Wraps the construction details with session data and keeps the new DoMedienAbg in
	 * doMedienAbgforListing, which the buttons and getRowObjects rely on.
	 */
	protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
		ExtendedDataObjectConstructionDetails edocd = SessionUtil.getExtendedDataObjectConstructionDetails(docd, GlobalInWui.getInstance());
		return (doMedienAbgforListing = new DoMedienAbg(edocd));
	}
	
	/**
	 * Builds the SQL filter from each field that is filled in; empty fields and null optional
	 * controls add nothing.
	 */
	public String getWhereCondition() {
		WhereCondition whereCondition = createWhereCondition();
		// Emptiness is tested on the trimmed text, but the untrimmed text is appended.
		if (!tfMedienEtik.getText().trim().equals("")) { //$NON-NLS-1$
			whereCondition.append("MedienEtik", tfMedienEtik.getText()); //$NON-NLS-1$
		}
		
		if (kaufcode != null && !kaufcode.getText().trim().equals("")) { //$NON-NLS-1$
			whereCondition.append("KaufCode", kaufcode.getText()); //$NON-NLS-1$
		}
		
		if (!tfISBN.getText().trim().equals("")) { //$NON-NLS-1$
			// The ISBN input always matches ISBN exactly or EAN without hyphens. Further variants
			// are then added. "9783123456789" also matches EAN '3123456789'. "3-12-345678-9" also
			// matches ISBN like '978-3-12-345678-%', cut to 16 characters before the %.
			// "978-3-12-345678-9" also matches ISBN like '3-12-345678-%', cut to 12 characters.
			String whereConditionString = "ISBN = '" + escapeQuotes(tfISBN.getText()) + "'" + " or EAN = '" + escapeQuotes(removeHyphen(tfISBN.getText())) + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			if (!(tfISBN.getText().startsWith("978-") || tfISBN.getText().startsWith("979-"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				if (tfISBN.getText().startsWith("978") || tfISBN.getText().startsWith("979")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					String isbnWo978 = tfISBN.getText().substring(3);
					whereConditionString += " or EAN = '" + escapeQuotes(removeHyphen(isbnWo978)) + "'";  //$NON-NLS-1$//$NON-NLS-2$
				} else {
					String isbnW978h = "978-" + tfISBN.getText(); //$NON-NLS-1$
					if (isbnW978h.length() > 16) {
						isbnW978h = isbnW978h.substring(0, 16);
					}
					whereConditionString += " or ISBN like '" + escapeQuotes(isbnW978h) + "%'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			} else {
				String isbnWo978h = tfISBN.getText().substring(4);
				if (isbnWo978h.length() > 12) {
					isbnWo978h = isbnWo978h.substring(0, 12);
				}
				whereConditionString += " or ISBN like '" + escapeQuotes(isbnWo978h) + "%'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			whereCondition.append(whereConditionString);
		}
		if (!tfTitel.getText().equals("")) { //$NON-NLS-1$
			// The title is normalised by getSearchValue and wrapped in % for a substring match on
			// TitelSF.
			whereCondition.append("TitelSF", "%" + StringFunctions.getSearchValue(tfTitel.getText()) + "%"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (!tfAutor.getText().equals("")) { //$NON-NLS-1$
			if (cbNE.isSelected()) {
				// The bracket groups the author test with the NebenEintr alternative so that the
				// OR stays local; NebenEintr gets the raw text, not the search value.
				whereCondition.openBracket();
			}
			whereCondition.append("AutorSF", "%" + StringFunctions.getSearchValue(tfAutor.getText()) + "%"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (cbNE.isSelected()) {
				whereCondition.appendOr("NebenEintr", //$NON-NLS-1$
						"%" + tfAutor.getText() + "%"); //$NON-NLS-1$//$NON-NLS-2$
				whereCondition.closeBracket();
			}
		}
		
		if (tfSignatur != null && !tfSignatur.getText().equals("")) { //$NON-NLS-1$
			// The systematics group is matched as a prefix of SystemId.
			whereCondition.append("SystemId", tfSignatur.getText()+"%"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (classi != null) {
			// The classification adds its own condition to the WHERE clause.
			classi.extend(whereCondition);
		}

		
		if (mediaTypeBox.isSpecialChoice()) {
			whereCondition.append("MedArtKb", //$NON-NLS-1$
					mediaTypeBox.getSelectedIdentifier().getStringIdentifier());
		}

		
		// Selecting "keine" appends the empty key as the NachBeGrID value.
		if (nachbeschaffung != null && !"A".equals(nachbeschaffung.getSelectedKey())) { //$NON-NLS-1$
			whereCondition.append("NachBeGrID", nachbeschaffung.getSelectedKey()); //$NON-NLS-1$
		}
		
		if (loeschgrund != null && loeschgrund.isSpecialChoice()) {
			whereCondition.append(A.MED_ABG_GRND_NI, 
					loeschgrund.getSelectedIdentifier().getIntIdentifier());
		}
		
		if (fachbereich != null && fachbereich.isSpecialChoice()) {
			whereCondition.append("FachberNi", //$NON-NLS-1$
					fachbereich.getSelectedIdentifier().getIntIdentifier());
		}
		
		return whereCondition.toString();
 }

	/**
	 * Removes every hyphen, e.g. "3-12-345678-9" becomes "3123456789".
	 */
	private String removeHyphen(String text) {
		return StringFunctions.replaceAll(text, "-", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// doubles single quotes for use inside an SQL string literal
	private String escapeQuotes(String text) {
		return StringFunctions.replaceAll(text, "'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Most recently deleted entries come first, then entries are ordered by SortFolge.
	 */
	public String getOrderByFields() {
		return "LoeschDat DESC, SortFolge"; //$NON-NLS-1$
	}


	/**
	 * Called for each row while the trash object sits on that row. The reason text is looked up
	 * only for ids above 0; otherwise the cell is empty. The values follow the header order set in
	 * the constructor.
	 */
	public Object[] getRowObjects() {
		String loeschGrund = "";
		if (doMedienAbgforListing.getInt(A.MED_ABG_GRND_NI) > 0) {
			doMedAbgGrnd.load(doMedienAbgforListing.getInt(A.MED_ABG_GRND_NI));
			loeschGrund = doMedAbgGrnd.getText("MedAbgGrBz"); //$NON-NLS-1$
		}
		
		return new Object[] {doMedienAbgforListing.getDate("LoeschDat"), //$NON-NLS-1$
				GlobalInWui.getInstance().getMedartObject(getListDataObject().getText("MedArtKb").trim()), //$NON-NLS-1$
				getListDataObject().getText("RAKkurz"), //$NON-NLS-1$
				getListDataObject().getText("MedienEtik"), //$NON-NLS-1$
				loeschGrund,
				getListDataObject().getText("AbgBemerk"), //$NON-NLS-1$
		        getListDataObject().getText("NachBescId") };  //$NON-NLS-1$ 
	}

}
