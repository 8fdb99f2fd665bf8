/*
 * Builds the editing form for a video catalogue record by calling inherited field factories in a
 * fixed order. Each factory call binds a labelled control to a named data field, and tooltip or
 * required-flag calls follow the control they belong to. newPanel starts a new tab, so controls
 * fill the basic tab, then the extended tab, then the tabs added by inherited helpers, and last
 * the annotation tab.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextArea;
import de.lorvatra.wuic.KeyButton;

import lib.common.Global;
import lib.data.A;
import lib.data.DoKatDatei;
import lib.data.DoMedArt;
import lib.data.DoSperrKat;
import lib.data.DoSprache;

public final class KataPropertyInlayVideo extends lib.wui.KataPropertyInlay {

	public KataPropertyInlayVideo(DataPropertyAdministrationInlay.Owner owner) {
		super(owner);
	}


	@Override
	final protected void initCalledByDataPropertyAdministrationInlay() {

		// Assigned before the superclass initialisation runs, so any use of medartIndex there
		// already sees this value.
		medartIndex = 11;

		super.initCalledByDataPropertyAdministrationInlay();

		newPanel(sd.getAppResStr("Basisangaben"));

		medArtKb = this.createComboBox(
			sd.getAppResStr("Medienart"), "MedArtKb",
			new DoMedArt(),
			"MedArtBz", "MedArtKb",
			null
		);
		// Restricts the media-type choices with a filter on the verbergen field set to false.
		medArtKb.setFilterCondition("verbergen", false);

		autor = this.createTextField(
			sd.getAppResStr("Autor"), "Autor", 40, getDoKataCreator()
		);
		setToolTipText(sd.getAppResStr("Nachname,_Vorname"));
		verfWerk = this.createCheckBox(
			"VerfWerk", sd.getAppResStr("Verfasserwerk")
		);
		setToolTipText(sd.getAppResStr("Bedingt_Sortierung_und_Anzeige_Autor"));

		titel = this.createTextField(sd.getAppResStr("Titel"), "Titel");
		// Makes the title mandatory; the title field is also used later for the frame's update
		// title.
		setRequired(true);

		untTitel = this.createTextField(sd.getAppResStr("Untertitel"), "UntTitel");

		bandangabe = createTextField(sd.getAppResStr("Band"), "Bandangabe");
		setToolTipText(sd.getAppResStr("z.B.___1._Einfuehrung"));

		nebenEintr = createTextArea(sd.getAppResStr("Nebeneintraege"), "NebenEintr");
		setToolTipText(sd.getAppResStr("Nachname1,_Vorname1;_Nachname2,_Vorname2;"));

		createTextField(
			sd.getAppResStr("Mediengesellschaft"), "MedienGese", getDoKataCreator()
		);
		setToolTipText(sd.getAppResStr("Mediengesellschaft_TTT"));

		verlagsort = createTextField(
			sd.getAppResStr("Verlagsort_/_Verlag"), "Verlagsort", 30, getDoKataCreator()
		);
		// Has no label key of its own, because the label "Verlagsort / Verlag" created just above
		// covers both fields.
		verlag = createTextField("Verlag", 30, getDoKataCreator());

		createSignatur();

		erschJahr = createIntField(
			sd.getAppResStr("Erscheinungsjahr"), "ErschJahr"
		);
		setToolTipText(sd.getAppResStr("Erscheinungsjahr"));
		// Caps the year at 2100; the recording year below uses the same cap.
		erschJahr.setMaxValue(2100);
		
		erschBem = createTextField("ErschBem");
		setToolTipText(sd.getAppResStr("Bemerkung,_z._B.___ca."));

		// Extends the current label text so that one label names both the publication year and the
		// unlabelled recording-year field created next.
		currentAttributeList.append(" / " + sd.getAppResStr("Aufnahmejahr"));
		aufnJahr = createIntField("AufnJahr");
		setToolTipText(sd.getAppResStr("Aufnahmejahr"));
		aufnJahr.setMaxValue(2100);

		createTextField(sd.getAppResStr("Tonspuren"), "Tonspuren");

		bestNr = createTextField(sd.getAppResStr("Bestellnummer"), "BestNr");

		// Same label pattern as the years: the ISBN field that follows has no label of its own.
		currentAttributeList.append(" / " + sd.getAppResStr("ISBN"));
		iSBN = createTextField("ISBN");

		// The import button is added only in the professional or light edition.
		if (Global.isProfessionalOrLight()) {
			append(importButton);
		}

		createCatchwordWithButton();
		// Attaches files through DoKatDatei, storing each file's name and its data in separate
		// columns.
		createFileStreamField("Dateien", new DoKatDatei(), A.DATEINAME.getFieldName(), "DateiDat", A.DATEIDATEN.getFieldName());

		infoLink = createExternalLink(sd.getAppResStr("Externe_Infos"), "InfoLink");
		setToolTipText(sd.getAppResStr("Externe_Infos_Tooltip"));



		//  -  -  -  -  -  Tab2  -  -  -  -  -

		newPanel(sd.getAppResStr("Erweiterte_Angaben"));

		koerpers = createTextField(sd.getAppResStr("Koerperschaft"), "Koerpers", getDoKataCreator());

		einhSaTit = createTextField(sd.getAppResStr("Einheitssachtitel"), "EinhSaTit");

		herausgeb = createTextField(sd.getAppResStr("Herausgeber"), "Herausgeb");
		setToolTipText(sd.getAppResStr("Nachname,_Vorname"));

		createComboBox(sd.getAppResStr("Sprache"), "SpracheNi", new DoSprache(), "SpracheBz");
		// Only organisers get the button that opens the language administration next to the combo
		// box.
		if (isOrganisator()) {
			append(KeyButton.create(FrSprache.class));
		}

		uebersetzt = createTextField(sd.getAppResStr("Originalsprache"), "Uebersetzt");

		reihe = createTextField(sd.getAppResStr("Reihe"), "Reihe", getDoKataCreator());

		umfang = createTextField(sd.getAppResStr("Umfangsangabe"), "Umfang");

		illust = createTextField(sd.getAppResStr("Illustration"), "Illust");

		beilagen = createTextField(sd.getAppResStr("Beilagen"), "Beilagen");

		fussnote = createTextArea(sd.getAppResStr("Fussnote"), "Fussnote");
		
		altEmpf = createIntField(sd.getAppResStr("Altersempfehlung"), "AltEmpf");
		setToolTipText(sd.getAppResStr("AltEmpf_TT"));
		createTextField("AltEmpfBem");
		setToolTipText(sd.getAppResStr("AltEmpfBem_TT"));

		createInterestWithButton();

		frist = createIntField(sd.getAppResStr("Ausleihfrist"), "Frist");
		// Appends a hint after the loan-period field saying it is only needed when the period
		// differs from the media type's default.
		append(sd.getAppResStr("falls_von_Medienart_abweichend"));
		setToolTipText(sd.getAppResStr("Ausleihfrist_TTT"));

		sperrKat = createComboBox(
			sd.getAppResStr("Sperrgrund"), "SperrKatNi", new DoSperrKat(), "SperrKatBz"
		);

		createCheckBox("Nichtoeff", sd.getAppResStr("Nicht-Oeffentlich"));
		setToolTipText(sd.getAppResStr("Nicht-Oeffentlich_TTT"));
		if (isOrganisator()) {
			append(KeyButton.create(FrSperrKat.class));
		}

		statGruppe = createTextField(sd.getAppResStr("Statistikgruppe"), "StatGruppe", getDoKataCreator());

		createTextField(sd.getAppResStr("Interne_Bemerkung"), "Bemerkung");


		createMandator();

		createLernmittelAngaben();

		createExemplarAngaben();

		createLizenz();

		// The annotation text area is bound directly to mainDataObject and given a tab of its own.
		annotation = new DataTextArea(mainDataObject, "Annotation");
		newPanel(sd.getAppResStr("Annotation"), annotation);

		createImage();


		// ***** Titel *****
		setFrameTitleNew(sd.getAppResStr("Neue_DVD/BD/Video"));
		// Uses the title field's contents as the frame title when an existing record is edited.
		setFrameUpdateTitleField(titel);
		setNiDataComponent(katalogNi);
	}


	@Override
	protected int getExemplarTabIndex() {
		// Must match the position of the tab holding the copy data among the tabs opened here and
		// by the inherited helpers; reordering the tabs requires updating this value.
		return 2;
	}

}
