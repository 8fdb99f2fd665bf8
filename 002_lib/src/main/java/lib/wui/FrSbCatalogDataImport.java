/*
 * Imports catalogue data from a file through CatalogDataImport. The user chooses how existing
 * entries are matched (ISBN, MAB number 001) and whether they are left, completed or overwritten.
 * isInputAccepted checks the file and stores it in importFile, which act uses twice: first to
 * detect the file type and, for type 6, ask for confirmation, then inside a
 * GenericInterruptibleThread that sets the mode and runs the import. The two identification check
 * boxes drive controlDependencies, which enables the three existing-entry choices only while at
 * least one matching method is chosen. Results and I/O errors go to the owner frame when it is a
 * MessageReceiver.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.io.MustFile;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.util.GenericFileFilter;
import de.lorvatra.wuic.FileSpecification;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.ParameterDialogWithStorage;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import lib.common.CatalogDataImport;
import lib.common.Global;
import lib.common.Parameter;

/**
 * Ruft einen Dialog zur Eingabe der Import-Parameter auf; startet den
 * eigentlichen Importvorgang in einem separaten Ausführungsfaden.
 * 
 */
public final class FrSbCatalogDataImport extends ParameterDialogWithStorage { 
  
  /**
   * Reassigned in act on each run; the runnable reads the field when it runs.
   */
  private GenericInterruptibleThread thread;
  private ButtonGroup bgExistent = new ButtonGroup();
  private FileSpecification fileSpec;
  /**
   * rbComplete is added to the group before rbOverride, so it stays the selected default and
   * ButtonGroup deselects rbOverride.
   */
  private JRadioButton rbLeave = new JRadioButton(getAppResStr("Katalog-Eintrag_belassen"), false);
  private JRadioButton rbComplete = new JRadioButton(getAppResStr("fehlende_Angaben_ergaenzen"), true);
  private JRadioButton rbOverride = new JRadioButton(getAppResStr("Angaben_ueberscheiben"), true);
  private MustCheckBox identifyByISBN;
  private MustCheckBox identifyByMAB001;
  private MustFile importFile;

