/*
 * Builds the property form for a catalog entry of the game kind ("Neues_Spiel"), reusing the
 * inherited catalog form and adding game-specific fields. The init override sets its own values
 * and then calls the inherited initialization. It then lays out the base-data panel, the exemplar
 * section, an annotation panel and the image.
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

public final class KataPropertyInlayGm extends KataPropertyInlay {

    public KataPropertyInlayGm(DataPropertyAdministrationInlay.Owner owner) {
        super(owner);
    }

    @Override
    protected final void initCalledByDataPropertyAdministrationInlay() {
        setHelpContext("Cataladm");
        // Assigned before the super call, so the inherited initialization already sees 4 and not
        // an earlier value.
        medartIndex = 4;
        super.initCalledByDataPropertyAdministrationInlay();

        newPanel(sd.getAppResStr("Basisangaben"));

        // Calls such as setRequired and setToolTipText come right after the field they configure,
        // so reordering create calls must keep each call beside its field.
        titel = createTextField(sd.getAppResStr("Titel"), "Titel");
        setRequired(true);
        autor = createTextField(sd.getAppResStr("Autor"), "Autor", 40);
        setToolTipText(sd.getAppResStr("Nachname,_Vorname"));
        verlagsort = createTextField(sd.getAppResStr("Verlagsort_/_Verlag"), "Verlagsort", 30);
        verlag = createTextField("Verlag", 30);
        createSignatur();
        erschJahr = createIntField(sd.getAppResStr("Erscheinungsjahr"), "ErschJahr");
        setToolTipText(sd.getAppResStr("Jahresangabe"));
        // Years above 2100 are rejected.
        erschJahr.setMaxValue(2100);
        erschBem = createTextField("ErschBem");
        setToolTipText(sd.getAppResStr("Bemerkung,_z._B.___ca."));
        iSBN = createTextField(sd.getAppResStr("ISBN"), "ISBN");
        // The import button is offered only in the professional or light edition.
        if (Global.isProfessionalOrLight()) {
            append(importButton);
        }
        createCatchwordWithButton();
        createTextField(sd.getAppResStr("Spieler"), "Spieler", 20);
        createTextField(sd.getAppResStr("Alter"), "AlterVoBi", 20);
        createTextField(sd.getAppResStr("Dauer"), "Dauer", 20);
        createTextField(sd.getAppResStr("Spielart"), "Spielart");
        beilagen = createTextField(sd.getAppResStr("Beilagen"), "Beilagen");
        fussnote = createTextArea(sd.getAppResStr("Fussnote"), "Fussnote");
        sperrKat = createComboBox(sd.getAppResStr("Sperrgrund"), "SperrKatNi", new DoSperrKat(), "SperrKatBz");
        // Only organisers get the button that opens the blocking-reason maintenance frame.
        if (isOrganisator()) {
            append(KeyButton.create(FrSperrKat.class));
        }
        createCheckBox("Nichtoeff", sd.getAppResStr("Nicht-Oeffentlich"));
        setToolTipText(sd.getAppResStr("Nicht-Oeffentlich_TTT"));
        statGruppe = createTextField(sd.getAppResStr("Statistikgruppe"), "StatGruppe", getDoKataCreator());
        medArtKb = createComboBox(sd.getAppResStr("Medienart") , "MedArtKb", new DoMedArt(), "MedArtBz", "MedArtKb", null);
        // The media-type list is limited to rows whose verbergen value is false.
        medArtKb.setFilterCondition("verbergen", false);
        createFileStreamField("Dateien", new DoKatDatei(), A.DATEINAME.getFieldName(), "DateiDat", A.DATEIDATEN.getFieldName());
        infoLink = createExternalLink(sd.getAppResStr("Externe_Infos"), "InfoLink");
        setToolTipText(sd.getAppResStr("Externe_Infos_Tooltip"));
        frist = createIntField(sd.getAppResStr("Ausleihfrist"), "Frist");
        // The note is appended after the loan-period field, so it applies to that field.
        append(sd.getAppResStr("falls_von_Medienart_abweichend"));
        setToolTipText(sd.getAppResStr("Ausleihfrist_TTT"));
        createTextField(sd.getAppResStr("Interne_Bemerkung"), "Bemerkung");

        createExemplarAngaben();

        annotation = new DataTextArea(mainDataObject, "Annotation");
        newPanel(sd.getAppResStr("Annotation"), annotation);

        createImage();

        setFrameTitleNew(sd.getAppResStr("Neues_Spiel"));
        // The title of an existing record's frame is taken from the title field.
        setFrameUpdateTitleField(titel);
        setNiDataComponent(katalogNi);
    }

    @Override
    protected int getExemplarTabIndex() {
        // Index 1 is the second tab, and the base-data panel is opened first in init. Adding a
        // panel before the exemplar section would require changing this value.
        return 1;
    }
}
