/*
 * Builds the tabbed form for creating and editing one library reader, binding each input field to
 * a column of a main DoLeser record. A second DoLeser handles lookups that must not disturb the
 * edited record: filling in the city, and checking that the ID card number, acronym and name are
 * not already taken. Parameters and modules decide which panels appear, such as date of birth,
 * guardian, year groups and courses, standard items, SEPA and notes. A new entry can get the next
 * ID card number automatically and offers an immediate loan checkbox. A loaded entry instead shows
 * an account checkbox that reports its state to the owner. After a successful save, the card
 * counter is stored and the loan can be opened.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectHolder;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.ContentChangeListener;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.util.StringFunctions;
import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.DataCheckBox;
import de.lorvatra.wuic.DataComboBox;
import de.lorvatra.wuic.DataDateField;
import de.lorvatra.wuic.DataIntField;
import de.lorvatra.wuic.DataMultChoice;
import de.lorvatra.wuic.DataPasswordField;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataRadioButtons;
import de.lorvatra.wuic.DataTextArea;
import de.lorvatra.wuic.DataTextField;
import de.lorvatra.wuic.InfoLinkTextField;
import de.lorvatra.wuic.KeyButton;
import de.lorvatra.wuic.KeyButtonExtended;
import de.lorvatra.wuic.MenuFrame;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.StandardDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lib.common.Global;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoBilingual;
import lib.data.DoFrmdSpra;
import lib.data.DoKurse;
import lib.data.DoLeser;
import lib.data.DoLeserGru;
import lib.data.DoLeserKurse;
import lib.data.DoLeserPostn;
import lib.data.DoPosten;
import lib.data.DoReligion;
import lib.data.DoSperrung;
import lib.data.DoZweig;

public class LeserPropertyInlay extends DataPropertyAdministrationInlay {
	
	/**
	 * Kept with the narrower type so the account state can be passed to synchAccount, which the
	 * base owner type does not offer.
	 */
	private Owner owner;
	/**
	 * The record being edited; every field created below binds to it as the main data object.
	 */
	private DoLeser doLeser1;
	/**
	 * Only one thread at a time may run a query on it, so the postal-code listener and the ID card
	 * check both lock on it around select, nextRow and closeQuery.
	 */
	private DoLeser doLeser2; // wird benoetigt bei Pruefungen der Eingabe
	
	private DataIntField difLeserNi;
	private DataTextField dtfInstitut;
	private DataTextField ausweisId;
	private DataTextField kuerzel;
	private DataTextField dtfAdrZusatz1, dtfAdrZusatz2;
	private DataTextField dtfNachname, dtfVorname;
	private DataTextField dtfPostfach;
	private DataTextField dtfStrasse, dtfLandId, dtfPLZ, dtfPLZPostfa, dtfOrt;
	private DataTextField dtfAkademGrad;
	private DataTextField dtfGeschlecht;
	private DataDateField ausleihBis;
	private DataComboBox leserGru;
	private DataComboBox auslGru;
	private DataTextField dtfFonPrivat, dtfFaxPrivat, dtfFonGesch, dtfFaxGesch, dtfHandyNr, dtfURL;
	private DataPasswordField password;
	private InfoLinkTextField passbild;
	private DataDateField datAuslLtz;
	private DataTextField jahrgang;
	private DataMultChoice kurse;
	private DataMultChoice kurseN;
	private MustCheckBox lend, account;
	private DataCheckBox keinSEPA;
	private DataTextField sepaID;
	private DataDateField mandatsdatum;
	private DataTextField iban, bic, kontoinhaber;
	private DataRadioButtons status;
	private JPanel standardPosten;
	/**
	 * Tab index of the notes panel; set only when the notes panel is created, and read only under
	 * the same USER_NOTE condition.
	 */
	private int noticeTab;
	
	/**
	 * Non-zero only after newInput assigned an automatic card number; checkAndUpdateAll uses that
	 * to decide whether to save the counter, then resets it to 0.
	 */
	private long newBarcodeNbr;
	
	/**
	 * Owner of the form, which is also told whether the reader's account view should follow the
	 * record.
	 */
	public interface Owner extends DataPropertyAdministrationInlay.Owner {
		public void synchAccount(boolean doIt, Identifier identifier);
	}
	
	public LeserPropertyInlay(Owner owner) {
		super(owner);
		this.owner = owner;
	}
	
	/**
	 * Runs from the base inlay's setup and builds every panel in tab order. The fields are created
	 * and appended in sequence, so helpers such as setToolTipText and append act on whatever was
	 * added last.
	 */
	protected void initCalledByDataPropertyAdministrationInlay() {
		
		specialImageIcon = GlobalInWui.getInstance().getImageIcon("reader16.png");
	
		setMainDataObject(doLeser1 = new DoLeser(GlobalInWui.getInstance()));
		// Registered with the base class but kept apart from the main object, so lookups on it
		// leave the edited values alone.
		register(doLeser2 = new DoLeser(GlobalInWui.getInstance()));
	
		newPanel(getAppResStr("Postadresse"));
		
		ausweisId = createTextField(getAppResStr("Ausweis-Nummer"), "AusweisId");
		setToolTipText(getAppResStr("(Barcode)"));
		
		append("  " + getAppResStr("Kuerzel") + ":");
		kuerzel = createTextField("Kuerzel");
		setToolTipText(getAppResStr("Kuerzel_TTT"));
		
		dtfInstitut = createTextField(getAppResStr("Institution"), "Institut", getDoLeserCreator());
		dtfAdrZusatz1 = createTextField(getAppResStr("Zusatzzeile_1"), "AdrZusatz1");
		dtfAdrZusatz2 = createTextField(getAppResStr("Zusatzzeile_2"), "AdrZusatz2");
		
		addSeparator();
		
		dtfNachname = createTextField(getAppResStr("Nachname"), "Nachname", 25, getDoLeserCreator());
		currentAttributeList.append(getAppResStr("Vorname") + ":");
		dtfVorname = createTextField("Vorname", 20, getDoLeserCreator());
		
		createRadioButtons(getAppResStr("Geschlecht"), "Geschlecht", new String[] { " ", "M", "W", "D"},
				new String[] { getTranslation("TEXT_NA"), getAppResStr("maennlich"), getAppResStr("weiblich"),
						getAppResStr("divers") });
		dtfAkademGrad = createTextField(getAppResStr("Grad"), "AkademGrad", getDoLeserCreator());
		setToolTipText(getAppResStr("z.B.___Dr.___oder___Prof._Dr._Dr."));
		// Applies to the field created just before, the academic grade, so its suggestions start
		// after one typed character.
		lastChoiceManager.setMinLengthForSearch(1);
		
		MustIntField geburtJahr = null;
		
		if (Parameter.getInstance().getValueAsBoolean(Parameter.INPUT_DATE_OF_BIRTH_ALLOWED)) {
			createDateField(getAppResStr("Geburtsdatum"), "Geboren");
			currentAttributeList.append(" / " + getAppResStr("Geburtsjahr") + ":");
			geburtJahr = createIntField(A.GEBURTSJAHR);
		} else {
			geburtJahr = createIntField(getAppResStr("Geburtsjahr"), A.GEBURTSJAHR);
		}
		
		// The year field is created in both branches, as the label of its own row or appended
		// after the date of birth, so its limit and tooltip are set once here.
		geburtJahr.setMaxValue(3000);
		geburtJahr.setToolTipText(getAppResStr("Alternative,_falls_Erfassung_des_Geburtsdatums_nicht_erwuenscht"));
	
		addSeparator();
		
		// When the language setting is 1, the address uses a shorter layout with no country code,
		// no PO box and no city lookup. The unlabeled Country field is created without a column
		// name.
		if (Global.getLanguage() == 1) {
			
			dtfStrasse = createTextField("Address", "Strasse", 50);
			dtfOrt = createTextField("City / State", "Ort", 50, getDoLeserCreator());
			dtfPLZ = createTextField("Zip / Country", "PLZ", getDoLeserCreator());
			createTextField("Country", 40);
			
		} else {
			
			dtfStrasse = createTextField(getAppResStr("Strasse"), "Strasse", 50);
			dtfLandId = createTextField(getAppResStr("Land/PLZ/Ort"), "LandId");
			dtfLandId.setCapitalization(true);
			dtfPLZ = createTextField("PLZ", getDoLeserCreator());
			dtfOrt = createTextField("Ort", 45, getDoLeserCreator());
			
			// fill in the city from an existing reader with the same postal code
			dtfPLZ.getDocument().addDocumentListener(new DocumentListener() {
	
				public void removeUpdate(DocumentEvent e) {}
	
				public void insertUpdate(DocumentEvent e) {
					// Fires only on insertion, and only when the postal code has exactly 5
					// characters and the city is still empty, so a city typed by the user is never
					// overwritten. The first reader found with the same postal code and country
					// code supplies the city.
					if (dtfPLZ.getText().length() == 5 && dtfOrt.getText().length() == 0) {
						synchronized (doLeser2) {
							WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doLeser2);
							wc.append("PLZ", dtfPLZ.getText());
							wc.append("LandId", dtfLandId.getText());
							doLeser2.select("Ort", wc);
							if (doLeser2.nextRow()) {
								dtfOrt.setText(doLeser2.getText("Ort"));
							}
							// Runs whether or not a row was found, so the lookup object is free
							// for the next query.
							doLeser2.closeQuery();
						}
					}
				}
	
				public void changedUpdate(DocumentEvent e) {}
			});
	
			dtfPLZPostfa = createTextField(getAppResStr("PLZ/Postfach"), "PLZPostfa");
			dtfPostfach = createTextField("Postfach");
		}
		
		if (Parameter.getInstance().getValueAsBoolean(Parameter.ADMINISTER_GUARDIAN)) {
			
			addSeparator();
			
			currentAttributeList.appendInfoLine(getAppResStr("Erziehungsberechtigter") + ":");
			createTextField(getAppResStr("Name,_Vorname"), "ErBeNanam", 25, getDoLeserCreator());
			createTextField("ErBeVornam", 20, getDoLeserCreator());
			createRadioButtons(getAppResStr("Geschlecht"), "ErBeSex", new String[] { " ", "M", "W", "D" },
					new String[] { getTranslation("TEXT_NA"), getAppResStr("maennlich"), getAppResStr("weiblich"),
							getAppResStr("divers") });
		}
	
		newPanel(getAppResStr("e-mail_/_Fon_/_Fax_/_Sonstiges"));
	
		createTextField(getAppResStr("e-mail_privat"), "emailPriv");
		dtfFonPrivat = createTextField(getAppResStr("Privat_Fon"), "FonPrivat");
		currentAttributeList.append(getAppResStr("Fax"));
		dtfFaxPrivat = createTextField("FaxPrivat");
		createTextField(getAppResStr("e-mail_geschaeftlich"), "emailGesch");
		dtfFonGesch = createTextField(getAppResStr("Geschaeftlich_Fon"), "FonGesch");
		currentAttributeList.append(getAppResStr("Fax"));
		dtfFaxGesch = createTextField("FaxGesch");
		dtfHandyNr = createTextField(getAppResStr("Mobiltelefon"), "HandyNr");
		createTextField(getAppResStr("E-Mail_Erziehungsber."), "ErBeEmail");
		dtfURL = createTextField("URL", "URL");
	
		createComboBox(getAppResStr("Sperrung"), "SperrungNi", new DoSperrung(), "SperrungBz");
		// Only organizers get the button that opens the blocking-reason administration next to the
		// combo box.
		if (GlobalInWui.getInstance().getCurrentUser().isOrganisator()) {
			append(KeyButton.create(FrSperrung.class));
		}
	
		ausleihBis = createDateField(getAppResStr("Ausleihberechtigt_bis"), "AusleihBis");
		setToolTipText(getAppResStr("AusleihBis_Tooltip"));
		MustButton setAusleihBis = new MustButton(getAppResStr("Errechnen"));
		setAusleihBis.setToolTipText(getAppResStr("TooltipAusleihBisErrechnen"));
		currentAttributeList.append(setAusleihBis);
		setAusleihBis.addActionListener(new ActionListener() {
	
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				// The end date is chosen in this order: calendar-year fees give the year's end;
				// otherwise a school-year end above 0 gives the school year end date; otherwise
				// the date is 365 days from today.
				if (Parameter.getInstance().getValueAsBoolean(Parameter.JAHRESGEBUEHR_KALENDERJAHRBEZOGEN)) {
					ausleihBis.setDate(MustCalendar.getYearEndDate());
				} else if (Parameter.getInstance().getValueAsInt(Parameter.SCHULJAHRESENDE) > 0) {
					ausleihBis.setDate(Global.getInstance().getSchuljahresEndeDatum());
				} else {
					ausleihBis.setDate(MustCalendar.getFutureSqlDate(365));
				}
			}
		});
	
		// Hides the whole row, including the compute button, unless an annual fee is in use.
		currentAttributeList.setCurrentRowVisible(Parameter.getInstance().isJahresgebuehr());
	
		password = createPasswordField(getAppResStr("Passwort"), "LsPasswort");
	
		passbild = createExternalLink(getAppResStr("Passbild"), "Passbild");
		passbild.setFileNotFolder();
	
		// Allows at most 10 copies of the book set per reader.
		createIntField(getAppResStr("Buechersatz"), "Buchsatz").setMaxValue(10);
		append(getAppResStr("-fach_aushaendigen"));
	
		datAuslLtz = createDateField(getAppResStr("letzte_Ausleihe"), A.DAT_AUSL_LTZ);
		// The last loan date is shown for information only; setEditable below keeps it read-only.
		datAuslLtz.setEditable(false);
		
		newPanel(getAppResStr("Gruppen"));
		leserGru = createComboBox(getAppResStr("Lesergruppe"), "LeserGruNi", new DoLeserGru(), "LeserGruBz");
		setToolTipText(getAppResStr("(Kostenstelle,_Schulklasse_o._ae.)"));
		if (GlobalInWui.getInstance().getCurrentUser().isOrganisator()) {
			// With multiple tabs, organizers get a button that builds a new group inlay in the
			// main menu; otherwise the button opens the frame class.
			if (Parameter.getInstance().isMultipleTabFrame()) {
				append(KeyButtonExtended.create(sd, LesergruppenInlay.class,
						new MenuFrame.ContainerCreator() {
							public PublishableContainer create() {
								return new LesergruppenInlay(Main.getMainMenu());
							}
						}));
			} else {
				append(KeyButton.create(FrLeserGru.class));
			}
		}
		auslGru = createComboBox(getAppResStr("Ausleihgruppe"), "AuslGruNi", new DoAuslGru(), "AuslGruBz");
		setToolTipText(getAppResStr("(Kostenstelle,_Schulklasse_o._ae.)"));
		if (GlobalInWui.getInstance().getCurrentUser().isOrganisator()) {
			if (Parameter.getInstance().isMultipleTabFrame()) {
				append(KeyButtonExtended.create(sd, AusleihgruppenInlay.class,
						new MenuFrame.ContainerCreator() {
							public PublishableContainer create() {
								return new AusleihgruppenInlay(Main.getMainMenu());
							}
						}));
			} else {
				append(KeyButton.create(FrAuslGru.class));
			}
		}
		
		if (Global.isProfessional() && Global.isLearnigAidStuffToOffer()) {
		
			jahrgang = createTextField(getAppResStr("Jahrgang"), "Jahrgang");
		
			DoZweig doZweig = new DoZweig();
			// Each choice list appears only when its lookup table has at least one record.
			if (doZweig.hasGotAnyRecord()) {
				createRadioButtons(getAppResStr("Zweig"), "ZweigId", doZweig, "ZweigId", "ZweigBz");
			}
		
			DoBilingual doBilingual = new DoBilingual();
			if (doBilingual.hasGotAnyRecord()) {
				createRadioButtons(getAppResStr("Bilingualitaet"), "BilingId", doBilingual, "BilingId", "BilingBz");
			}
		
			DoReligion doReligion = new DoReligion();
			if (doReligion.hasGotAnyRecord()) {
				createRadioButtons(getAppResStr("Religion"), "ReligionId", doReligion, "ReligionId", "ReligionBz");
			}
		
			createComboBox(getAppResStr("1._Fremdsprache"), "FrSpra1Id", new DoFrmdSpra(), "FrmdSpraBz",
					"FrmdSpraBz", null).setFilterCondition("GueltSpra1 = " + doLeser1.getSqlCompareString(true));
			createComboBox(getAppResStr("2._Fremdsprache"), "FrSpra2Id", new DoFrmdSpra(), "FrmdSpraBz",
					"FrmdSpraBz", null).setFilterCondition("GueltSpra2 = " + doLeser1.getSqlCompareString(true));
			createComboBox(getAppResStr("3._Fremdsprache"), "FrSpra3Id", new DoFrmdSpra(), "FrmdSpraBz",
					"FrmdSpraBz", null).setFilterCondition("GueltSpra3 = " + doLeser1.getSqlCompareString(true));
			createComboBox(getAppResStr("4._Fremdsprache"), "FrSpra4Id", new DoFrmdSpra(), "FrmdSpraBz",
					"FrmdSpraBz", null).setFilterCondition("GueltSpra4 = " + doLeser1.getSqlCompareString(true));
		
			currentAttributeList.appendInfoLine(" ");
		
			currentAttributeList.appendInfoLine(getAppResStr("Ausnahmeregelung_fuer_die_naechste_kollektive_Versetzung"));
			createComboBox(getAppResStr("Folgeklasse"), "FoAuslGrNi", new DoAuslGru(), "AuslGruBz");
			createTextField(getAppResStr("Folgejahrgang"), "FoJahrgang");
		
			DoKurse doKurse = new DoKurse();
			// Both course lists share the same course table and columns. kurse covers the current
			// school year and kurseN the following one; both stay null without course records, and
			// controlKurse and loadValuesAfterId check for that.
			if (doKurse.hasGotAnyRecord()) {
				int[] kurseColSize = { 30, 100, 30, 300 };
				newPanel(getAppResStr("Kurse"));
				kurse = createMultChoice(getAppResStr("Schuljahr"), doKurse, new DoLeserKurse(), new String[] {
				"KursKb", "Jahrgang", "KursBez" }, new String[] {
				"KursKb", "Jahrgang", "KursBez" });
				kurse.setPreferedColumnSize(kurseColSize);
				currentAttributeList.appendInfoLine(" ");
				kurseN = createMultChoice(getAppResStr("Folgejahr"), doKurse, new DoLeserKurse(), new String[] {
				"KursKb", "Jahrgang", "KursBez" }, new String[] {
				"KursKb", "Jahrgang", "KursBez" });
				kurseN.setPreferedColumnSize(kurseColSize);
			}
		
		}
		
		if (Global.isInvoiceModuleOrCloud()) {
			DoPosten doPosten = new DoPosten();
			if (doPosten.hasGotAnyRecord()) {
				newPanel(getAppResStr("Standardposten"));
				// This local shadows the standardPosten field and is registered as a data
				// component, so it is loaded and saved together with the other fields.
				StandardPosten standardPosten = new StandardPosten(doLeser1, new DoPosten(), new DoLeserPostn());
				registerDataComponent(standardPosten);
				currentAttributeList.appendFullRowSpan(standardPosten);
			}
		}
		
		if (Global.isInvoiceModuleOrCloud()) {
			newPanel(getAppResStr("SEPA"));
			keinSEPA = createCheckBox(getAppResStr("Kein_Bedarf"), "keinSEPA",
					getAppResStr("SEPA_nicht_vorgesehen"));
			sepaID = createTextField(getAppResStr("SEPA-ID"), "SEPAID");
			sepaID.setCapitalizationAndUmlautTransformation(true);
			mandatsdatum = createDateField(getAppResStr("Mandatsdatum"), "DtMandat");
			iban = createTextField(getAppResStr("IBAN"), "LastIBAN");
			iban.setCapitalizationAndUmlautTransformation(true);
			bic = createTextField(getAppResStr("BIC"), "LastBIC");
			bic.setCapitalizationAndUmlautTransformation(true);
			kontoinhaber = createTextField(getAppResStr("Kontoinhaber"), "KontoInhab");
			kontoinhaber.setCapitalizationAndUmlautTransformation(true);
			status = createRadioButtons(getAppResStr("Status"), "SEPAStatus", new String[] {" ", "R"},
					new String[] {getAppResStr("bislang_nichts_abgebucht"),
							getAppResStr("bereits_eine_Abbuchung_erfolgt")});
			// Toggling the checkbox immediately enables or disables the SEPA fields;
			// loadValuesAfterId applies the same rule when a record loads.
			keinSEPA.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controlSEPA();
				}
			});
		}
		
		if (!"I".equals(Parameter.getInstance().getValue(Parameter.USER_NOTE))) {
			newPanel(getAppResStr("Lesernotizen"), new DataTextArea(mainDataObject, "Notizen"));
			// The notes panel was just added as the last tab, so its index is the tab count minus
			// one.
			noticeTab = mustTabbedPane.getTabCount() - 1;
		}
		
		setFrameTitleNew(getAppResStr("Neuer_Leser"));
		setFrameUpdateTitleField(new DataTextField[] { dtfVorname, dtfNachname });
		
		setPreferredFocusField(dtfNachname);
	
		setNiDataComponent(difLeserNi);
		
		if (jahrgang != null) {
			// A change to the year group reloads both course lists, so they only offer courses for
			// that year group.
			jahrgang.addContentChangeListener(new ContentChangeListener() {
				public void contentChanged(int changeType) {
					generalActionBeginnung();
					controlKurse();
					generalActionEnding();
				}
			});
		}
		
		lend = new MustCheckBox(getAppResStr("Sofortausleihe"));
		// Both checkboxes go in at position 1 of the button panel and start hidden; newInput,
		// copyAfterId and loadValuesAfterId decide which one is shown.
		panelButtons.add(lend, 1);
		lend.setVisible(false);
		
		account = new MustCheckBox(getAppResStr("Konto-Oeffnung"));
		panelButtons.add(account, 1);
		account.setVisible(false);
		account.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				checkAccountView();
			}
		});
		
		setLayoutTolerance(20,30);

	}
	
	
	/**
	 * Fits the height to the first tab's preferred height plus 150 pixels and keeps the current
	 * width.
	 */
	public void fitSize() {
		
		int height = ((AttributeList)tabAttributeList.elementAt(0)).getPreferredSize().height;
		setSize(getSize().width, height + 150);

	}
	
	
	/**
	 * Does nothing without course lists. For a non-blank year group, kurse is filtered to that
	 * year group and kurseN to the same text with its digit part replaced by
	 * StringFunctions.increaseDigits. For example, if "7a" gives digit part "7" and that is
	 * increased to "8", kurseN shows year group "8a". Single quotes are doubled so "O'x" becomes
	 * 'O''x' in the filter.
	 */
	private void controlKurse() {
		if (kurse == null) {
			return;
		}
		if (jahrgang.getText().trim().length() > 0) {
			kurse.reload("Jahrgang = '" + jahrgang.getText().replace("'", "''") + "'");
			String classLevelString = StringFunctions.extractDigitPart(jahrgang.getText());
			// Without digits, only kurse is refiltered, and kurseN keeps its previous filter.
			if (classLevelString.length() > 0) {
				String newClassLevelString = StringFunctions.increaseDigits(classLevelString);
				String upcoming = StringFunctions.replaceAll(jahrgang.getText(), classLevelString, newClassLevelString);
				kurseN.reload("Jahrgang = '" + upcoming.replace("'", "''") + "'");
			}
			kurse.loadValue();
			kurseN.loadValue();
		} else {
			kurse.removeAll();
			kurseN.removeAll();
		}
	}
	
	
	/**
	 * All six SEPA fields are enabled exactly when the no-SEPA box is unchecked.
	 */
	private void controlSEPA() {
		sepaID.setEnabled(!keinSEPA.isSelected());
		mandatsdatum.setEnabled(!keinSEPA.isSelected());
		iban.setEnabled(!keinSEPA.isSelected());
		bic.setEnabled(!keinSEPA.isSelected());
		kontoinhaber.setEnabled(!keinSEPA.isSelected());
		status.setEnabled(!keinSEPA.isSelected());
	}
	
	
	protected void setEditable(boolean yesNo) {
		super.setEditable(yesNo);
	// Undoes the editable state that super sets, so the last loan date stays read-only in every
	// mode.
	datAuslLtz.setEditable(false);
	}
	
	
	/**
	 * Each call returns a new creator that builds a DoLeser on the given connection; it is passed
	 * to the name, institution, grade, postal code and city fields.
	 */
	private DataObjectHolder.Creator getDoLeserCreator() {
		return new DataObjectHolder.Creator() {
			protected DataObject create(Connection connection) {
				return new DoLeser(connection);
			}
		};
	}
	
	
	/**
	 * When the reader evaluation limit is exceeded, the exceedance is handled, the form closes and
	 * false is returned without starting an entry.
	 */
	public boolean newInput() {
		if (Global.getInstance().isExceededEvaluationForReader()) {
		GlobalInWui.getInstance().handleReaderExceedance(getFrame());
		closeInstance();
		return false;
		} else {
		boolean result = super.newInput();
		if (Parameter.getInstance().getValueAsBoolean(Parameter.ID_CARD_AUTOMATIC)) {
			// The next number is the stored last number plus one, left-padded with zeros. For
			// example, a last number of 41 with length 6 gives 42, shown as "000042". A longer
			// number is not cut.
			int length = Parameter.getInstance().getValueAsInt(Parameter.ID_CARD_LENGTH);
			long lastBarcodeNbr = Parameter.getInstance().getValueAsInt(Parameter.ID_CARD_LAST_NUMBER);
			newBarcodeNbr = lastBarcodeNbr + 1;
			// pad the next card number with leading zeros to the configured length
			String newAusweisId = Long.toString(newBarcodeNbr);
			while (newAusweisId.length() < length) {
				newAusweisId = "0" + newAusweisId;
			}
			ausweisId.setTextAsEditBeginValue(newAusweisId);
		}
		// A new entry offers an immediate loan, not account opening.
		lend.setVisible(true);
		account.setVisible(false);
		controlKurse();
		return result;
		}
	}
	
	
	/**
	 * Same evaluation-limit guard as newInput; a copy is also treated as a new entry for the two
	 * checkboxes.
	 */
	public void copyAfterId() {
		if (Global.getInstance().isExceededEvaluationForReader()) {
			GlobalInWui.getInstance().handleReaderExceedance(getFrame());
			closeInstance();
		} else {
			super.copyAfterId();
			lend.setVisible(true);
			account.setVisible(false);
		}
	}
	
	
	protected void loadValuesAfterId() {
		// The course lists skip their next load here, because controlKurse below reloads them for
		// the loaded year group and then loads their values.
		if (kurse != null) {
			kurse.skipNextLoad();
		}
		if (kurseN != null) {
			kurseN.skipNextLoad();
		}
		super.loadValuesAfterId();
		if (! "I".equals(Parameter.getInstance().getValue(Parameter.USER_NOTE))) {
			String notizen = doLeser1.getText("Notizen");
			// The notes tab title previews at most 10 characters. For example, "Allergic to latex"
			// becomes "Lesernotizen (Allergic t...)", and empty notes leave the plain title.
			if (notizen.length() > 0) {
				if (notizen.length() > 10) {
					notizen = notizen.substring(0, 10) + "...";
				}
				mustTabbedPane.setTitleAt(noticeTab, getAppResStr("Lesernotizen") + " (" + notizen + ")");
			} else {
				mustTabbedPane.setTitleAt(noticeTab, getAppResStr("Lesernotizen"));
			}
		}
		// A loaded reader shows the account checkbox instead, and its current state is sent to the
		// owner right away.
		lend.setVisible(false);
		account.setVisible(true);
		checkAccountView();
		controlKurse();
		if (Global.isInvoiceModuleOrCloud()) {
			controlSEPA();
		}
	}
	
	
	private void checkAccountView() {
		// Sends the checkbox state together with the identifier of the record being edited.
		owner.synchAccount(account.isSelected(), doLeser1.getIdentifier());
	}
	
	
	protected String getEntryDescription() {
		return doLeser1.getTitledFullName() + getTitleHint();
	}
	
	
	/**
	 * Runs the checks in order and stops at the first failure, focusing the offending field. An ID
	 * card number counts as taken only when it belongs to a different reader, so re-saving a
	 * reader's own number passes.
	 */
	public boolean isInputAccepted() {
	
		if (! ausweisId.getText().equals("")) {
			synchronized (doLeser2) {
				WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doLeser2);
				wc.append("ausweisId", ausweisId.getText());
				doLeser2.select("LeserNi, ausweisId", wc);
				if (doLeser2.nextRow()) {
					if (doLeser2.getIdentifyValueInt() != doLeser1.getIdentifyValueInt()) {
						setMessageToKeep(getAppResStr("Ausweisnummer_bereits_vorhanden"), ausweisId);
						ausweisId.requestFocusInWindow();
						ausweisId.selectAll();
						// Selects the first tab, which holds the card number and acronym fields,
						// so the message and the focused field are visible.
						mustTabbedPane.setSelectedIndex(0);
						doLeser2.closeQuery();
						return false;
					}
				}
				doLeser2.closeQuery();
			}
			// The acronym check sits inside the card-number block, so it runs only when a card
			// number is entered.
			if (kuerzel.getText().length() > 0) {
				if (doLeser2.loadByAcronym(kuerzel.getText())) {
					if (doLeser2.getIdentifyValueInt() != doLeser1.getIdentifyValueInt()) {
						setMessageToKeep(getAppResStr("Kuerzel_bereits_vorgeben"), kuerzel);
						kuerzel.requestFocusInWindow();
						kuerzel.selectAll();
						mustTabbedPane.setSelectedIndex(0);
						return false;
					}
				}
			}
		}
	
		// Rejected only when surname, first name and institution are all empty; any one of them is
		// enough.
		if (dtfNachname.getText().equals("") & dtfVorname.getText().equals("") & dtfInstitut.getText().equals("")) {
			setMessageToKeep(getAppResStr("Entweder_Name_oder_Institution_muss_angegeben_sein."), dtfNachname);
			dtfNachname.requestFocusInWindow();
			return false;
		}
	
		// In administration mode 1, a reader with the same surname and first name triggers a
		// confirmation; declining keeps the form open, confirming saves anyway.
		if (getAdministrationMode() == 1) {
			if (!"".equals(dtfNachname.getText()) & !"".equals(dtfVorname.getText())) {
				if (doLeser2.loadByName(dtfNachname.getText(), dtfVorname.getText())) {
					dtfNachname.requestFocusInWindow();
					dtfNachname.selectAll();
					dtfVorname.selectAll();
					if (StandardDialog.generalConfirme(this.getFrame(),
							getAppResStr("Leser_bereits_vorhanden"),
							new String[] {
									getAppResStr("Leser_bereits_vorhanden") + ": " + dtfNachname.getText()
											+ ", " + dtfVorname.getText(),
									getAppResStr("Trotzdem_neu_anlegen?") }) == false) {
						return false;
					}
				}
			}
		}
	
		return true;
	}
	
	
	public boolean isAccountSynch() {
		return account.isSelected();
	}
	
	
	/**
	 * The counter is saved only after a successful save of an entry numbered by newInput. The
	 * stored value is whatever the user left in the field. If that is not a number, the error is
	 * logged and the proposed number is stored instead.
	 */
	protected boolean checkAndUpdateAll() {
		boolean result = super.checkAndUpdateAll();
		if (result && newBarcodeNbr >0 && ausweisId.getText().length() > 0) {
			try {
				newBarcodeNbr = Long.parseLong(ausweisId.getText());
			} catch (NumberFormatException e) {
				Logger.getInstance().error(this.getClass(), e);
			}
			Parameter.getInstance().set(Parameter.ID_CARD_LAST_NUMBER, newBarcodeNbr);
			// Reset so a later save of the same form does not advance the counter again.
			newBarcodeNbr = 0;
		}
		if (result && lend.isVisible()) {
			if (lend.isSelected()) {
				// For an immediate loan, the saved reader becomes the identified reader before the
				// loan view opens, so the loan starts with that reader.
				GlobalInWui.getInstance().getIdentifiedReader().load(mainDataObject.getIdentifier());
				Main.getMainMenu().openAusleihe(true);
			}
		}
		return result;
	}
	

}
