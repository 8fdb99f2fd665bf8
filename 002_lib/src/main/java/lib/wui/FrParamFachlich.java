/*
 * Builds the modal dialog where an administrator edits the application-wide settings, grouped into
 * panels for the user interface, loans, accounts, returns, reservations, dunning, labels, ID
 * cards, result columns, the web catalogue, digital media and miscellaneous options. Most inputs
 * are created with a Parameter key, so the ParameterEditDialog base class loads and stores them. A
 * smaller set of inputs created without a key is read in loadValues and written back in saveValues
 * through typed getters and setters on the Parameter singleton. Several listeners, and the
 * control* methods called at the end of the constructor, enable or disable dependent inputs from
 * the current selection. On confirmation, isInputAccepted validates a school-year date and a BCC
 * address, and act saves, closes and may show a restart notice.
 */
package lib.wui;

import de.lorvatra.middle.CardPrintProperties;
import de.lorvatra.middle.Forms;
import de.lorvatra.middle.ModifiedInformer;
import de.lorvatra.print.BarcodeDrawer;
import de.lorvatra.print.BarcodePrint;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.util.KeyValuePairNum;
import de.lorvatra.wuic.AbstractDataListFrame;
import de.lorvatra.wuic.ChoiceManager;
import de.lorvatra.wuic.FileSpecification;
import de.lorvatra.wuic.FormDefinitionUI;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustComboBox;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.MustTextArea;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParamCheckBox;
import de.lorvatra.wuic.ParamChoice;
import de.lorvatra.wuic.ParamFileSpecification;
import de.lorvatra.wuic.ParamFontNameChooser;
import de.lorvatra.wuic.ParamIntField;
import de.lorvatra.wuic.ParamRadioButtonPanel;
import de.lorvatra.wuic.ParamTextField;
import de.lorvatra.wuic.ParameterEditDialog;
import de.lorvatra.wuic.RadioButtonPanel;
import de.lorvatra.wuic.StandardDialog;
import de.lorvatra.wuic.TwoListTransformerAsParameter;
import de.lorvatra.wuic.VariableChoiceNumKey;
import de.lorvatra.wuic.WinContr;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Vector;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.DefaultComboBoxModel;

import lib.common.ApplConst;
import lib.common.Global;
import lib.common.Parameter;
import lib.data.DoKata;

/**
 * Uses two kinds of inputs. The Param* fields are bound to a Parameter key and handled by the base
 * class. The Must* fields, plus a few others, are this class's own job in loadValues and
 * saveValues. A new Must* field must be wired into both methods, or its value is neither shown nor
 * kept.
 */
public final class FrParamFachlich extends ParameterEditDialog {
	/**
	 * Used only to check the school-year end date in isInputAccepted. isInputAccepted turns
	 * lenient parsing off before each parse, so an impossible day or month raises ParseException
	 * instead of rolling over.
	 */
	private DateFormat dateFormatDdMmYyyy = new SimpleDateFormat("ddMMyyyy");
	
	/**
	 * Assigned in the constructor with no condition. act compares its modified state to decide
	 * whether to reset the window controller.
	 */
	private ParamRadioButtonPanel usage;
	private ParamRadioButtonPanel guiConcept;
	/**
	 * Stays null unless Global.isProfessional() was true during construction, so act reaches it
	 * only through the null-tolerant isModified helper.
	 */
	private ParamCheckBox guardian;
	/**
	 * These three text fields have no Parameter key. Their values go through
	 * Parameter.getLendKey/setLendKey and the matching prolong and return accessors.
	 */
	private MustTextField lendNumberField;
	private MustTextField prolongNumberField;
	private MustTextField returnNumberField;
	/**
	 * Created only when learning-aid features are offered. isInputAccepted skips its date check
	 * when it is null.
	 */
	private MustIntField auslBis;
	private ParamCheckBox rueckDyn;
	private MustCheckBox autoAccount;
	private MustCheckBox enquiryPrintViaPaper;
	private MustCheckBox enquiryPrintViaHTML;
	private MustCheckBox enquiryPrintViaXML;
	private MustCheckBox authorTitle;
	private MustCheckBox antolin;
	private MustCheckBox jahresgebuehr;
	private MustCheckBox jahresgebuehrAusleihbdingung;
	private MustCheckBox jahresgebuehrKal;
	private MustCheckBox catchwordNL;
	private MustCheckBox opacAccount;
	private MustCheckBox allowReservation;
	private MustCheckBox opacLending;
	private VariableChoiceNumKey expLevel;
	/**
	 * Created together with the dunning fee fields below only under the dunning condition in the
	 * constructor. controlDunning relies on every fee field being null whenever this one is.
	 */
	private ParamChoice dunningAmount; 
	private ParamRadioButtonPanel anredeGroup;
	private MustTextArea due1;
	private MustTextArea due2;
	/**
	 * Enabled by controlDunning according to the chosen number of dunning levels, and null when
	 * the dunning block was not built.
	 */
	private ParamIntField dueFeeLetter;  
	private ParamIntField dueFee1;
	private ParamIntField dueFee2;
	private ParamIntField dueFee3;
	private ParamIntField kulanztage;
	private MustTextField mailSubject;
	private MustCheckBox useMailPrivate;
	private MustCheckBox useMailBusiness;
	/**
	 * Key "true" selects buffered sheet printing and "false" selects the label printer.
	 * isBufferedPrintSelected reads this key to switch the spine-label inputs.
	 */
	private ParamRadioButtonPanel bufferedLabelPrint;
	private MustIntField ribbonWidth;
	private MustIntField labelLength;
	private ParamRadioButtonPanel breOrientation;
	private VariableChoiceNumKey breForm;
	private MustCheckBox centerVertical;
	private MustCheckBox centerHorizontal;
	private MustIntField breTopM;
	private MustIntField breLineSpace;
	private MustIntField breLeftM;
	private ParamRadioButtonPanel layout;
	/**
	 * Plain combo boxes whose entries are "Standard" or a point size as a string. saveValues
	 * converts the choice to an int and stores 0 for "Standard".
	 */
	private MustComboBox fontSize1;
	private MustComboBox fontSize2;
	private MustComboBox fontSize3;
	private MustCheckBox bold1;
	private MustCheckBox bold2;
	private MustCheckBox bold3;
	private MustCheckBox auteti;
	private VariableChoiceNumKey barcodeForm; 
	private VariableChoiceNumKey barcodeType;
	/**
	 * A file chooser that the base class does not track. loadValues sets its path from
	 * getBarcodeLogo, and saveValues writes its file name back with setBarcodeLogo.
	 */
	private FileSpecification logoSpec;
	/**
	 * A plain RadioButtonPanel, not a parameter component. Its key is loaded and saved by hand,
	 * and key "4" is the only one that enables the background image chooser.
	 */
	private RadioButtonPanel accountPrintFormat;
	private ParamFileSpecification accountBgImage;
	/**
	 * Always refers to the last BCC field built. That is the account-mail field, unless the
	 * return-mail block runs and reassigns it to the return-mail BCC field. isInputAccepted
	 * validates only the field it refers to at confirmation time.
	 */
	private ParamTextField accountMailBCC;
	private ParamRadioButtonPanel classMarkConcept;
	private ParamCheckBox classMarkAddOnIsCounter;
	private ParamRadioButtonPanel anzSys;
	private ParamRadioButtonPanel idCardPrinting;
	private ParamChoice idCardForm; 
	/**
	 * Shows a preview of the ID card layout. It is redrawn when the refresh button is pressed,
	 * after the current inputs have been saved to Parameter.
	 */
	private IdCardPreviewPanel idCardPreviewPanel;
	private ParamCheckBox frame;
	private ParamFontNameChooser fontNameChooser;
	private ParamFileSpecification ausweisRueckseite;
	private MustCheckBox useTemplLoanList;
	/**
	 * The template chooser and the list number field exist only when the invoice or cloud
	 * condition held. controlLoanList tests both for null before touching them.
	 */
	private FileSpecification templLoanList; 
	private MustIntField loanListNbr;  
	private ParamRadioButtonPanel coverBy;
	private ParamRadioButtonPanel coverSize;
	/**
	 * Built only when learning-aid features are offered and the stored USAGE value is "learnAid"
	 * at construction time. Changing the usage radio buttons in this dialog does not add or remove
	 * it until the dialog is built again.
	 */
	private ParamIntField maxYearsLoanHistory;
	
