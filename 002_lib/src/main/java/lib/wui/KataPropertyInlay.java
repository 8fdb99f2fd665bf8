/*
 * Builds and drives an abstract Swing editor for one catalog record (doKata1) and its item rows
 * (doMedien1) and, depending on parameters, its usage rows (doKataNutz). The init hook and the
 * create* methods build tabs and bound fields while the superclass constructor runs;
 * creationEnding then wires listeners onto titel, medienList and medienEtik without null checks,
 * so those must already exist. The loadValues, newInput and copyAfterId overrides refresh the hint
 * labels, the import and reservation buttons and the course lists around the superclass load.
 * Saving passes through isInputAccepted and isMedienEtikAccepted, which use the spare objects
 * doKata2 and doMedien2 for duplicate lookups. Catalog import runs on a CatalogDataFetchThread
 * whose result comes back through threadDone into preAllocate, and RFID tag writing or collection
 * goes through the global RFID controller.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectHolder;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.ContentChangeListener;
import de.lorvatra.middle.MessageSet;
import de.lorvatra.middle.MustThread;
import de.lorvatra.middle.RFIDPackage;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.util.Browser;
import de.lorvatra.util.Callback;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.util.StringFunctions;
import de.lorvatra.wuic.AnySelectionChangedEvent;
import de.lorvatra.wuic.AnySelectionListener;
import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.BatchThreadControllerFrame;
import de.lorvatra.wuic.DataCheckBox;
import de.lorvatra.wuic.DataComboBox;
import de.lorvatra.wuic.DataDateField;
import de.lorvatra.wuic.DataDecimalField;
import de.lorvatra.wuic.DataImageViewerForDB;
import de.lorvatra.wuic.DataIntField;
import de.lorvatra.wuic.DataList;
import de.lorvatra.wuic.DataMultChoice;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextArea;
import de.lorvatra.wuic.DataTextField;
import de.lorvatra.wuic.InfoLinkTextField;
import de.lorvatra.wuic.KeyButton;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustPopupMenu;
import de.lorvatra.wuic.MustTextArea;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.Presentable;
import de.lorvatra.wuic.RightMouseProvider;
import de.lorvatra.wuic.StandardDialog;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.ParseException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import lib.actions.LabelPrintAction;
import lib.common.CatalogData;
import lib.common.CatalogDataFetchThread;
import lib.common.DesktopExtendedSessionResources;
import lib.common.ExistingBarcodePrint;
import lib.common.Global;
import lib.common.HTMLSource;
import lib.common.ImageFetcher;
import lib.common.LendTransaction;
import lib.common.ParamLoc;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoBilingual;
import lib.data.DoFachber;
import lib.data.DoFrmdSpra;
import lib.data.DoInterKreis;
import lib.data.DoKatAuslgru;
import lib.data.DoKata;
import lib.data.DoKataKurse;
import lib.data.DoKataNutz;
import lib.data.DoKlarSyst;
import lib.data.DoKurse;
import lib.data.DoMandant;
import lib.data.DoMedArt;
import lib.data.DoMedien;
import lib.data.DoNichtVf;
import lib.data.DoProjekt;
import lib.data.DoReligion;
import lib.data.DoStandort;
import lib.data.DoZweig;

/**
 * Subclasses must supply getExemplarTabIndex. As a ThreadDoneListener it receives the outcome of
 * the fetch thread that importThread starts.
 */
