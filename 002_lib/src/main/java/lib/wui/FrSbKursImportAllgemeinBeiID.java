/*
 * Builds a dialog that imports courses and their assignments for students already matched by ID,
 * warning that all previous course assignments are removed. Both the course file and the
 * assignment file are required. A folder button fills in standard names for any path field whose
 * isExisting() is false. isInputAccepted validates each file in turn with the same importer that
 * act() later runs on a background thread. That thread makes one importKurse call with both file
 * names and runs afterImport only if the thread is still alive.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.CSVImport;
import de.lorvatra.middle.CoreRunnable;
import de.lorvatra.wuic.FileSpecification2;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MustButton;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

import lib.common.Global;
import lib.common.KursImportAllgemeinBeiID;
import lib.common.Parameter;

public final class FrSbKursImportAllgemeinBeiID extends LeserImportDialog {

  /**
   * Shared between the check calls in isInputAccepted and the background import, so one instance
   * handles both.
   */
  private KursImportAllgemeinBeiID kursImportAllgemeinBeiID;

  public FrSbKursImportAllgemeinBeiID(Frame ownerFrame) {
    super(ownerFrame);
    setTitle("Import von Kursen und Kurszuordnungen");
    newPanel();
    currentAttributeList.appendTopic("Importiert Kursen zu Schülern, die mittels ID abgeglichen wurden");
    currentAttributeList.appendInfoLine("Beispiele für Importe, die über ID abgleichen: ASV-BW-Import, SVP-BW-Import");
    currentAttributeList.appendInfoLine("Achtung: alle bisherigen Kurs-Zuordnungen werden entfernt.");
    currentAttributeList.appendInfoLine(" ");
    MustButton dirButton = new MustButton("Import-Ordner wählen");
    currentAttributeList.append("Vorauswahl", dirButton);
    kursDatenFile = addFileSpec("Kurse-Datei", Parameter.KURSE_IMPORT_FILE);
    kursZuordnungsFile = addFileSpec("Kurs-Zuordnungs-Datei", Parameter.KURSZUORDNUNG_IMPORT_FILE);
    currentAttributeList.appendInfoLine(" ");
    kursImportAllgemeinBeiID = new KursImportAllgemeinBeiID(GlobalInWui.getInstance());
    // The chooser is created lazily and kept for later clicks; only an approved, non-null
    // directory changes any paths.
    dirButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        generalActionBeginnung();
        if (dirChooser == null) {
          dirChooser = new JFileChooser();
        }
        dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        dirChooser.setDialogTitle("Import-Ordner wählen");
        if (dirChooser.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
          if (dirChooser.getSelectedFile() != null)
            setFilePath(dirChooser.getSelectedFile().getPath());
        }
      }
    });
    creationEnding();
  }

  private JFileChooser dirChooser;

  private FileSpecification2 kursDatenFile;

  private FileSpecification2 kursZuordnungsFile;

  protected String[] getFileExtensions() {
    return new String[] { ".dat", ".txt", ".csv" };
  }

  /**
   * Fills each empty path with its standard name in the chosen folder, for example
   * <dir>/Kurse.dat. Fields whose isExisting() is true are left alone.
   */
  protected void setFilePath(String dir) {
    Global.getEigeneDateien();
    if (!kursDatenFile.isExisting())
      kursDatenFile.setFilePath(dir + File.separatorChar + "Kurse.dat");
    if (!kursZuordnungsFile.isExisting())
      kursZuordnungsFile.setFilePath(dir + File.separatorChar + "SchuelerLeistungsdaten.dat");
  }

  private File importFile;

  /**
   * For each file in turn, this requires a name, an existing file and a null result from the
   * importer's content check. The first failure focuses that field and keeps its message, and the
   * course file is validated fully before the assignment file.
   */
  protected boolean isInputAccepted() {
    if (kursDatenFile.getFileName().length() == 0) {
      kursDatenFile.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Datei_muss_angegeben_werden"));
      return false;
    }
    importFile = new File(kursDatenFile.getFileName());
    if (!importFile.exists()) {
      kursDatenFile.selectAll();
      kursDatenFile.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
      return false;
    }
    String checkMessage = kursImportAllgemeinBeiID.checkKurseFile(kursDatenFile.getFileName(), kursDatenFile.getCharset());
    if (checkMessage != null) {
      kursDatenFile.requestFocusInWindow();
      // The check message is shown as it is, with no summary of what is missing.
      setMessageToKeep(checkMessage);
      return false;
    }
    if (kursZuordnungsFile.getFileName().length() == 0) {
      kursZuordnungsFile.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Datei_muss_angegeben_werden"));
      return false;
    }
    importFile = new File(kursZuordnungsFile.getFileName());
    if (!importFile.exists()) {
      kursZuordnungsFile.selectAll();
      kursZuordnungsFile.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
      return false;
    }
    checkMessage = kursImportAllgemeinBeiID.checkKursZuordnungFile(kursZuordnungsFile.getFileName(), kursZuordnungsFile.getCharset());
    if (checkMessage != null) {
      kursZuordnungsFile.selectAll();
      kursZuordnungsFile.requestFocusInWindow();
      setMessageToKeep(checkMessage);
      return false;
    }
    // Even with valid files, acceptance fails if closeFrames() returns false.
    if (!closeFrames())
      return false;
    return true;
  }

  /**
   * The thread is set as alive confirmer and status presenter before it starts, so the importer
   * can report progress and notice a stop.
   */
  protected void act() {
    thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), "Import Kurse u. Kurszuordnungen");
    kursImportAllgemeinBeiID.setAliveConfirmer(thread);
    kursImportAllgemeinBeiID.setStatusInfoPresenter(thread.getThreadControllerFrame());
    CoreRunnable runnable = new CoreRunnable () {
      public void runCore(DataObjectConstructionDetails dataObjectConstructionDetails) throws Exception {
        kursImportAllgemeinBeiID.setDataObjectConstructionDetails(dataObjectConstructionDetails);
        try {
          // Both files go to a single call, so courses and assignments are imported together
          // rather than as separate steps.
          kursImportAllgemeinBeiID.importKurse(kursDatenFile.getFileName(), kursZuordnungsFile.getFileName());
        // afterImport is inherited and runs only if the thread is still alive after the import
        // returns.
        if (thread.isAlive())
          afterImport(kursImportAllgemeinBeiID);
        } catch(CSVImport.NoDataFoundException ex){
          de.lorvatra.wuic.StandardDialog.presentText(
              ownerFrame , 
              new String[] { 
                  "Import konnte nicht durchgeführt werden.",
                  "Ursache:",
                  ex.getMessage() }, 
              "Warnhinweis") ;
        }
      }
    };
    thread.start(runnable);
    super.act();
  }

}
