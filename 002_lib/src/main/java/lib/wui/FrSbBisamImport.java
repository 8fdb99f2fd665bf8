/*
 * Imports student data from a CSV file through a BisamImport after the dialog checks that the file
 * exists and passes BisamImport's own file check. One BisamImport is created in the constructor
 * and shared by isInputAccepted and act. Before the worker starts, act gives it the common import
 * parameters, the thread as alive confirmer and the controller frame as status presenter. A file
 * without data ends in a warning dialog instead of afterImport.
 */
package lib.wui;

import de.lorvatra.io.CSVImport;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.wuic.FileSpecification;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.StandardDialog;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;

import lib.common.BisamImport;

/**
 * Ruft einen Dialog zur Eingabe der Import-Parameter auf; startet den
 * eigentlichen Importvorgang in einem separaten Ausführungsfaden.
 * 
 */
public final class FrSbBisamImport extends KatalogImportDialog {

  /**
   * Created once per dialog, so the file check and the later import run on the same configured
   * object.
   */
  private BisamImport bisamImport;
  private JFileChooser dirChooser;
  private FileSpecification schuelerDatenFile;
  private MustCheckBox idInBarcode;
  private File importFile;

  /**
   * Erzeugt ein Importdialog-Fenster
   * @param ownerFrame   Eigner-Fenster
   */
  public FrSbBisamImport(Frame ownerFrame) {
    super(ownerFrame);
    setTitle(getAppResStr(getAppResStr("BISaM-Import")));
    newPanel();
    currentAttributeList.appendTopic(getAppResStr("Importiert_Schueler-Daten_aus") + " BISaM.");
    currentAttributeList.appendInfoLine(getAppResStr("Bestehende_Eintraege_werden_durch_Vergleich_der_Identnummer_id-identifiziert."));
    currentAttributeList.appendInfoLine(" ");
    schuelerDatenFile = addFileSpec(getAppResStr("Schueler-Datei"));
    currentAttributeList.appendInfoLine(" ");
    idInBarcode = createCheckBox(getAppResStr("ID-Uebernahme"),
                                 getAppResStr("Schueler-ID_in_Ausweis-Nr._(Barcode)_uebernehmen"));
    addCommenUIElements("svp");
    bisamImport = new BisamImport(GlobalInWui.getInstance());
    creationEnding();
  }

  @Override
  protected void setFilePath(String dir) {
    if (!schuelerDatenFile.isExisting()) {
      schuelerDatenFile.setFilePath(dir + File.separator + "BISaMExport.csv");
    }
  }

  @Override
  protected boolean isInputAccepted() {
    if (schuelerDatenFile.getFileName().length() == 0) {
      schuelerDatenFile.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Datei_muss_angegeben_werden"));
      return false;
    }
    importFile = new File(schuelerDatenFile.getFileName());
    if (!importFile.exists()) {
      schuelerDatenFile.selectAll();
      schuelerDatenFile.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
      return false;
    }
    // Returns null when the file is acceptable, otherwise a message that is shown while the dialog
    // stays open. The field's charset is passed so the check reads the file the same way the
    // import will.
    String checkMessage = bisamImport.checkSchuelerFile(schuelerDatenFile.getFileName(), schuelerDatenFile.getCharset());
    if (checkMessage != null) {
      schuelerDatenFile.requestFocusInWindow();
      setMessageToKeep(checkMessage);
      return false;
    }
    // The last gate: if closeFrames reports false, the input is refused even though the file
    // passed every check.
    if (!closeFrames()) {
      return false;
    }
    return true;
  }

  /**
   * Hat der Main-Thread obige Eingabe-Prüfung erfolgreich bestanden, soll er
   * <code>act()</code> aufrufen.
   * Ein <code>Runnable</code> enthält in <code>run()</code> den eigentlichen 
   * Arbeitsauftrag.
   */
  @Override
  protected void act() {
    addCommonImportParameters(bisamImport);
    thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), "Schüler-Import");
    // Both hooks are attached before thread.start, so the importer has them from its first step.
    bisamImport.setAliveConfirmer(thread);
    bisamImport.setStatusInfoPresenter(thread.getThreadControllerFrame());
    Runnable runnable = new Runnable() {
      public void run() {
        try {
          bisamImport.importFromTextFile(schuelerDatenFile.getFileName(), idInBarcode.isSelected());
          // afterImport runs only if the thread still reports alive once importFromTextFile has
          // returned.
          if (thread.isAlive()) {
            afterImport(bisamImport);
            if (ownerFrame instanceof MessageReceiver) {
              EventQueue.invokeLater(new Runnable() {
                public void run() {
                }
              });
            }
          }
        } catch (CSVImport.NoDataFoundException e) {
          EventQueue.invokeLater(new Runnable() {
            public void run() {
              StandardDialog.presentText(ownerFrame, new String[] {"Import konnte nicht durchgeführt werden.",
                                         "Ursache:", e.getMessage()}, "Warnhinweis");
            }
          });
        }
      }
    };
    thread.start(runnable);
    super.act();
  }
  
  /**
   * Returns the field's current text, which can differ from the path checked in isInputAccepted.
   */
  public String getSchuelerDatenFile() {
    return schuelerDatenFile.getFileName();
  }

}
