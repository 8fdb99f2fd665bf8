/*
 * Builds the editing dialog for catalogue entries with medium-type index 5, which describe an
 * article inside a periodical. The superclass calls initCalledByDataPropertyAdministrationInlay
 * once database data exist; it sets the help context and media index before delegating to the
 * superclass, then adds the basic, extended, annotation and image panels in that order. Periodical
 * title, volume, report year, issue and pages sit on the basic tab, while the shelf mark and ISBN
 * move to the extended tab.
 */
package lib.wui;

import de.lorvatra.wuic.DataIntField;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextArea;
import de.lorvatra.wuic.KeyButton;

import lib.common.Global;
import lib.data.A;
import lib.data.DoKatDatei;
import lib.data.DoMedArt;
import lib.data.DoSperrKat;
import lib.data.DoSprache;

public final class KataPropertyInlayEs extends KataPropertyInlay {

	/**
	 * Report-year field bound to the "Jahrgang" column, capped at 2100; only this variant keeps it
	 * as a field.
	 */
	protected DataIntField jahrgang;

	public KataPropertyInlayEs(DataPropertyAdministrationInlay.Owner owner) {
		super(owner);
	}

	/**
     * to be called instead of a constructor by DataPropertyAdministrationInlay
     * as soon as all db data are available
     */
    @Override
    protected final void initCalledByDataPropertyAdministrationInlay() {
		/*
		 *	Hilfekontext
		 */
        setHelpContext("Cataladm");

		/*
         *	Index der Medienart
		 */
        medartIndex = 5;

		/*
         *	Aufruf Superklasse
		 */
        super.initCalledByDataPropertyAdministrationInlay();

		/**********************
         *	Basisangaben
		 **********************/

        newPanel(sd.getAppResStr("Basisangaben"));

        // The author field is 40 columns wide and has a literal tooltip rather than a resource
        // string.
        autor = createTextField(sd.getAppResStr("Autor"), "Autor", 40);
        setToolTipText("Nachname1, Vorname1");
        verfWerk = createCheckBox("VerfWerk",
                sd.getAppResStr("Verfasser_des_Aufsatzes"));
        setToolTipText(sd.getAppResStr("Bedingt_Sortierung_und_Anzeige_Autor"));
        // The secondary-entries text area is limited to two visible rows.
        nebenEintr = createTextArea(sd.getAppResStr("Nebeneintraege"), "NebenEintr");
        setToolTipText("Nachname2, Vorname2; Nachname3, Vorname3; . . .");
        nebenEintr.setRows(2);
        titel = createTextField(sd.getAppResStr("Titel"), "Titel");
        setRequired(true);
        untTitel = createTextField(sd.getAppResStr("Untertitel"), "UntTitel");
        // The periodical title is bound to "ZeitsTitel" without keeping a reference.
        createTextField(sd.getAppResStr("Zeitschriftentitel"), "ZeitsTitel");

        // The control labelled "Jahrgang" is actually bound to the "Bandangabe" column; the year
        // number itself goes to the "Jahrgang" column through the jahrgang field created next.
        createTextField(sd.getAppResStr("Jahrgang"), "Bandangabe", 20);
        setToolTipText(sd.getAppResStr("Jahrgang,_Band_oder_Neue_Folge"));
        // Appends a plain "Jahr:" label to the current row, so volume text and year number share
        // one row.
        currentAttributeList.append(sd.getAppResStr("Jahr") + ":");
        jahrgang = createIntField("Jahrgang");
        setToolTipText(sd.getAppResStr("Berichtsjahr"));
        jahrgang.setMaxValue(2100);
        heft = createTextField(sd.getAppResStr("Heft-Nr."), "Heft");
        setToolTipText(sd.getAppResStr("z._B._2000/05"));
        // Appends a "Seite(n):" label, so the unlabelled umfang field after it stores the page
        // range in the "Umfang" column.
        currentAttributeList.append(sd.getAppResStr("Seite(n)") + ":");
        umfang = createTextField("Umfang", 20);

        herausgeb = createTextField(sd.getAppResStr("Herausgeber"), "Herausgeb");
        setToolTipText("Herausgebende Personen");
        koerpers = createTextField(sd.getAppResStr("Koerperschaft"), "Koerpers");
        setToolTipText(sd.getAppResStr("Herausgebende_Institute,_Vereine,_Koerperschaften_etc."));
        // Place and publisher share one row; the publisher field is unlabelled and 30 columns
        // wide.
        verlagsort = createTextField(sd.getAppResStr("Verlagsort_/_Verlag"), "Verlagsort", 30);
        verlag = createTextField("Verlag", 30);

        // Caps the publication year at 2100.
        erschJahr = createIntField(sd.getAppResStr("Erscheinungsjahr"), "ErschJahr");
        setToolTipText(sd.getAppResStr("Jahresangabe"));
        erschJahr.setMaxValue(2100);
        // Country and language share a label built from two resource strings; capitalization is
        // enabled for the country, and the following unlabelled field is bound to the "Sprache"
        // column.
        erschLand = createTextField(sd.getAppResStr("Erscheinungsland") + " / " + sd.getAppResStr("Sprache"), "ErschLand");
        erschLand.setCapitalization(true);
        createTextField("Sprache");

        iSSN = createTextField("ISSN", "ISSN");

        // The import button is added only in the professional or light editions.
        if (Global.isProfessionalOrLight()) {
            append(importButton);
        }

        createTextField(sd.getAppResStr("Fachnotation"), "Fachnota");

        // File attachments use DoKatDatei with column names from A; here the label "Dateien" is
        // literal text, not a resource string.
        createFileStreamField("Dateien", new DoKatDatei(), A.DATEINAME.getFieldName(), "DateiDat",
                A.DATEIDATEN.getFieldName());

        infoLink = createExternalLink(sd.getAppResStr("Externe_Infos"), "InfoLink");
        setToolTipText(sd.getAppResStr("Externe_Infos_Tooltip"));

		/**********************
         *	Erweiterte Angaben
		 **********************/

        newPanel(sd.getAppResStr("Erweiterte_Angaben"));

        // The shelf-mark controls open the extended tab.
        createSignatur();

        // ISBN is kept here, below the shelf mark, while ISSN sits on the basic tab.
        iSBN = createTextField("ISBN", "ISBN");

        createTextField(sd.getAppResStr("ZeitsTiAlt"), "ZeitsTiAlt");
        // The title field is bound to "EinhSaTit" with a heading-title label.
        einhSaTit = createTextField(sd.getAppResStr("Ansetzungssachtitel"), "EinhSaTit");
        setToolTipText(sd.getAppResStr("Parallelsachtitel"));

        illust = createTextField(sd.getAppResStr("Illustration"), "Illust");
        beilagen = createTextField(sd.getAppResStr("Beilagen"), "Beilagen");

        // The language combo is bound to "SpracheNi", separate from the "Sprache" text column on
        // the basic tab; organisers get a key button to maintain the languages.
        createComboBox(sd.getAppResStr("Sprache"), "SpracheNi", new DoSprache(), "SpracheBz");
        if (isOrganisator()) {
            append(KeyButton.create(FrSprache.class));
        }
        medArtKb = createComboBox(sd.getAppResStr("Medienart"), "MedArtKb",
                new DoMedArt(), "MedArtBz", "MedArtKb", null);
        // Filters the media-type combo to entries whose "verbergen" column is false.
        medArtKb.setFilterCondition("verbergen", false);
        createCatchwordWithButton();

        altEmpf = createIntField(sd.getAppResStr("Altersempfehlung"), "AltEmpf");
        setToolTipText(sd.getAppResStr("AltEmpf_TT"));
        // The remark on the age recommendation is bound to "AltEmpfBem" without keeping a
        // reference.
        createTextField("AltEmpfBem");
        setToolTipText(sd.getAppResStr("AltEmpfBem_TT"));

        createInterestWithButton();
        // The loan period is followed by a note saying it applies only if it differs from the
        // media type.
        frist = createIntField(sd.getAppResStr("Ausleihfrist"), "Frist");
        append(sd.getAppResStr("falls_von_Medienart_abweichend"));
        setToolTipText(sd.getAppResStr("Ausleihfrist_TTT"));

        // The lock-reason combo gets a maintenance key button for organisers only.
        sperrKat = createComboBox(sd.getAppResStr("Sperrgrund"), "SperrKatNi",
                new DoSperrKat(), "SperrKatBz");
        if (isOrganisator()) {
            append(KeyButton.create(FrSperrKat.class));
        }
        createCheckBox("Nichtoeff", sd.getAppResStr("Nicht-Oeffentlich"));
        setToolTipText(sd.getAppResStr("Nicht-Oeffentlich_TTT"));

        // The statistics group is the only field in this variant given getDoKataCreator().
        statGruppe = createTextField(sd.getAppResStr("Statistikgruppe"), "StatGruppe", getDoKataCreator());

        // These three fields for publication history, document number and bibliographic note are
        // bound to columns without keeping references.
        createTextField(sd.getAppResStr("Erscheinungsverlauf"), "ErschVerl");
        createIntField(sd.getAppResStr("Dokumentennummer"), "DokNr");
        createTextField(sd.getAppResStr("Bibliographischer_Hinweis"), "BiblHinw");

        // Booklet controls are placed on the tab whose index is returned by getExemplarTabIndex.
        createExemplarAngaben();

        // The annotation is a text area bound to mainDataObject and shown on its own panel,
        // followed by the image.
        annotation = new DataTextArea(mainDataObject, "Annotation");
        newPanel(sd.getAppResStr("Annotation"), annotation);

		/*
         *  Grafik
		 */
        createImage();

		/**********************
         *	Abschluss des Dialogkonstruktors
		 **********************/

        setNiDataComponent(katalogNi);
    }

    /**
     * Returns the index of the tab in the inlay, where the booklet related control object (button, text field whatsoever)
     * will be set.
     */
    @Override
    protected int getExemplarTabIndex() {
        // Fixed tab index for the booklet-related controls.
        return 2;
    }
}
