/*
 * Builds the data-bound catalogue form whose new-record title is Neue_Sonstige_Medienart. The
 * Basisangaben panel holds media type, author, title, publisher, year and ISBN entries, and the
 * Erweiterte_Angaben panel holds further bibliographic, language, age, loan and lock fields.
 * Shared sections such as signature, catchwords, mandator, Lernmittel, copies, licence and image
 * come from superclass helpers, and the annotation gets its own panel. Some parts appear only
 * under conditions: the import button by edition, an RFID checkbox by module and parameter, the
 * age-check box by a Global switch, and the key buttons for organisers.
 */
package lib.wui;

import lib.common.Global;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoKatDatei;

public final class KataPropertyInlayOt extends KataPropertyInlay {

    public KataPropertyInlayOt(de.lorvatra.wuic.DataPropertyAdministrationInlay.Owner owner) {
        super(owner);
    }


    /**
     * Unlike the Np and Sc inlays, this one assigns no medartIndex before the superclass setup.
     */
    protected final void initCalledByDataPropertyAdministrationInlay() {

        setHelpContext("Cataladm");

        super.initCalledByDataPropertyAdministrationInlay();



        newPanel( sd.getAppResStr("Basisangaben") );

        medArtKb = createComboBox( sd.getAppResStr("Medienart"), "MedArtKb",
				   new lib.data.DoMedArt(), "MedArtBz", "MedArtKb", null );
        medArtKb.setFilterCondition("verbergen", false);
        autor = createTextField( sd.getAppResStr("Autor"), "Autor", 40, getDoKataCreator());
        setToolTipText( sd.getAppResStr("Nachname,_Vorname") );
        verfWerk = createCheckBox("VerfWerk", sd.getAppResStr("Verfasserwerk"));
        setToolTipText( sd.getAppResStr("Bedingt_Sortierung_und_Anzeige_Autor") );
        titel = createTextField( sd.getAppResStr("Titel"), "Titel");
        // Each setRequired and setToolTipText call in this method sits right after the field
        // creation it follows; move them together when reordering fields.
        setRequired(true);
        untTitel = createTextField( sd.getAppResStr("Untertitel"), "UntTitel");
        bandangabe = createTextField( sd.getAppResStr("Band"), "Bandangabe");
        setToolTipText( sd.getAppResStr("z.B.___1._Einfuehrung") );
        nebenEintr = createTextArea( sd.getAppResStr("Nebeneintraege"), "NebenEintr");
        setToolTipText( sd.getAppResStr("Nachname1,_Vorname1;_Nachname2,_Vorname2;") );
        verlagsort = createTextField( sd.getAppResStr("Verlagsort_/_Verlag"), "Verlagsort", 30, getDoKataCreator());
        verlag = createTextField( "Verlag", 30, getDoKataCreator());
        createSignatur();

        auflage = createTextField( sd.getAppResStr("Auflage"), "Auflage");
        setToolTipText( sd.getAppResStr("z.B.___2.,__ueberarb._Aufl.") );
        erschJahr = createIntField( sd.getAppResStr("Erscheinungsjahr"), "ErschJahr");
        setToolTipText( sd.getAppResStr("Erscheinungsjahr") );
        // The year input is capped at 2100; aufnJahr below gets the same cap.
        erschJahr.setMaxValue(2100);

        erschBem = createTextField("ErschBem");
        setToolTipText( sd.getAppResStr("Bemerkung,_z._B.___ca.") );
        // The Aufnahmejahr caption is appended with " / " to the current attribute list, and
        // AufnJahr is then created from its column name only, so it has no caption of its own.
        // ISBN after BestNr is built the same way.
        currentAttributeList.append(" / "+ sd.getAppResStr("Aufnahmejahr"));
        aufnJahr = createIntField("AufnJahr");
        setToolTipText( sd.getAppResStr("Aufnahmejahr") );
        aufnJahr.setMaxValue(2100);
        bestNr = createTextField( sd.getAppResStr("Bestellnummer"), "BestNr");
        currentAttributeList.append(" / "+ sd.getAppResStr("ISBN"));
        iSBN = createTextField("ISBN");

        // import möglich
        if (Global.isProfessionalOrLight()) append(importButton);

        createCatchwordWithButton();
        createFileStreamField("Dateien", new DoKatDatei(), A.DATEINAME.getFieldName(),
								  "DateiDat", A.DATEIDATEN.getFieldName() );
        infoLink = createExternalLink( sd.getAppResStr("Externe_Infos"), "InfoLink");
        setToolTipText( sd.getAppResStr("Externe_Infos_Tooltip") );
        // RFID
        if (Global.isRfidModule()
            && "P".equals(Parameter.getInstance().getValue(Parameter.RFID_WRITE))) {
            noRFID = createCheckBox(getAppResStr("Kein_RFID"),
                                      "NoRFIDWrt"
                                      , getAppResStr("Geraet_eignet_sich_nicht_fuer_RFID_Transponder")
                                      );
        }


        // Second part of medium -> new panel
        newPanel( sd.getAppResStr("Erweiterte_Angaben") );

        koerpers = createTextField( sd.getAppResStr("Koerperschaft"), "Koerpers", getDoKataCreator());
        einhSaTit = createTextField( sd.getAppResStr("Einheitssachtitel"), "EinhSaTit");
        herausgeb = createTextField( sd.getAppResStr("Herausgeber"), "Herausgeb");
        setToolTipText( sd.getAppResStr("Nachname,_Vorname") );

        createComboBox( sd.getAppResStr("Sprache"), "SpracheNi", new lib.data.DoSprache(), "SpracheBz");
        // Only organisers get the key button for the language table; the same check guards the
        // Sperrgrund key button further down.
        if (isOrganisator())
            append( de.lorvatra.wuic.KeyButton.create(lib.wui.FrSprache.class) );
        uebersetzt = createTextField( sd.getAppResStr("Uebersetzt_aus"), "Uebersetzt");
        reihe = createTextField( sd.getAppResStr("Reihe"), "Reihe", getDoKataCreator());

        umfang = createTextField( sd.getAppResStr("Umfangsangabe"), "Umfang");
        illust = createTextField( sd.getAppResStr("Illustration"), "Illust");
        beilagen = createTextField( sd.getAppResStr("Beilagen"), "Beilagen");
        fussnote = createTextArea( sd.getAppResStr("Fussnote"), "Fussnote");

        altEmpf = createIntField( sd.getAppResStr("Altersempfehlung"), "AltEmpf");
        setToolTipText( sd.getAppResStr("AltEmpf_TT") );
        createTextField("AltEmpfBem");
        setToolTipText( sd.getAppResStr("AltEmpfBem_TT") );

		// The age-check checkbox exists only when this Global switch is on, and no field reference
		// is kept for it, unlike altEmpf.
		if (Global.areVersion61FunctionsToOffer()) {
            createCheckBox("AlterKontr",
                              getAppResStr("Kontrolle_bei_Ausleihe")
                              );
            setToolTipText( sd.getAppResStr("AlterKontr_TT") );
		}

        createInterestWithButton();
        frist = createIntField( sd.getAppResStr("Ausleihfrist"), "Frist");
        append( sd.getAppResStr("falls_von_Medienart_abweichend") );
        setToolTipText( sd.getAppResStr("Ausleihfrist_TTT") );
        sperrKat = createComboBox( sd.getAppResStr("Sperrgrund"), "SperrKatNi", new lib.data.DoSperrKat(), "SperrKatBz");
        createCheckBox("Nichtoeff",
						  sd.getAppResStr("Nicht-Oeffentlich")
						  );
        setToolTipText( sd.getAppResStr("Nicht-Oeffentlich_TTT") );
        if (isOrganisator()) append( de.lorvatra.wuic.KeyButton.create(lib.wui.FrSperrKat.class) );

        statGruppe = createTextField( sd.getAppResStr("Statistikgruppe"), "StatGruppe", getDoKataCreator());

        // miscellaneous
        createTextField( sd.getAppResStr("Interne_Bemerkung"), "Bemerkung");
        createMandator();

        // Lernmittel
        createLernmittelAngaben();
        // Physische Exemplare
        createExemplarAngaben();
        // Lizenz
        createLizenz();

        // The text area is bound to the same mainDataObject under "Annotation" and becomes a panel
        // of its own instead of a row in the current panel.
        annotation = new de.lorvatra.wuic.DataTextArea(mainDataObject, "Annotation");
        newPanel( sd.getAppResStr("Annotation"), annotation);

        // Bild
        createImage();


        setFrameTitleNew( sd.getAppResStr("Neue_Sonstige_Medienart") );
        // titel was created in the Basisangaben panel and has to exist before it is passed here.
        setFrameUpdateTitleField(titel);
        setNiDataComponent(katalogNi);
    }

    /**
     * Returns 2, one more than the Np inlay, which opens no Erweiterte_Angaben panel.
     */
    protected int getExemplarTabIndex(){ return 2;}
}
