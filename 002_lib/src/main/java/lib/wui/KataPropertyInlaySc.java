/*
 * Builds the data-bound catalogue form whose new-record title is Neuer_Tontraeger. Urheber, title,
 * publisher, years, media type, order number and ISBN go in Basisangaben. Subtitle, volume,
 * supplements, footnote, series, lock reason, interests, loan period, statistics group, files and
 * link go in Erweiterte_Angaben. The superclass helpers then add shared sections, and the
 * annotation gets its own panel.
 */
package lib.wui;

import lib.data.A;
import lib.data.DoKatDatei;

public final class KataPropertyInlaySc extends KataPropertyInlay {

    public KataPropertyInlaySc(de.lorvatra.wuic.DataPropertyAdministrationInlay.Owner owner) {
        super(owner);
    }

    protected final void initCalledByDataPropertyAdministrationInlay() {

        setHelpContext("Cataladm");
        // Set before the superclass setup so it is in place during that call; the Np inlay uses 1.
        medartIndex = 2;

        super.initCalledByDataPropertyAdministrationInlay();


        newPanel( sd.getAppResStr("Basisangaben") );

        autor = createTextField( sd.getAppResStr("Urheber"), "Autor", 40, getDoKataCreator());
        setToolTipText( sd.getAppResStr("Komponist,_Autor_o._ae.__Nachname,_Vorname") );
        verfWerk = createCheckBox("VerfWerk", sd.getAppResStr("Verfasserwerk"));
        setToolTipText( sd.getAppResStr("Bedingt_Sortierung_und_Anzeige_Autor") );
        titel = createTextField( sd.getAppResStr("Titel"), "Titel");
        // setRequired and setToolTipText calls here follow the field creation they belong to; keep
        // each pair together when moving fields.
        setRequired(true);
        nebenEintr = createTextArea( sd.getAppResStr("Nebeneintraege"), "NebenEintr");
        setToolTipText( sd.getAppResStr("Nachname1,_Vorname1;_Nachname2,_Vorname2;_._._.") );
        verlagsort = createTextField( sd.getAppResStr("Verlagsort_/_Verlag"), "Verlagsort", 30, getDoKataCreator());
        verlag = createTextField( "Verlag", 30, getDoKataCreator());
        createSignatur();
        erschJahr = createIntField( sd.getAppResStr("Erscheinungsjahr"), "ErschJahr");
        setToolTipText( sd.getAppResStr("Jahresangabe") );
        // Caps the year at 2100, and aufnJahr below gets the same cap; unlike the Ot inlay,
        // Aufnahmejahr here has its own caption.
        erschJahr.setMaxValue(2100);
        erschBem = createTextField("ErschBem");
        setToolTipText( sd.getAppResStr("Bemerkung,_z._B.___ca.") );
        aufnJahr = createIntField( sd.getAppResStr("Aufnahmejahr"), "AufnJahr");
        aufnJahr.setMaxValue(2100);

        // types
        medArtKb = createComboBox( sd.getAppResStr("Medienart"), "MedArtKb",
				   new lib.data.DoMedArt(), "MedArtBz", "MedArtKb", null );
        medArtKb.setFilterCondition("verbergen", false);

        bestNr = createTextField( sd.getAppResStr("Bestellnummer"), "BestNr");
        // The ISBN caption is appended with " / " to the current attribute list, and the ISBN
        // field is created from its column name alone, with no caption of its own.
        currentAttributeList.append(" / "+ sd.getAppResStr("ISBN"));
        iSBN = createTextField("ISBN");

        umfang = createTextField( sd.getAppResStr("Umfangsangabe"), "Umfang");
        createCatchwordWithButton();

        newPanel( sd.getAppResStr("Erweiterte_Angaben") );
        untTitel = createTextField( sd.getAppResStr("Untertitel"), "UntTitel");
        bandangabe = createTextField( sd.getAppResStr("Band"), "Bandangabe");
        setToolTipText( sd.getAppResStr("z.B.___1._Einfuehrung") );

        beilagen = createTextField( sd.getAppResStr("Beilagen"), "Beilagen");

        fussnote = createTextArea( sd.getAppResStr("Fussnote"), "Fussnote");

        reihe = createTextField( sd.getAppResStr("Reihe"), "Reihe", getDoKataCreator());
        sperrKat = createComboBox( sd.getAppResStr("Sperrgrund"), "SperrKatNi", new lib.data.DoSperrKat(), "SperrKatBz");
        // The Sperrgrund key button is added only for organisers.
        if (isOrganisator())
            append( de.lorvatra.wuic.KeyButton.create(lib.wui.FrSperrKat.class) );

        createCheckBox("Nichtoeff",
						  sd.getAppResStr("Nicht-Oeffentlich")
						  );
        setToolTipText( sd.getAppResStr("Nicht-Oeffentlich_TTT") );
        createInterestWithButton();
        frist = createIntField( sd.getAppResStr("Ausleihfrist"), "Frist");
        append( sd.getAppResStr("falls_von_Medienart_abweichend") );
        setToolTipText( sd.getAppResStr("Ausleihfrist_TTT") );

        statGruppe = createTextField( sd.getAppResStr("Statistikgruppe"), "StatGruppe", getDoKataCreator());

        // File names come from the A.DATEINAME column and contents from A.DATEIDATEN of DoKatDatei
        // records. Here the field sits in Erweiterte_Angaben, while Np and Ot place it in
        // Basisangaben.
        createFileStreamField("Dateien", new DoKatDatei(), A.DATEINAME.getFieldName(),
                                  "DateiDat", A.DATEIDATEN.getFieldName() );
        infoLink = createExternalLink( sd.getAppResStr("Externe_Infos"), "InfoLink");
        setToolTipText( sd.getAppResStr("Externe_Infos_Tooltip") );
        // miscellaneous
        createTextField( sd.getAppResStr("Interne_Bemerkung"), "Bemerkung");
        createMandator();

        // Lernmittel
        createLernmittelAngaben();
        // Physische Exemplare
        createExemplarAngaben();
        // Lizenz
        createLizenz();

        annotation = new de.lorvatra.wuic.DataTextArea(mainDataObject, "Annotation");
        newPanel( sd.getAppResStr("Annotation"), annotation);

        // Bild
        createImage();

        // titel has to be created before it is passed as the frame's update title field.
        setFrameTitleNew( sd.getAppResStr("Neuer_Tontraeger") );
        setFrameUpdateTitleField(titel);
        setNiDataComponent(katalogNi);

    }

    /**
     * Returns 2 like the Ot inlay, which also opens an Erweiterte_Angaben panel; the Np inlay
     * returns 1.
     */
    protected int getExemplarTabIndex(){ return 2;}
}