	/**
	 * Collects the return-panel checkboxes whose change makes act show the restart notice. To add
	 * a control to that notice, put it here or in the condition in act.
	 */
	private Vector<ModifiedInformer> closeRelevant = new Vector<ModifiedInformer>();

	
	/**
	 * Builds every panel in display order and then runs each control* method once. This gives
	 * dependent inputs the right enabled state before the user makes any change. The constructor
	 * reads Global flags and some stored Parameter values, so the set of inputs it creates depends
	 * on the edition and on the current settings.
	 */
	public FrParamFachlich(Frame ownerFrame) {
		super(ownerFrame, Parameter.getInstance());
		super.setTitle(getAppResStr("Anwendungsparameter"));
		super.setHelpContext("Admin", "applparm");
		
		// Each newPanel call starts a new group. Every later create*, append and
		// currentAttributeList call adds to that group until the next newPanel.
		newPanel("User Interface");
		// The first array holds the keys stored under Parameter.USAGE, and the second holds the
		// matching labels at the same index. The empty key means no specialisation.
		usage = createRadioButtons(getAppResStr("Nutzung"), new String[] {"", "publicLib", "schoolLib", "learnAid", "company"}, new String[] {getAppResStr("keine_Spezialisierung"), getAppResStr("Oeffentliche_Bibliothek"), getAppResStr("Schulbibliothek"), getAppResStr("Lernmittel"), getAppResStr("Firma")}, Parameter.USAGE);
		guiConcept = createRadioButtons(getAppResStr("Oberflaechen-Grundkonzept"), new String[] {"U", "M"}, new String[] {getAppResStr("Ein_detailreiches_Fenster"), getAppResStr("Mehrere_Fenster_mit_jeweils_ueberschaubarer_Informationsmenge")}, Parameter.FRAME_VARIANT);
		createRadioButtons(getAppResStr("Toolbar"), new String[] {"icons", "text"}, new String[] {getAppResStr("Grafiken"), getAppResStr("Texte")}, Parameter.TOOLBAR_TYPE);
		createTextField("UI Font", Parameter.UI_FONT_NAME, 10);
		createRadioButtons(getAppResStr("Anzeige_ausleihende_Person"), new String[] {"true", "staffonly", "false"}, new String[] {getAppResStr("immer"), getAppResStr("nur_fuer_Mitabeiter"), getAppResStr("nie")}, Parameter.SHOW_LENDING_PERSON);
		createIntField(getAppResStr("Listbegrenzung"), Parameter.MAX_ENTRIES);
		// Adds explanatory text to the row of the integer field just created, rather than starting
		// a row of its own.
		currentAttributeList.append(getAppResStr("(max._Anzahl_Eintraege_in_Auswahl-Listen)"));
		// Created without a Parameter key, so its state is handled through isSeparateAuthorTitle
		// and setSeparateAuthorTitle. act treats a change of it as needing a restart.
		authorTitle = createCheckBox(getAppResStr("Autor")+" / "+getAppResStr("Titel"), getAppResStr("in_Recherche-Übersicht_getrennt_anzeigen"));
		createCheckBox(getAppResStr("Sprache"), Parameter.SHOW_LANGUAGE, getAppResStr("Als_Recherche-Auswahl_anbieten"));
		createCheckBox(getAppResStr("Altersempfehlung"), Parameter.SHOW_AGE, getAppResStr("Als_Recherche-Auswahl_anbieten"));
		antolin = createCheckBox("Antolin", "aktivieren (==> Antolin-Klasse wird angezeigt und ist recherchierbar)");
		catchwordNL = createCheckBox (getAppResStr("Schlagwort-Hinzufuegung"), getAppResStr("Schlagwort-Hinzufuegung_ERKL"));
		createCheckBox(getAppResStr("Waehrung"), Parameter.DIFFERENT_CURRENCIES, getAppResStr("Verschiedene_Waehrungen"));
		createTextField(Parameter.VALID_CURRENCIES, 20);
		// Choosing the empty key turns covers off. controlCover then disables the size buttons,
		// since a size makes no sense without a source.
		coverBy = createRadioButtons(getAppResStr("Cover_zeigen"), new String[] {"MVB", ""}, new String[] {getAppResStr("Von")+" "+"MVB", getAppResStr("nein")}, Parameter.COVER_SOURCE);
		append("/ "+getAppResStr("Groesse")+":");
		coverSize = createRadioButtons (new String[] {"s", "m", "l"}, new String[] {getAppResStr("klein"), getAppResStr("mittel"), getAppResStr("gross")} , Parameter.COVER_SIZE);
		// Keeps the cover size buttons in step each time the source changes. The same check also
		// runs once at the end of the constructor for the initial value.
		coverBy.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						controlCover();
					}
				}
		);
		allowReservation = createCheckBox (getAppResStr("Reservierung"), Parameter.ALLOW_MEDIA_RESERVATION, getAppResStr("Vormerkung_verfuegbarer_Medien_zulassen"));
		createCheckBox (getAppResStr("Ausleihemenge"), Parameter.AUSLEIHEN_IN_LESERUEBSICHT_ANZEIGEN, getAppResStr("in_der_Leserübersicht_anzeigen"));
		createCheckBox (getAppResStr("Verlaengerungen"), Parameter.SHOW_PROLONG, getAppResStr("Anzahl_Verlaengerungen_anzeigen"));
		createCheckBox (getAppResStr("Vorschlaege"), Parameter.PRESENT_SUGGESTION, getAppResStr("Eingabe-Vorschlaege_anbieten"));
		// Only professional installations get this checkbox. guardian stays null otherwise, which
		// is why act goes through isModified to read it.
		if (Global.isProfessional()) {
			guardian = createCheckBox(getAppResStr("Erziehungsberechtigter"), Parameter.ADMINISTER_GUARDIAN, getAppResStr("Erziehungsberechtigte_zum_Leser_verwalten"));
		}
		createCheckBox(getAppResStr("Geburtsdatum"), Parameter.INPUT_DATE_OF_BIRTH_ALLOWED, getAppResStr("Eingabe_des_Geburtsdatums_ist_moeglich"));
		createRadioButtons(getAppResStr("Lesernotizen"), new String[] {"I", "A", "P"}, new String[] {getAppResStr("inaktiv"), getAppResStr("aktiv"), getAppResStr("aktiv_und_zu_praesentieren")}, Parameter.USER_NOTE);
	
		newPanel(getAppResStr("Ausleihe")); 
		createRadioButtons(getAppResStr("Leserauswahl"), new String[] {"N", "false", "true"}, new String[] {getAppResStr("nie"), getAppResStr("auf_Anforderung"), getAppResStr("immer")}, Parameter.CHOOSE_USER);
		append("("+getAppResStr("anstatt_Eingabe_der_Ausweisnummer")+")");
		createRadioButtons(getAppResStr("Lesersuche"), new String[] {"C", "N", "F"} , new String[] {getAppResStr("mehrere_Kriterien"), getAppResStr("nach_Nachname"), getAppResStr("nach_Vorname")} , Parameter.USER_SELECTION_TYPE);
		// One of several inputs without a Parameter key on this panel. Its state is loaded and
		// saved through isAutoAccount and setAutoAccount.
		autoAccount = createCheckBox(getAppResStr("Konto-Oeffnung"), getAppResStr("automatisch_bei_Ausleihe_/_Ruecknahme"));
		if (Global.isLearnigAidStuffToOffer()) {
			createCheckBox(getAppResStr("Oeffnung_Auszuleihendes"), Parameter.OVERVIEW_TO_LOAN, getAppResStr("automatisch_bei_Ausleihe_/_Ruecknahme"));
			createCheckBox(getAppResStr("Warnmeldung"), Parameter.WARN_IF_MEDIA_ITEM_IS_NOT_TO_ISSUE, getAppResStr("Warnen,_wenn_Medium_ausgeliehen_wird,_das_nicht_als_auszuhaendigen_ermittelt_wurde"));
		}
		if (Global.isInvoiceModuleOrCloud()) {
			createCheckBox(getAppResStr("Kauffenster_oeffnen"), Parameter.OPEN_SELL_WINDOW_WITH_LOAN_WINDOW, getAppResStr("automatisch_bei_Ausleihe_/_Ruecknahme"));
		}
		// The annual-fee option and the loan condition below it are stored through dedicated
		// Parameter accessors. The calendar-year option is created with its own Parameter key and
		// is left to the base class.
		jahresgebuehr = createCheckBox(getAppResStr("Jahresgebuehr"), getAppResStr("Datum_Ausleihberechtigt_bis_sichtbar"));
		jahresgebuehr.setToolTipText(getAppResStr("zu_erfassen_in_der_Leserverwaltung"));
		jahresgebuehrAusleihbdingung = createCheckBox(getAppResStr("Ausleih-Bedingung"));
		jahresgebuehrAusleihbdingung.setToolTipText(getAppResStr("TooltipAusleih-Bedingung"));
		jahresgebuehrKal = createCheckBox(Parameter.JAHRESGEBUEHR_KALENDERJAHRBEZOGEN, getAppResStr("Kalenderjahr"));
		jahresgebuehrKal.setToolTipText(getAppResStr("TooltipKalenderjahr"));
		// Hides the row just added, the calendar-year option, unless the installation is
		// professional. The component still exists, so the base class still loads and stores it.
		currentAttributeList.setCurrentRowVisible(Global.isProfessional());
		createIntField(getAppResStr("Max_Menge"), Parameter.AUSLEIH_MENGENBEGRENZUNG);
		setToolTipText(getAppResStr("Max_Menge_TT"));
		createIntField(getAppResStr("Verlaengerungen_max"), Parameter.PROLONGATION_MAX_AMOUNT);
		setToolTipText(getAppResStr("Verlaengerungen_max_TT"));
		createIntField(getAppResStr("Sperrung_bei"), Parameter.DUE_DAYS_CAUSING_NO_LOAN);
		append(getAppResStr("Tagen_ueberfaelligen_Medien"));
		if (Global.isInvoiceModule()) {
			createCheckBox(getAppResStr("Sperrung_bei"), Parameter.NO_LOAN_IF_INVOICE_IS_OUTSTANDING, getAppResStr("Rechnung_offen"));
		}
		createCheckBox(getAppResStr("Spielraum"), Parameter.EXCEPTIONAL_AGE_LOAN_POSSIBLE, getAppResStr("Ausnahmen_bei_Altersbeschraenkungen_ermoeglichen"));
		createCheckBox(getAppResStr("Spielraum")+" 2", Parameter.ALLOW_LOAN_IF_ON_LOAN_BY_OTHER, getAppResStr("Ausleihe_auch_ermoeglichen,_wenn_Medium_schon_an_anderen_Leser_verliehen_(Umbuchung)"));
		createIntField(getAppResStr("Ausleih-Abstand"), Parameter.WARN_ALREADY_LOAN_YEARS); 
		setToolTipText(getAppResStr("Ausleih-Abstand-Erlaeuterung"));
		currentAttributeList.append(getAppResStr("Jahre"));
		createCheckBox(Parameter.WARN_BOOK_ONLY, getAppResStr("nur_bei_Buechern_warnen"));
		if (Global.isLearnigAidStuffToOffer()) {
			// Holds the end of the school year as a day-and-month number without a year, for
			// example 3107. isInputAccepted checks it as a date.
			auslBis = createIntField(getAppResStr("Ausleihe_bis"), Parameter.SCHULJAHRESENDE);
			currentAttributeList.append(getAppResStr("Ausleihe_bis-Erlaeuterung"));
			currentAttributeList.append(getAppResStr("Anwenden_auf"), getAppResStr("Medien_mit_Mindestexemplarzahl"));     
			createIntField(Parameter.MINIMAL_ITEM_AMOUNT_TO_APPLY_SCHOOLYEAR_ENDING);
			createCheckBox(getAppResStr("Vorschau"), Parameter.PREVIEW_NEXT_SCHOOL_YEAR, getAppResStr("Ausgabe_fuer_naechstes_Schuljahr"));
			rueckDyn = createCheckBox(getAppResStr("Neuberechnen"), Parameter.RUECKGABEDATUM_DYNAMISCH_NEUBERECHNEN, getAppResStr("Rueckgabedatum_dynamisch_neuberechnen"));
			rueckDyn.setToolTipText(getAppResStr("Neuberechnen_TTT"));
			// Reads the stored usage, not the radio button selection above it. The loan-history
			// field therefore appears only when learning-aid usage was saved before the dialog
			// opened.
			if ("learnAid".equals(Parameter.getInstance().getValue(Parameter.USAGE))) {
				maxYearsLoanHistory = createIntField(getAppResStr("Ausleihhistorie"), Parameter.DELETE_HISTORY_AFTER_DAYS);
				currentAttributeList.append(getAppResStr("Tage_aufbewahren"));
				// Limits the loan-history retention entry to at most 1096 days.
				maxYearsLoanHistory.setMaxValue(1096); 
			}
		}
		createIntField(getAppResStr("Kurzausleihe"), Parameter.SHORT_LOAN_DAYS);
		currentAttributeList.append(getAppResStr("Kurzausleihe-Erlaeuterung"));
		createCheckBox(getAppResStr("Bericht"), Parameter.LOG_COUNTER_ACTIVITY, getAppResStr("Bericht_ueber_Thekenaktivitaet_erstellen"));
		if (Global.isInvoiceModuleOrCloud()) {
			// The template chooser and the list number depend on this checkbox. The listener below
			// runs controlLoanList on every change, and the constructor also calls it once after
			// creation.
			useTemplLoanList = createCheckBox(getAppResStr("Ausleihprotokoll"), Parameter.USE_TMPLATE_FOR_LOAN_LIST, getAppResStr("Dokumentvorlage_nutzen"));
			templLoanList = createFileSpecification(getAppResStr("Dokumentvorlage"), Parameter.TEMPLATE_LOAN_LIST);
			loanListNbr  = createIntField(getAppResStr("Ausleihprotokoll-Nr"), Parameter.LOAN_LIST_NBR);
			useTemplLoanList.addItemListener(
					new ItemListener() {
						public void itemStateChanged(ItemEvent itemEvent) {
							controlLoanList();
						}
					}
			);
		}
		currentAttributeList.appendInfoLine(" ");
		currentAttributeList.appendTopic(getAppResStr("Beim_Einlesen_von_Medien_steuert_zur"));
		// These three fields store the codes that, when scanned like a media label, switch the
		// counter to loan, prolongation or return. Their values go through setLendKey, setProlKey
		// and setReturnKey, not a Parameter key.
		lendNumberField = createTextField (getAppResStr("Ausleihe"), 20);
		currentAttributeList.append(getAppResStr("(Pseudo-Medienetikett)"));
		prolongNumberField = createTextField (getAppResStr("Verlaengerung"), 20);
		currentAttributeList.append(getAppResStr("(Pseudo-Medienetikett)"));
		returnNumberField = createTextField (getAppResStr("Ruecknahme"), 20);
		currentAttributeList.append(getAppResStr("(Pseudo-Medienetikett)"));
		createTextField(getAppResStr("Konto-Druck"), Parameter.ACCOUNT_PRINT_KEY, 20);
		currentAttributeList.append(getAppResStr("(Pseudo-Medienetikett)"));
		createTextField(getAppResStr("Beschaedigung"), Parameter.DAMAGE_KEY, 20);
		currentAttributeList.append("("+getAppResStr("nur_bei_Rueckgabe")+")");
		createTextField(getAppResStr("Wizard"), Parameter.WIZARD_KEY, 20);

		newPanel(getAppResStr("Konto"));
		createCheckBox(getAppResStr("Preis"), Parameter.SHOW_PRICE_IN_ACCOUNT, getAppResStr("Preis_in_Konto_anzeigen"));
		createCheckBox(getAppResStr("Benutzer"), Parameter.SHOW_USER_IN_ACCOUNT, getAppResStr("Buchender_Benutzer_in_Konto_anzeigen"));
		currentAttributeList.appendInfoLine(" ");
		createCheckBox(getAppResStr("Konto-Druck"), Parameter.AUTOMATIC_ACCOUNT_PRINT, getAppResStr("automatisch_nach_Beendigung_der_Ausleihe"));
		// Keys are "4", "6", "6ls" and "E80". The panel is appended by hand, and its listener
		// turns the background image chooser on only for key "4".
		accountPrintFormat = new RadioButtonPanel (new String[] {"4", "6", "6ls", "E80"} , new String[] {"DIN A4", "DIN A6", "DIN A6 quer", "STAR TSP 143 - 80 mm"});
		currentAttributeList.append(getAppResStr("Konto-Druck"), accountPrintFormat);
		accountPrintFormat.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					controlAccountBackgroundImage();
				}
			}
		);
		// The copies field is kept to one column because it sits on the same row as the format
		// buttons.
		currentAttributeList.append("-  "+getAppResStr("Exemplarzahl")+":");
		createIntField(Parameter.ACCOUNT_PRINT_COPIES).setColumns(1);
		createTextArea(getAppResStr("Konto-Kopf"), Parameter.ACCOUNT_HEADER);
		accountBgImage = createFileSpecification(getAppResStr("Konto-Grafik"), Parameter.ACCOUNT_BACKGROUND_IMAGE_PATH);
		createCheckBox(getAppResStr("Leser-Name"), Parameter.SHOW_NAME_IN_ACCOUNT_PRINTING, getAppResStr("in_Kontodruck_anzeigen"));
		createCheckBox(getAppResStr("Signatur"), Parameter.SHOW_SHELF_MARK_A4, getAppResStr("in_A4-Kontodruck_anzeigen"));
		createCheckBox(getAppResStr("Ausleihe"), Parameter.SHOW_LOAN_DATE_A4, getAppResStr("in_A4-Kontodruck_anzeigen"));
		createCheckBox(getAppResStr("Rueckgabe"), Parameter.SHOW_RETURN_DATE_A4, getAppResStr("in_A4-Kontodruck_anzeigen"));
		createCheckBox(getAppResStr("Preis"), Parameter.SHOW_PRICE_A4, getAppResStr("in_A4-Kontodruck_anzeigen"));
		currentAttributeList.appendInfoLine(" ");
		createCheckBox(getAppResStr("Konto-Mail"), Parameter.AUTOMATIC_ACCOUNT_MAILING, getAppResStr("automatisch_nach_Beendigung_der_Ausleihe"));
		createCheckBox(Parameter.AUTOMATIC_ACCOUNT_MAILING_AFTER_RETURN, getAppResStr("automatisch_nach_Beendigung_der_Rueckgabe"));
		createTextArea(getAppResStr("Konto-Betreff"), Parameter.ACCOUNT_MAIL_SUBJECT);
		createTextArea(getAppResStr("Konto-Mail-Kopf"), Parameter.ACCOUNT_MAIL_BEGIN);
		createTextArea(getAppResStr("Konto-Mail-Fuss"), Parameter.ACCOUNT_MAIL_ENDING);
		// A non-empty value here must pass isEmailFormallyCorrect before the dialog accepts input.
		accountMailBCC = createTextField("BCC", Parameter.ACCOUNT_MAIL_BCC, 60);
		setToolTipText(getAppResStr("BCC_TTT"));
					
		newPanel(getAppResStr("Rueckgabe(Aktion)"));
		createRadioButtons(getAppResStr("Rueckgabe-Praeferenz"), new String[] {"", "I"}, new String[] {getAppResStr("von_diversen_Lesern"), getAppResStr("nur_von_ausgewiesenem_Leser")}, Parameter.RETURN_PREFERENCE);
		// Both checkboxes go into closeRelevant, so changing how the signature or the media state
		// is shown at return triggers the restart notice in act.
		closeRelevant.add (createCheckBox(getAppResStr("Signatur"), Parameter.SHOW_SIGNATUR_AT_RETURN, getAppResStr("Signatur_bei_Rueckgabe_anzeigen")));
		closeRelevant.add (createCheckBox(getAppResStr("Medienzustand"), Parameter.SHOW_MEDIA_STATE_AT_RETURN, getAppResStr("Medienzustand_bei_Rueckgabe_anzeigen")));
		createCheckBox(getAppResStr("Rueckgabebeleg-Druck"), Parameter.AUTOMATIC_RETURN_PRINT, getAppResStr("automatisch_nach_Beendigung_der_Ruecknahme"));
		if (Global.areVersion61FunctionsToOffer()) {
			currentAttributeList.appendInfoLine(" ");
			createCheckBox(getAppResStr("Rueckgabebeleg-Mail"), Parameter.AUTOMATIC_RETURN_MAILING_AFTER_RETURN, getAppResStr("automatisch_nach_Beendigung_der_Rueckgabe"));
			createTextArea(getAppResStr("Betreff"), Parameter.RETURN_MAIL_SUBJECT);
			createTextArea(getAppResStr("Mail-Kopf"), Parameter.RETURN_MAIL_BEGIN);
			createTextArea(getAppResStr("Mail-Fuss"), Parameter.RETURN_MAIL_ENDING);
			// Reassigns accountMailBCC, so from here on that field refers to the return-mail BCC
			// input. The account-mail BCC input stays in the dialog as a parameter component.
			accountMailBCC = createTextField("BCC", Parameter.RETURN_MAIL_BCC, 60);
			setToolTipText(getAppResStr("BCC_TTT"));
			currentAttributeList.appendInfoLine(" ");
		}
		if (Global.isInvoiceModule()) {
			createCheckBox(getAppResStr("Hinweis_bei_Rueckgabe"), Parameter.RETURN_HINT_IF_REMINDED, getAppResStr("wenn_Medium_gemahnt"));
			createCheckBox(Parameter.RETURN_HINT_IF_INVOICED, getAppResStr("wenn_Medium_in_Rechnung_gestellt"));
		}
		createIntField(getAppResStr("Hinweis_max_Ausleihe"), Parameter.HINT_WHILE_RETURN_OF_MAX_LOAN);
		append(getAppResStr("Medienzustand_fuer_Hinweis"));

		newPanel(getAppResStr("Vormerkung"));
		createCheckBox(getAppResStr("Benachrichtigung"), Parameter.RESERVATION_EMAIL_MESSAGE, getAppResStr("E-Mail-Benachrichtigung_wenn_vorgemerktes_Medium_verfuegbar_ist"));
		createTextField(getAppResStr("Betreff"), Parameter.RESERVATION_EMAIL_SUBJECT, 60);
		createTextArea(getAppResStr("Abschluss_(Reservierung)"), Parameter.RESERVATION_EMAIL_FOOTER);
		setToolTipText(getAppResStr("Abschlusstext_der_Reservierungs-Benachrichtigung"));

		newPanel(getAppResStr("Saeumnis"));
		currentAttributeList.appendTopic(getAppResStr("Sauumnisgebuehren_pro_Medium,_gestaffelt_nach_ueberfaelligen_Tagen"));
		createIntField(getAppResStr("ab_dem"), Parameter.DUE_CHARGE_LEVEL1_DAYS);    
		append(getAppResStr("Tag")+" = ");  
		createDecimalField(Parameter.DUE_CHARGE_LEVEL1_PRICE);
		setToolTipText(getAppResStr("Gebuehr"));
		append("\u0080");   
		createIntField(getAppResStr("ab_dem"), Parameter.DUE_CHARGE_LEVEL2_DAYS);    
		append(getAppResStr("Tag")+" = ");  
		createDecimalField(Parameter.DUE_CHARGE_LEVEL2_PRICE);
		setToolTipText(getAppResStr("Gebuehr"));
		append("\u0080");   
		createIntField(getAppResStr("ab_dem"), Parameter.DUE_CHARGE_LEVEL3_DAYS);    
		append(getAppResStr("Tag")+" = ");  
		createDecimalField(Parameter.DUE_CHARGE_LEVEL3_PRICE);
		setToolTipText(getAppResStr("Gebuehr"));
		append("\u0080");  
		currentAttributeList.appendInfoLine(" ");
		currentAttributeList.appendTopic(getAppResStr("Texte"));
		// Reads the stored guardian setting, not the checkbox on the first panel. The
		// guardian-related dunning inputs therefore follow the saved value until the dialog is
		// rebuilt. Without guardians, one salutation group is built for the borrower only.
		if (Parameter.getInstance().getValueAsBoolean(Parameter.ADMINISTER_GUARDIAN)) {
			// The number keys 1 to 3 name the dunning level from which guardians are written to.
			// Key 9 is shown as "nie", meaning never.
			createChoice(getAppResStr("Erziehungsberechtigte_ab"), new KeyValuePairNum[] {new KeyValuePairNum(1, "1"), new KeyValuePairNum(2, "2"), new KeyValuePairNum(3, "3"), new KeyValuePairNum(9, "nie")}, Parameter.DUE_MAIL_ADDRESS_GUARDIAN_BEGINNING_WITH);
			append (getAppResStr("Erziehungsberechtigte_anschreiben_ab_Mahnstufe"));
			createRadioButtons(getAppResStr("Anrede_Erz.berecht."), new String[] {"false", "true", "Lieber"}, new String[] {getAppResStr("Sehr_geehrteHerrFrauNachname"), getAppResStr("HalloVorname"), getAppResStr("LieberVorname")}, Parameter.SALUTATION_GUARDIAN);
			anredeGroup = createRadioButtons(getAppResStr("Anrede_Leiher"), new String[] {"false", "true", "Lieber"}, new String[] {getAppResStr("Sehr_geehrteHerrFrauNachname"), getAppResStr("HalloVorname"), getAppResStr("LieberVorname")}, Parameter.SALUTATION);
		} else {
			anredeGroup = createRadioButtons(getAppResStr("Anrede"), new String[] {"false", "true", "Lieber"}, new String[] {getAppResStr("Sehr_geehrteHerrFrauNachname"), getAppResStr("HalloVorname"), getAppResStr("LieberVorname")}, Parameter.SALUTATION);
		}		
		// The dunning opening and closing texts are stored through setDueText1 and setDueText2
		// rather than through Parameter keys.
		due1 = createTextArea(getAppResStr("Saeumnis-Einleitung"));
		due2 = createTextArea(getAppResStr("Saeumnis-Abschluss"));
		if (Global.areVersion61FunctionsToOffer() || Global.isInvoiceModuleOrCloud()) {
			// Offers 0 to 3 dunning levels. The listener reruns controlDunning, so only the fees
			// for levels that can happen stay editable. For example, choosing 2 leaves the level-3
			// fee disabled.
			dunningAmount = createChoice(getAppResStr("Anzahl_Mahnstufen"), new KeyValuePairNum[] {new KeyValuePairNum(0, "0"), new KeyValuePairNum(1, "1"), new KeyValuePairNum(2, "2"), new KeyValuePairNum(3, "3")}, Parameter.AMOUNT_OF_DUNNING_LEVELS);
			dunningAmount.addItemListener(
					new ItemListener() {
						public void itemStateChanged(ItemEvent itemEvent) {
							controlDunning();
						}
					}
			);		
			// Fees in this block are entered as whole cents in integer fields. The decimal fields
			// above are used for the overdue charges instead.
			dueFeeLetter = createIntField(getAppResStr("Mahngebuehr_je_Medium"), Parameter.DUNNING_CHARGE_PER_MEDIA);
			append(getAppResStr("Cent"));	
			dueFee1 = createIntField(getAppResStr("Mahngebuehr_je_Schreiben"), Parameter.DUNNING_CHARGE_PER_REMINDER);
			append(getAppResStr("Cent"));	
			currentAttributeList.append(" /  "+getAppResStr("Mahnstufe")+" 2:");
			dueFee2 = createIntField(Parameter.DUNNING_CHARGE_PER_REMINDER_LEVEL_2);
			append(getAppResStr("Cent"));	
			currentAttributeList.append(" /  "+getAppResStr("Mahnstufe")+" 3:");
			dueFee3 = createIntField(Parameter.DUNNING_CHARGE_PER_REMINDER_LEVEL_3);
			append(getAppResStr("Cent"));	
			kulanztage = createIntField(getAppResStr("Kulanztage"), Parameter.DAYS_BETWEEN_RETURN_DATE_AND_FIRST_REMINDER);
			currentAttributeList.append(getAppResStr("zwischen_Soll-Rueckgabe_und_erster_Mahnung"));
			createIntField(getAppResStr("Rueckgabetage"), Parameter.DAYS_BETWEEN_REMINDER_AND_RETURN);
			currentAttributeList.append(getAppResStr("zwischen_Mahnung_und_Rueckgabe-Aufforderung_beim_Mahnschreiben"));
			createIntField(getAppResStr("Wartetage"), Parameter.DAYS_BETWEEN_REMINDER_AND_NEXT_REMINDER);
			append(getAppResStr("Tage_bevor_erneut_gemahnt_wird"));
		}
		currentAttributeList.appendInfoLine(" ");
		currentAttributeList.appendTopic(getAppResStr("Nachfolgendes_fuer_Saeumnis-Mails")+":");
		// The subject line and the private and business mail choices are stored through their own
		// Parameter accessors, not as keyed parameters.
		mailSubject = createTextField(getAppResStr("Email-Betreff"), 80);
		useMailPrivate = createCheckBox(getAppResStr("Versenden_an"), getAppResStr("Privat-Email"));
		useMailBusiness = createCheckBox(getAppResStr("Geschaefts-Email"));
		
		newPanel(getAppResStr("Etiketten"));
		currentAttributeList.appendTopic(getAppResStr("Buchruecken-Etikett"));
		// After this group is created, breForm is enabled only for buffered sheet printing. Ribbon
		// width, label length and orientation are enabled only for the label printer.
		bufferedLabelPrint = createRadioButtons (getAppResStr("Ausgabe"), new String[] {"false", "true"}, new String[] {getAppResStr("Etikettendrucker"), getAppResStr("DIN_A4_(mehrere_Etiketten_auf_ein_Blatt,_gepuffert)")}, Parameter.SPINE_LABEL_PRINT_TYPE);
		// Lists the forms that BarcodePrint supports. The selected key is stored with setBreForm
		// in saveValues.
		breForm = createChoice (getAppResStr("Formular"),  BarcodePrint.getSupportedForms());
		ribbonWidth = createIntField(getAppResStr("Bandbreite"), Parameter.SPINE_LABEL_RIBBON_WIDTH);
		currentAttributeList.append("mm");
		currentAttributeList.append(" / ");
		currentAttributeList.append(getAppResStr("Laenge")+":");
		labelLength = createIntField(Parameter.SPINE_LABEL_LENGTH);
		currentAttributeList.append("mm");
		breOrientation = createRadioButtons(getTranslation("TEXT_ORIENTATION"), new String[] {"1", "0"}, new String[] {getTranslation("TEXT_PORTRAIT"), getTranslation("TEXT_LANDSCAPE")}, Parameter.SPINE_LABEL_ORIENTATION);
		breTopM = createIntField(getAppResStr("Oberer_Rand"), Parameter.SPINE_LABEL_TOP_MARGIN); 
		// Caps the top margin at 60, the same cap as the left margin below. Both inputs are in
		// millimetres.
		breTopM.setMaxValue(60);
		currentAttributeList.append("mm");
		currentAttributeList.append(" / ");
		currentAttributeList.append(getAppResStr("Zeilenabstand")+":");
		breLineSpace = createIntField(Parameter.SPINE_LABEL_LINE_SPACING);
		currentAttributeList.append("mm");
		currentAttributeList.append(" / ");
		// Horizontal and vertical centring each run controlPage3. A centred direction disables the
		// matching margin inputs, because a centred label ignores them.
		centerVertical = createCheckBox(Parameter.CENTER_BOOK_LABEL_VERTICAL, getAppResStr("zentriert"));
		centerVertical.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						controlPage3();
					}
				}
		);
		// Created without a Parameter key. The left margin is loaded with getBreLeftM and saved
		// with setBreLeftM.
		breLeftM = createIntField(getAppResStr("Linker_Rand")); 
		breLeftM.setMaxValue(60);
		currentAttributeList.append("mm");
		currentAttributeList.append(" / ");
		centerHorizontal = createCheckBox(Parameter.CENTER_BOOK_LABEL, getAppResStr("zentriert"));
		centerHorizontal.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						controlPage3();
					}
				}
		);
		layout = createRadioButtons(getAppResStr("Anordnung"), new String[] {"1", "2", "3"},new String[] {getAppResStr("einzeilig"), getAppResStr("zweizeilig"), getAppResStr("dreizeilig")}, Parameter.SIGNATUR_FELDZAHL);
		currentAttributeList.append(getAppResStr("(bestimmt_auch_Anzahl_Signaturfelder)"));
		// All three font size combos share the same list, in which "Standard" stands for no
		// explicit size. Each is loaded and saved by hand.
		fontSize1 = new MustComboBox();
		fontSize1.setModel(new DefaultComboBoxModel<>(new Object[] {"Standard", "8", "10", "11", "12", "14", "16", "18", "20"}));
		currentAttributeList.append(getAppResStr("Schriftgroesse"), fontSize1);
		bold1 = createCheckBox(Parameter.SPINE_LABEL_BOLD_1, getAppResStr("fett"));
		fontSize2 = new MustComboBox();
		fontSize2.setModel(new DefaultComboBoxModel<>(new Object[] {"Standard", "8", "10", "11", "12", "14", "16", "18", "20"}));
		currentAttributeList.append("   "+getAppResStr("2._Zeile")+":");
		currentAttributeList.append(fontSize2);
		bold2 = createCheckBox(Parameter.SPINE_LABEL_BOLD_2, getAppResStr("fett"));
		fontSize3 = new MustComboBox();
		fontSize3.setModel(new DefaultComboBoxModel<>(new Object[] {"Standard", "8", "10", "11", "12", "14", "16", "18", "20"}));
		currentAttributeList.append("   "+getAppResStr("3._Zeile")+":");
		currentAttributeList.append(fontSize3);
		bold3 = createCheckBox(Parameter.SPINE_LABEL_BOLD_3, getAppResStr("fett"));
		auteti = createCheckBox(getAppResStr("Druck-Automatik"), getAppResStr("bei_Neuanlage_automatisch_drucken"));
		// Recomputes the four spine-label enable states on every change of the print type. The
		// constructor repeats the same four statements at its end for the initial selection.
		bufferedLabelPrint.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent actionEvent) {
						ribbonWidth.setEnabled (!isBufferedPrintSelected());
						labelLength.setEnabled (!isBufferedPrintSelected());
						breOrientation.setEnabled(!isBufferedPrintSelected());
						breForm.setEnabled(isBufferedPrintSelected());
					}
				}
		);
		// The number of lines decides whether the third font size and bold option apply.
		// controlPage3 enables them only for key "3".
		layout.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent actionEvent) {
						controlPage3();
					}
				}
		);
		createRadioButtons(getAppResStr("Druck-Anzahl"), new String[] {"1", "n", "a"}, new String[] {"1", getAppResStr("Anzahl_neueste"), getAppResStr("fuer_alle_Medien")}, Parameter.LABEL_AMOUNT);
		currentAttributeList.appendTopic(" ");
		currentAttributeList.appendTopic(getAppResStr("Barcode-Etikett"));
		// The barcode form and barcode type choices have no Parameter key. loadValues and
		// saveValues move them through getBarcodeForm/setBarcodeForm and
		// getBarcodeType/setBarcodeType.
		barcodeForm = createChoice (getAppResStr("Formular"),  BarcodePrint.getSupportedForms() );
		barcodeType = createChoice ("Barcode-Typ",  BarcodeDrawer.getAvailableBarcodeTypes() );
		createTextField(getAppResStr("Gleichbleibender_Text"), Parameter.BARCODELABELTEXT, 40);
		append (getAppResStr("Schriftgroesse")+": ");
		createFontChoice(Parameter.BARCODELABELTEXTSIZE);
		setToolTipText(getAppResStr("Schriftgroesse"));
		createIntField("", Parameter.MEDIALABEL_FIXTEXT_POS_X);
		setToolTipText(getAppResStr("X-Position_(mm)"));
		createIntField(Parameter.MEDIALABEL_FIXTEXT_POS_Y);
		setToolTipText(getAppResStr("Y-Position_(mm)"));
		// The keyed small image chooser and the FileSpecification built next both offer a logo.
		// The second one, shown as an alternative, is restricted to graphic files and stored
		// through setBarcodeLogo.
		createSmallImageChooser(getAppResStr("Logo"), Parameter.BARCODE_LOGO, 100, 100);
		logoSpec = new FileSpecification(ownerFrame);
		logoSpec.setOnGraphicFileFilter();
		logoSpec.addTo(currentAttributeList, getAppResStr("Logo-Datei"));
		currentAttributeList.append("("+getAppResStr("alternativ")+")");
		createIntField(getAppResStr("Medien-Barcode"), Parameter.MEDIALABEL_BARCODE_POS_X);
		setToolTipText(getAppResStr("X-Position_(mm)"));
		createIntField(Parameter.MEDIALABEL_BARCODE_POS_Y);
		setToolTipText(getAppResStr("Y-Position_(mm)"));
		createIntField(getAppResStr("Medien-Nr."), Parameter.MEDIALABEL_ID_POS_X);
		setToolTipText(getAppResStr("X-Position_(mm)"));
		createIntField(Parameter.MEDIALABEL_ID_POS_Y);
		setToolTipText(getAppResStr("Y-Position_(mm)"));
		createFontChoice(Parameter.MEDIALABEL_ID_FONT_SIZE);
		setToolTipText(getAppResStr("Schriftgroesse"));
		append("("+getAppResStr("nur_bei_Generieren_u_Nachdruck")+")");
		createIntField(getAppResStr("Signatur"), Parameter.MEDIALABEL_CLASS_MARC_POS_X);
		setToolTipText(getAppResStr("X-Position_(mm)"));
		createIntField(Parameter.MEDIALABEL_CLASS_MARC_POS_Y);
		setToolTipText(getAppResStr("Y-Position_(mm)"));
		createFontChoice(Parameter.MEDIALABEL_CLASS_MARC_FONT_SIZE);
		setToolTipText(getAppResStr("Schriftgroesse"));
		append("("+getAppResStr("nur_bei_Generieren_u_Nachdruck")+")");
		createIntField(getAppResStr("Titel"), Parameter.MEDIALABEL_TITLE_POS_X);
		setToolTipText(getAppResStr("X-Position_(mm)"));
		createIntField(Parameter.MEDIALABEL_TITLE_POS_Y);
		setToolTipText(getAppResStr("Y-Position_(mm)"));
		createFontChoice(Parameter.MEDIALABEL_TITLE_FONT_SIZE);
		setToolTipText(getAppResStr("Schriftgroesse"));
		append("("+getAppResStr("nur_bei_Generieren_u_Nachdruck")+")");
		currentAttributeList.appendTopic(" ");
		createIntField(getAppResStr("Druck-Korrektur"), Parameter.PRINTER_ADJUSTMENT_X);
		setToolTipText(getAppResStr("Druck-Korrektur_horizontal"));
		currentAttributeList.append("mm (X)  ");
		createIntField(Parameter.PRINTER_ADJUSTMENT_Y);
		setToolTipText(getAppResStr("Druck-Korrektur_vertikal"));
		currentAttributeList.append("mm (Y)");
		currentAttributeList.appendTopic(" ");
		currentAttributeList.appendTopic(getAppResStr("Benutzerdefiniertes_Etikett")); 
		// Adds the user-defined label editor and registers it with paramComp. saveValues later
		// copies its stored value into Forms when it is set.
		createFormDefinitionUI();
		
		newPanel(getAppResStr("Ausweis"));
		// Key "4" selects a sheet printer and "C" a card printer. controlIdCard enables the form,
		// the frame and the back-side image only for "4".
		idCardPrinting = createRadioButtons(getAppResStr("Drucker"), new String[] {"4", "C"}, new String[] {getAppResStr("DIN-A4-Drucker"), getAppResStr("Kartendrucker")}, Parameter.ID_CARD_PRINTING);
		idCardPrinting.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent actionEvent) {
						controlIdCard();
					}
				}
		);
		// Stored under AUSWEIS_FORM, with the choices taken from
		// CardPrintProperties.getSupportedForms().
		idCardForm = createChoice (getAppResStr("Formular"),  CardPrintProperties.getSupportedForms(), Parameter.AUSWEIS_FORM  ); 
		frame = createCheckBox(Parameter.AUSWEIS_RAHMEN, getAppResStr("Rahmen_drucken"));
		createCheckBox(getAppResStr("Ausweis-Nummer"), Parameter.ID_CARD_AUTOMATIC, getAppResStr("automatisch_vergeben_bei_Neuanlage"));
		fontNameChooser = createFontNameChooser(getAppResStr("Schriftart"), Parameter.AUSWEIS_FONT_NAME);
		currentAttributeList.appendTopic(" ");
		currentAttributeList.append(getAppResStr("Anordnen"), getAppResStr("PosErlaeuterung"));
		createTextField(getAppResStr("Gleichbleibender_Text"), Parameter.AUSWEIS_FIXTEXT, 40);
		createIntField(Parameter.AUSWEIS_FIXTEXT_POS_X);
		setToolTipText(getAppResStr("X-Position_(mm)"));
		createIntField(Parameter.AUSWEIS_FIXTEXT_POS_Y);
		setToolTipText(getAppResStr("Y-Position_(mm)"));
		createFontChoice(Parameter.AUSWEIS_FIXTEXT_FONT_SIZE);
		setToolTipText(getAppResStr("Schriftgroesse"));
		createCheckBox(Parameter.AUSWEIS_FIXTEXT_BOLD, getAppResStr("fett"));
		createTextField(getAppResStr("Gleichbleibender_Text"), Parameter.AUSWEIS_FIXTEXT2, 40);
		createIntField(Parameter.AUSWEIS_FIXTEXT2_POS_X);
		setToolTipText(getAppResStr("X-Position_(mm)"));
		createIntField(Parameter.AUSWEIS_FIXTEXT2_POS_Y);
		setToolTipText(getAppResStr("Y-Position_(mm)"));
		createFontChoice(Parameter.AUSWEIS_FIXTEXT2_FONT_SIZE);
		setToolTipText(getAppResStr("Schriftgroesse"));
		createCheckBox(Parameter.AUSWEIS_FIXTEXT2_BOLD, getAppResStr("fett"));
		createFileSpecification(getAppResStr("Logo-Datei"), Parameter.AUSWEIS_LOGO).setOnGraphicFileFilter();
		createIntField(Parameter.AUSWEIS_LOGO_POS_X);
		setToolTipText(getAppResStr("X-Position_(mm)"));
		createIntField(Parameter.AUSWEIS_LOGO_POS_Y);
		setToolTipText(getAppResStr("Y-Position_(mm)"));
		createIntField(getAppResStr("Leser-Name"), Parameter.AUSWEIS_LESER_POS_X);
		setToolTipText(getAppResStr("X-Position_(mm)"));
		createIntField(Parameter.AUSWEIS_LESER_POS_Y);
		setToolTipText(getAppResStr("Y-Position_(mm)"));
		createFontChoice(Parameter.AUSWEIS_LESER_FONT_SIZE);
		setToolTipText(getAppResStr("Schriftgroesse"));
		createCheckBox(Parameter.AUSWEIS_LESER_BOLD, getAppResStr("fett"));
		createRadioButtons( new String[] {"NV", "VN" }, new String[] {getAppResStr("Name,_Vorname"), getAppResStr("Vorname_Nachname")  }, Parameter.AUSWEIS_LESER_REIHENFOLGE);
		createIntField(getAppResStr("Geburtsdatum"), Parameter.AUSWEIS_GEBOREN_POS_X);
		setToolTipText(getAppResStr("X-Position_(mm)"));
		createIntField(Parameter.AUSWEIS_GEBOREN_POS_Y);
		setToolTipText(getAppResStr("Y-Position_(mm)"));
		createFontChoice(Parameter.AUSWEIS_GEBOREN_FONT_SIZE);
		setToolTipText(getAppResStr("Schriftgroesse"));
		createCheckBox(Parameter.AUSWEIS_GEBOREN_BOLD, getAppResStr("fett"));
		createIntField(getAppResStr("Strasse"), Parameter.AUSWEIS_STRASSE_POS_X);
		setToolTipText(getAppResStr("X-Position_(mm)"));
		createIntField(Parameter.AUSWEIS_STRASSE_POS_Y);
		setToolTipText(getAppResStr("Y-Position_(mm)"));
		createFontChoice(Parameter.AUSWEIS_STRASSE_FONT_SIZE);
		setToolTipText(getAppResStr("Schriftgroesse"));
		createCheckBox(Parameter.AUSWEIS_STRASSE_BOLD, getAppResStr("fett"));
		createIntField(getAppResStr("Land/PLZ/Ort"), Parameter.AUSWEIS_PLZ_ORT_POS_X);
		setToolTipText(getAppResStr("X-Position_(mm)"));
		createIntField(Parameter.AUSWEIS_PLZ_ORT_POS_Y);
		setToolTipText(getAppResStr("Y-Position_(mm)"));
		createFontChoice(Parameter.AUSWEIS_PLZ_ORT_FONT_SIZE);
		setToolTipText(getAppResStr("Schriftgroesse"));
		createCheckBox(Parameter.AUSWEIS_PLZ_ORT_BOLD, getAppResStr("fett"));
		createIntField(getAppResStr("Ausleihgruppe"), Parameter.AUSWEIS_AUSLEIHGRUPPE_POS_X);
		setToolTipText(getAppResStr("X-Position_(mm)"));
		createIntField(Parameter.AUSWEIS_AUSLEIHGRUPPE_POS_Y);
		setToolTipText(getAppResStr("Y-Position_(mm)"));
		createFontChoice(Parameter.AUSWEIS_AUSLEIHGRUPPE_FONT_SIZE);
		setToolTipText(getAppResStr("Schriftgroesse"));
		createCheckBox(Parameter.AUSWEIS_AUSLEIHGRUPPE_BOLD, getAppResStr("fett"));
		createIntField(getAppResStr("Passbild"), Parameter.AUSWEIS_IMAGE_POS_X);
		setToolTipText(getAppResStr("X-Position_(mm)"));
		createIntField(Parameter.AUSWEIS_IMAGE_POS_Y);
		setToolTipText(getAppResStr("Y-Position_(mm)"));
		append(getAppResStr("max_Breite"));
		createIntField(Parameter.AUSWEIS_IMAGE_WIDTH);
		createIntField(getAppResStr("Barcode"), Parameter.AUSWEIS_BARCODE_POS_X);
		setToolTipText(getAppResStr("X-Position_(mm)"));
		createIntField(Parameter.AUSWEIS_BARCODE_POS_Y);
		setToolTipText(getAppResStr("Y-Position_(mm)"));
		// The preview is created with a frame and gets its default font from the font chooser,
		// both here and in loadValues.
		idCardPreviewPanel = new IdCardPreviewPanel();
		idCardPreviewPanel.setFrame(true);
		currentAttributeList.append(getAppResStr("Vorschau"), idCardPreviewPanel);
		MustButton refreshButton = new MustButton(getAppResStr("Aktualisieren"));
		currentAttributeList.append(refreshButton);
		// Saves first so that every current input is written to Parameter before the preview is
		// redrawn. Pressing the button therefore commits the values to Parameter even if the
		// dialog is later not confirmed.
		refreshButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent actionEvent) {
						saveValues();
						// Passes the font chosen in the dialog directly, since the preview does
						// not take it from the saved values. invalidate, revalidate and repaint
						// then force a new layout and drawing.
						idCardPreviewPanel.setDefaultFontName((String)fontNameChooser.getSelectedItem());
						idCardPreviewPanel.invalidate();
						idCardPreviewPanel.revalidate();
						idCardPreviewPanel.repaint();
					}
				}
		);
		currentAttributeList.appendInfoLine(" ");
		ausweisRueckseite = createFileSpecification(getAppResStr("Rueckseite"), Parameter.AUSWEIS_RUECKSEITE);
		ausweisRueckseite.setOnGraphicFileFilter();
		setToolTipText(getAppResStr("Grafik-Datei_zum_Bedrucken_der_Rueckseite"));
		createIntField(Parameter.AUSWEIS_RUECKSEITE_POS_X);
		setToolTipText(getAppResStr("X-Position_(mm)"));
		createIntField(Parameter.AUSWEIS_RUECKSEITE_POS_Y);
		setToolTipText(getAppResStr("Y-Position_(mm)"));
		
		newPanel(getAppResStr("Spalten"));
		createCheckBox(getAppResStr("Medien-Barcode"), Parameter.SHOW_MEDIENETIK, getAppResStr("in_Recherche-Uebersicht_anzeigen"));
		createCheckBox(getAppResStr("Raum"), Parameter.SHOW_ROOM, getAppResStr("in_Recherche-Uebersicht_anzeigen"));
		currentAttributeList.appendTopic(getAppResStr("Weitere_zusaetzliche_Spalten_in_der_Recherche"));
		// Builds the list of extra result columns from the DoKata attribute field names, minus
		// seven excluded names, and then adds "Ausleihen" at the end. For attributes [X, Titel, Y]
		// the list becomes [X, Y, Ausleihen].
		Vector<String> source = new Vector<String> ();
		// Skips key and short-form fields, as well as author and title, whose display is
		// controlled elsewhere in this dialog.
		for (int i=0; i<DoKata.attributes.length; i++) {
			String fieldName = DoKata.attributes[i].getFieldName();
			if ("KatalogNi".equals(fieldName))   continue; 
			if ("RAKkurz".equals(fieldName))   continue;
			if ("TitelSF".equals(fieldName))   continue;
			if ("AutorSF".equals(fieldName))   continue;
			if ("SchlagwSF".equals(fieldName))   continue; 
			if ("Autor".equals(fieldName))   continue;
			if ("Titel".equals(fieldName))   continue;
			source.add(fieldName);
		}
		source.add("Ausleihen"); 
		// The two-list editor stores the chosen columns under ADDITIONAL_COLUMNS. Adding it to
		// paramComp puts it together with the base class's other parameter components.
		TwoListTransformerAsParameter trans = new TwoListTransformerAsParameter (Parameter.ADDITIONAL_COLUMNS, Parameter.getInstance(), source);
		paramComp.add(trans);
		currentAttributeList.append("", trans);
		
		newPanel(getAppResStr("OPAC"));
		currentAttributeList.appendInfoLine(getAppResStr("OPAC_HINT"));
		createTextField(getAppResStr("OPAC-Kopf"), Parameter.OPAC_HEADER, 60);
		createTextField(getAppResStr("OPAC-Fusszeile"), Parameter.OPAC_FOOTER, 60);
		createTextField(getAppResStr("OPAC-Kopf_mobile"), Parameter.OPAC_HEADER_MOBILE, 60);
		createTextField(getAppResStr("OPAC-Startbild"), Parameter.OPAC_IMAGE_MOBILE, 60);
		createTextField(getAppResStr("OPAC-Fuss_mobile"), Parameter.OPAC_FOOTER_MOBILE, 60);
		createCheckBox (getAppResStr("Darstellung"), Parameter.OPAC_RESULT_AS_TABLE, getAppResStr("Ergebnis_als_Tabelle"));
		// Both web catalogue options are handled by hand. The listener disables web lending
		// whenever account access is off, and the constructor calls controlOpac once for the
		// initial state.
		opacAccount = createCheckBox (getAppResStr("Web-OPAC-Konto"), getAppResStr("Kontoabfrage_/_Verlängerung_/_Vormerkung_zulassen"));
		opacAccount.addItemListener(
				new ItemListener() {
					public void itemStateChanged(ItemEvent ev) {
						controlOpac();
					}
				}
		);		
		opacLending  = createCheckBox(getAppResStr("Web-Ausleihe"), getAppResStr("Ausleihe_/_Rücknahme_zulassen"));
		createCheckBox(getTranslation("TEXT_USER_LOGIN"), Parameter.OPAC_LOGIN_VIA_EMAIL, getAppResStr("E-Mail_als_Benutzer-Login_zulassen"));		
		createRadioButtons(getAppResStr("Passwort_Geburtsdatum"), new String[] {"true", "ifpwe", "false"} , new String[] {getAppResStr("immer_zulassen"), getAppResStr("wenn_kein_Passwort_vergeben"), getAppResStr("nie")} , Parameter.OPAC_USER_PASSWORD_BIRTHDAY_ALLOWED);
		createIntField(getAppResStr("Neuanschaffung"), Parameter.NEUANSCHAFFUNGSTAGE);
		setToolTipText(getAppResStr("Neuanschaffung_TT"));
		currentAttributeList.append(getAppResStr("Tage"));
		createTextField(getAppResStr("Weisse_Liste_IPs"), Parameter.BOT_WHITE_LIST, 60);
		setToolTipText(getAppResStr("Weisse_Liste_IPs_TT"));
		createTextField(getAppResStr("Schwarze_Liste_Agents"), Parameter.BOT_BLACK_LIST, 60);
		setToolTipText(getAppResStr("Schwarze_Liste_Agents_TT")); 
		currentAttributeList.appendTopic(getAppResStr("Nachfolgendes_fuer_Mails_zum_Zuruecksetzen_von_Passwoertern")+":");
		createTextField(getAppResStr("Email-Betreff"), Parameter.RESET_SUBJECT, 80);
		createTextArea(getAppResStr("Mail-Einleitung"), Parameter.RESET_HEADER);
		createTextArea(getAppResStr("Mail-Abschluss"), Parameter.RESET_FOOTER);
		currentAttributeList.appendInfoLine(" ");
		currentAttributeList.appendTopic(getAppResStr("Spalten_fuer_die_OPAC-Druckausgabe")+":");
		// Copies the column list before changing it, so the first editor's source stays as it was.
		// With the example above, the print columns become [Signatur, X, Y, Ausleihen,
		// Verfügbarkeit].
		Vector<String> source2 = new Vector<String> (source);
		source2.add("Verfügbarkeit");
		source2.add(0, "Signatur");
		TwoListTransformerAsParameter trans2 = new TwoListTransformerAsParameter (Parameter.OPAC_PRINT_COLUMNS, Parameter.getInstance(), source2);
		paramComp.add(trans2);
		currentAttributeList.append("", trans2);
		// The direct-debit panel exists only with the invoice module or cloud.
		if (Global.isInvoiceModuleOrCloud()) {
			newPanel(getAppResStr("SEPA"));  
			createRadioButtons(getAppResStr("Anwenden"), new String[] {"N", "R"}, new String[] {getAppResStr("nicht_anwenden"), getAppResStr("auf_Rechnungen")}, Parameter.SEPA_LASTSCHRIFT_ANWENDEN);
			// The account name, BIC, IBAN and subject fields switch on capitalisation and umlaut
			// transformation. The subject is also limited to 140 characters.
			createTextField(getAppResStr("Konto-Name"), Parameter.SEPA_ABBUCHER_KONTO_NAME, 60).setCapitalizationAndUmlautTransformation(true);
			createTextField(getAppResStr("Abbucher-BIC"), Parameter.SEPA_ABBUCHER_BIC, 11).setCapitalizationAndUmlautTransformation(true);
			createTextField(getAppResStr("Abbucher-IBAN"), Parameter.SEPA_ABBUCHER_IBAN, 30).setCapitalizationAndUmlautTransformation(true);
			createTextField(getAppResStr("Abbucher-ID"), Parameter.SEPA_ABBUCHER_ID, 20);
			ParamTextField tf = createTextField(getAppResStr("Abbuchungs-Betreff"), Parameter.SEPA_ABBUCHUNGS_BETREFF, 60);
			tf.setCapitalizationAndUmlautTransformation(true);
			tf.setMaxChars(140);
			createTextArea(getAppResStr("Hinweis_Abbuchung"), Parameter.ZAHLUNGS_HINWEIS_ABBUCHUNG);
			setToolTipText(getAppResStr("Hinweis_Abbuchung_TTT"));
			createTextArea(getAppResStr("Hinweis_Ueberweisung"), Parameter.ZAHLUNGS_HINWEIS_UEBERWEISUNG);
			setToolTipText(getAppResStr("Hinweis_Abbuchung_TTT"));
		}

		newPanel(getAppResStr("Digital"));
		// Stores the valid key lengths as free text, while the QR start and end positions below
		// are integer fields.
		createTextField(getAppResStr("Nutzungsschluessel"), Parameter.DIGITAL_MEDIA_KEY_LENGTH, 10);
		append("("+getAppResStr("gueltige_Laengen_digitaler_Medien")+")");
		createIntField(getAppResStr("Position_von"), Parameter.QR_LICENSE_BEGIN);
		append(" "+getAppResStr("bis")+" ");
		createIntField(Parameter.QR_LICENSE_ENDING);
		append(getAppResStr("in_QR-Code"));
		
		newPanel(getAppResStr("Sonstiges"));
		// Key "K" selects the plain-text classification. controlClassMarkCounting then disables
		// the counter option and the group count, which apply only to the other two concepts.
		classMarkConcept = createRadioButtons(getAppResStr("Signatur-Konzept"), new String[] {"","N", "K"}, new String[] {getAppResStr("Hierarchie_je_nach_Laenge"), getAppResStr("keine_Hierarchie"), getAppResStr("Klartext-Systematik")}, Parameter.SYSTEMID_CONCEPT);
		classMarkAddOnIsCounter = createCheckBox("", Parameter.CLASSMARK_ADD_ON_IS_COUNTER, getAppResStr("Zusatz_zur_Systematikgruppe_automatisch_hochzaehlen"));
		classMarkConcept.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent actionEvent) {
						controlClassMarkCounting();
					}
				}
		);
		anzSys = createRadioButtons(getAppResStr("Anzahl_Systematikgruppen"), new String[] {"1", "2", "3"}, new String[] {"1", "2", "3"}, Parameter.SYSTEMID_AMOUNT);
		createTextField(getAppResStr("Belletristik"), Parameter.BELLETRISTIK_BEREICHE, 40).setToolTipText(getAppResStr("BelletristikTTT"));
		createRadioButtons (getAppResStr("Literaturliste"), new String[] {"O", "G", "N"},new String[] {getAppResStr("ohne_ISBN"), getAppResStr("ISBN_in_gleiche_Zeile"), getAppResStr("ISBN_eingerueckt_in_neuer_Zeile")}, Parameter.ISBN_LITERATURLISTE);
		// The export level choice comes from ApplConst.EXP_LEVEL and is stored with setExpLevel in
		// saveValues.
		expLevel = createChoice(getAppResStr("Export-Menge"), ApplConst.EXP_LEVEL);
		if (Global.isProfessional()) {
			// Shown only for professional installations. The empty key leaves the reader import
			// open, and any other key picks one import format.
			createChoice (getAppResStr("Leser-Import"), new KeyValuePairAlpha[] {new KeyValuePairAlpha("", getAppResStr("offen")), new KeyValuePairAlpha("asvbw", getAppResStr("ASV-BW-Import")), new KeyValuePairAlpha("asvbayern", getAppResStr("ASV-Bayern-Import")), new KeyValuePairAlpha("svp", getAppResStr("SVP-BW-Import")), new KeyValuePairAlpha("schild", getAppResStr("SchILD-NRW-Import")), new KeyValuePairAlpha("iserv", getAppResStr("iServ-Import")), new KeyValuePairAlpha("sibank", getAppResStr("Sibank-Import")), new KeyValuePairAlpha("fuxschool", "Fux-School-Import"), new KeyValuePairAlpha("splan", getAppResStr("S-Plan-Import")) , new KeyValuePairAlpha("schkartei", getAppResStr("Schulkartei-Import")), new KeyValuePairAlpha("baySD", getAppResStr("Import_Bayerische_Schuelerdatei")), new KeyValuePairAlpha("winschool", getAppResStr("WinSCHOOL-Import"))} , Parameter.IMPORT_READER);
			currentAttributeList.append(getAppResStr("(laesst_nur_diesen_Menue-Aufruf_zu)"));
		}
		createIntField(getAppResStr("Abschreibung"), Parameter.DEPRICATION_YEARS);
		currentAttributeList.append(getAppResStr("Jahre"));
		createTextArea(getAppResStr("Rueckgabebeleg-Kopf"), Parameter.RETURN_HEADER);
		if (Global.isInvoiceModuleOrCloud())  {
			createIntField(getAppResStr("Wartetage"), Parameter.DAYS_BETWEEN_REMINDER_AND_INVOICE);
			currentAttributeList.append(getAppResStr("zwischen_Mahnung_und_Rechnung"));
			createIntField(getAppResStr("Rechnungs-Nr."), Parameter.INVOICE_NBR);
			createTextField(getAppResStr("Buchungszeichen"), Parameter.BUCHUNGZEICHEN_FIX, 10);
			currentAttributeList.append(getAppResStr("(Fixanteil_des_Buchungszeichen_vor_Rechnungsnummer)"));
			createTextField(getAppResStr("Rechnungsgrundgebuehr"), Parameter.INVOICE_FIX_CHARGE_TEXT, 40);
			createDecimalField(Parameter.INVOICE_FIX_CHARGE_AMOUNT);
			append("\u0080");
			createIntField(getAppResStr("Verrechnungspreis"), Parameter.VERRECHNUNGSPREIS_PROZENT);
			currentAttributeList.append(getAppResStr("%_vom_Normalpreis"));
			currentAttributeList.append("("+getAppResStr("betrifft_Medienverkauf")+")");
			// The five remaining-value inputs, one per media condition, hold percentages. Each one
			// gets its own numbered tooltip.
			createIntField(getAppResStr("Restwert_Zustand")+" 1", Parameter.RESTWERT_1).setToolTipText(getAppResStr("Restwert_TTT")+" 1");
			currentAttributeList.append("%"+"    2:");
			createIntField(Parameter.RESTWERT_2).setToolTipText(getAppResStr("Restwert_TTT")+" 2");
			currentAttributeList.append("%"+"    3:");
			createIntField(Parameter.RESTWERT_3).setToolTipText(getAppResStr("Restwert_TTT")+" 3");
			currentAttributeList.append("%"+"    4:");
			createIntField(Parameter.RESTWERT_4).setToolTipText(getAppResStr("Restwert_TTT")+" 4");
			currentAttributeList.append("%"+"    5:");
			createIntField(Parameter.RESTWERT_5).setToolTipText(getAppResStr("Restwert_TTT")+" 5");
			currentAttributeList.append("%");
			createRadioButtons(getAppResStr("Basierend_auf"), new String[] {"S", "A"}, new String[] {getAppResStr("Medienzustand"), getAppResStr("Alter")}, Parameter.RESTWERT_ENTWICKLUNGSMETHODE);
			createIntField(getAppResStr("Gebuehr_fuer_Mahnung_nach_Rechnung"), Parameter.INVOICE_DUNNING_CHARGE_LEVEL_1).setToolTipText(getAppResStr("Mahnstufe")+" 1");
			append(getAppResStr("Cent"));
			currentAttributeList.append(" /  "+getAppResStr("Mahnstufe")+" 2:");
			createIntField(Parameter.INVOICE_DUNNING_CHARGE_LEVEL_2); 
			append(getAppResStr("Cent"));
			currentAttributeList.append(" /  "+getAppResStr("Mahnstufe")+" 3:");
			createIntField(Parameter.INVOICE_DUNNING_CHARGE_LEVEL_3); 
			append(getAppResStr("Cent"));
		}
		createIntField(getAppResStr("Check-In-Speicherung"), Parameter.DAYS_CHECKIN_STORAGE);
		currentAttributeList.append(getAppResStr("Tage"));
		if (Global.isNetReseachtActivated()) {
			createTextArea(getAppResStr("Verbundpartner"), Parameter.VERBUND_PARTNER);
			setToolTipText(getAppResStr("z.B.") +" http://sru.gbv.de/gvk?version=1.1");
		}
		createCheckBox(getAppResStr("Standorte"), Parameter.SAVE_LOCATION, getAppResStr("Standorte_speichern"));
		if (Global.isEsov())  {
			createCheckBox(Parameter.LIMIT_LOCATION, getAppResStr("Standorte_begrenzen"));
		}
		createCheckBox(getAppResStr("Keine_Neuigkeiten"), Parameter.SUPPRESS_NEWS_PERMANENTLY, getAppResStr("Toolbar-Icon_fuer_Neuerungen_dauerhaft_unterdruecken"));
		// Lets the base class finish building the dialog. The control calls that follow run only
		// after this, once every component exists.
		super.creationEnding(); 
		
		// Each control method sets the initial enabled state of its dependent inputs.
		// controlLoanList and controlDunning do nothing when their optional inputs were not
		// created.
		controlOpac();
		controlAccountBackgroundImage();  
		controlClassMarkCounting();
		controlIdCard();
		controlLoanList();
		controlCover();
		controlDunning();
		// Repeats the spine-label listener logic for the current selection, so the enabled states
		// are right before the first change.
		ribbonWidth.setEnabled (!isBufferedPrintSelected());
		labelLength.setEnabled (!isBufferedPrintSelected());
		breOrientation.setEnabled(!isBufferedPrintSelected());
		breForm.setEnabled(isBufferedPrintSelected());
	}

	/**
	 * Returns true only when the spine-label output key is "true", which means buffered printing
	 * on sheets.
	 */
	private boolean isBufferedPrintSelected() {
		return "true".equals(bufferedLabelPrint.getSelectedKey());
	}

	/**
	 * Web lending depends on web account access. Unchecking the account option disables the
	 * lending checkbox but keeps its state.
	 */
	private void controlOpac() {
		opacLending.setEnabled(opacAccount.isSelected());
	}
	
	/**
	 * templLoanList and loanListNbr are null together when the invoice or cloud condition failed.
	 * The null checks therefore also keep useTemplLoanList, which is null in that case, from being
	 * read.
	 */
	private void controlLoanList() {
		if (templLoanList != null) {
			templLoanList.setEnabled(useTemplLoanList.isSelected());
		}
		if (loanListNbr != null) {
			loanListNbr.setEnabled(useTemplLoanList.isSelected());
		}
	}
	
	/**
	 * Updates the spine-label inputs that depend on centring and line count. Vertical centring
	 * disables the top margin and line spacing, horizontal centring disables the left margin, and
	 * the third-line inputs need layout key "3". This method expects a selected layout key.
	 */
	private void controlPage3() {
		breTopM.setEnabled(!centerVertical.isSelected());
		breLineSpace.setEnabled(!centerVertical.isSelected());
		breLeftM.setEnabled(!centerHorizontal.isSelected());
		fontSize3.setEnabled(layout.getSelectedKey().equals("3"));
		bold3.setEnabled(layout.getSelectedKey().equals("3"));
	}

	/**
	 * Disables the size choice while the empty key, meaning no cover, is selected.
	 */
	private void controlCover() {
		coverSize.setEnabled (!"".equals(coverBy.getSelectedKey()));
	}
	
	/**
	 * Each fee field is enabled when the chosen level count reaches the level it applies to. For
	 * example, a count of 1 enables the per-media fee, the first reminder fee and the grace days,
	 * and disables the level-2 and level-3 fees. When the dunning block was not built, every field
	 * is null and dunningAmount is never read.
	 */
	private void controlDunning() {
		if (dueFeeLetter != null) {
			dueFeeLetter.setEnabled (dunningAmount.getSelectedItemKeyAsInt()>=1);
		}
		if (dueFee1 != null) {
			dueFee1.setEnabled (dunningAmount.getSelectedItemKeyAsInt()>=1);
		}
		if (dueFee2 != null) {
			dueFee2.setEnabled (dunningAmount.getSelectedItemKeyAsInt()>=2);
		}
		if (dueFee3 != null) {
			dueFee3.setEnabled (dunningAmount.getSelectedItemKeyAsInt()>=3);
		}
		if (kulanztage != null) {
			kulanztage.setEnabled (dunningAmount.getSelectedItemKeyAsInt()>=1);
		}
	}
	
	/**
	 * Binds the label editor to the dialog's parameter store under USER_DEFINED_LABEL_1 and adds
	 * it to the current panel. Registering it in paramComp is what lets the base class handle it.
	 */
	protected void createFormDefinitionUI() {
		FormDefinitionUI fdUI = new FormDefinitionUI(this.parameterStore, Parameter.USER_DEFINED_LABEL_1 );
		fdUI.addTo(currentAttributeList);
		paramComp.add(fdUI);
	}

	/**
	 * Runs the dialog-specific checks before handing over to the base class. The first failure
	 * focuses and selects the bad input, keeps a message visible and returns false, so later
	 * checks and the base class check do not run.
	 */
	protected boolean isInputAccepted() {
		// Zero or a negative value skips the date check entirely. Anything above 9999 cannot be
		// just a day and month, so it is rejected before parsing.
		if (auslBis != null && auslBis.getIntValue() > 0) {
			if (auslBis.getIntValue() > 9999) {
				auslBis.requestFocusInWindow();
				auslBis.selectAll();
				setMessageToKeep(getAppResStr("Nur_Tag_und_Monat_eingeben,_kein_Jahr"));
				return false;
			}
			// Left-pads to four digits so the format reads day and month, then appends a fixed
			// year and parses strictly. For example, 315 becomes "0315", and month 15 fails. 3107
			// passes. 2902 fails because the appended year is not a leap year.
			try {  
				String auslBisString = String.valueOf(auslBis.getIntValue());
				while (auslBisString.length() < 4)  {
					auslBisString = "0" + auslBisString; 
				}
				dateFormatDdMmYyyy.setLenient(false); 
				dateFormatDdMmYyyy.parse(auslBisString + "2011");
			} catch (ParseException e) {
				auslBis.requestFocusInWindow();
				auslBis.selectAll();
				setMessageToKeep(getTranslation("TEXT_FORMALLY_INVALID"));
				return false;
			}
		}
		// An empty BCC is allowed. Any other text must pass the formal address check.
		if ( ! "".equals(accountMailBCC.getText()) ) {
			if ( ! isEmailFormallyCorrect(accountMailBCC.getText()) ) {
				accountMailBCC.requestFocusInWindow();
				accountMailBCC.selectAll();
				setMessageToKeep(getTranslation("TEXT_FORMALLY_INVALID"));
				return false;
			}
		}
		// Reached only when both dialog-specific checks passed or were skipped.
		return super.isInputAccepted();
	}

	/**
	 * Called after the input is accepted. It saves all values, closes the dialog, resets the
	 * window controller if the usage changed, and finally tells the user to restart when any
	 * restart-relevant input was modified.
	 */
	protected void act() {
		this.saveValues();
		// The dialog is closed before the window controller reset, so the reset does not deal with
		// this dialog.
		WinContr.getInstance().close(this);
		
		// usage is always assigned by the constructor, so the null test only guards against a
		// later change to that.
		if (usage != null  &&  usage.isModified())
			WinContr.getInstance().reset();
		
		// Becomes true if any control in closeRelevant reports a modification. All entries are
		// checked, with no early exit.
		boolean info = false;
		Iterator iterator = closeRelevant.iterator();
		while (iterator.hasNext()) {
			ModifiedInformer mi = (ModifiedInformer)iterator.next();
			if (mi.isModified())  { 
				info = true;
			}
		}
		// guardian, layout, authorTitle, antolin, guiConcept and dunningAmount go through
		// isModified, so optional inputs that were not created count as unchanged.
		if (info || (usage != null && usage.isModified())
				|| isModified(guiConcept) 
				|| isModified(layout)  
				|| isModified(guardian) 
				|| isModified(authorTitle) 
				|| isModified(antolin)
				|| isModified(dunningAmount) 
			) {
			StandardDialog.presentText(ownerFrame, new String[] {getAppResStr("Hinweis")+":", getAppResStr("Bitte_schliessen_Sie_nun_Perpustakaan_und_starten_es_erneut,"), getAppResStr("damit_die_Aenderungen_wirksam_werden.")});
		}
	}

	/**
	 * Treats null as unmodified. Inputs created only for some editions can therefore be listed in
	 * act without separate null checks.
	 */
	private boolean isModified(ModifiedInformer modifiedInformer) {
		if (modifiedInformer != null && modifiedInformer.isModified()) {
			return true;
		}
		return false;
	}

	/**
	 * Rejects text with no "@", text shorter than five characters, and anything InternetAddress
	 * cannot parse or validate. For example, "a@b" fails on length. All three checks always run,
	 * and any one of them can set the result to false.
	 */
	private boolean isEmailFormallyCorrect(String emailString) {
		boolean result = true;
		if (!emailString.contains("@"))
			result = false;
		if (emailString.length()<5)
			result = false;
		// The InternetAddress constructor and validate() throw AddressException for malformed
		// addresses. Either way, the exception is caught and only the result changes.
		try {
			InternetAddress  emailAddr = new InternetAddress(emailString);
			emailAddr.validate();
		} catch (AddressException ex) {
			result = false;
		}		
		return result;
	}

	/**
	 * The base class loads the keyed inputs first, and then this method fills each hand-handled
	 * input from its Parameter getter. Setting an edit-begin value records it as the starting
	 * point for later modification checks.
	 */
	protected void loadValues() {
		super.loadValues();
		lendNumberField.setTextAsEditBeginValue(Parameter.getInstance().getLendKey());
		prolongNumberField.setTextAsEditBeginValue(Parameter.getInstance().getProlKey());
		returnNumberField.setTextAsEditBeginValue(Parameter.getInstance().getReturnKey());
		autoAccount.setEditBeginSelected(Parameter.getInstance().isAutoAccount());
		authorTitle.setEditBeginSelected(Parameter.getInstance().isSeparateAuthorTitle());
		antolin.setEditBeginSelected(Parameter.getInstance().isAntolin());
		jahresgebuehr.setEditBeginSelected(Parameter.getInstance().isJahresgebuehr());
		jahresgebuehrAusleihbdingung.setEditBeginSelected(Parameter.getInstance().isJahresgebuehrAusleihbdingung());
		catchwordNL.setEditBeginSelected(Parameter.getInstance().isCatchwordNewLine());
		opacAccount.setEditBeginSelected(Parameter.getInstance().isOpacAccountService());
		opacLending.setEditBeginSelected(Parameter.getInstance().isOpacLending());
		expLevel.setSelectedItemKey(Parameter.getInstance().getExpLevel());
		due1.setTextAsEditBeginValue(Parameter.getInstance().getDueText1());
		due2.setTextAsEditBeginValue(Parameter.getInstance().getDueText2());
		mailSubject.setTextAsEditBeginValue(Parameter.getInstance().getMailSubject());
		useMailPrivate.setEditBeginSelected(Parameter.getInstance().isUseMailPrivate());
		useMailBusiness.setEditBeginSelected(Parameter.getInstance().isUseMailBusiness());
		breForm.setSelectedItemKey(Parameter.getInstance().getBreForm());
		breLeftM.setIntAsEditBeginValue(Parameter.getInstance().getBreLeftM());
		// The stored sizes are ints turned into strings. A size of 12 selects the "12" entry,
		// while a stored 0 gives "0", which is not in the list.
		fontSize1.setSelectedItem(String.valueOf(Parameter.getInstance().getBreSize1()));        
		fontSize2.setSelectedItem(String.valueOf(Parameter.getInstance().getBreSize2()));
		fontSize3.setSelectedItem(String.valueOf(Parameter.getInstance().getBreSize3()));
		auteti.setEditBeginSelected(Parameter.getInstance().isAutomaticLabelPrint());
		barcodeForm.setSelectedItemKey(Parameter.getInstance().getBarcodeForm());
		barcodeType.setSelectedItemKey(Parameter.getInstance().getBarcodeType());
		logoSpec.setFilePath(Parameter.getInstance().getBarcodeLogo());
		accountPrintFormat.setSelectedKey(Parameter.getInstance().getAccountPrintFormat());
		// Runs controlPage3 after the centring checkboxes and layout are loaded, so the
		// spine-label enable states match the loaded values.
		controlPage3();
		idCardPreviewPanel.setDefaultFontName((String)fontNameChooser.getSelectedItem());
	}

	/**
	 * Mirrors loadValues. The base class stores the keyed inputs first, then each hand-handled
	 * input is written through its Parameter setter, and finally some stored values are pushed
	 * into classes that read them at runtime.
	 */
	protected void saveValues() {
		super.saveValues();
		Parameter.getInstance().setLendKey(lendNumberField.getText());
		Parameter.getInstance().setProlKey(prolongNumberField.getText());
		Parameter.getInstance().setReturnKey(returnNumberField.getText());
		Parameter.getInstance().setAutoAccount(autoAccount.isSelected());
		Parameter.getInstance().setSeparateAuthorTitle(authorTitle.isSelected());
		Parameter.getInstance().setAntolin(antolin.isSelected());
		Parameter.getInstance().setJahresgebuehr(jahresgebuehr.isSelected());
		Parameter.getInstance().setJahresgebuehrAusleihbdingung(jahresgebuehrAusleihbdingung.isSelected());		
		Parameter.getInstance().setCatchwordNewLine(catchwordNL.isSelected());
		Parameter.getInstance().setOpacAccountService(opacAccount.isSelected());
		Parameter.getInstance().setOpacLending(opacLending.isSelected());
		Parameter.getInstance().setExpLevel(expLevel.getSelectedItemKey());
		Parameter.getInstance().setDueText1(due1.getText());
		Parameter.getInstance().setDueText2(due2.getText());
		Parameter.getInstance().setMailSubject(mailSubject.getText());
		Parameter.getInstance().setUseMailPrivate(useMailPrivate.isSelected());
		Parameter.getInstance().setUseMailBusiness(useMailBusiness.isSelected());
		Parameter.getInstance().setAutomaticLabelPrint(auteti.isSelected());
		Parameter.getInstance().setBreForm(breForm.getSelectedItemKey());
		Parameter.getInstance().setBreLeftM(breLeftM.getIntValue());
		// A size that is not a number, which in practice is "Standard", is stored as 0, the same
		// value loadValues maps back to "0".
		try {
			Parameter.getInstance().setBreSize1(Integer.parseInt((String)fontSize1.getSelectedItem()));
		} catch (java.lang.NumberFormatException e) {Parameter.getInstance().setBreSize1(0);}
		try {
			Parameter.getInstance().setBreSize2(Integer.parseInt((String)fontSize2.getSelectedItem()));
		} catch (java.lang.NumberFormatException e) {Parameter.getInstance().setBreSize2(0);}
		try {
			Parameter.getInstance().setBreSize3(Integer.parseInt((String)fontSize3.getSelectedItem()));
		} catch (java.lang.NumberFormatException e) {Parameter.getInstance().setBreSize3(0);}
		Parameter.getInstance().setBarcodeForm(barcodeForm.getSelectedItemKey());
		Parameter.getInstance().setBarcodeType(barcodeType.getSelectedItemKey());
		Parameter.getInstance().setBarcodeLogo(logoSpec.getFileName());
		Parameter.getInstance().setAccountPrintFormat(accountPrintFormat.getSelectedKey());
		// Runs after super.saveValues, so the list limit and the suggestion switch read the values
		// just stored, and the open application picks up the change.
		AbstractDataListFrame.setMaxListEntries (Parameter.getInstance().getValueAsInt(Parameter.MAX_ENTRIES));
		ChoiceManager.setActive (Parameter.getInstance().getValueAsBoolean(Parameter.PRESENT_SUGGESTION));
		// Copies the user-defined label definition into Forms under "901" only when it is longer
		// than eight characters and does not end with the all-zero-measures suffix. The copy is
		// also skipped when the Forms map has not been set.
		String userDefinedLabel1 = Parameter.getInstance().getValue(Parameter.USER_DEFINED_LABEL_1);
		if (! userDefinedLabel1.endsWith("|0.0|0.0|0.0|0.0|0|0|0.0|0.0")   
		        && userDefinedLabel1.length() > 8)  {
			if (Forms.userDefinedFormDefintion != null)  {
				Forms.userDefinedFormDefintion.put ("901", userDefinedLabel1);
			}
		}		
	}

	/**
	 * Only the sheet format, key "4", uses a background image, so every other format disables the
	 * chooser.
	 */
	private void controlAccountBackgroundImage() {  
		accountBgImage.setEnabled("4".equals(accountPrintFormat.getSelectedKey())); 
	}
	
	/**
	 * The counter and the group count both apply only to the first two concepts and are disabled
	 * for "K".
	 */
	private void controlClassMarkCounting() {
		classMarkAddOnIsCounter.setEnabled(!"K".equals(classMarkConcept.getSelectedKey()));
		anzSys.setEnabled(!"K".equals(classMarkConcept.getSelectedKey()));
	}
	
	/**
	 * The form, the frame and the back-side image apply only to sheet printing with key "4". With
	 * the card printer, key "C", all three are disabled.
	 */
	private void controlIdCard() {
		idCardForm.setEnabled("4".equals(idCardPrinting.getSelectedKey()));
		frame.setEnabled("4".equals(idCardPrinting.getSelectedKey()));
		ausweisRueckseite.setEnabled("4".equals(idCardPrinting.getSelectedKey()));
	}

}
