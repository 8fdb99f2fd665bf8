/*
 * Provides the catalogue search list: it builds a search form, turns the filled fields into a SQL
 * where condition, lists matching catalogue entries and opens new or found entries in the
 * associated property inlay. getWhereCondition checks the fields by priority: media barcode, then
 * purchase code, then ISBN, and only then the combined title, author, classification and group
 * criteria. When a barcode search yields exactly one row, completeListFill opens that entry and
 * then shows the scanned medium. The lookup objects doMedien1, doMediAbh and doKata2 are created
 * lazily, registered, and shared by the methods that need them. The inlay adds itself as an RFID
 * suspender during initialisation and removes itself in destroy.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.util.StringFunctions;
import de.lorvatra.wuic.AbstractDataListFrame;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.CleartextClassification;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustPopupMenu;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.TableIndiv;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Global;
import lib.common.Parameter;
import lib.common.SessionUtil;
import lib.data.A;
import lib.data.DoFachber;
import lib.data.DoKata;
import lib.data.DoKlarSyst;
import lib.data.DoMandant;
import lib.data.DoMedArt;
import lib.data.DoMediAbh;
import lib.data.DoMedien;
import lib.data.DoSprache;
import lib.data.KataWhereCondition;

public class KataSearchListInlay extends KataSearchListInlayStd {

	private MustTextField tfMedienEtik, kaufcode;

	private MustTextField tfISBN, tfSignatur;

	private CleartextClassification classi;

	private MustTextField tfTitel, tfAutor;

	private MustCheckBox cbNE;

	private HalfDataComboBox mediaTypeBox, sprache, fachbereich,
			mandant;

	private MustPopupMenu mustPopupMenu;

	/**
	 * Values of listMode; getOrderByFields maps each one to an ORDER BY field.
	 */
	private final static int LIST_BY_RAKkurz = 0;

	private final static int LIST_BY_ISBN = 1;

	private int listMode = LIST_BY_RAKkurz;

	/**
	 * Reset to false at the start of every action event and set to true by each new-medium command
	 * in actionPerformed.
	 */
	private boolean newCatalogEntry;

	/**
	 * Holds the list data object most recently created by createListDataObjects.
	 */
	private DoKata doKataForListing;

	/**
	 * Lazily created lookup objects for resolving a barcode to a KatalogNi, shared by
	 * getWhereCondition and completeListFill.
	 */
	private DoMedien doMedien1;

	private DoMediAbh doMediAbh;

	public KataSearchListInlay(AbstractDataListInlay.Owner owner) {
		super(owner);
	}

	protected void initCalledByColumnDataListArea() {
		setHelpContext("Cataladm");
		super.initCalledByColumnDataListArea();
        setMaxColumnWidth(0, 60);
		// The list viewport is only shrunk to 200x200 when the inlay sits in an
		// AbstractDataListFrame.
		if (owner.getFrame() instanceof AbstractDataListFrame)
			selectTable.setPreferredScrollableViewportSize(new Dimension(200, 200));
		// The list is not filled automatically, so a search must be triggered before any rows
		// appear.
		setAutoInitialListFill(false);
		newPanel(sd.getAppResStr("Nummern"));

		tfMedienEtik = createTextField(sd.getAppResStr("Medien-Barcode"), 15);
		tfMedienEtik.setOnSelectAllOnFocusGained();

		// kaufcode is only created in invoice or cloud mode and stays null otherwise;
		// getWhereCondition checks for null before reading it.
		if (Global.isInvoiceModuleOrCloud()) {
			kaufcode = createTextField(sd.getAppResStr("Kauf-Code"), 15);
		}

		tfISBN = createTextField(sd.getAppResStr("ISBN"), 17);
		tfISBN.setOnSelectAllOnFocusGained();

		// als Zusatzsuchfunktion Systemliste oder KL-Systematik
		if ("K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT))) {
			classi = createCleartextClassification(sd.getAppResStr("Systematikgruppe"), new DoKlarSyst(), "KlarSystBz", 3);
		} else {
			tfSignatur = createTextField(sd.getAppResStr("Systematikgruppe"), 15);
			String openImageName= "Open16.gif";
			// The larger 24-pixel icon is used from font size 16 upward.
			if (Global.getInstance().getParametersFromPropertyFiles().getFontSize() >= 16) {
				openImageName= "Open24.gif";
			}
			MustButton buttonSystem = MustButton.create(openImageName, "...");
			buttonSystem.setToolTipText(sd.getAppResStr("Stellt_die_Systematik_in_einem_Baum_dar"));
			buttonSystem.setPreferredSize(new Dimension(30, 20));
			append(buttonSystem);
			buttonSystem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					generalActionBeginnung();
					// The tree frame receives tfSignatur so it can write the chosen classification
					// group back into the field.
					FrSyst.getOrCreateMainInstance().open(tfSignatur);
				}
			});
		}

		newPanel(sd.getAppResStr("Recherche"));

		tfTitel = createTextField(sd.getAppResStr("Titel(fragment)"), 25, getDoKataCreator(), "Titel");
		tfAutor = createTextField(sd.getAppResStr("Autor(fragment)"), 20, getDoKataCreator(), "Autor");
		cbNE = new MustCheckBox(sd.getAppResStr("NE"));
		currentAttributeList.append(cbNE);
		cbNE.setToolTipText(sd.getAppResStr("Name_auch_in_Nebeneintraegen_suchen"));
		// Preselected, so by default an author search also matches secondary entries and editors
		// (see getWhereCondition).
		cbNE.setSelected(true);
		createTextFieldForGlobalSearch(sd.getAppResStr("Globale_Suche"), 40);

		newPanel(sd.getAppResStr("Gruppen"));
		mediaTypeBox = createComboBox(sd.getAppResStr("Medienart"), new DoMedArt(), "MedArtBz", "MedArtBz", sd.getAppResStr("<alle>"));
		// Limits the media type choices to rows whose verbergen field is false.
		mediaTypeBox.setFilterCondition("verbergen", false); //$NON-NLS-1$
		sprache = createComboBox(sd.getAppResStr("Sprache"), new DoSprache(), "SpracheBz",
				A.SORTPOS.getFieldName() + ", SpracheBz", sd.getAppResStr("<alle>"));
		// fachbereich exists only in the order module; otherwise it stays null and is skipped when
		// the condition is built.
		if (Global.isOrderModule()) {
			fachbereich = createComboBox(sd.getAppResStr("Fachbereich"), new DoFachber(), "FachberBz",
					A.SORTPOS.getFieldName() + ", FachberBz", sd.getAppResStr("<alle>"));
		}
		DoMandant doMandant= new DoMandant();
		// Probes the mandator table and only checks whether at least one row exists; the query is
		// closed right away. The Mandant combo box is created only when a row was found.
		doMandant.select("*");
		boolean hasMandator= doMandant.nextRow();
		doMandant.closeQuery();
		if (hasMandator) {
			mandant = createComboBox(sd.getAppResStr("Mandant"), new DoMandant(), "MandantBz");
		}
		createBREButton();
		
		// New entries cannot be created by users whose mandator limitation is -2.
		buttonNew.setEnabled(GlobalInWui.getInstance().getCurrentUser().getMandatorLimitation() != -2);
		buttonNew.setText(sd.getAppResStr("Neues_Medium"));
		// Registered as an RFID suspender here; destroy removes the registration again.
		if (GlobalInWui.getInstance().gotRFID())
			GlobalInWui.getInstance().getRFIDController().addSuspender(this);
	}

	/**
	 * The media type column always comes first. After it come either separate author (100) and
	 * title (200) columns or one RAKkurz title column (300), chosen by the same parameter as
	 * getSelectionFields, which must select every field the columns read.
	 */
	protected TableIndiv createTableIndiv() {
		tableIndiv = new TableIndiv();
		tableIndiv.add(new TableIndiv.Column() {
			public String getColumnHeader() {
				return sd.getAppResStr("MA");
			}

			public String getToolTipText() {
				return sd.getAppResStr("Medienart");
			}

			public Object getCellValue() {

				// MedArtKb is trimmed before the media type object is looked up.
				return GlobalInWui.getInstance().getMedartObject(getListDataObject().getText("MedArtKb").trim());
			}

			public int getPreferredSize() {
				return 40;
			}
		});
		if (Parameter.getInstance().isSeparateAuthorTitle()) {
			tableIndiv.add(new TableIndiv.Column() {
				public String getColumnHeader() {
					return sd.getAppResStr("Autor");
				}

				public Object getCellValue() {
					return getListDataObject().getText("Autor");
				}

				public int getPreferredSize() {
					return 100;
				}
			});
			tableIndiv.add(new TableIndiv.Column() {
				public String getColumnHeader() {
					return sd.getAppResStr("Titel");
				}

				public Object getCellValue() {
					return getListDataObject().getText("Titel");
				}

				public int getPreferredSize() {
					return 200;
				}
			});
		} else {
			tableIndiv.add(new TableIndiv.Column() {
				public String getColumnHeader() {
					return sd.getAppResStr("Titel");
				}

				public Object getCellValue() {
					// hier no trim hineinbauen, ist bei allen Titelzeilen so
					// auch nicht sinnvoll
					return getListDataObject().getText("RAKkurz");
				}

				public int getPreferredSize() {
					return 300;
				}
			});
		}
		return tableIndiv;
	}

	/**
	 * Lets the global search also match entries whose classification designation contains the
	 * search text, which is passed through sqlSecure before it is embedded.
	 */
	protected String getAdditionalWhereConditionForGlobalSearch() {
		return "KlarSystNi in (select KlarSystNi from KlarSyst where KlarSystBz like '%"
				+ getListDataObject().sqlSecure(globalSearchTextField.getText()) + "%')";
	}

	/**
	 * Loads the full record for the list row into the lazily created doKata2 and returns "MedArtKb
	 * / first RAK line / ISBN".
	 */
	public String getItem(int index) {
		if (doKata2 == null) {
			register(doKata2 = new DoKata(GlobalInWui.getInstance()));
		}

		doKata2.load(selectTableModel.getIdentifier(index));
		return doKata2.getText("MedArtKb") + " / " + doKata2.getRAKline1() + " / " + doKata2.getText("ISBN");
	}

	/**
	 * Shows the delete confirmation once per selected identifier. A positive result means the
	 * entry was deleted, so the open property inlay is closed and a message is kept. A cancel
	 * stops the loop, and the selection is then left unchanged.
	 */
	protected void deleteButtonAction() {
		Vector<Identifier> identifiers = getSelectedIdentifierAsVector();
		Logger.getInstance().debug(getClass(), "deletion request for " + identifiers.size() + " items");
		DlMedienDelConf dlMedienDelConf = GlobalInWui.getInstance().getDlMedienDelConf(getFrame());
		for (Identifier identifier : identifiers) {
			if (dlMedienDelConf.present(identifier) > 0) {
				if (getAssociatedPropertyAdministrationInlay() != null) {
					getAssociatedPropertyAdministrationInlay().closeInstance();
				}
				setMessageToKeep(getTranslation("TEXT_ENTRY_DELETED"));
				continue;
			} else if (dlMedienDelConf.isCanceled()) {
				break;
			}
		}
		if (!dlMedienDelConf.isCanceled())
			clearSelection();
	}

	protected void delayedInititialActions() {
		// The barcode field gets the initial focus, ready for scanning.
		tfMedienEtik.requestFocusInWindow();
	}

	protected DataObject createListDataObjects(DataObjectConstructionDetails docd) {
		// Wraps the construction details with session data and keeps a reference to the created
		// DoKata.
		ExtendedDataObjectConstructionDetails edocd = SessionUtil
				.getExtendedDataObjectConstructionDetails(docd, GlobalInWui.getInstance());
		return doKataForListing = new DoKata(edocd);
	}

	public String getSelectionFields() {
		if (Parameter.getInstance().isSeparateAuthorTitle()) {
			// KatalogNi and MedArtKb are always selected, SortFolge serves as the sort key, and
			// the remaining fields match the title columns built by createTableIndiv.
			return "KatalogNi, MedArtKb, SortFolge, Autor, Titel, ISBN";
		} else {
			return "KatalogNi, MedArtKb, SortFolge, RAKkurz, ISBN";
		}
	}

	/**
	 * The first non-empty field decides the condition. Barcode, purchase code and ISBN each return
	 * early, so the other criteria are ignored while any of them is filled.
	 */
	public String getWhereCondition() {
		if (!tfMedienEtik.getText().trim().equals("")) {
			if (doMedien1 == null)
				register(doMedien1 = new DoMedien(GlobalInWui.getInstance()));
			if (doMediAbh == null)
				register(doMediAbh = new DoMediAbh());
			// The barcode is tried first as a media barcode, then through DoMediAbh to its
			// MedienNi and on to the media record. If neither resolves, the condition becomes
			// "KatalogNi = -1".
			int katalogNi = -1;
			if (doMedien1.loadByBarcode(tfMedienEtik.getText())) {
				katalogNi = doMedien1.getInt("KatalogNi");
			} else if (doMediAbh.loadByBarcode(tfMedienEtik.getText())) {
				if (doMedien1.load(doMediAbh.getInt("MedienNi"))) {
					katalogNi = doMedien1.getInt("KatalogNi");
				}
			}
			return "KatalogNi = " + katalogNi;
		} else if (kaufcode != null && !kaufcode.getText().trim().equals("")) {
			return "KaufCode = '" + getListDataObject().sqlSecure(kaufcode.getText()) + "'";
		} else if (!tfISBN.getText().trim().equals("")) {
			// Example "978-3-16-148410-0": the condition first compares the ISBN directly and
			// compares the EAN with "9783161484100". The prefix branch then adds ISBN like
			// '3-16-148410-%', because the stripped text is 13 characters long and is cut to 12.
			String isbn = getListDataObject().sqlSecure(tfISBN.getText());
			String whereCondition= "ISBN = '" + isbn + "' or EAN = '" + removeHyphen(isbn) + "'";
			if (isbn.startsWith("978-") || isbn.startsWith("979-")) {
				// einführendes 978- oder 979- wird für die Suche entfernt
				String isbnWo978h= isbn.substring(4);
				if (isbnWo978h.length() > 12) {
					isbnWo978h= isbnWo978h.substring(0, 12);
				}
				whereCondition = whereCondition + " or ISBN like '" + isbnWo978h + "%'";
			} else if (isbn.startsWith("978") || isbn.startsWith("979")) {
				// einführende 978 oder 979 ohne Bindestrich
				String isbnWo978= isbn.substring(3);
				whereCondition = whereCondition + " or EAN = '" + removeHyphen(isbnWo978) + "'";
			} else {
				// Example "3-16-148410-0": the text becomes "978-3-16-148410-0", which is 17
				// characters long and is cut to 16, giving ISBN like '978-3-16-148410-%'.
				String isbnW978h= "978-" + isbn;
				if (isbnW978h.length() > 16) {
					isbnW978h= isbnW978h.substring(0, 16);
				}
				whereCondition = whereCondition + " or ISBN like '" + isbnW978h + "%'";
			}
			Logger.getInstance().debug(getClass(), "whereCondition = " + whereCondition);
			return whereCondition;
		} 
		KataWhereCondition kwc = new KataWhereCondition(getListDataObject(),
				!GlobalInWui.getInstance().getCurrentUser().isLenderOnly());
		// The title is searched in the normalized TitelSF field and as raw text in both
		// alternative titles, grouped in one bracket so that the OR does not leak into the other
		// criteria.
		if (!tfTitel.getText().equals("")) {
			kwc.openBracket();
			kwc.append("TitelSF", "%" + StringFunctions.getSearchValue(tfTitel.getText()) + "%");
			kwc.appendOr("AbwTitel1", "%" + tfTitel.getText() + "%");
			kwc.appendOr("AbwTitel2", "%" + tfTitel.getText() + "%");
			kwc.closeBracket();
		}
		if (!tfAutor.getText().equals("")) {
			// The author bracket is only opened when NE is checked, because only then are OR terms
			// for secondary entries and editors added.
			if (cbNE.isSelected()) {
				kwc.openBracket();
			}
			kwc.append("AutorSF", "%" + StringFunctions.getSearchValue(tfAutor.getText()) + "%");
			if (cbNE.isSelected()) {
				kwc.appendOr("NebenEintr", "%" + tfAutor.getText() + "%");
				kwc.appendOr("Herausgeb", "%" + tfAutor.getText() + "%");
				kwc.closeBracket();
			}
		}
		if (tfSignatur != null && !tfSignatur.getText().equals("")) {
			// Semicolon-separated input such as "A;B;C" is split into SystemId, SignFort and
			// SignTeil3. Input with fewer than two tokens uses the system id search instead.
			StringTokenizer tok = new StringTokenizer(tfSignatur.getText(), ";");
			if (tok.countTokens() < 2) {
				kwc.appendSystemIdSearch(tfSignatur.getText(), true);
			} else {
				kwc.append("SystemId", tok.nextToken());
				kwc.append("SignFort", tok.nextToken());
				if (tok.hasMoreTokens())
					kwc.append("SignTeil3", tok.nextToken());
			}
		}
		if (classi != null) {
			classi.extend(kwc);
		}
		// The combo boxes only restrict the search when a specific entry is chosen, not the
		// "<alle>" choice.
		if (mediaTypeBox.isSpecialChoice()) {
			kwc.append("MedArtKb", mediaTypeBox.getSelectedIdentifier()
					.getStringIdentifier());
		}
		if (sprache.isSpecialChoice()) {
			kwc.append("SpracheNi", sprache.getSelectedIdentifier().getIntIdentifier());
		}
		if (fachbereich != null && fachbereich.isSpecialChoice()) {
			kwc.append("FachberNi", fachbereich.getSelectedIdentifier().getIntIdentifier());
		}
 		if (mandant != null && mandant.isSpecialChoice()) {
			kwc.append(A.MANDANT_NI, mandant.getSelectedIdentifier().getIntIdentifier());
		}
        return kwc.toString();
	}

	private String removeHyphen(String text) {
		return StringFunctions.replaceAll(text, "-", "");
	}
	

	public String getOrderByFields() {
		// listMode is only set at its declaration, so the list is sorted by SortFolge.
		switch (listMode) {
		case LIST_BY_RAKkurz:
			return "SortFolge";
		case LIST_BY_ISBN:
			return "ISBN";
		default:
			return "";
		}
	}

	protected void completeListFill() {
		// The barcode handling is queued on the event thread after the superclass has filled the
		// list, so it reads the final row count.
		super.completeListFill();

		// special handling if barcode is given
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Logger.getInstance().debug(getClass(), "row count = " + selectTableModel.getRowCount());
				// Only a barcode search with exactly one hit opens the entry. The barcode text is
				// selected again so that the next scan replaces it.
				if (tfMedienEtik.getText().length() > 0 && selectTableModel.getRowCount() == 1) {
					mustTabbedPane1.setSelectedIndex(0);
					selectTable.setRowSelectionInterval(0, 0);
					tfMedienEtik.requestFocusInWindow();
					tfMedienEtik.selectAll();
					// mandator check
					if (GlobalInWui.getInstance().getCurrentUser().getMandatorLimitation() > 0) {
						if (doKata2 == null) {
							register(doKata2 = new DoKata(GlobalInWui.getInstance()));
						}
						if (doMedien1 == null)
							register(doMedien1 = new DoMedien(GlobalInWui.getInstance()));
						if (doMediAbh == null)
							register(doMediAbh = new DoMediAbh());
						int katalogNi = -1;
						if (doMedien1.loadByBarcode(tfMedienEtik.getText())) {
							katalogNi = doMedien1.getInt("KatalogNi");
						} else if (doMediAbh.loadByBarcode(tfMedienEtik.getText())) {
							if (doMedien1.load(doMediAbh.getInt("MedienNi"))) {
								katalogNi = doMedien1.getInt("KatalogNi");
							}
						}
						doKata2.load(katalogNi);
						if (doKata2.getInt(A.MANDANT_NI) != GlobalInWui.getInstance().getCurrentUser().getMandatorLimitation()) {
							return;
						}
					}
					// The barcode is captured before the property inlay opens, so the deferred
					// call shows the medium that was scanned.
					final String medienEtik = tfMedienEtik.getText();
					propertyButtonAction();
					// set medium asynchronously after the property inlay has been shown
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							((KataPropertyInlay) getAssociatedPropertyAdministrationInlay())
									.showMedium(medienEtik);
						}
					});
				}
			}
		});
	}

	protected void newButtonAction() {
		// The popup is built once on first use. Its commands come back to this class's
		// actionPerformed.
		if (mustPopupMenu == null) {
			mustPopupMenu = new MustPopupMenu(this, buttonNew);
			mustPopupMenu.addMenuItem(sd.getAppResStr("Buch"), "NewBook");
			mustPopupMenu.addMenuItem("eBook", "NewEbook");
			mustPopupMenu.addMenuItem("eAudio", "NewEaudio");
			mustPopupMenu.addMenuItem(sd.getAppResStr("Zeitschrift"), "NewNp");
			mustPopupMenu.addMenuItem("ePaper", "NewEpaper");
			mustPopupMenu.addMenuItem(sd.getAppResStr("Tontraeger"), "NewSc");
			mustPopupMenu.addMenuItem("eMusic", "newEmusic");
			mustPopupMenu.addMenuItem("DVD", "NewDvd");
			mustPopupMenu.addMenuItem("Blue-ray disc", "NewBd");
			mustPopupMenu.addMenuItem("eVideo", "NewEvi");
			mustPopupMenu.addMenuItem(sd.getAppResStr("Spiel"), "NewGm");
			mustPopupMenu.addMenuItem(sd.getAppResStr("Aufsatz"), "NewEs");
			mustPopupMenu.addMenuItem(sd.getAppResStr("Sonstige_Medienart"), "NewOt");
		}
		mustPopupMenu.setVisible(true);
	}

	/**
	 * Each new-medium command passes an index into DoMedArt.StaticShortDescriptions to
	 * newButtonActionSpecial, which sets the final currentMedartKb. "NewOt" instead sets "other"
	 * and calls the superclass directly without an index. Unknown commands go to the superclass.
	 */
	public void actionPerformed(ActionEvent e) {
		newCatalogEntry = false;
		String actCommand = e.getActionCommand();
		if (actCommand.equals("NewBook")) {
			newCatalogEntry = true;
			newButtonActionSpecial(0);
		} else if (actCommand.equals("NewEbook")) {
			newCatalogEntry = true;
			newButtonActionSpecial(6);
		} else if (actCommand.equals("NewEaudio")) {
			newCatalogEntry = true;
			currentMedartKb = DoMedArt.StaticShortDescriptions[0];
			newButtonActionSpecial(7);
		} else if (actCommand.equals("NewNp")) {
			newCatalogEntry = true;
			newButtonActionSpecial(1);
		} else if (actCommand.equals("NewEpaper")) {
			newCatalogEntry = true;
			newButtonActionSpecial(10);
		} else if (actCommand.equals("NewSc")) {
			newCatalogEntry = true;
			newButtonActionSpecial(2);
		} else if (actCommand.equals("newEmusic")) {
			newCatalogEntry = true;
			currentMedartKb = DoMedArt.StaticShortDescriptions[8];
			newButtonActionSpecial(8);
		} else if (actCommand.equals("NewGm")) {
			newCatalogEntry = true;
			newButtonActionSpecial(4);
		} else if (actCommand.equals("NewEs")) {
			newCatalogEntry = true;
			newButtonActionSpecial(5);
		} else if (actCommand.equals("NewDvd")) {
			newCatalogEntry = true;
			newButtonActionSpecial(11);
		} else if (actCommand.equals("NewBd")) {
			newCatalogEntry = true;
			currentMedartKb = DoMedArt.StaticShortDescriptions[12];
			newButtonActionSpecial(12);
		} else if (actCommand.equals("NewEvi")) {
			newCatalogEntry = true;
			currentMedartKb = DoMedArt.StaticShortDescriptions[9];
			newButtonActionSpecial(9);
		} else if (actCommand.equals("NewOt")) {
			newCatalogEntry = true;
			currentMedartKb = "other";
			super.newButtonAction();
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Requires the associated property inlay to be a non-null KataPropertyInlay. Its medartIndex
	 * must be set before the superclass opens the new entry.
	 */
	protected void newButtonActionSpecial(int medartIndex) {
		currentMedartKb = DoMedArt.StaticShortDescriptions[medartIndex];
		((KataPropertyInlay) getAssociatedPropertyAdministrationInlay()).medartIndex = medartIndex;
		super.newButtonAction();
	}

	public void destroy() {
		// Undoes the RFID suspender registration made during initialisation, before the superclass
		// tears the inlay down.
		if (GlobalInWui.getInstance().gotRFID())
			GlobalInWui.getInstance().getRFIDController().removeSuspender(this);
		super.destroy();
	}
}
