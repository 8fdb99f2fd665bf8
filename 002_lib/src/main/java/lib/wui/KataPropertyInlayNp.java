/*
 * Builds the data-bound catalogue form with title, publisher, EAN, ISSN, issue and
 * publication-frequency fields, plus the shared sections that the superclass create helpers
 * supply. initCalledByDataPropertyAdministrationInlay sets the help context and medartIndex, runs
 * the superclass setup, then adds fields panel by panel in display order. In professional mode,
 * listeners on the EAN field copy an ISSN derived from a suitable EAN into the ISSN field while
 * that field is empty, and the ISSN field swaps the dialog's default button. dialogPrepared moves
 * focus to the issue field in one administration mode.
 */
package lib.wui;

import de.lorvatra.util.StringFunctions;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import lib.common.Global;
import lib.data.A;
import lib.data.DoKatDatei;

public final class KataPropertyInlayNp extends KataPropertyInlay {

    public KataPropertyInlayNp(de.lorvatra.wuic.DataPropertyAdministrationInlay.Owner owner) {
        super(owner);
    }

    protected final void initCalledByDataPropertyAdministrationInlay() {

        setHelpContext("Cataladm");
        // Assigned before the superclass setup runs, so it is already set during that call; the Sc
        // inlay uses 2 and the Ot inlay sets none.
        medartIndex = 1;

        super.initCalledByDataPropertyAdministrationInlay();



        newPanel(sd.getAppResStr("Basisangaben"));

        titel = createTextField(sd.getAppResStr("Titel"), "Titel");
        setRequired(true);
        herausgeb = createTextField( sd.getAppResStr("Herausgeber"), "Herausgeb", getDoKataCreator());
        setToolTipText( sd.getAppResStr("Nachname,_Vorname") );
        verlagsort = createTextField( sd.getAppResStr("Verlagsort_/_Verlag"), "Verlagsort", 30, getDoKataCreator());
        verlag = createTextField( "Verlag", 30, getDoKataCreator());
        createSignatur();
        ean = createTextField( "EAN", "EAN");
        if (Global.isProfessional()) {
            // Both EAN listeners read iSSN only when they fire, after it has been assigned below.
            // Both write only into an empty ISSN field, so whichever runs second never overwrites
            // what the first filled in.
            ean.addKeyListener(new KeyAdapter() {
                public void keyReleased( KeyEvent e) {
                    if (suitableEAN(ean.getText()) &&
                        iSSN.getText().length() == 0) {
                        boolean valid = true;
                        importButton.setEnabled(valid);
                        if (valid) {
                            // Takes the seven digits at positions 3 to 9, e.g. "9771234567003"
                            // gives "1234567", and passes them to addCheckDigitModulo11. The
                            // result is split after its fourth character with a hyphen, so
                            // "1234567" plus one appended character shows as "1234-567" followed
                            // by that character. The substring cannot go out of range because
                            // suitableEAN demands 13 characters.
                            String issn = StringFunctions.addCheckDigitModulo11(ean.getText().substring(3,10));
                            iSSN.setText(issn.substring(0,4)+"-"+issn.substring(4));
                            iSSN.requestFocusInWindow();
                        }
                    }
                }
            });
        }
        if (Global.isProfessional()) {
            ean.addContentChangeListener(new de.lorvatra.middle.ContentChangeListener() {
                // Fires on content changes rather than key releases; unlike the key listener it
                // neither enables the import button nor moves focus.
                public void contentChanged( int changeType) {
                    if (suitableEAN(ean.getText()) &&
                        iSSN.getText().length() == 0) {
                        String issn = StringFunctions.addCheckDigitModulo11(ean.getText().substring(3,10));
                        iSSN.setText(issn.substring(0,4)+"-"+issn.substring(4));
                    }
                }
            });
        }
        iSSN = createTextField( "ISSN", "ISSN");
        if (Global.isProfessional()) {
            // import button is the default button while the ISSN field has focus
            iSSN.addFocusListener(new FocusListener(){
                // Leaving the ISSN field restores buttonOk as the default button, so Enter
                // confirms the dialog again.
                public void focusLost(FocusEvent e){
                    getRootPane().setDefaultButton(buttonOk);
                }
    
                public void focusGained(FocusEvent e){
                    getRootPane().setDefaultButton(importButton);
                }
            });
        }
        if (Global.isProfessional()) {
            // import möglich
            append(importButton);
        }

        erschWeis = createTextField( sd.getAppResStr("Erscheinungsweise"), "ErschWeis");
        heft = createTextField(sd.getAppResStr("Einzelheft"), "Heft");
        setToolTipText( sd.getAppResStr("z._B._2000/05") );
        createTextField( sd.getAppResStr("Thema"), "ThemaZH");
        createCatchwordWithButton();
        beilagen = createTextField( sd.getAppResStr("Beilagen"), "Beilagen");
        statGruppe = createTextField( sd.getAppResStr("Statistikgruppe"), "StatGruppe", getDoKataCreator());


        // types
        medArtKb = createComboBox( sd.getAppResStr("Medienart"), "MedArtKb",
				   new lib.data.DoMedArt(), "MedArtBz", "MedArtKb", null );
        medArtKb.setFilterCondition("verbergen", false);

        createFileStreamField("Dateien", new DoKatDatei(), A.DATEINAME.getFieldName(),
								  "DateiDat", A.DATEIDATEN.getFieldName() );
        infoLink = createExternalLink( sd.getAppResStr("Externe_Infos"), "InfoLink");
        setToolTipText( sd.getAppResStr("Externe_Infos_Tooltip") );


        frist = createIntField( sd.getAppResStr("Ausleihfrist"), "Frist");
        append( sd.getAppResStr("falls_von_Medienart_abweichend") );
        setToolTipText( sd.getAppResStr("Ausleihfrist_TTT") );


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


        setFrameTitleNew( sd.getAppResStr("Neue_Zeitschrift") );
        setFrameUpdateTitleField(titel);
        setNiDataComponent(katalogNi);

    }

    /**
     * liefert wahr wenn EAN geeignet für ISSN-Generierung ist
     */
    private boolean suitableEAN(String ean){
        // Accepts exactly 13 characters, all digits, not starting with any of the four excluded
        // prefixes; "9771234567003" passes, "4191234567003" and any 12-digit value fail.
        if (ean.length() == 13 && isNumeric(ean) &&
            !ean.startsWith("419") &&
            !ean.startsWith("414") &&
            !ean.startsWith("439") &&
            !ean.startsWith("434")) {
    return true;
}
return false;
}

    private boolean isNumeric(String value){
        // Returns true for an empty string because the loop never runs; suitableEAN calls it only
        // after the length check.
        for (char c: value.toCharArray()){
            if (!Character.isDigit(c)) return false;
}
return true;
}

public void dialogPrepared() {
    super.dialogPrepared();
    // Runs after the superclass preparation, so in administration mode 3 the heft field gets the
    // focus.
    if (getAdministrationMode() == 3) heft.requestFocusInWindow();
}

/**
 * Returns 1, whereas the Ot and Sc inlays, which also open an Erweiterte_Angaben panel, return 2.
 */
protected int getExemplarTabIndex(){ return 1;}
}