public abstract class KataPropertyInlay extends DataPropertyAdministrationInlay
implements ThreadDoneListener {

	// shared among the various catalog inlays
	private static CatchwordSelection catchwordSelection;
	private static InterestSelection interestSelection;

	/**
	 * Session resources, assigned in initCalledByDataPropertyAdministrationInlay before any data
	 * object is created with them.
	 */
	protected DesktopExtendedSessionResources esr;
	
	/**
	 * Queried in loadValues to decide whether the reservation button is shown for the loaded
	 * record.
	 */
	private LendTransaction lendTransaction;
	
	// Main Dataobject
	protected DoKata doKata1;
	// Dataobject for duplicate checks
	protected DoKata doKata2;
	/**
	 * Usage rows of the current record; declared dependent on doKata1 in the init hook and shown
	 * by kataNutzList.
	 */
	protected DoKataNutz doKataNutz;
	/**
	 * The item row being edited in the item tab. getRowString of medienList and the refresh
	 * helpers also read it, so it holds whichever row was last loaded.
	 */
	protected DoMedien doMedien1;
	/**
	 * Spare item object for lookups by barcode, so doMedien1's loaded row is left untouched.
	 * isMedienEtikAccepted synchronizes on it, and the RFID handler and isInputAccepted also use
	 * it.
	 */
	protected DoMedien doMedien2;
	/**
	 * Registered in the init hook; getRowString loads it per item identifier to tell whether that
	 * item is currently lent.
	 */
	protected DoAusl doAusl;
	/**
	 * Created and registered lazily, the first time a listed item has a non-zero NichtVfNi.
	 */
	protected DoNichtVf doNichtVf;
	
	/**
	 * Only created when the USAGE parameter is empty or "learnAid"; null-checked before every use.
	 */
	protected NutzungsList kataNutzList;
	protected DataList medienList;
	
	protected DataIntField katalogNi;

	protected DataTextField sortFolge;
	protected DataTextField rAKkurz;
	protected DataComboBox medArtKb;


	protected DataTextField koerpers;
	protected DataTextField einhSaTit;
	protected DataTextField titel;
		protected DataTextField abwTitel1;
		protected DataTextField abwTitel2;
	/**
	 * Row indexes for the alternative title fields; the code here does not set or read them.
	 */
	protected int abwTitel1Row;
	protected int abwTitel2Row;
	protected DataTextField untTitel;
	protected DataTextField bandangabe;
	protected DataTextField autor;
	protected DataCheckBox verfWerk;
	protected DataTextArea nebenEintr;
	protected DataTextField herausgeb;
	protected DataTextField uebersetzt;

	protected DataTextField verlag;
	protected DataTextField verlagsort;
	protected DataTextField reihe;
	protected DataTextField systemId;
	protected DataTextField signFort;
	protected DataTextField signTeil3;
	protected DataTextField auflage;
	protected DataTextField erschBem;
	protected DataIntField erschJahr;
	protected DataTextField umfang;
	protected DataTextField illust;
	protected DataTextField beilagen;
	protected DataTextArea fussnote;
	protected DataTextField iSBN;
	protected DataTextField ean;
	protected DataTextField iSSN;
	protected DataTextField catchwordTF;
	protected DataTextArea catchwordTA;
	/**
	 * Points at whichever of catchwordTA or catchwordTF was created, so the picker callback and
	 * preAllocate can work on either one.
	 */
	protected JTextComponent catchwordTextComponent;
	protected DataIntField altEmpf;
	protected DataTextField interKreis;
	protected DataTextField klasseAnto;
	protected DataComboBox sperrKat;
	protected DataIntField frist;
	protected DataIntField maxVerl;
	protected DataTextField erschWeis;
	protected DataTextField heft;
	protected DataIntField aufnJahr;
	protected DataTextField bestNr;
	protected DataTextArea annotation;
	protected DataTextField statGruppe;
	protected DataComboBox mandant;
	protected DataDateField erfassDat;
	protected DataTextField erfassAnw;
	protected DataTextField erschLand;

	protected DataTextField kaufCode;
	protected DataDecimalField normalPreis;
	protected DataTextField leihCode;
	
	/**
	 * Only built when the order module is active.
	 */
	private DataMultChoice klassen;
	
	protected DataIntField medienNi;
	
	protected DataListWithButtons medienDataListWithButtons;
	
	protected JLabel zustaende;
	protected MustCheckBox rfidCollection;
	protected DataTextField medienEtik;
	protected MustCheckBox jumpToSerialNbr;
	protected MustButton buttonEtik;
	protected MustCheckBox antolinEtikett;
	protected DataDecimalField preis;
	protected DataDateField kaufDat;
	protected DataTextField lieferant;
	protected DataTextField serienNr;
	protected DataTextField raum;
	protected DataTextField zugangsNr;
	protected DataTextField beschaed;
	protected DataIntField zustand;
	protected DataIntField nichtVfNi;
	protected DataIntField standortNi;
	protected DataDateField erfassDatMed;
	protected DataTextField erfassAnwMed;
	protected MediaStatusLabel mediaState;
	protected HistoryHintLabel historyHint;
	protected DuplicateHintLabel duplicateHint;
	/**
	 * Row of the duplicate hint in the first tab's attribute list; -1 means createDuplicates never
	 * ran, and then newInput and loadValues skip the row visibility toggle.
	 */
	protected int duplRow = -1;
	
	protected MustButton buttonHistory;
	protected InfoLinkTextField infoLink;

	protected LendingInfoLabel lendingInfo;
	
	protected JLabel mediaAmount;
	
	protected DataImageViewerForDB imageViewer;
	protected JLabel beschaed2;
	protected MustButton buttonBeschaed;
	protected MustButton buttonBeschaedPlus;

	private DataTextField jahrgang;
	private JPanel panelKurse;
	private DataKursMultipleChoice kursChoice;
	
	protected DataCheckBox noRFID;
	
	protected MustButton importButton;
	protected MustButton buttonReservation;
	
	/**
	 * Index into DoMedArt.StaticShortDescriptions; setDefaultValues uses it to preselect the media
	 * type of a new record.
	 */
	protected int medartIndex;
	
	/**
	 * Tab index of the item tab, taken right after that tab is added; the tab change listener
	 * compares against it.
	 */
	private int indexOfItemsPane;
	/**
	 * Counts the tabs createLernmittelAngaben inserts, from 0 to 2. showMedium adds it to
	 * getExemplarTabIndex to reach the item tab.
	 */
	private int additionalTabsBeforeExemplarangaben;
	
	// damit neue Exemplare besser vorbelegt werden koennen
	private String predeterminedISBN;
	/**
	 * Purchase date, price, supplier, room and condition of the item saved last. The next new item
	 * is preset from them, and resetLastValues clears them whenever a record is created, loaded or
	 * copied.
	 */
	private java.sql.Date lastKaufDat = null;
	private double lastPreis = 0;
	private String lastLieferant = "";
	private String lastRaum = "";
	private int lastZustand;
	
	/**
	 * Last ISBN text already checked for duplicates; leaving the ISBN field again with the same
	 * text skips a second database lookup.
	 */
	private String lastIsbnDoubleCheck;
	
	private ImageFetcher imageFetcher;
	
	/**
	 * Fetch thread of the latest import; threadDone reads the catalog data and source name from
	 * it.
	 */
	private CatalogDataFetchThread catalogDataFetchThread;

	/**
	 * The superclass constructor builds the panels (it calls the init hook, per its comment).
	 * creationEnding can only run afterwards because it attaches listeners to the fields built
	 * there.
	 */
	public KataPropertyInlay(Owner owner) {
		super(owner);;
		creationEnding();
	}

	/**
	 * necessary call is made by crating constructor of DataPropertyAdministrationInlay
	 */
	protected void initCalledByDataPropertyAdministrationInlay() {
		// Assigned first, because every data object and the lend transaction below are created
		// with it.
		esr = GlobalInWui.getInstance();

		// Reset here because createLernmittelAngaben increments it during layout building.
		additionalTabsBeforeExemplarangaben = 0;

		lendTransaction = Global.getInstance().getLendTransaction(esr);
		
		// dataobjects of current entry
		doKata1 = new DoKata(esr);
		doKataNutz = new DoKataNutz(esr);
		doMedien1 = new DoMedien(esr);
		doMedien2 = new DoMedien(esr);
		register(doAusl = new DoAusl(esr));
		// doKata1 becomes the main object before the item and usage objects are declared dependent
		// on it.
		setMainDataObject(doKata1);
		doMedien1.setDependence(doKata1);
		doKataNutz.setDependence(doKata1);
		
		specialImageIcon = esr.getImageIcon("book16.png");
		
		setEvaluationOverflow(new LibSoftEvaluationOverflow());

		importButton = new MustButton(getAppResStr("Import"));
		
		// The hint labels need doMedien1 and doKata1 and must exist before newInput or loadValues
		// touch them.
		historyHint = new HistoryHintLabel(doMedien1);
		duplicateHint = new DuplicateHintLabel(sd, doKata1);
		// The import button starts disabled; the ISBN and ISSN listeners enable it once the text
		// passes the validity check.
		reset();
		
		// Starts the catalog fetch, then unless IMPORT_IMAGE is "N" also starts a cover download
		// on its own thread, so both run concurrently.
		importButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importThread();
				if (!"N".equals(Parameter.getInstance().getValue(Parameter.IMPORT_IMAGE)))
					imageImport();
			}
		});
		
		// Hidden by newInput and shown by loadValues only when the loaded record has reservations.
		buttonReservation = new MustButton(getAppResStr("Vormerkungen"));
		panelButtons.add(buttonReservation);
		buttonReservation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				new FrReservationsOfTitles(getFrame(), doKata1.getIdentifyValueInt()).setVisible(true);
			}
		});
		
		// Registers this inlay as a suspender with the RFID controller; destroy removes the
		// registration again.
		if (GlobalInWui.getInstance().gotRFID())
			GlobalInWui.getInstance().getRFIDController().addSuspender(this);
		
		setLayoutTolerance(20, 30);
	}
	

	/**
	 * With SYSTEMID_CONCEPT "K" the call number is a cleartext classification picked from
	 * DoKlarSyst; otherwise it is typed into three text fields with a tree-view button. Extra
	 * classification fields follow: SYSTEMID_AMOUNT 3 adds System2Id and System3Id, 2 adds only
	 * System2Id, 1 adds neither.
	 */
	protected void createSignatur() {
		if ("K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT))) {
			createCleartextClassification(getAppResStr("Signatur"), "KlarSystNi", new DoKlarSyst(), "KlarSystNi", "KlarSystBz", "KlarSyUeNi", 3);
			if (esr.getCurrentUser().isOrganisator())
				append(KeyButton.create(FrKlarSyst.class));
		} else {
			systemId = createTextField(getAppResStr("Signatur"), "SystemId");
			setToolTipText(getAppResStr("Systematikgruppe"));
			// Adds "show structure" to the field's right-click menu, doing the same as the button
			// created below.
			systemId.getRightMouseProvider().addItem(
					systemId.getRightMouseProvider().new AdditionalItem(
							getAppResStr("Struktur_zeigen"),
							new KataPropertyInlayClosure3(this)));
			signFort = createTextField("SignFort");
			setToolTipText(getAppResStr("Zusatz_zur_Systematikgruppe,_z.B._Titelbeginn"));
			signTeil3 = createTextField("SignTeil3");
			// The third call number part is always created and bound, but stays visible only when
			// SIGNATUR_FELDZAHL is exactly "3".
			signTeil3.setVisible(Parameter.getInstance().getValue(Parameter.SIGNATUR_FELDZAHL).equals("3"));
			MustButton buttonSystem = new MustButton(getAppResStr("Struktur_zeigen"));
			buttonSystem.setToolTipText(getAppResStr("Stellt_die_Systematik_in_einem_Baum_dar"));
			append(buttonSystem);
			buttonSystem.addActionListener(new KataPropertyInlayClosure4(this));
		}
		
		if (Parameter.getInstance().getValueAsInt(Parameter.SYSTEMID_AMOUNT) >= 2) {
			DataTextField system2Id = createTextField(getAppResStr("Systematik") + " 2" , "System2Id");
			setToolTipText(getAppResStr("Systematikgruppe"));
			system2Id.getRightMouseProvider().addItem(
					system2Id.getRightMouseProvider().new AdditionalItem(
							getAppResStr("Struktur_zeigen"),
							new KataPropertyInlayClosure5(this, system2Id)));
			MustButton buttonSystem = new MustButton(getAppResStr("Struktur_zeigen"));
			buttonSystem.setToolTipText(getAppResStr("Stellt_die_Systematik_in_einem_Baum_dar"));
			append(buttonSystem);
			buttonSystem.addActionListener(new KataPropertyInlayClosure6(this, system2Id));
		}
		if (Parameter.getInstance().getValueAsInt(Parameter.SYSTEMID_AMOUNT) >= 3) {
			DataTextField system3Id = createTextField(getAppResStr("Systematik") + " 3" , "System3Id");
			setToolTipText(getAppResStr("Systematikgruppe"));
			system3Id.getRightMouseProvider().addItem(
					system3Id.getRightMouseProvider().new AdditionalItem(
							getAppResStr("Struktur_zeigen"),
							new KataPropertyInlayClosure7(this, system3Id)));
			MustButton buttonSystem = new MustButton(getAppResStr("Struktur_zeigen"));
			buttonSystem.setToolTipText(getAppResStr("Stellt_die_Systematik_in_einem_Baum_dar"));
			append(buttonSystem);
			buttonSystem.addActionListener(new KataPropertyInlayClosure8(this, system3Id));
		}

	}
	
	
	/**
	 * Must run while the first tab's attribute list is current, because newInput and loadValues
	 * toggle duplRow in tabAttributeList.get(0).
	 */
	protected void createDuplicates() {
		currentAttributeList.append(getAppResStr("Duplikatsgruppe"), duplicateHint);
		// Stores the row index of the hint just appended so its visibility can be switched per
		// record.
		duplRow = currentAttributeList.getCurrentRowIndex();
	}

	
	/**
	 * The client combo box is only created when company features are offered and DoMandant has at
	 * least one row. The probe query is closed before the combo box opens its own.
	 */
	protected void createMandator() {
		if (Global.isCompanyStuffToOffer()) {
			DoMandant doMandant = new DoMandant();
			doMandant.select("*");
			boolean hasMandator = doMandant.nextRow();
			// Closes the probe query at once; only whether a first row existed is needed.
			doMandant.closeQuery();
			if (hasMandator) {
				mandant = createComboBox(getAppResStr("Mandant"), "MandantNi",
					new DoMandant(), "MandantBz");
				if (esr.getCurrentUser().isAdmin())
					append(KeyButton.create(FrMandant.class));
			}
		}
	}
	

	/**
	 * Depending on parameters, adds up to two tabs: a learning-aid tab and a "Weitere" tab listing
	 * usage rows. Each inserted tab increments additionalTabsBeforeExemplarangaben. Example: USAGE
	 * "learnAid" without order or invoice module gives both tabs and a counter of 2.
	 */
	@SuppressWarnings("serial")
	protected void createLernmittelAngaben() {
			// A separate tab is needed when order or invoice modules add fields, or when the usage
			// fields below are shown.
			if (Global.isOrderModule() || Global.isInvoiceModuleOrCloud() || "".equals(Parameter.getInstance().getValue(Parameter.USAGE)) || "learnAid".equals(Parameter.getInstance().getValue(Parameter.USAGE))) {
			newPanel(getAppResStr("Lernmittel-Angaben"));
			additionalTabsBeforeExemplarangaben ++;
		}

		// These usage fields are bound to the catalog record itself; the second block repeats them
		// for doKataNutz rows.
		if ("".equals(Parameter.getInstance().getValue(Parameter.USAGE)) || "learnAid".equals(Parameter.getInstance().getValue(Parameter.USAGE))) {
			jahrgang = createTextField(getAppResStr("Jahrgang"), "Klassenstu");
			append(" / " + getAppResStr("Nutzung") + ":");
			createNutzungsChoice(A.NUTZUNGSDAUER.getFieldName(), false);
			
			createRadioButtons(
					getAppResStr("Zweig"),
					"ZweigId",
					new DoZweig(),
					"ZweigId",
					"ZweigBz");

			// Bilingual choice is only offered when DoBilingual has records; in this block branch
			// and religion are always offered, while in the usage block all three are conditional.
			DoBilingual doBilingual = new DoBilingual();
			if (doBilingual.hasGotAnyRecord())
					createRadioButtons(
					getAppResStr("Bilingualitaet"),
					"BilingId",
					new DoBilingual(),
					"BilingId",
					"BilingBz");

			createRadioButtons(
					getAppResStr("Religion"),
					"ReligionId",
					new DoReligion(),
					"ReligionId",
					"ReligionBz");

			// Each language slot filters its list by its own column (GueltSpra1 to GueltSpra4),
			// compared with the value doKata1.getSqlCompareString(true) returns.
			createComboBox(
					getAppResStr("1._Fremdsprache"),
					"FrSpra1Id",
					new DoFrmdSpra(),
					"FrmdSpraBz",
					"FrmdSpraBz",
					null).setFilterCondition("GueltSpra1 = "+doKata1.getSqlCompareString(true));
			createNutzungsChoice(A.NUTZUNGSDAUER_FS1.getFieldName(), true).setToolTipText(getAppResStr("Nutzung_FS_TTT"));
			createComboBox(
					getAppResStr("2._Fremdsprache"),
					"FrSpra2Id",
					new DoFrmdSpra(),
					"FrmdSpraBz",
					"FrmdSpraBz",
					null).setFilterCondition("GueltSpra2 = "+doKata1.getSqlCompareString(true));
			createNutzungsChoice(A.NUTZUNGSDAUER_FS2.getFieldName(), true).setToolTipText(getAppResStr("Nutzung_FS_TTT"));

			createTextField("Klassenst2");
			setToolTipText(getAppResStr("KlaStu2bis4_TTT"));
			createComboBox(
					getAppResStr("3._Fremdsprache"),
					"FrSpra3Id",
					new DoFrmdSpra(),
					"FrmdSpraBz",
					"FrmdSpraBz",
					null).setFilterCondition("GueltSpra3 = "+doKata1.getSqlCompareString(true));
			createNutzungsChoice(A.NUTZUNGSDAUER_FS3.getFieldName(), true).setToolTipText(getAppResStr("Nutzung_FS_TTT"));
			createTextField("Klassenst3");
			setToolTipText(getAppResStr("KlaStu2bis4_TTT"));
			createComboBox(
					getAppResStr("4._Fremdsprache"),
					"FrSpra4Id",
					new DoFrmdSpra(),
					"FrmdSpraBz",
					"FrmdSpraBz",
					null).setFilterCondition("GueltSpra4 = "+doKata1.getSqlCompareString(true));
			createNutzungsChoice(A.NUTZUNGSDAUER_FS4.getFieldName(), true).setToolTipText(getAppResStr("Nutzung_FS_TTT"));
			createTextField("Klassenst4");
			setToolTipText(getAppResStr("KlaStu2bis4_TTT"));
			
			// The course panel exists only when courses are defined; controlKurse fills it with
			// the list for the current year.
			DoKurse doKurse = new DoKurse();
			if (doKurse.hasGotAnyRecord()) {
				panelKurse = new JPanel();
				kursChoice = new DataKursMultipleChoice(currentDataObject, doKurse, new DoKataKurse());
				registerDataComponent(kursChoice);
				currentAttributeList.appendInfoLine(" ");
				currentAttributeList.appendFullRowSpan(panelKurse);
			}
		}

		// Always created; isInputAccepted checks that the code is unique among records and does
		// not clash with an item barcode.
		leihCode = createTextField(getAppResStr("Leih-Code"), "LeihCode");
		setToolTipText(getAppResStr("LeihCodeTTT"));

		createCheckBox("Verbrauch", getAppResStr("Verbrauchsmaterial"));

		if (Global.isOrderModule() ||  Global.isInvoiceModuleOrCloud()) {
			currentAttributeList.appendInfoLine(" ");
			currentAttributeList.appendInfoLine("Angaben f\u00fcr " + "Zusatzmodule Bestandsplanung und Erwerbung oder/und Rechnungsstellung");
		}
		if (Global.isInvoiceModuleOrCloud())
			kaufCode = createTextField(getAppResStr("Kauf-Code"), "KaufCode");
		if (Global.isOrderModule() ||  Global.isInvoiceModuleOrCloud()) {
			normalPreis = createDecimalField(getAppResStr("Normalpreis"), "NormPreis");
			setToolTipText(getAppResStr("Preis_in_XyWaehrung"));
			append(getAppResStr("WaehrungsKuerzel"));
		}
		if (Global.isOrderModule()) {
			createCheckBox("Vergriffen", getAppResStr("vergriffen"));
			createCheckBox("NurKauf", getAppResStr("nur_Kauf"));
			createComboBox(
					getAppResStr("Fachbereich"),
					"FachberNi",
					new DoFachber(),
					"FachberBz");
			if (esr.getCurrentUser().isOrganisator())
				append(KeyButton.create(FrFachber.class));
			
			klassen = createMultChoice(getAppResStr("Eingesetzt_in"), new DoAuslGru(), new DoKatAuslgru(), new String[] {"AuslGruBz"}, new String[] {"AuslGruBz"});
			klassen.setPreferedColumnSize(new int[] {30, 300});
			// Loads the choice list once with no selection; values for the record come through the
			// normal data binding.
			klassen.reload(null);
		}
		
		// Second tab: a list of usage rows with the same fields, bound to doKataNutz instead of
		// the catalog record.
		if ("".equals(Parameter.getInstance().getValue(Parameter.USAGE)) || "learnAid".equals(Parameter.getInstance().getValue(Parameter.USAGE))) {	
			additionalTabsBeforeExemplarangaben ++;

			// those weired code is necessary because data list has to be
			// extended, but also argument mainDataObject has to be changed
			// after creation
			setNextDataObject(doKataNutz);
			// The usage list is tied to the first registered data object by KatalogNi and shows
			// and sorts its rows by KataNutzBz.
			kataNutzList = new NutzungsList((DataObject) dataObjects.firstElement(), "KatalogNi",
					doKataNutz, "KataNutzBz", "KataNutzBz");
			
			newPanel(getAppResStr("Weitere"), kataNutzList, "KataNutzBz"); 
			
			kataNutzList.jahrgang = createTextField("Jahrgang", "Klassenstu");
			append(" / " + getAppResStr("Nutzung") + ":");
			createNutzungsChoice(A.NUTZUNGSDAUER.getFieldName(), false);

			DoZweig doZweig = new DoZweig();
			if (doZweig.hasGotAnyRecord())
				createRadioButtons(
						getAppResStr("Zweig"),
						"ZweigId",
						doZweig,
						"ZweigId",
						"ZweigBz");
			
			DoBilingual doBilingual = new DoBilingual();
			if (doBilingual.hasGotAnyRecord())
					createRadioButtons(
					getAppResStr("Bilingualitaet"),
					"BilingId",
					new DoBilingual(),
					"BilingId",
					"BilingBz");

			DoReligion doReligion = new DoReligion();
			if (doReligion.hasGotAnyRecord())
				createRadioButtons(
						getAppResStr("Religion"),
						"ReligionId",
						doReligion,
						"ReligionId",
						"ReligionBz");

			createComboBox(
					getAppResStr("1._Fremdsprache"),
					"FrSpra1Id",
					new DoFrmdSpra(),
					"FrmdSpraBz",
					"FrmdSpraBz",
					null).setFilterCondition("GueltSpra1 = "+doKata1.getSqlCompareString(true));
			createNutzungsChoice(A.NUTZUNGSDAUER_FS1.getFieldName(), true).setToolTipText(getAppResStr("Nutzung_FS_TTT"));
			createComboBox(
					getAppResStr("2._Fremdsprache"),
					"FrSpra2Id",
					new DoFrmdSpra(),
					"FrmdSpraBz",
					"FrmdSpraBz",
					null).setFilterCondition("GueltSpra2 = "+doKata1.getSqlCompareString(true));
			createNutzungsChoice(A.NUTZUNGSDAUER_FS2.getFieldName(), true).setToolTipText(getAppResStr("Nutzung_FS_TTT"));
			createComboBox(
					getAppResStr("3._Fremdsprache"),
					"FrSpra3Id",
					new DoFrmdSpra(),
					"FrmdSpraBz",
					"FrmdSpraBz",
					null).setFilterCondition("GueltSpra3 = "+doKata1.getSqlCompareString(true));
			createNutzungsChoice(A.NUTZUNGSDAUER_FS3.getFieldName(), true).setToolTipText(getAppResStr("Nutzung_FS_TTT"));
			createComboBox(
					getAppResStr("4._Fremdsprache"),
					"FrSpra4Id",
					new DoFrmdSpra(),
					"FrmdSpraBz",
					"FrmdSpraBz",
					null).setFilterCondition("GueltSpra4 = "+doKata1.getSqlCompareString(true));
			createNutzungsChoice(A.NUTZUNGSDAUER_FS4.getFieldName(), true).setToolTipText(getAppResStr("Nutzung_FS_TTT"));
			createTextField(getAppResStr("Bezeichnung"), "KataNutzBz");
			
			DoKurse doKurse = new DoKurse();
			if (doKurse.hasGotAnyRecord()) {
				kataNutzList.panelKurse = new JPanel();
				// The course choice here is bound to a usage row, but its root identifier is
				// overridden to the catalog record so its course links hang off doKata1.
				kataNutzList.kursChoice = new DataKursMultipleChoice(currentDataObject, doKurse, new DoKataKurse()) {
					protected Identifier getRootIdentifier() {
						return doKata1.getIdentifier();
					}
				};
				registerDataComponent(kataNutzList.kursChoice);
				currentAttributeList.appendInfoLine(" ");
				currentAttributeList.appendFullRowSpan(kataNutzList.panelKurse);
			}
		}
		
		// On any change type other than 1, a single-character year is padded with a zero ("5"
		// becomes "05") and the course list is rebuilt inside the general action bracket.
		if (jahrgang != null)
			jahrgang.addContentChangeListener(new ContentChangeListener() { 
				public void contentChanged(int changeType) {
					if (changeType != 1) {
						if (jahrgang.getText().length() > 0
								&& jahrgang.getText().length() < 2)
							jahrgang.setText("0" + jahrgang.getText());
						generalActionBeginnung();
						controlKurse();
						generalActionEnding();
					}
				}
			});

		// For usage rows, change type 1 also rebuilds the course list, just without the general
		// action bracket.
		if (kataNutzList != null && kataNutzList.jahrgang != null)
			kataNutzList.jahrgang.addContentChangeListener(new ContentChangeListener() { 
				public void contentChanged(int changeType) {
					if (changeType != 1) {
						generalActionBeginnung();
						kataNutzList.controlKurse();
						generalActionEnding();
					}
					else {
						kataNutzList.controlKurse();;
					}
				}
			});
	}

	protected void createImage() {
		imageViewer = createImage(mainDataObject, getAppResStr("Bild"), "BildEigen", "Cataladm", "image");
		
	}

	
	@SuppressWarnings("serial")
	private DataNutzungsChoice createNutzungsChoice(String columnName, boolean noChoicePossible) {
		String nameForNoChoice = null;
		if (noChoicePossible)
			nameForNoChoice = "<" + getAppResStr("Nutzung_wie_oben") + ">";
		DataNutzungsChoice nuCh = new DataNutzungsChoice(
				currentDataObject,
				columnName,
				nameForNoChoice);
		currentAttributeList.append(nuCh);
		registerDataComponent(nuCh);
		return nuCh;
	}

	
	/**
	 * Usage row list that carries its own year field and course choice, since each usage row has
	 * its own year and courses.
	 */
	class NutzungsList extends DataList {

		DataTextField jahrgang;
		JPanel panelKurse;
		DataKursMultipleChoice kursChoice;

		public NutzungsList(DataObject assignedDataObject, String assignedColumnName, DataObject sourceDataObject, String visibleColumnName, String orderBy) {
			super(assignedDataObject, assignedColumnName, sourceDataObject, visibleColumnName, orderBy);
		}

		/**
		 * After each row load the course list is rebuilt for that row's year.
		 */
		public void loadValue() {
			super.loadValue();
			controlKurse();
		}

		/**
		 * Only acts when courses exist; jahrgang is always created before kursChoice, so it is
		 * non-null here. The panel is emptied and refilled, then the inlay is revalidated to
		 * relayout it.
		 */
		void controlKurse() {
			if (kursChoice != null) {
				kursChoice.loadValue(jahrgang.getText(), KataPropertyInlay.this.getAdministrationMode());
				panelKurse.removeAll();
				panelKurse.add(kursChoice.getKursList());
				KataPropertyInlay.this.validate();
			}
		}
	}
	


	/**
	 * Same rebuild as in NutzungsList, but for the catalog record's own year field and course
	 * choice.
	 */
	private void controlKurse() {
		if (kursChoice != null) {
			kursChoice.loadValue(jahrgang.getText(), getAdministrationMode());
			panelKurse.removeAll();
			panelKurse.add(kursChoice.getKursList());
			KataPropertyInlay.this.validate();
		}
	}
	
	protected boolean isOrganisator() {
		return esr.getCurrentUser().isOrganisator();
	}
	
	
	/**
	 * Factories that build data objects on a supplied connection; the supplier, room, damage and
	 * interest fields receive them.
	 */
	protected DataObjectHolder.Creator getDoKataCreator() {
		return new DataObjectHolder.Creator() {
			protected DataObject create(java.sql.Connection connection) {
				return new DoKata(connection);
			}
		};
	}
	
	
	protected DataObjectHolder.Creator getDoMedienCreator() {
		return new DataObjectHolder.Creator() {
			protected DataObject create(java.sql.Connection connection) {
				return new DoMedien(connection);
			}
		};
	}
	
	
	protected DataObjectHolder.Creator getDoInterKreisCreator() {
		return new DataObjectHolder.Creator() {
			protected DataObject create(java.sql.Connection connection) {
				return new DoInterKreis(connection);
			}
		};
	}
	

	/**
	 * Builds the item tab: a list of the record's items keyed by KatalogNi with barcode labels,
	 * its edit buttons, a label generator, and the item fields bound to doMedien1. It also wires
	 * right-click bulk actions and RFID collection. setNextDataObject must come first so the
	 * fields created below bind to doMedien1.
	 */
	@SuppressWarnings({ "serial", "unchecked" })
	protected void createExemplarAngaben() {

		setNextDataObject(doMedien1);
		medienList = new DataList(
				mainDataObject,
				"KatalogNi",
				doMedien1,
				"MedienEtik",
				"MedienEtik") {

			// wg Anzeige beschaed und eventuell status nicht verfuegbar
			protected String getSelectionFields() {
				// The extra columns are loaded into doMedien1 so getRowString can read
				// unavailability and damage for every listed row.
				return super.getSelectionFields() + ", NichtVfNi, Beschaed, MedienNi";
			}

			// beschaed hinzugefuegt wg Anzeige
			protected String getRowString(Identifier identifier) {
				String result = super.getRowString(identifier);
				// The placeholder row for a new item keeps its plain label. For a real item, the
				// unavailability reason, lent state and damages are appended, joined by " - ".
				// Example: barcode "4711", unavailable and lent, gives "4711 - <not available>:
				// <reason> - <lent>".
				if (!Identifier.SIMPLE_IDENTIFIER_FOR_NEW_ENTRY.equals(
						identifier)) {
					String state = "";
					
					int nichtVfNi = doMedien1.getInt(A.NICHTVF_NI);
					if (nichtVfNi > 0) {
						if (doNichtVf == null)
							register(doNichtVf = new DoNichtVf(sd));
						doNichtVf.load(nichtVfNi);
						state = state + getAppResStr("nicht_verfuegbar") + ": "
								+ doNichtVf.getText("NichtVfBz");
					}
					
					String lendState = "";
					// A loan record found for this item identifier marks it as lent.
					if (doAusl.load(identifier)) {
						lendState = getAppResStr("verliehen");
						if (!"".equals(state))
							state += " - ";
						state += lendState;
					}
					
					String damages = doMedien1.getAllDamages();
					if (!"".equals(damages)) {
						if (!"".equals(state))
							state += " - ";
						state += damages;
					}
					
					if (!"".equals(state))
						result = result + " - " + state;
				}
				return result;
			}
		};
		// A fresh attribute list so the item tab's fields start a new layout instead of continuing
		// the previous tab.
		currentAttributeList = new AttributeList();
		newPanel(
				getAppResStr("Exemplarangaben"), //  appended to mustTabbedPane
				medienDataListWithButtons = new DataListWithButtons(
						this, // main data property inlay
						medienList,
						"MedienEtik") {

					// On the item OK button, the current purchase fields are copied into the last*
					// fields before saving. A price that fails to parse leaves lastPreis
					// unchanged.
					public void actionPerformed(ActionEvent e) {
						generalActionBeginnung(); // to ensure proper current data object selection
						boolean superAction = true;
						// damit vorgaben in nachtrag kauf Dat, Preis und Lieferant vorhanden sind
						if (e.getSource() == medienDataListWithButtons.btnSubOk) {
							lastKaufDat = kaufDat.getSqlDate();
							try {
								lastPreis = preis.getDoubleValue();
							} catch (ParseException e1) {
							}
							lastLieferant = lieferant.getText();
							lastRaum = raum.getText();
							lastZustand = zustand.getIntValue();
						}
						// When the barcode changed and RFID_WRITE is "P", RFID is not switched off
						// for this record, a reader exists and the barcode passes
						// isMedienEtikAccepted, the barcode is written to the tag. A failed write
						// plays a sound, keeps an error message and cancels the save.
						// isMedienEtikAccepted runs inside this condition and may show its own
						// messages.
						if (e.getSource() == medienDataListWithButtons.btnSubOk
								&& medienEtik.isModified()
								&& "P".equals(Parameter.getInstance().getValue(Parameter.RFID_WRITE))
								&& (noRFID == null || !noRFID.isSelected())
								&& GlobalInWui.getInstance().gotRFID() && isMedienEtikAccepted()
								&& !GlobalInWui.getInstance().getRFIDController().writeItemId(medienEtik.getText(), medArtKb.getSelectedIdentifier().getStringIdentifier())) {
							Global.getInstance().playBadNbr();
							setMessageToKeep(
									getAppResStr("Fehlgeschlagen"),
									medienEtik);
							superAction = false;
						}
						if (superAction) {
							super.actionPerformed(e);
							if (e.getSource() == medienDataListWithButtons.btnSubOk)
								EventQueue.invokeLater(new Runnable() {
									public void run() {
										presetInputFieldsWithLastValues();
										if ("".equals(medienEtik.getText()))
												medienEtik.requestFocusInWindow();
									}
								});
						}
								
					}

					// Item deletion goes through the shared confirmation dialog, whose result is
					// returned as is.
					protected int handleDeleteRequest(Identifier[] identifiers) {
						DlMedienDelConf dlMedienDelConf = GlobalInWui.getInstance().getDlMedienDelConf(getFrame());
						return dlMedienDelConf.present(
								doKata1.getIdentifier(),
								identifiers);
					}
				});

		medienList.addAnySelectionListener(new AnySelectionListener() {

			public void selectionChanged(AnySelectionChangedEvent e) {
				// Only reacts to selection, not deselection. A single selected placeholder row
				// with no purchase date gets today's date.
				if (e.getNewSelectionState()) {
					refreshMediaAmount();
					refreshBeschaed2();
					if (e.getSelectionCount() == 1
							&& Identifier.SIMPLE_IDENTIFIER_FOR_NEW_ENTRY.equals(medienList.getSelectedIdentifier())
							&& kaufDat.getSqlDate() == null)
						kaufDat.setTodayValue();
				}
			}
		});

		medienList.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					Logger.getInstance().debug(
							getClass(),
							"right click on "
									+ medienList.getSelectedIdentifier());
					MustPopupMenu mustPopupMenu = new MustPopupMenu(KataPropertyInlay.this, medienList);
					// Both bulk items are only added for a multiple selection. With one row
					// selected the menu stays empty and is not shown.
					if (medienList.getSelectedIndices().length > 1)
						mustPopupMenu.addMenuItem(getAppResStr("Mehrfach-Nachtrag") + "...", new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								generalActionBeginnung();
								new DlMedienNachtrag(getFrame()).present(medienList.getSelectedIdentifiers());
								loadValues();
								refreshMediaAmount();
								refreshBeschaed2();
							}
						});
					if (medienList.getSelectedIndices().length > 1)
						mustPopupMenu.addMenuItem(
								getAppResStr("Barcodes_nachdrucken"),
								new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										generalActionBeginnung();
										Identifier[] idArray = medienList
												.getSelectedIdentifiers();
										Vector<Identifier> ids = new Vector<Identifier>();
										// The new-entry placeholder is dropped, so the printed
										// count covers only existing items.
										for (Identifier identifier : idArray) {
											if (!identifier.isRepresentativeForNewEntry())
												ids.add(identifier);
										}
										ExistingBarcodePrint ebp = new ExistingBarcodePrint(ids, Parameter.getInstance().getBarcodeForm(), 0);
										ebp.print();
										setMessageToKeep(ids.size() + " "
												+ "Etiketten gedruckt");
									}
								});
	
					if (mustPopupMenu.getComponentCount() > 0) {
						Point absPos = GlobalInWui.getInstance().getAbsoluteLocationOf(medienList);
						// The menu is placed 20 px right of and 10 px above the click, relative to
						// the list's absolute screen position.
						mustPopupMenu.setLocation(
								new Point(
										(int) (absPos.getX() + e.getPoint().getX() + 20),
										(int) (absPos.getY() + e.getPoint().getY() - 10)));
						mustPopupMenu.setVisible(true);
					}
				}
			}
		});

		
		//
		// Medienetikettengenerator
		//

		buttonEtik = new MustButton(getAppResStr("Generieren"));
		buttonEtik.setToolTipText(getAppResStr("Medien_erzeugen_und_Barcodes_drucken"));
		append(buttonEtik);
		buttonEtik.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				// With an empty barcode, purchase fields still equal to the remembered last values
				// are cleared first.
				if (medienEtik.getText().length() == 0)
					resetPredefinedInputFields();
				if (checkAndUpdateAll()) { // Wichtig: zuerst speichern (und
											// sofern notwendig ID setzen),
											// erst dann
											// Etikettendruck-Dialog aufrufen!
					if (getAdministrationMode() != 2)
						loadValuesAfterId();
					// auch nach Values nach ID muss medienListe neu geladen
					// werden, sonst bekommt dazugeladenes Exemplar nicht die
					// Selektion. 
					medienList.loadValue();
					FrSbBarcodePrintWithMediaCreation dialog = new FrSbBarcodePrintWithMediaCreation(
							getFrame(),
							doKata1.getIdentifier());
					dialog.setVisible(true);

					// After a confirmed dialog the record is reloaded and, in a later event, the
					// last row (the new-entry placeholder) is selected.
					if (!dialog.isCanceled()) {
						loadValues();
						refreshMediaAmount();
						refreshBeschaed2();
						// select the last line after the list has been refreshed
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								medienList.setSelectedIndex(medienList.getItemCount() - 1); 
							}
						});
					}
				}
				generalActionEnding();
			}
		});

		mediaAmount = new JLabel();
		currentAttributeList.append(mediaAmount);

		// Condition overview label only when HINT_WHILE_RETURN_OF_MAX_LOAN is above zero; all uses
		// null-check it.
		if (Parameter.getInstance().getValueAsInt(Parameter.HINT_WHILE_RETURN_OF_MAX_LOAN) > 0) {
			zustaende = new JLabel();
			currentAttributeList.append(getAppResStr("Medienzustaende"), zustaende);
		}
		
		medienEtik = createTextField(getAppResStr("Medien-Barcode"), "MedienEtik");
		setToolTipText(getAppResStr("Eindeutige_Identifikation_fuer_die_Ausleihe"));

		medienDataListWithButtons.setFieldToReceiveFocusByButtonNewEvent(medienEtik);
		
		// Exactly one of rfidCollection and jumpToSerialNbr is created: RFID collection for the
		// professional edition with a reader and RFID_WRITE "O", otherwise the serial number jump.
		if (Global.isProfessional() && GlobalInWui.getInstance().gotRFID() && "O".equals(Parameter.getInstance().getValue(Parameter.RFID_WRITE)))
			rfidCollection = new MustCheckBox(getAppResStr("Zuordnung_ueber_RFID"));
		else
			jumpToSerialNbr = new MustCheckBox(getAppResStr("zur_Seriennummer_springen"));
		currentAttributeList.append(rfidCollection == null ? jumpToSerialNbr : rfidCollection);
		
		if (rfidCollection != null) {
			// Checking selects the new-entry row and focuses the barcode field; the RFID receiver
			// is switched and the generator button disabled while collection is on.
			rfidCollection.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (rfidCollection.isSelected()) {
						medienList.setSelectedIndex(medienList.getItemCount() - 1); 
						medienEtik.requestFocusInWindow();
					}
					setRfidInventory(rfidCollection.isSelected());
					controlGenerateButton();
				}
			});
		} else {
			jumpToSerialNbr.setToolTipText(getAppResStr("zur_Seriennummer_springen_TTT"));
		}
		
		antolinEtikett = createCheckBox("AntolinEti", getAppResStr("Antolin-etikettiert"));
		// Bound and saved like other fields but never shown here.
		antolinEtikett.setVisible(false);

		preis = createDecimalField(getAppResStr("Anschaffungspreis"), "Preis");
		setToolTipText(getAppResStr("Preis_in_XyWaehrung"));

		// With several currencies allowed, a non-empty VALID_CURRENCIES list becomes a fixed
		// choice, split on spaces, commas and semicolons. Example: "EUR, USD;CHF" gives three
		// entries, each using the code as key and label. An empty list falls back to a capitalized
		// free-text field.
		if (Parameter.getInstance().getValueAsBoolean(Parameter.DIFFERENT_CURRENCIES)) { 
			String currString = Parameter.getInstance().getValue(Parameter.VALID_CURRENCIES);
			if (currString.length() > 0) {
				StringTokenizer tokenizer = new StringTokenizer(currString, " ,;");
				KeyValuePairAlpha[] currencies = new KeyValuePairAlpha[tokenizer.countTokens()];
				// Starts at -1 so the first increment fills slot 0; the array was sized by
				// countTokens, so it fits exactly.
				int counter = -1;
				while (tokenizer.hasMoreTokens()) {
					counter++;
					String token = tokenizer.nextToken();
					currencies[counter] = new KeyValuePairAlpha(token, token);
				}
				createChoice(currencies, "Waehrung"); 
			} else {
				MustTextField waehrung = createTextField("Waehrung"); 
				waehrung.setCapitalization(true);
				waehrung.setToolTipText(getAppResStr("Waehrung"));
			}
		} else {
			append(getAppResStr("WaehrungsKuerzel"));
		}

		createComboBox(
				getAppResStr("Nichtverfuegbarkeit"),
				"NichtVfNi",
				new DoNichtVf(),
				"NichtVfBz");
		if (esr.getCurrentUser().isOrganisator())
			append(KeyButton.create(FrNichtVf.class));

		kaufDat = createDateField(getAppResStr("Kaufdatum"), "KaufDat");

		zugangsNr = createTextField(getAppResStr("Zugangsnummer"), "ZugangsNr");
		
		if (Global.areVersion61FunctionsToOffer()) {
			serienNr = createTextField(getAppResStr("Seriennummer"), A.SERIENNR);
			setToolTipText(getAppResStr("Seriennummer_TTT"));
			serienNr.addFocusListener(new FocusListener() {
				// With repeated input checked there is no default button; otherwise Enter triggers
				// the item OK button. Losing focus restores the main OK button.
				public void focusGained(FocusEvent e) {
					if (checkRepeatedInput.isSelected())
						getRootPane().setDefaultButton(null);
					else
						getRootPane().setDefaultButton(medienDataListWithButtons.btnSubOk);
				}
				public void focusLost(FocusEvent e) {
					getRootPane().setDefaultButton(buttonOk);
				}
			});
		}
		
		lieferant = createTextField(getAppResStr("Lieferant"), "LieferaBez", getDoMedienCreator());
		raum = createTextField(getAppResStr("Raum"), "RaumBez", 20, getDoMedienCreator());
		if (Parameter.getInstance().getValueAsBoolean(Parameter.SAVE_LOCATION)) {
			createComboBox(
					getAppResStr("Standort"),
					"StOrtNi",
					new DoStandort(),
					"StOrtBz");
			if (esr.getCurrentUser().isOrganisator())
				append(KeyButton.create(FrStandort.class));
		}

		if (Global.isProfessional()) {
			append("  " + getAppResStr("Inventurdatum") + ": ");
			createDateField("InventDat");
		}
		
		createComboBox(
				getAppResStr("Projekt"),
				"ProjektNi",
				new DoProjekt(),
				"ProjektBz");
		if (esr.getCurrentUser().isOrganisator())
			append(KeyButton.create(FrProjekt.class));
		beschaed = createTextField(getAppResStr("Beschaedigung"), "Beschaed",
				getDoMedienCreator());

		// Shows damages from doMedien1.getDynamicDamages prefixed with "+ "; refreshBeschaed2 also
		// shows the detail button only when that text is non-empty.
		beschaed2 = new JLabel();
		currentAttributeList.append("", beschaed2);
		buttonBeschaed = MustButton.create(getOpenImageName(), "...");
		buttonBeschaed.setToolTipText(getAppResStr("Beschaedigung"));
		currentAttributeList.append(buttonBeschaed);
		buttonBeschaed.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				FrBeschaedSl.getOrCreateMainInstance(getFrame(), doMedien1.getIdentifyValueInt()).open();
			}
		});

		zustand = createIntField(getAppResStr("Medienzustand"), "Zustand");
		append(getAppResStr("mal_ausgeliehen"));
		setToolTipText(getAppResStr("Zustand_TTT"));
		// Shows a condition of 0 instead of leaving the field blank.
		zustand.setShowZero(true);
		
		mediaState = new MediaStatusLabel(doMedien1);
		currentAttributeList.append(getAppResStr("Status"), mediaState);
		
		lendingInfo = new LendingInfoLabel(doMedien1);
		
		if (Global.isProfessional()) {
			currentAttributeList.append(getAppResStr("Zuletzt_ausgeliehen"), historyHint);
			buttonHistory = MustButton.create(getOpenImageName(), "...");
			currentAttributeList.append(buttonHistory);
			buttonHistory.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					generalActionBeginnung();
					StandardDialog.presentText(getFrame(), doMedien1.getHistoryAll(esr), getAppResStr("Zuletzt_ausgeliehen"));
				}
			});
			buttonBeschaedPlus = new MustButton(getAppResStr("Beschaedigung") + " +");
			buttonBeschaedPlus.setToolTipText(getAppResStr("Beschaedigung_dokumentieren"));
			buttonBeschaedPlus.setVisible(false);
			currentAttributeList.append(buttonBeschaedPlus);
			buttonBeschaedPlus.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					generalActionBeginnung();
					final FrBeschaedPr frBeschaedPr = new FrBeschaedPr();
					// The new damage is tied to the item and its last loan; the callback refreshes
					// the damage label and reports the damage name.
					frBeschaedPr.newInput(doMedien1.getIdentifyValueInt(),
							doMedien1.getLastLoanNi(),
							new Callback() {
								public void callback() {
									refreshBeschaed2();
									setMessageToKeep(getAppResStr("Neue_Beschaedigung") + ": "
											+ frBeschaedPr.getBeschaedBz());
								}
							});
				}
			});
			currentAttributeList.append(getAppResStr("Ausleihen_insgesamt"), lendingInfo);
		}

		// The item tab is the last one added so far. The listener focuses the barcode field
		// whenever this tab is chosen while the new-entry row is selected.
		indexOfItemsPane = mustTabbedPane.getTabCount() - 1; // last
		mustTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Logger.getInstance().debug(getClass(), "tabbed pane changed, selected index = " + mustTabbedPane.getSelectedIndex());
				if (mustTabbedPane.getSelectedIndex() == indexOfItemsPane
						&& medienList.getSelectedIndex() == medienList.getItemCount() - 1)
					medienEtik.requestFocusInWindow(); // Exemplare-Tab: Fokus auf Mediennummer
			}
		});
	}

	private void resetLastValues() {
		lastKaufDat = null;
		lastPreis = 0.0;
		lastLieferant = "";
		lastRaum = "";
		lastZustand = 0;
	}
	
	/**
	 * Filled in as edit-begin values, so the presets count as the field's starting value rather
	 * than as user edits.
	 */
	private void presetInputFieldsWithLastValues() {
		kaufDat.setEditBeginValue(lastKaufDat);
		preis.setDoubleAsEditBeginValue(lastPreis);
		lieferant.setTextAsEditBeginValue(lastLieferant);
		raum.setTextAsEditBeginValue(lastRaum);
		zustand.setIntAsEditBeginValue(lastZustand);
	}
	
	
	/**
	 * Builds the digital tab. Adding licenses first saves the record when the mode is not 2, and
	 * only after a successful save reloads by ID and passes the dialog's text to the license
	 * table.
	 */
	protected void createLizenz() {

		currentDataObject = doKata1;
		
		newPanel(getAppResStr("Digital"));

		createTextField(getAppResStr("Artikelnummer"), "eBookArtNr");
		
		final LizenzTable lizenzListInlay = new LizenzTable(doKata1, this);
		registerDataComponent(lizenzListInlay);
		
		MustButton buttonNew = new MustButton(getAppResStr("Hinzufuegen"), "add", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				boolean isToPerform = true;
				if (getAdministrationMode() != 2)
					isToPerform = checkAndUpdateAll();
				if (isToPerform) {
					loadValuesAfterId();
					String input = StandardDialog.getStringInputBig(null, getAppResStr("Hinzufuegen"), "");
					lizenzListInlay.addLicenses(input);
				}
				generalActionEnding();
			}
		});
			
		currentAttributeList.appendInfoLine(" ");
		currentAttributeList.append(getAppResStr("Lizenzen"), buttonNew);
		currentAttributeList.appendFullRowSpan(new JScrollPane(lizenzListInlay));
	}

	
	private String getOpenImageName() {
		String openImageName = "Open16.gif";
		// A font size of 16 or more picks the 24 px icon; for example 14 keeps Open16.gif.
		if (Global.getInstance().getParametersFromPropertyFiles().getFontSize() >= 16) {
			openImageName = "Open24.gif";
		}
		return openImageName;
	}

	
	protected void setMedartIndex(int medartIndex) { // TODO to abstract class
		this.medartIndex = medartIndex;
	}
	
	
	/**
	 * Preselects the media type chosen by medartIndex and marks it to be saved even if left
	 * unchanged, before the superclass applies its defaults.
	 */
	public void setDefaultValues() {
		medArtKb.setSelectedIdentifierAsBeginValue(new Identifier(DoMedArt.StaticShortDescriptions[medartIndex]));
		medArtKb.setToSaveEvenIfNotModified(true);
		super.setDefaultValues();
	}
	
	
	/**
	 * Subclasses matched by isImportByISSN search by ISSN, all others by ISBN. The listener and
	 * setCatalogDataFetchThread come before start so threadDone always finds the thread.
	 */
	private void importThread() {
		CatalogDataFetchThread thread = new CatalogDataFetchThread(esr);
		BatchThreadControllerFrame controller = new BatchThreadControllerFrame();
		controller.setTitle(getAppResStr("Internet_Search"));
		
		if (isImportByISSN()) {
			thread.setISSN(iSSN.getText());
		} else {
			thread.setISBN(iSBN.getText());
		}
		
		thread.addThreadDoneListener(this);
		setCatalogDataFetchThread(thread);
		thread.setThreadController(controller);
		thread.start();
	}
	

	/**
	 * Downloads a cover for the current ISBN on its own thread into a "temp" folder under the
	 * image directory. The image is shown only if the inlay is still visible and the ISBN text is
	 * the one searched for.
	 */
	private void imageImport() {
		Runnable runnable = new Runnable() {
			public void run() {
				if (imageFetcher == null)
					imageFetcher = new ImageFetcher();
				String isbn = iSBN.getText();
				String tempImagePath = ParamLoc.getImageDirectoryPath() + File.separatorChar + "temp";
				String effectiveFilePath = imageFetcher.fetchAndSave(isbn, tempImagePath);
				if (effectiveFilePath != null) {
					if (KataPropertyInlay.this.isVisible() && iSBN.getText().equals(isbn)) // Aenderungen der ISBN Nummer, waehrend Suche aktiv ist, ignorieren.
						imageViewer.loadImageByCompletePathAsNew(effectiveFilePath);
				}
			}
		};
		new MustThread(runnable).start();
	}
	
	
	/**
	 * Runs after the superclass constructor has built all fields. It registers the status labels
	 * as presentables of the item list and wires the ISBN, ISSN and barcode field listeners.
	 */
	private void creationEnding() {
		setPreferredFocusField(titel);
		medienList.setPresentables(new Presentable [] {
				mediaState,
				historyHint,
				lendingInfo, });
		
		if (iSBN != null)
			iSBN.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				importButton.setEnabled(Global.getInstance().isIsbnValid(iSBN.getText()));
				}
			});
		if (iSBN != null)
			iSBN.addContentChangeListener(new ContentChangeListener() {
				public void contentChanged(int changeType) {
					importButton.setEnabled(Global.getInstance().isIsbnValid(iSBN.getText()));
				}
			});
		
		// Nach jedem focus loss eine Warnung bzw. ein Hinweis, wenn es bereits einen Eintrag mit der angegebenen ISBN gibt
		if (importButton != null && iSBN != null && importButton.isVisible())
			iSBN.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					getRootPane().setDefaultButton(importButton);
				}
				public void focusLost(FocusEvent e) {
					// Only non-empty text that differs from the last checked value is looked up,
					// within the selected client or client 0 when there is no client box. The text
					// is remembered even when no duplicate is found.
					if (iSBN.getText().length() > 0
							&& !iSBN.getText().equals(lastIsbnDoubleCheck)) {
						if (doKata2 == null)
							doKata2 = new DoKata(esr);
						if (doKata2.loadByISBN(
								iSBN.getText(),
								(mandant != null ? mandant
										.getSelectedIdentifier()
										.getIntIdentifier() : 0)
								))
							if (doKata2.getIdentifyValueInt() != doKata1.getIdentifyValueInt()) {
								iSBN.requestFocusInWindow();
								iSBN.selectAll();
								Global.getInstance().playSoundConcerning("bus_horn.wav");
								setMessageToKeep(
										getAppResStr("Achtung_Es_gibt_bereits_einen_Eintrag_mit_dieser_ISBN"),
										iSBN);
							}
						lastIsbnDoubleCheck = iSBN.getText();
					}
					getRootPane().setDefaultButton(buttonOk);
				}
			});

		if (iSSN != null)
			iSSN.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				importButton.setEnabled(Global.getInstance().isIssnValid(iSSN.getText()));
				}
			});
		
		medienEtik.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				// ob "neues" Exemplar angelegt wird, das laesst sich an der
				// Exemplarliste ableiten, hier aber/noch sind die Feldinhalte
				// noch nicht mit neuen Daten gefuellt
				if (checkRepeatedInput.isSelected())
					getRootPane().setDefaultButton(null);
				else
					getRootPane().setDefaultButton(medienDataListWithButtons.btnSubOk);
			}

			public void focusLost(FocusEvent e) {
				getRootPane().setDefaultButton(buttonOk);
			}
		});

	}
	
	
	/**
	 * Uses a text area when catchwords go on separate lines, otherwise a text field with " ; "
	 * separators. The picked term is appended unless the existing text already contains it; this
	 * is a substring test, so a picked "Tier" counts as present inside "Tiere". Example: "Wald"
	 * added to "Tiere" gives "Tiere ; Wald".
	 */
	protected void createCatchwordWithButton() {
		if (Parameter.getInstance().isCatchwordNewLine()){
			catchwordTA = createTextArea(getAppResStr("Schlagworte"), "Schlagwort");
			setToolTipText(getAppResStr("Trennung_mit_Semikolon"));
			catchwordTextComponent = catchwordTA;
		}
		else {
			catchwordTF = createTextField(getAppResStr("Schlagworte"), "Schlagwort");
			setToolTipText(getAppResStr("Trennung_mit_Semikolon"));
			catchwordTextComponent = catchwordTF;
		}
		
		MustButton schlagwButton = new MustButton(getTranslation("TEXT_CHOOSE_BUTTON"));
		append(schlagwButton);
		schlagwButton.addActionListener(new ActionListener() {
			public void actionPerformed(
					ActionEvent e) {
				generalActionBeginnung();
				if (catchwordSelection == null)
					catchwordSelection = new CatchwordSelection();
				catchwordSelection.open(new Callback() {
					public void callback() {
						generalActionBeginnung();
						if (catchwordTextComponent.getText().contains(
								catchwordSelection.getSelectedItem()))
							setMessageToKeep(
									getAppResStr("Schlagwort_bereits_zugeordnet"),
									catchwordSelection);
						else {
							String newCatchword = catchwordTextComponent.getText();
							if (catchwordTextComponent.getText().length() > 0) {
								if (Parameter.getInstance().isCatchwordNewLine())
									newCatchword = newCatchword + '\n';
								else
									newCatchword = newCatchword + " ; "; // classic
							}
							newCatchword = newCatchword + catchwordSelection.getSelectedItem();
							catchwordTextComponent.setText(newCatchword);
						}
						generalActionEnding();
					}
				});
				generalActionEnding();
			}
		});
	}
	
	
	/**
	 * Same picker pattern as the catchwords, but it fills interKreis, shares the static
	 * interestSelection window and follows the catchword line setting for its separator.
	 */
	protected void createInterestWithButton() {
		interKreis = createTextField(getAppResStr("Interessenskreise"),
				"InterKreis",
				getDoInterKreisCreator());
		
		MustButton schlagwButton = new MustButton(getTranslation("TEXT_CHOOSE_BUTTON"));
		append(schlagwButton);
		schlagwButton.addActionListener(new ActionListener() {
			public void actionPerformed(
					ActionEvent e) {
				generalActionBeginnung();
				if (interestSelection == null)
					interestSelection = new InterestSelection();
				interestSelection.open(new Callback() {
					public void callback() {
						generalActionBeginnung();
						if (interKreis.getText().contains(
								interestSelection.getSelectedItem()))
							setMessageToKeep(
									getAppResStr("Interessenskreis_bereits_zugeordnet"),
									interestSelection);
						else {
							String newCatchword = interKreis.getText();
							if (interKreis.getText().length() > 0) {
								if (Parameter.getInstance().isCatchwordNewLine())
									newCatchword = newCatchword + '\n';
								else
									newCatchword = newCatchword + " ; "; // classic
							}
							newCatchword = newCatchword + interestSelection.getSelectedItem();
							interKreis.setText(newCatchword);
						}
						generalActionEnding();
					}
				});
				generalActionEnding();
			}
		});
		
		if (esr.getCurrentUser().isOrganisator())
			append(KeyButton.create(FrInterKreis.class));
	}
	
	
	/**
	 * Consumed once by the next newInput, which presets the ISBN and then clears it.
	 */
	public void setPredeterminedISBN(String predeterminedISBN) {
		this.predeterminedISBN = predeterminedISBN;
	}
	
	
	private void reset() {
		importButton.setEnabled(false);
	}

	
	/**
	 * Opens a new record only when the current one may be abandoned. A given CatalogData is
	 * applied even if newInput returned false.
	 */
	public boolean newInputIfVacant() {
		return newInputIfVacant(null);
	}
	
	public boolean newInputIfVacant(CatalogData preAllocation) {
		boolean result = false;
		if (isCancelAllowed()) {
			result = newInput();
			if (preAllocation != null)
				preAllocate(preAllocation);
		}
		return result;
	}


	/**
	 * Stops and closes the inlay when the catalog evaluation limit is exceeded. Otherwise it
	 * clears the item presets and every hint label, applies a predetermined ISBN, defaults the
	 * client to the user's client when above zero, and sets today's purchase date if none is set.
	 */
	public boolean newInput() {
		if (Global.getInstance().isExceededEvaluationForCatalog()) {
			GlobalInWui.getInstance().handleCatalogExceedance(getFrame());
			closeInstance();
			return false;
		}
		resetLastValues();
		controlGenerateButton();
		boolean result = super.newInput();
		mediaAmount.setText("");
		if (zustaende != null)
			zustaende.setText("");
		beschaed2.setText("");
		buttonBeschaed.setVisible(false);
		buttonBeschaedPlus.setVisible(false);
		mediaState.setText("");
		historyHint.setText("");
		duplicateHint.setText("");
		if (duplRow != -1)
			((AttributeList)tabAttributeList.get(0)).setRowVisible(duplRow, false);
		if (buttonHistory != null)
			buttonHistory.setVisible(false);
		lendingInfo.setText("");
		
		reset();
		if (predeterminedISBN != null) {
			iSBN.setTextAsEditBeginValue(predeterminedISBN);
		}
		predeterminedISBN = null;
		
		// If both ISBN and ISSN fields exist, the ISSN check runs last and decides whether the
		// import button is enabled.
		if (iSBN != null)
			importButton.setEnabled(Global.getInstance().isIsbnValid(iSBN.getText()));
		if (iSSN != null)
			importButton.setEnabled(Global.getInstance().isIssnValid(iSSN.getText()));
		
		if (mandant != null) {
			int mandantNi = esr.getCurrentUser().getMandator();
			if (mandantNi > 0)
				mandant.setEditBeginValue(new Identifier(mandantNi));
		}
		
		if (kaufDat.getSqlDate() == null)
			kaufDat.setTodayValue();
		
		buttonReservation.setVisible(false);
		controlKurse();
		
		return result;
	}
	

	/**
	 * Same limit check as newInput; after copying, the course choice is switched to administration
	 * mode 3.
	 */
	protected void copyAfterId() {
		if (Global.getInstance().isExceededEvaluationForCatalog()) {
			GlobalInWui.getInstance().handleCatalogExceedance(getFrame());
			closeInstance();
			return;
		}
		resetLastValues();
		super.copyAfterId();
		if (kursChoice != null)
			kursChoice.setAdminstrationMode(3);
	}
	
	
	protected void loadValues(DataObject dataObjectToLoadOnly) {
		super.loadValues(dataObjectToLoadOnly);
		controlKurse();
	}
	
	
	/**
	 * The RFID collection checkbox is unchecked before loading. After loading, every hint label is
	 * refreshed, and the duplicate row and history button are shown only when their text is
	 * non-empty.
	 */
	public void loadValues(Identifier identifier) {
		resetLastValues();
		if (rfidCollection != null)
			rfidCollection.setSelected(false);
		controlGenerateButton();
		super.loadValues(identifier);
		refreshMediaAmount();
		if (zustaende != null)
			refreshZustaende();
		refreshBeschaed2();
		mediaState.loadValue();
		historyHint.loadValue();
		duplicateHint.loadValue();
		if (duplRow != -1)
			((AttributeList)tabAttributeList.get(0)).setRowVisible(duplRow, !"".equals(duplicateHint.getText()));
		if (buttonHistory != null)
			buttonHistory.setVisible(!"".equals(historyHint.getText()));
		lendingInfo.loadValue();
		
		// Pending reservations are shown as a kept message each time a record is loaded.
		String reservation = doKata1.getReservations();
		if (reservation.length() > 0)
			setMessageToKeep(getAppResStr("Vormerkung") + ":  " + reservation);
		
		reset();
		if (iSBN != null)
			importButton.setEnabled(Global.getInstance().isIsbnValid(iSBN.getText()));
		if (iSSN != null)
			importButton.setEnabled(Global.getInstance().isIssnValid(iSSN.getText()));
		
		buttonReservation.setVisible(lendTransaction.isReserved(identifier.getIntIdentifier()));
		
		controlKurse();
	}
	
	
	/**
	 * Opens the item tab and selects the first line that starts with the barcode. This is a prefix
	 * match, so "47" selects "4711 - <lent>" if that line comes first.
	 */
	protected void showMedium(String medienEtik) {
		Logger.getInstance().debug(
				getClass(), "showing media " + medienEtik);
		mustTabbedPane.setSelectedIndex(getExemplarTabIndex() + additionalTabsBeforeExemplarangaben);
		Logger.getInstance().debug(getClass(), "medienList.getItemCount() = " + medienList.getItemCount());
		String etikLine;
		for (int i = 0; i < medienList.getItemCount(); i++) {
			etikLine = (String)medienList.getModel().getElementAt(i);
			if (etikLine.startsWith(medienEtik)) {
				Logger.getInstance().debug(
						getClass(), "selecting medien list index " + i);
				medienList.setSelectedIndex(i);
				medienList.ensureIndexIsVisible(i);
				break;
			}
		}
	}
	
	
	private void refreshMediaAmount() {
		Logger.getInstance().debug(getClass(), "refreshing amount");
		// The placeholder row is not counted. The overview appears only for two or more items: 3
		// lines give 2 items and an overview, 2 lines give 1 item and an empty label.
		int amount = medienList.getItemCount() - 1; // without the line for a new entry
		String hint = "";
		if (amount > 1)
			hint = doKata1.getAmountOverview(esr, true);
		mediaAmount.setText(hint);
	}
	
	
	private void refreshZustaende() {
		if (zustaende != null)
			zustaende.setText(doKata1.getZustaende(sd));
	}
	

	private void refreshBeschaed2() {
		Logger.getInstance().debug(getClass(), "refreshing beschaed");
		String text = doMedien1.getDynamicDamages();
		if (!"".equals(text))
			text = "+ " + text;
		beschaed2.setText(text);
		buttonBeschaed.setVisible(!"".equals(text));
		
		// Damage documentation is offered only when the item has a last loan number above zero.
		buttonBeschaedPlus.setVisible(doMedien1.getLastLoanNi() > 0);
	}
	

	abstract protected int getExemplarTabIndex();

	
	/**
	 * Short title from the loaded record plus the superclass title hint.
	 */
	protected String getEntryDescription() {
		return doKata1.getText("RAKkurz") + getTitleHint();
	}

	
	protected void dialogPrepared() {
		super.dialogPrepared();
		// In administration mode 3 with CLASSMARK_ADD_ON_IS_COUNTER set, the call number suffix is
		// emptied; saveValues calls setClassMarkCounterIfApplicable under the same parameter.
		if (getAdministrationMode() == 3
				&& Parameter.getInstance().getValueAsBoolean(Parameter.CLASSMARK_ADD_ON_IS_COUNTER)
				&& signFort != null) {
			signFort.setText("");
		}
	}
	
	
	public void setCatalogDataFetchThread(CatalogDataFetchThread catalogDataFetchThread) {
		this.catalogDataFetchThread = catalogDataFetchThread;
	}

	
	/**
	 * Final state 0 applies the fetched data; null data ends silently. State 9 opens the first
	 * non-catalog response as a local HTML file in the browser if there was one, then reports the
	 * event message or a generic import error. Other states are ignored, and messages go through
	 * invokeLater.
	 */
	public void threadDone(final ThreadDoneEvent e) {
		switch (e.getFinalState()) {
		case 0:
			CatalogData catalogData = catalogDataFetchThread.getCatalogData();
			if (catalogData == null)
				return;
			// preAllocate runs on the thread delivering this event, while the message is queued to
			// the event thread.
			preAllocate(catalogData);
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					setMessage(getAppResStr("Daten_ergaenzt") + " ("
							+ catalogDataFetchThread.getShortSource() + ")");
				}
			});
			break;
		case 9:
			if (catalogDataFetchThread != null
					&& catalogDataFetchThread.getFirstNonCatalogDataURL() != null) {
				// show html response if no catalog record fits
				String responseFileName = Global.getPerpustakaanUserDataDir() + File.separator + "response.html";
				HTMLSource htmlSource = new HTMLSource();
				htmlSource.writeToFile(
						catalogDataFetchThread.getFirstNonCatalogDataURL(),
						responseFileName);
				Browser.visitURL(responseFileName);
			}
			if (e.getEventMessage() != null)
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						setMessage(e.getEventMessage());
					}
				});
			else
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						setMessage(getAppResStr("Fehler_beim_Import"));
					}
				});
			break;
		}
	}

	
	/**
	 * Fills only empty fields, as edit-begin values, so nothing the user typed is overwritten.
	 * Exceptions: a title starting with "ISBN " is replaced, a publication year of 0 counts as
	 * empty, and a zero or unparsable normal price is replaced.
	 */
	public void preAllocate(CatalogData catalogData) {
		if (autor != null && autor.getText().equals(""))
			autor.setTextAsEditBeginValue(catalogData.autor);
		if (verfWerk != null)
			verfWerk.setEditBeginSelected(catalogData.verfasserWerk);
		if (titel != null && (titel.getText().equals("")
				|| titel.getText().startsWith("ISBN ")))
			titel.setTextAsEditBeginValue(catalogData.titel);
		if (abwTitel1 != null && abwTitel1.getText().equals(""))
			abwTitel1.setTextAsEditBeginValue(catalogData.abwTitel1);
		if (abwTitel2 != null && abwTitel2.getText().equals(""))
			abwTitel2.setTextAsEditBeginValue(catalogData.abwTitel2);
		if (koerpers != null && koerpers.getText().equals(""))
			koerpers.setTextAsEditBeginValue(catalogData.koerpers);
		if (einhSaTit != null && einhSaTit.getText().equals(""))
			einhSaTit.setTextAsEditBeginValue(catalogData.einhSaTit);
		if (untTitel != null && untTitel.getText().equals(""))
			untTitel.setTextAsEditBeginValue(catalogData.untTitel);
		if (bandangabe != null && bandangabe.getText().equals(""))
			bandangabe.setTextAsEditBeginValue(catalogData.bandangabe);
		if (nebenEintr != null && nebenEintr.getText().equals(""))
			nebenEintr.setTextAsEditBeginValue(catalogData.nebenEintr);
		if (herausgeb != null && herausgeb.getText().equals(""))
			herausgeb.setTextAsEditBeginValue(catalogData.herausgeb);
		if (uebersetzt != null && uebersetzt.getText().equals(""))
			uebersetzt.setTextAsEditBeginValue(catalogData.uebersetzt);
		if (verlag != null && verlag.getText().equals(""))
			verlag.setTextAsEditBeginValue(catalogData.verlag);
		if (verlagsort != null && verlagsort.getText().equals(""))
			verlagsort.setTextAsEditBeginValue(catalogData.verlagsort);
		if (erschJahr != null && erschJahr.getIntValue() == 0)
			erschJahr.setIntAsEditBeginValue(catalogData.erschJahr);
		if (reihe != null && reihe.getText().equals(""))
			reihe.setTextAsEditBeginValue(catalogData.reihe);
		if (systemId != null && systemId.getText().equals(""))
			systemId.setTextAsEditBeginValue(catalogData.systemId);
		if (signFort != null && signFort.getText().equals(""))
			signFort.setTextAsEditBeginValue(catalogData.signFort);
		if (signTeil3 != null && signTeil3.getText().equals(""))
			signTeil3.setTextAsEditBeginValue(catalogData.signTeil3);
		if (auflage != null && auflage.getText().equals(""))
			auflage.setTextAsEditBeginValue(catalogData.auflage);
		if (erschBem != null && erschBem.getText().equals(""))
			erschBem.setTextAsEditBeginValue(catalogData.erschBem);
		if (umfang != null && umfang.getText().equals(""))
			umfang.setTextAsEditBeginValue(catalogData.umfang);
		// The ISBN is replaced when the catalog ISBN is non-empty and either the field is empty,
		// or areIsbnEqual accepts both and the catalog form is longer. Example: a 10-character
		// field value and an equal 13-character catalog value is upgraded.
		if (iSBN != null
				&& catalogData.ISBN.length() > 0
				&& (CatalogData.areIsbnEqual(iSBN.getText(), catalogData.ISBN)
						&& catalogData.ISBN.length() > iSBN.getText().length()
						|| iSBN.getText().length() == 0))
			iSBN.setTextAsEditBeginValue(catalogData.ISBN);
		if (illust != null && illust.getText().equals(""))
			illust.setTextAsEditBeginValue(catalogData.illust);
		if (beilagen != null && beilagen.getText().equals(""))
			beilagen.setTextAsEditBeginValue(catalogData.beilagen);
		if (fussnote != null && fussnote.getText().equals(""))
			fussnote.setTextAsEditBeginValue(catalogData.fussnote);
		if (catchwordTextComponent != null
				&& catchwordTextComponent.getText().equals("")) {
			
			// The edit-begin setter exists only on the Must text types; any other component gets
			// plain setText.
			if (catchwordTextComponent instanceof MustTextField)
				((MustTextField)catchwordTextComponent).setTextAsEditBeginValue(catalogData.schlagwort);
			else if (catchwordTextComponent instanceof MustTextArea)
				((MustTextArea)catchwordTextComponent).setTextAsEditBeginValue(catalogData.schlagwort);
			else
				catchwordTextComponent.setText(catalogData.schlagwort);
		}
		if (bestNr != null && bestNr.getText().equals(""))
			bestNr.setTextAsEditBeginValue(catalogData.bestNr);
		if (annotation != null && annotation.getText().equals(""))
			annotation.setTextAsEditBeginValue(catalogData.annotation);
		if (infoLink != null && infoLink.getText().equals(""))
			infoLink.setTextAsEditBeginValue(catalogData.infoLink);
		if (normalPreis != null
				&& normalPreis.getDoubleValueOrZeroIfInvalid() == 0)
			// edit begin value as new
			normalPreis.setDoubleAsEditBeginValue(catalogData.preis);
	}

	
	/**
	 * On the main OK button, the same RFID tag write as on the item OK button runs, but only while
	 * the item OK button is enabled; a failed write cancels saving.
	 */
	public void actionPerformed(ActionEvent e) {
		generalActionBeginnung();
		boolean superAction = true;
		if (e.getSource().equals(buttonOk)
				&& medienDataListWithButtons.btnSubOk.isEnabled()
				&& medienEtik.isModified() && "P".equals(Parameter.getInstance().getValue(
              Parameter.RFID_WRITE))
        		&& (noRFID == null || !noRFID.isSelected())
        		&& GlobalInWui.getInstance().gotRFID() && isMedienEtikAccepted()
        		&& !GlobalInWui.getInstance().getRFIDController().writeItemId(medienEtik.getText(), medArtKb.getSelectedIdentifier().getStringIdentifier())) {
  		setMessageToKeep(
  				getAppResStr("Fehlgeschlagen"),
  				medienEtik);
  		superAction = false;
    }
		if (superAction) {
			// With no barcode entered, preset purchase fields still equal to the last values are
			// cleared before the superclass saves.
			if (e.getSource() == buttonOk
					&& medienEtik.getText().length() == 0)
				resetPredefinedInputFields();
			super.actionPerformed(e);
		}
	}
	
	
	/**
	 * Each field is cleared only if it is to be saved and still equals its remembered value.
	 * Example: lastPreis 12.5 and a price of 12.5 resets it to 0, while 13.0 is kept. An
	 * unparsable price is always reset to 0.
	 */
	private void resetPredefinedInputFields() {
		if (kaufDat.isToSave() && kaufDat.getSqlDate().equals(lastKaufDat))
			kaufDat.setEditBeginValue(null);
		try {
			if (preis.isToSave() && preis.getDoubleValue() == lastPreis)
				preis.setDoubleValue(0);
		} catch (ParseException e1) {
			preis.setDoubleValue(0);
		}
		if (lieferant.isToSave() && lieferant.getText().equals(lastLieferant))
			lieferant.setText("");
		if (raum.isToSave() && raum.getText().equals(lastRaum))
			raum.setText("");
		if (zustand.isToSave() && zustand.getIntValue() == lastZustand)
			zustand.setIntValue(0);
	}

	
	/**
	 * Checks in order and stops at the first failure, keeping a message: a media type must be
	 * chosen, the purchase code must be unique, and the lend code must be unique and must not
	 * match any item barcode. In mode 2, replacing an existing code needs confirmation, and
	 * finally the barcode rules must pass.
	 */
	public boolean isInputAccepted() {
		// force specific choices to be set, done here, because of lack in
		// individual ordination of functionality
		if (!medArtKb.isSpecialChoice()) {
			setMessageToKeep(
					getAppResStr("Medienart_muss_angegeben_werden"),
					medArtKb);
			medArtKb.requestFocusInWindow();
			return false;
		}

		if (kaufCode != null && !kaufCode.getText().equals("")) {
			if (doKata2 == null)
				doKata2 = new DoKata(esr);
			if (doKata2.loadByKaufcode(kaufCode.getText()))
				if (doKata2.getIdentifyValueInt() != doKata1.getIdentifyValueInt()) {
					setMessageToKeep(
							getAppResStr("Kauf-Code_bereits_vorhanden"),
							kaufCode);
					return false;
				}
		}
		if (leihCode != null && !leihCode.getText().equals("")) {
			if (doKata2 == null)
				doKata2 = new DoKata(esr);
			if (doKata2.loadByLeihcode(leihCode.getText()))
				if (doKata2.getIdentifyValueInt() != doKata1.getIdentifyValueInt()) {
					setMessageToKeep(
							getAppResStr("Leih-Code_bereits_vorhanden"),
							leihCode);
					return false;
				}
			// A lend code equal to an existing item barcode is rejected, even on the record that
			// owns that item.
			if (doMedien2.loadByBarcode(leihCode.getText())) {
				setMessageToKeep(
						getAppResStr("Leih-Code_und_Medienbarcode-Ueberschneidung"),
						leihCode);
				return false;
			}
		}
		
		if (getAdministrationMode() == 2
				&& kaufCode != null && kaufCode.isModified()
				&& kaufCode.getEditBeginValue().length() > 0
				&& !StandardDialog.generalConfirme(getFrame(),
						getAppResStr("Sind_Sie_sicher?"),
						new String[] {getAppResStr("Soll_das_bestehende_Etikett_ersetzt_werden?"),})) {
			return false;
		}

		if (getAdministrationMode() == 2
				&& leihCode != null && leihCode.isModified()
				&& leihCode.getEditBeginValue().length() > 0
				&& !StandardDialog.generalConfirme(getFrame(),
						getAppResStr("Sind_Sie_sicher?"),
						new String[] {getAppResStr("Soll_das_bestehende_Etikett_ersetzt_werden?"),})) {
			return false;
		}

		if (!isMedienEtikAccepted())
			return false;
		
		return true;
	}

	
	/**
	 * Rejects a barcode that looks typed with caps lock, or that belongs to another item. It asks
	 * before replacing an existing barcode, holds back the save so the serial number can be
	 * scanned next, and in RFID_WRITE "P" mode needs a ready reader and a non-empty barcode.
	 */
	private boolean isMedienEtikAccepted() {
		if (!medienEtik.getText().equals(""))
			if (StringFunctions.seemsToBeCapsLock(medienEtik.getText())) {
				Global.getInstance().playOther();
				setMessageToKeep(
						getAppResStr("Bitte_deaktivieren_Sie_die_Umschalttaste"),
						medienEtik);
				return false;
			} else {
				// Guards doMedien2 while the duplicate lookup loads it, since the RFID handler
				// uses the same object.
				synchronized (doMedien2) {
					if (medienEtik.isModified()
							// Wenn noch kein Medienbarcode vergeben ist, kann es schon gar keinen zu verhindernden Doppeleintrag geben.
							&& doMedien2.loadByBarcode(medienEtik.getText())
							&& doMedien2.getIdentifyValueInt() != doMedien1.getIdentifyValueInt()) {
						Global.getInstance().playBadNbr();
						setMessageToKeep(
								getAppResStr("Mediennummer_bereits_vorhanden"),
								medienEtik);
						return false;
					}
				}
			}

		// Unlike the code confirmations in isInputAccepted, this one is asked in any
		// administration mode.
		if (medienEtik.isModified()
				&& medienEtik.getEditBeginValue().length() > 0
				&& !StandardDialog.generalConfirme(getFrame(),
						getAppResStr("Sind_Sie_sicher?"),
						new String[] {
								getAppResStr("Soll_das_bestehende_Etikett_ersetzt_werden?"),})) {
			return false;
		}
		
		// With the jump option on, a filled barcode, an empty serial number and focus still in the
		// barcode field, focus moves to the serial number and the save is held back until that is
		// entered.
		if (serienNr != null
				&& jumpToSerialNbr != null
				&& jumpToSerialNbr.isSelected() && !"".equals(medienEtik.getText()) && "".equals(serienNr.getText()) 
				&& medienEtik.hasFocus()) {
			// noch nicht fertig "gescannt"
			serienNr.requestFocusInWindow();
			return false;
		}

		if (Global.isRfidModule())
			if ("P".equals(Parameter.getInstance().getValue(Parameter.RFID_WRITE)) && (noRFID == null || !noRFID.isSelected())) {
				if (medienEtik.isModified()) {
					if (!GlobalInWui.getInstance().gotRFID()) {
						Logger.getInstance().debug(getClass(), getAppResStr("Arbeitsplatz_ohne_RFID-Funktion"));
						Global.getInstance().playOther();
						setMessageToKeep(
	              getAppResStr("Arbeitsplatz_ohne_RFID-Funktion"),
	              medienEtik);
						return false;
          } else if (!GlobalInWui.getInstance().getRFIDController().isOpen()) {
          	Logger.getInstance().debug(getClass(), getAppResStr("RFID-Hardware_nicht_bereit"));
  					setMessageToKeep(
  					getAppResStr("RFID-Hardware_nicht_bereit"),
  					medienEtik);
  					return false;
        	}
					// Only applies while the item OK button is enabled, so an empty barcode is
					// refused only when an item row can be saved.
					if (medienEtik.getText().equals("") && medienDataListWithButtons.btnSubOk.isEnabled()) {
						Global.getInstance().playOther();
						setMessageToKeep(getAppResStr("Angabe_erforderlich"),
								medienEtik);
						return false;
					}
				}
			}
		return true;
	}

	
	private void controlGenerateButton() {
		// Generating labels is disabled while RFID collection is switched on.
		buttonEtik.setEnabled(rfidCollection == null || !rfidCollection.isSelected());
	}
	

	/**
	 * After a successful save in mode 1 or 3 with automatic label printing, the record is reloaded
	 * to get its stored call number. A non-empty call number is then buffered or printed at once;
	 * an empty one prints nothing.
	 */
	protected boolean checkAndUpdateAll() { // implemented here to handle autoamtic sigature print
		boolean updateDone = super.checkAndUpdateAll();
		
		if (updateDone
				&& (getAdministrationMode() == 1
				|| getAdministrationMode() == 3)
				&& Parameter.getInstance().isAutomaticLabelPrint()) {
			doKata1.load(doKata1.getIdentifier());
			if (doKata1.getSignature().length() > 0) {
				if (Parameter.getInstance().isBufferedLabelPrint())
					Global.getInstance().addLabel(doKata1);
				else
					new LabelPrintAction(doKata1, doKata1.getIdentifier()).run();
			}
		}
		return updateDone;
	}
	

	private boolean isImportByISSN() {
		// Exact class comparison, so a further subclass of either class imports by ISBN.
		if (this.getClass().equals(KataPropertyInlayNp.class)
				|| this.getClass().equals(KataPropertyInlayEs.class))
			return true;
		else
			return false;
	}
	
	
	/**
	 * Before the superclass saves, mode 1 with Parameter.isAntolin() and a non-empty ISBN fetches
	 * a class value online and writes a non-empty result to KlasseAnto, so it is saved with the
	 * record. Afterwards the call number counter is applied, and in modes 1 and 3 a missing
	 * barcode gives one of two hints.
	 */
	protected void saveValues() {
		
		// get Antolin labels for preissueing
		if (getAdministrationMode() == 1
				&& Parameter.getInstance().isAntolin()
				&& iSBN != null
				&& !"".equals(iSBN.getText())) {
			setMessage(getAppResStr("Antolin-Abgleich"));
			String klasse = Global.getInstance().getKlasseAntolin(iSBN.getText()); // get Antolin-Klasse online
			if (!"".equals(klasse)) {
				mainDataObject.setText("KlasseAnto", klasse);
				setMessageToKeep(getAppResStr("Antolin-Etikett") + ": " + klasse);
			}
		}

		super.saveValues();
		
		if (Parameter.getInstance().getValueAsBoolean(Parameter.CLASSMARK_ADD_ON_IS_COUNTER))
			doKata1.setClassMarkCounterIfApplicable();
		
		if (
			(getAdministrationMode() == 1
			|| getAdministrationMode() == 3)
			&& "".equals(medienEtik.getText())) {
			// Any edited purchase or location field means item data was entered without a barcode;
			// otherwise the record simply has no item.
			if (preis.isModified()
					|| kaufDat.isModified()
					|| zugangsNr.isModified()
					|| lieferant.isModified()
					|| raum.isModified())
				setMessageToKeep(getAppResStr("Hinweis_Medium_ohne_Medien-Barcode"));
			else
				setMessageToKeep(getAppResStr("Hinweis_Katalogeintrag_ohne_Exemplar"));
		}
	}

	
	/**
	 * Switching on registers a receiver that turns each tag label into a new item of this record;
	 * switching off removes the suspender and the receiver.
	 */
	private void setRfidInventory(boolean rfidListening) {
		if (rfidListening) {
			Logger.getInstance().debug(getClass(), "setting on RFID collection");
			GlobalInWui.getInstance().getRFIDController().addSuspender(this);
			GlobalInWui.getInstance().getRFIDController().setRFIDReceiver(new RFIDReceiverHandlingPackageItself() {
				
				@Override
				public String handle(RFIDPackage pack) {
					int counter = 0;
					boolean allItemsOk = true;
					String fails = "";
					for (RFIDPackage.Media item : pack.medien) {
						// A label already stored on this record is reported and skipped without
						// counting as a failure. A label on another record goes on to the save,
						// where the duplicate barcode check rejects it.
						if (doMedien2.loadByBarcode(item.label) && doMedien2.getInt(A.KATALOG_NI) == doKata1.getIdentifyValueInt()) {
		          setMessageToKeep(
		      				getAppResStr("Mediennummer_bereits_vorhanden"),
		      				MessageSet.NO_DIALOG);
						} else {
							// auto end of record selection
		          if (medienList.getSelectedIndex() == medienList.getItemCount() - 1) {
		          	lastKaufDat = kaufDat.getSqlDate();
		          	try {
		          		lastPreis = preis.getDoubleValue();
		          	} catch (ParseException e) {
		          	}
		          	lastLieferant = lieferant.getText();
		          	lastRaum = raum.getText();
		          	lastZustand = zustand.getIntValue();
		          } else {
		          	medienList.setSelectedIndex( medienList.getItemCount() - 1);
		          	kaufDat.setEditBeginValue(lastKaufDat);
        		  	preis.setDoubleAsEditBeginValue(lastPreis);
		          	lieferant.setTextAsEditBeginValue(lastLieferant);
		          	raum.setTextAsEditBeginValue(lastRaum);
		          	zustand.setIntAsEditBeginValue(lastZustand);
          		}  
		    				medienEtik.setText(item.label);
		    				// Each label is saved on its own. Successes are counted and failures
		    				// joined with "/". Example: A saved, B and C rejected gives "<failed>:
		    				// B/C", while 3 successes give "3 <items created>".
		    				if (checkAndUpdateAll()) {
		    	        counter++;
		    	        medienList.loadValue();
		    	      } else {
		    	      	allItemsOk = false;
			    				if (!"".equals(fails))
			    					fails += "/";
			    				fails += item.label;
		    	      }
		    				if (getAdministrationMode() != 2)
		              loadValuesAfterId();
						}
					}
					
					if (allItemsOk) {
						Global.getInstance().playGoodNbr();
						return counter + " " + getAppResStr("Exemplare_angelegt");
					} else {
						Global.getInstance().playBadNbr();
						return getAppResStr("Fehlgeschlagen") + ": " + fails;
					}
				}
        	
        });
		} else {
			Logger.getInstance().debug(getClass(), "setting off RFID collection");
			GlobalInWui.getInstance().getRFIDController().removeSuspender(this);
			GlobalInWui.getInstance().getRFIDController().setRFIDReceiver(null);
		}
			
	}
	
	
	/**
	 * After the superclass frees its objects, the lookup objects and both lists are released as
	 * well.
	 */
	protected void free() {
		super.free();
		if (doKata2 != null)
			doKata2.free();
		doMedien2.free();
		if (kataNutzList != null)
			kataNutzList.free();
		medienList.free();
	}
	
	
	/**
	 * Closes the static selection windows, which all instances share, switches off active RFID
	 * collection and drops the suspender registration before the superclass destroys the inlay.
	 */
	public void destroy() {
		if (catchwordSelection != null)
			catchwordSelection.closeInstance();
		if (interestSelection != null)
			interestSelection.closeInstance();
		if (GlobalInWui.getInstance().gotRFID()) {
			if (rfidCollection != null && rfidCollection.isSelected()) {
				setRfidInventory(false);
				rfidCollection.setSelected(false);
			}
			GlobalInWui.getInstance().getRFIDController().removeSuspender(this);
		}
		super.destroy();
	}
}
