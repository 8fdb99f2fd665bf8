/*
 * Builds the per-user settings dialog. The constructor lays out three groups: printers with
 * optional trays, sounds with loudness, and miscellaneous options, ending with creationEnding once
 * every widget is added. Most widgets come from the base dialog's create helpers, which bind each
 * one to a parameter entry so the base class loads and saves it. The font size combo is handled by
 * hand in loadValues and saveValues against the property-file store. saveValues also applies font
 * and language changes to the running interface at once and records that in a flag exposed through
 * isGUIchanged.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.ParameterStore;
import de.lorvatra.print.BarcodeDrawer;
import de.lorvatra.util.AbstractWordProcessing;
import de.lorvatra.util.KeyValuePairNum;
import de.lorvatra.wuic.GlobalInWuicStd;
import de.lorvatra.wuic.MustComboBox;
import de.lorvatra.wuic.ParamChoice;
import de.lorvatra.wuic.ParamFileSpecification;
import de.lorvatra.wuic.ParameterEditDialog;
import de.lorvatra.wuic.WinContr;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;

import lib.actions.AccountPrintAction;
import lib.actions.ReturnPrintAction;
import lib.common.AccountPrintingA4ToReturn;
import lib.common.Global;
import lib.common.IdCardPrint;
import lib.common.LabelDrawer;
import lib.common.Parameter;
import lib.common.ParametersFromPropertyFiles;
import lib.common.R;
import lib.common.ReaderBookPrinting;
import lib.report.LeserListeMitBarcode;

public final class FrParamUser extends ParameterEditDialog {
    
    /**
     * Same property-file store that is passed to the base dialog, kept here so the font size and
     * the word-processing folder can be read and written directly.
     */
    private ParametersFromPropertyFiles nonDBParameters = Global.getInstance().getParametersFromPropertyFiles();
    /**
     * Not created by a binding helper, so loadValues and saveValues move its value to and from the
     * store themselves.
     */
    private MustComboBox fontSize;
    /**
     * Stays null unless the edition check in the constructor creates it, which is why saveValues
     * tests it for null first.
     */
    private ParamChoice langChoice;

    /**
     * Set by saveValues when a font or language change was applied to the live interface; nothing
     * here resets it, so it stays true for the rest of this dialog's life.
     */
    private boolean guiChanged;
    
    public FrParamUser(Frame frame) {
        super(frame, Global.getInstance().getParametersFromPropertyFiles());

        setTitle(R.getString("Persoenliche_Einstellungen"));

        // Each printer chooser is keyed by the class that prints with it, and all of them store
        // their choice in the user's print parameters.
        newPanel(R.getString("Drucker"));
        createPrinterChooser(R.getString("Barcode"), BarcodeDrawer.class, Global.getInstance().getParametersForPrintingUser());
        createPrinterChooser(R.getString("Buchruecken-Etiketten"), LabelDrawer.class, Global.getInstance().getParametersForPrintingUser());
        createPrinterChooser(R.getString("Ausweis"), IdCardPrint.class, Global.getInstance().getParametersForPrintingUser());
    	createPrinterChooser(R.getString("Leserlisten_mit_Barcode"), LeserListeMitBarcode.class, Global.getInstance().getParametersForPrintingUser());
        createPrinterChooser(R.getString("Konto"), AccountPrintAction.class, Global.getInstance().getParametersForPrintingUser());
        // The tray chooser follows the account printer chooser and takes the same class key, so it
        // belongs to that printer; the return-receipt pair below works the same way.
        createTrayChooser(AccountPrintAction.class, Global.getInstance().getParametersForPrintingUser());
        createPrinterChooser(R.getString("Rueckgabebeleg-Druck"), ReturnPrintAction.class, Global.getInstance().getParametersForPrintingUser());
        createTrayChooser(ReturnPrintAction.class, Global.getInstance().getParametersForPrintingUser());
        createPrinterChooser(R.getString("Lernmittel-Entnahmeliste"), ReaderBookPrinting.class, Global.getInstance().getParametersForPrintingUser());
        // The return-list printer is offered only when learning-aid features are available.
        if (Global.isLearnigAidStuffToOffer())
            createPrinterChooser(R.getString("Rueckgabe-Liste"), AccountPrintingA4ToReturn.class, Global.getInstance().getParametersForPrintingUser());

        newPanel(R.getString("Klaenge"));
    	createSoundContainer(R.getString("Buchung_OK"), Parameter.SOUND_FILE_GOOD_NBR, Parameter.LOUDNESS_FILE_GOOD_NBR);
    	// A blank info line separates consecutive sound entries.
    	currentAttributeList.appendInfoLine(" ");
    	createSoundContainer(R.getString("Nummer_nicht_vorhanden"), Parameter.SOUND_FILE_BAD_NBR, Parameter.LOUDNESS_FILE_BAD_NBR);
    	currentAttributeList.appendInfoLine(" ");
    	createSoundContainer(R.getString("Saeumnis"), Parameter.SOUND_FILE_DELAYES, Parameter.LOUDNESS_FILE_DELAYED);
    	currentAttributeList.appendInfoLine(" ");
    	createSoundContainer(R.getString("Beilagen"), Parameter.SOUND_FILE_BEILAGN, Parameter.LOUDNESS_FILE_BEILAGEN);
    	currentAttributeList.appendInfoLine(" ");
    	createSoundContainer(R.getString("Sonstiges"), Parameter.SOUND_FILE_OTHER, Parameter.LOUDNESS_FILE_OTHER);

        newPanel(R.getString("Sonstiges"));
        createLookAndFeelChooser(R.getString("Look_and_Feel"), Parameter.LOOK_AND_FEEL);
        // Fixed list of allowed sizes held as strings; saveValues parses the selected one back
        // with Integer.valueOf.
        fontSize = new MustComboBox();
        fontSize.setModel(new DefaultComboBoxModel<Object>(new Object[] {"11", "12", "14", "16", "18", "20", "22", "24", "26", "28"}));
        currentAttributeList.append(R.getString("Schriftgroesse"), fontSize);
        if (Global.isProfessionalOrLight()) {
            // Keys are the numbers stored under GUI_LANGUAGE; the array order is only the display
            // order, not key order.
            langChoice = createChoice(R.getString("Sprache"),
                    new KeyValuePairNum[] {
                        new KeyValuePairNum(0, "Deutsch"),
                        new KeyValuePairNum(8, "Dansk"),
                        new KeyValuePairNum(1, "English"),
                        new KeyValuePairNum(2, "Español"),
                        new KeyValuePairNum(4, "Français"),
                        new KeyValuePairNum(9, "Italiano"),
                        new KeyValuePairNum(7, "Nederlands"),
                        new KeyValuePairNum(5, "Türk "),
                        new KeyValuePairNum(6, "Chinese"),
                    },
                    Parameter.GUI_LANGUAGE);
            // Preselects the language now in effect by matching its number as a string, so
            // language 1 selects the entry with key "1".
            langChoice.setSelectedItemKey(Integer.toString(Global.getLanguage()));
        }
        // The codes N, M and L are stored under RESERVATION_INFO and shown with the translated
        // labels at the same positions.
        if (Global.isProfessional())
            createRadioButtons(R.getString("Reservierungs-Info"), new String[] {"N", "M", "L"}, new String[] {R.getString("keine"), R.getString("Nachricht"), R.getString("Listenerstellung")}, Parameter.RESERVATION_INFO);
        if (Global.isWordapi()) {
            // Offered only when the word-processing interface is in use; the tool tip and the hint
            // line that follow belong to this folder field.
            createDirectorySpecification(R.getString("Word-Dateiordner"), Parameter.SPECIAL_WORDPROCESSING_DATA_FOLDER);
            setToolTipText(R.getString("fuer_temporaere_Schnittstellen-Datei"));
            currentAttributeList.append(R.getString("Leer_Benutzerverzeichnis"));
        }

        creationEnding();
    }
    
    /**
     * Creates a sound file field and a loudness choice for one event and bundles them with the
     * current attribute list in a SoundSpecification. Loudness keys are decibel offsets from the
     * file's own level, from +5 down to -50, and key 0 keeps the original level.
     */
    private SoundSpecification createSoundContainer(String label, ParameterStore.Entry file, ParameterStore.Entry loudness) {
        ParamFileSpecification fileSpec = createSoundFileSpecification(label, file);
    	SoundSpecification soundSpec = new SoundSpecification(fileSpec, createChoice(R.getString("Lautstaerke"),
                new KeyValuePairNum[]{new KeyValuePairNum(5, "5 Decibel " + R.getString("mehr")),
                        new KeyValuePairNum(0, R.getString("Original-Lautstaerke")),
                        new KeyValuePairNum(-5, "5 Decibel weniger"),
                        new KeyValuePairNum(-10, "10 Decibel " + R.getString("weniger")),
                        new KeyValuePairNum(-20, "20 Decibel " + R.getString("weniger")),
                        new KeyValuePairNum(-30, "30 Decibel " + R.getString("weniger")),
                        new KeyValuePairNum(-40, "40 Decibel " + R.getString("weniger")),
                        new KeyValuePairNum(-50, "50 Decibel " + R.getString("weniger")),
                },
   						loudness), currentAttributeList);
        return soundSpec;
    }
    
    @Override
    protected boolean isInputAccepted() {
        // There are no cross-field checks, so any combination of these settings is accepted.
        return true;
    }
    
    @Override
    protected void loadValues() {
        // The base class fills the bound widgets first; the font size is not bound, so its stored
        // value is selected here as the value editing starts from.
        super.loadValues();
        fontSize.setSelectedItemAsEditBeginValue(String.valueOf(nonDBParameters.getFontSize()));
    }
    
    @Override
    protected void saveValues() {
        super.saveValues();
        // The selected item is one of the combo's strings, so "14" becomes 14; the store is
        // written out right away.
        int maxFontSize = Integer.valueOf((String) fontSize.getSelectedItem());
        nonDBParameters.setFontSize(maxFontSize);
        nonDBParameters.save();
        // A changed font size resets window control and rebuilds the global UI font, taking name
        // and style from a fresh JLabel's default font and the size just stored, for example the
        // default font at 16.
        if (fontSize != null && fontSize.isModified()) {
            WinContr.getInstance().reset();
            Font referenceFont = (new JLabel()).getFont();
            GlobalInWuicStd.setUIFont(new Font(referenceFont.getName(), referenceFont.getStyle(), Global.getInstance().getParametersFromPropertyFiles().getFontSize()));
            guiChanged = true;
        }
        if (langChoice != null && langChoice.isModified()) {
        	// A changed language is forced on the interface and the translated strings are rebuilt
        	// for it.
        	GlobalInWuicStd.getInstanceStd().forceLanguage(Global.getLanguage());
        	R.build(Global.getLanguage());
        	guiChanged = true;
        }
        String specialWordFolder = nonDBParameters.getValue(Parameter.SPECIAL_WORDPROCESSING_DATA_FOLDER);
        // An empty folder setting leaves the word-processing data folder as it is; any other value
        // is logged and becomes the shared folder on AbstractWordProcessing.
        if (!"".equals(specialWordFolder)) {
            Logger.getInstance().debug(this.getClass(), "setting special word folder = " + specialWordFolder);
            AbstractWordProcessing.dataFolder = specialWordFolder;
        }
    }

    /**
     * True once a save in this dialog has changed the font or the language of the running
     * interface.
     */
    public boolean isGUIchanged() {
    	return guiChanged;
    }
    
}