  /**
   * Erzeugt ein Importdialog-Fenster
   * @param ownerFrame   Eigner-Fenster
   */
  public FrSbCatalogDataImport(Frame ownerFrame) {
    super(ownerFrame, Parameter.getInstance());
    setTitle(getAppResStr("Mab-Import"));
    bgExistent.add(rbLeave);
    bgExistent.add(rbComplete);
    bgExistent.add(rbOverride);
    newPanel();
    currentAttributeList.appendTopic(getAppResStr("Importiert_Daten_im_MAB-Format,_z.B._von_der_ekz."));
    currentAttributeList.appendInfoLine(getAppResStr("Katalog-Eintraege_werden_ueber_ISBN_identifziert."));
    currentAttributeList.appendInfoLine(" ");
    fileSpec = new FileSpecification(ownerFrame, Global.getEigeneDateien() + File.separatorChar + "PC2.MS5");
    // Several extensions are offered; act treats .adt files differently.
    fileSpec.setFilter(new GenericFileFilter(new String[]{".MS5", ".pmab", ".mab", ".mab2", ".adt", ".xml", ".dat"}));
    fileSpec.addTo(currentAttributeList, getAppResStr("Import-Datei"));
    currentAttributeList.appendInfoLine(" ");
    currentAttributeList.appendTopic(getAppResStr("Bestehende_Katalog-Eintraege") + ":");
    currentAttributeList.append("", rbLeave);
    currentAttributeList.append("", rbComplete);
    currentAttributeList.append("", rbOverride);
    identifyByISBN = createCheckBox(getAppResStr("Erkennen_anhand"), 
                                    Parameter.CATALOG_IDENTIFICATION_VIA_ISBN, getAppResStr("ISBN"));
    identifyByMAB001 = createCheckBox(Parameter.CATALOG_IDENTIFICATION_VIA_MAB001, 
                                      getAppResStr("MAB-Nr._001"));
    // Both listeners call the same method, so toggling either check box re-evaluates the pair.
    identifyByISBN.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        controlDependencies();
      }
    });
    identifyByMAB001.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        controlDependencies();
      }
    });
    createRadioButtons(getAppResStr("Signatur-Import"), 
                       Parameter.IMPORT_SIGN_CHOICE[0], 
                       Parameter.IMPORT_SIGN_CHOICE[1], 
                       Parameter.IMPORT_SIGN);
    creationEnding();
    // Called once after building so the radio buttons match the check boxes' initial state; the
    // listeners react only to later changes.
    controlDependencies();
  }

  /**
   * Without ISBN or MAB 001 matching, the three choices are disabled; the selected button itself
   * is left unchanged.
   */
  private void controlDependencies() {
    boolean anyIdentification = 
        (identifyByISBN.isSelected() || identifyByMAB001.isSelected());
    rbLeave.setEnabled(anyIdentification);
    rbComplete.setEnabled(anyIdentification);
    rbOverride.setEnabled(anyIdentification);
  }

  @Override
  protected boolean isInputAccepted() {
    if (fileSpec.getFileName().length() == 0) {
      setMessageToKeep(getAppResStr("Datei_muss_angegeben_werden"));
      return false;
    }
    // Only an existing file is kept for act; for a missing one, the path text is selected so it
    // can be corrected.
    importFile = new MustFile(fileSpec.getFileName());
    if (!importFile.exists()) {
      fileSpec.selectAll();
      fileSpec.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
      return false;
    }
    return true;
  }

  @Override
  protected void act() {
    saveValues();
    final CatalogDataImport catalogDataImport = new CatalogDataImport();
    // The check ignores case, so "DATA.ADT" and "data.adt" both turn ASCII encoding off; other
    // extensions keep CatalogDataImport's setting.
    if (importFile.getName().toLowerCase().endsWith(".adt")) {
      catalogDataImport.setAsciiEncoded(false);
    }
    // detectType reads the file before the thread starts. If reading fails, the error is only
    // logged and the import still starts without the confirmation.
    try {
      // Typ 6: Sonderimport von Bibliotheka Plus
      if (catalogDataImport.detectType(importFile) == 6) {
        if (!StandardDialog.generalConfirme(ownerFrame, 
            new String[] {"Achtung Sonderimport von Bibliotheka Plus!", 
                          "Alle Katalogdaten werden hinzugefügt.", 
                          "Es erfolgt kein Abgleich über ISBN etc.",
                          "Es ist zur Sicherheit gut, ggf. auf eine Datensicherung",
                          "zurückgreifen zu können."})) {
          // Declining returns before the thread is created and before super.act, so nothing is
          // started.
          return;
        }
      }
    } catch (FileNotFoundException e) {
      Logger.getInstance().error(getClass(), e);
    } catch (IOException e) {
      Logger.getInstance().error(getClass(), e);
    }
    // A new thread for each run; the importer gets it as alive confirmer, and its controller frame
    // as status display, before start.
    thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), getAppResStr("Mab-Import")); 
    catalogDataImport.setAliveConfirmer(thread);
    catalogDataImport.setStatusInfoPresenter(thread.getThreadControllerFrame());
    Runnable runnable = new Runnable() {
      public void run() {
        try {
          // 2: überschreiben, 1: ergänzen, 0: belassen
          int mode = 2;
          // Traced: rbLeave gives 0, rbComplete gives 1, and rbOverride leaves 2. The group allows
          // one selection only, so the two checks never both apply.
          if (rbComplete.isSelected()) {
            mode = 1;
          }
          if (rbLeave.isSelected()) {
            mode = 0;
          }
          // The mode and both identification flags are read when the worker runs, not when act was
          // called.
          catalogDataImport.setMode(mode, 
                                    identifyByISBN.isSelected(),
                                    identifyByMAB001.isSelected());
          catalogDataImport.importData(importFile);
          // taskIsDone is reached only after importData returns; on I/O errors, the controller's
          // status line gets the message instead.
          thread.getThreadControllerFrame().taskIsDone();
          informAboutResult(catalogDataImport.getImportAmount() + " " + getAppResStr("Titel_importiert."));
        } catch (FileNotFoundException e) {
          Logger.getInstance().error(getClass(), e);
          thread.getThreadControllerFrame().setStatusInformation(e.getMessage());
          informAboutResult(e.getMessage());
        } catch (IOException e) {
          Logger.getInstance().error(getClass(), e);
          thread.getThreadControllerFrame().setStatusInformation(e.getMessage());
          informAboutResult(e.getMessage());
        }
      }
    };
    thread.start(runnable);
    super.act();
  }
  
  /**
   * Called from the worker; messages are dropped when the owner frame is not a MessageReceiver.
   */
  protected void informAboutResult(String message) {
    if (ownerFrame instanceof MessageReceiver) {
      ((MessageReceiver) ownerFrame).receive(message);
    }
  }

}
