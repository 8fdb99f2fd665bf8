/*
 * Builds the editing dialog for one kind of catalogue entry, the one with medium-type index 0, as
 * tabbed panels for basic data, extended data, annotation and image. Each field is bound by column
 * name to the catalogue record. Each tooltip or required flag is set right after the field it
 * describes. The superclass drives the sequence: it calls the init method once database data are
 * available and calls dialogPrepared once a record is loaded. The row indexes of the two
 * alternative-title rows are stored during init and later used to show or hide those rows.
 */
package lib.wui;

import de.lorvatra.middle.ContentChangeListener;
import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextArea;
import de.lorvatra.wuic.KeyButton;
import de.lorvatra.wuic.MustButton;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lib.common.Global;
import lib.common.Parameter;
import lib.data.A;
import lib.data.DoKatDatei;
import lib.data.DoMedArt;
import lib.data.DoSperrKat;
import lib.data.DoSprache;

/**
 * Final variant of KataPropertyInlay whose layout is built entirely in
 * initCalledByDataPropertyAdministrationInlay rather than in the constructor.
 */
public final class KataPropertyInlayBk extends KataPropertyInlay {

    /**
     * Only hands the owner to the superclass, because fields can be created only after the
     * database data exist.
     */
    public KataPropertyInlayBk(DataPropertyAdministrationInlay.Owner owner) {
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
        medartIndex = 0;

        /*
         *	Aufruf Superklasse
         */
        super.initCalledByDataPropertyAdministrationInlay();

        /**********************
         * Basisangaben
         **********************/

        newPanel(sd.getAppResStr("Basisangaben"));

        // The author field is 40 columns wide and receives getDoKataCreator(), like the publisher,
        // place, publisher name, corporate body, series and statistics-group fields.
        autor = createTextField(sd.getAppResStr("Autor"), "Autor", 40, getDoKataCreator());
        setToolTipText(sd.getAppResStr("Nachname,_Vorname"));
        // According to its tooltip, this checkbox decides how the author is sorted and displayed.
        verfWerk = createCheckBox("VerfWerk", sd.getAppResStr("Verfasserwerk"));
        setToolTipText(sd.getAppResStr("Bedingt_Sortierung_und_Anzeige_Autor"));

        titel = createTextField(sd.getAppResStr("Titel"), "Titel");
        // Applies to the title field just created, which makes the title the only mandatory entry
        // on this tab.
        setRequired(true);

        // The "+" button shows both alternative-title rows on the first attribute list; it never
        // hides them again.
        MustButton buttonAbwTitel = new MustButton("+");
        buttonAbwTitel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                ((AttributeList) tabAttributeList.elementAt(0)).setRowVisible(abwTitel1Row,
                        true);
                ((AttributeList) tabAttributeList.elementAt(0)).setRowVisible(abwTitel2Row,
                        true);
            }
        });
        buttonAbwTitel.setToolTipText(sd.getAppResStr("Abw._Titel"));
        // Appending to currentAttributeList puts the button into the row that is currently open,
        // right after the title field.
        currentAttributeList.append(buttonAbwTitel);

        abwTitel1 = createTextField(sd.getAppResStr("Abw._Titel") + " 1", "AbwTitel1");
        // The row index must be read straight after creating the field, while that field's row is
        // still the current one; the row is then hidden until the button or dialogPrepared reveals
        // it.
        abwTitel1Row = currentAttributeList.getCurrentRowIndex();
        ((AttributeList) tabAttributeList.elementAt(0)).setRowVisible(abwTitel1Row, false);
        abwTitel2 = createTextField(sd.getAppResStr("Abw._Titel") + " 2", "AbwTitel2");
        // Same capture-and-hide step for the second alternative title; both rows sit on tab list
        // element 0 because the basic panel is the first panel created.
        abwTitel2Row = currentAttributeList.getCurrentRowIndex();
        ((AttributeList) tabAttributeList.elementAt(0)).setRowVisible(abwTitel2Row, false);

        untTitel = createTextField(sd.getAppResStr("Untertitel"), "UntTitel");
        bandangabe = createTextField(sd.getAppResStr("Band"), "Bandangabe");
        setToolTipText(sd.getAppResStr("z.B.___1._Einfuehrung"));
        // The secondary entries are a multi-line text area; the tooltip shows the expected form,
        // with semicolons separating "surname, first name" pairs.
        nebenEintr = createTextArea(sd.getAppResStr("Nebeneintraege"), "NebenEintr");
        setToolTipText(sd.getAppResStr("Nachname1,_Vorname1;_Nachname2,_Vorname2;_._._."));

        herausgeb = createTextField(sd.getAppResStr("Herausgeber"), "Herausgeb", getDoKataCreator());
        setToolTipText(sd.getAppResStr("Nachname,_Vorname"));
        verlagsort = createTextField(sd.getAppResStr("Verlagsort_/_Verlag"), "Verlagsort", 30, getDoKataCreator());
        // Has no label of its own, so it shares the row whose label "place / publisher" was given
        // to verlagsort.
        verlag = createTextField("Verlag", 30, getDoKataCreator());

        // The shelf-mark controls are placed between the publisher fields and the edition.
        createSignatur();

        auflage = createTextField(sd.getAppResStr("Auflage"), "Auflage");
        setToolTipText(sd.getAppResStr("AuflBeispiel"));
        erschJahr = createIntField(sd.getAppResStr("Erscheinungsjahr"), "ErschJahr");
        setToolTipText(sd.getAppResStr("Jahresangabe"));
        // Caps the publication year at 2100; the unlabelled remark field next to it holds free
        // text such as "ca.".
        erschJahr.setMaxValue(2100);
        erschBem = createTextField("ErschBem");
        setToolTipText(sd.getAppResStr("Bemerkung,_z._B.___ca."));

        iSBN = createTextField(sd.getAppResStr("ISBN"), "ISBN");

        // The import button is added only in the professional or light editions.
        if (Global.isProfessionalOrLight()) {
            append(importButton);
        }

        createCatchwordWithButton();
        // The file attachments come from DoKatDatei, using the name and data column names supplied
        // by A, with "DateiDat" as a further column argument.
        createFileStreamField(sd.getAppResStr("Dateien"), new DoKatDatei(), A.DATEINAME.getFieldName(), "DateiDat",
                A.DATEIDATEN.getFieldName());

        infoLink = createExternalLink(sd.getAppResStr("Externe_Infos"), "InfoLink");
        setToolTipText(sd.getAppResStr("Externe_Infos_Tooltip"));

        // Duplicate handling closes the basic tab; only this variant calls createDuplicates.
        createDuplicates();

        /**********************
         * Erweiterte Angaben
         **********************/

        newPanel(sd.getAppResStr("Erweiterte_Angaben"));

        // The second panel begins here; everything up to the annotation lands on the extended-data
        // tab.
        koerpers = createTextField(sd.getAppResStr("Koerperschaft"), "Koerpers", getDoKataCreator());
        einhSaTit = createTextField(sd.getAppResStr("Einheitssachtitel"), "EinhSaTit");
        createComboBox(sd.getAppResStr("Sprache"), "SpracheNi", new DoSprache(), "SpracheBz");
        // Only organisers get the key button that opens the language maintenance frame next to the
        // combo.
        if (isOrganisator()) {
            append(KeyButton.create(FrSprache.class));
        }

        uebersetzt = createTextField(sd.getAppResStr("Uebersetzt_aus"), "Uebersetzt");

        reihe = createTextField(sd.getAppResStr("Reihe"), "Reihe", getDoKataCreator());
        medArtKb = createComboBox(sd.getAppResStr("Medienart"), "MedArtKb",
                new DoMedArt(), "MedArtBz", "MedArtKb", null);
        // Filters the media-type combo to entries whose "verbergen" column is false.
        medArtKb.setFilterCondition("verbergen", false);
        umfang = createTextField(sd.getAppResStr("Umfangsangabe"), "Umfang");

        illust = createTextField(sd.getAppResStr("Illustration"), "Illust");
        beilagen = createTextField(sd.getAppResStr("Beilagen"), "Beilagen");
        fussnote = createTextArea(sd.getAppResStr("Fussnote"), "Fussnote");

        altEmpf = createIntField(sd.getAppResStr("Altersempfehlung"), "AltEmpf");
        setToolTipText(sd.getAppResStr("AltEmpf_TT"));
        // The remark on the age recommendation is bound to "AltEmpfBem" but not kept in a field.
        createTextField("AltEmpfBem");
        setToolTipText(sd.getAppResStr("AltEmpfBem_TT"));
        // The age-check-on-loan checkbox exists only when Global.areVersion61FunctionsToOffer() is
        // true.
        if (Global.areVersion61FunctionsToOffer()) {
            createCheckBox("AlterKontr", getAppResStr("Kontrolle_bei_Ausleihe"));
            setToolTipText(sd.getAppResStr("AlterKontr_TT"));
        }

        klasseAnto = createTextField(sd.getAppResStr("Antolin-Klasse"), "KlasseAnto");
        klasseAnto.setColumns(4);
        // The Antolin class field and its whole row are visible only when Parameter reports
        // Antolin as enabled.
        klasseAnto.setVisible(Parameter.getInstance().isAntolin());
        klasseAnto.addContentChangeListener(new ContentChangeListener() {
            @Override
            public void contentChanged(int aMode) {
                // Shows antolinEtikett whenever the trimmed text is non-empty; for example " 3 "
                // shows it and "   " hides it.
                antolinEtikett.setVisible(klasseAnto.getText().trim().length() > 0);
            }
        });
        currentAttributeList.setCurrentRowVisible(Parameter.getInstance().isAntolin());

        createInterestWithButton();
        // The loan period is an int field followed by a note saying it applies only if it differs
        // from the media type.
        frist = createIntField(sd.getAppResStr("Ausleihfrist"), "Frist");
        append(sd.getAppResStr("falls_von_Medienart_abweichend"));
        setToolTipText(sd.getAppResStr("Ausleihfrist_TTT"));

        sperrKat = createComboBox(sd.getAppResStr("Sperrgrund"), "SperrKatNi",
                new DoSperrKat(), "SperrKatBz");
        // Organisers also get a key button for maintaining the lock reasons.
        if (isOrganisator()) {
            append(KeyButton.create(FrSperrKat.class));
        }

        createCheckBox("Nichtoeff", sd.getAppResStr("Nicht-Oeffentlich"));
        setToolTipText(sd.getAppResStr("Nicht-Oeffentlich_TTT"));

        statGruppe = createTextField(sd.getAppResStr("Statistikgruppe"), "StatGruppe", getDoKataCreator());
        // The internal remark is bound to "Bemerkung" without keeping a reference.
        createTextField(sd.getAppResStr("Interne_Bemerkung"), "Bemerkung");

        createMandator();
        createLernmittelAngaben();

        // Booklet controls are placed on the tab whose index is returned by getExemplarTabIndex.
        createExemplarAngaben();

        createLizenz();

        // The annotation is a text area bound directly to mainDataObject and shown on its own
        // panel.
        annotation = new DataTextArea(mainDataObject, "Annotation");
        newPanel(sd.getAppResStr("Annotation"), annotation);

        /*
         *  Grafik
         */
        createImage();

        /**********************
         * Abschluss des Dialogkonstruktors
         **********************/

        setFrameTitleNew(sd.getAppResStr("Neues_Buch"));
        // Existing records get their frame title from the title field; new ones get the fixed "new
        // book" title set above.
        setFrameUpdateTitleField(titel);
        setNiDataComponent(katalogNi);
    }

    /**
     * Called when all data are set.
     * This allows a final set up.
     */
    @Override
    public void dialogPrepared() {
        // Runs the superclass set-up first, so the alternative-title fields already hold the
        // loaded values when they are checked below.
        super.dialogPrepared();
        ((AttributeList) tabAttributeList.elementAt(0)).setRowVisible(abwTitel1Row,
                !"".equals(abwTitel1.getText()));
        ((AttributeList) tabAttributeList.elementAt(0)).setRowVisible(abwTitel2Row,
                !"".equals(abwTitel2.getText()));
        // 1: insert mode
        if (Global.isProfessional() && getAdministrationMode() == 1) {
            // Focus is requested through invokeLater, so it happens after the events already
            // queued, once the dialog is ready; this only applies in insert mode on professional
            // builds.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    iSBN.requestFocusInWindow();
                }
            });
        }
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
