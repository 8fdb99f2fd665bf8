/*
 * Builds a dialog for importing student data, courses and course assignments from Kurs42, plus a
 * school year entered as text. The school year and assignment file are required, while the student
 * and course files may be left empty. A folder button fills in standard file names for any path
 * field whose isExisting() is false. isInputAccepted checks each given file for existence and lets
 * kurs42Import check its content before act() configures kurs42Import and starts a background
 * thread. That thread runs the imports in a fixed order and checks thread.isAlive() before each
 * later step.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.io.CSVImport;
import de.lorvatra.middle.CoreRunnable;
import de.lorvatra.wuic.FileSpecification2;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustTextField;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

import lib.common.Global;
import lib.common.Kurs42Import;
import lib.common.LeserImport;
import lib.common.Parameter;

/**
 * Frame to import from Kurs42 (NRW).
 */
public final class FrSbKurs42Import extends LeserImportDialog {

  private MustTextField jahrgang;
  
  /**
   * One importer is shared by validation and the background run, so the check methods and the
   * imports use the same object.
   */
  private Kurs42Import kurs42Import;

  public FrSbKurs42Import(Frame ownerFrame) {
    super(ownerFrame);
    setTitle("Kurs42-Import");
    newPanel();
    currentAttributeList.appendTopic("Importiert Schüler-Daten und Kurse aus \"Kurs42\" (NRW)");
    currentAttributeList.appendInfoLine(" ");
    jahrgang = createTextField(getAppResStr("Jahrgang"), 5);
    currentAttributeList.appendInfoLine(" ");
    MustButton dirButton = new MustButton("Import-Ordner wählen");
    currentAttributeList.append("Vorauswahl", dirButton);
    schuelerDatenFile = addFileSpec("Schüler-Datei", Parameter.SCHUELER_IMPORT_FILE_KURS42);
    optional();
    kursDatenFile = addFileSpec("Kurse-Datei", Parameter.KURSE_IMPORT_FILE_KURS42);
    optional();
    kursZuordnungsFile = addFileSpec("Kurs-Zuordnungs-Datei", Parameter.KURSZUORDNUNG_IMPORT_FILE_KURS42);
    currentAttributeList.appendInfoLine(" ");
    kurs42Import = new Kurs42Import(GlobalInWui.getInstance());
    // The chooser is created on first use and kept, so later clicks reuse it; a cancelled dialog
    // or null selection leaves the paths unchanged.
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
   * Only a path field whose isExisting() is false is filled, so a path the user already set
   * survives choosing a folder.
   */
  protected void setFilePath(String dir) {
    Global.getEigeneDateien();
    if (!schuelerDatenFile.isExisting())
      schuelerDatenFile.setFilePath(dir + File.separatorChar + "Schueler.txt");
    if (!kursDatenFile.isExisting())
      kursDatenFile.setFilePath(dir + File.separatorChar + "Kurse.txt");
    if (!kursZuordnungsFile.isExisting())
      kursZuordnungsFile.setFilePath(dir + File.separatorChar + "Kursbelegung.txt");
  }

  /**
   * Scratch holder reused for each existence test; it keeps whichever file was checked last.
   */
  private File importFile;

  /**
   * Checks run in field order and stop at the first failure, which focuses the offending field and
   * keeps its message. An empty student or course path skips that file's checks, but the
   * assignment path must be given.
   */
  protected boolean isInputAccepted() {
    if("".equals(this.jahrgang.getText().trim())){
      this.jahrgang.requestFocusInWindow();
      setMessageToKeep(getTranslation("TEXT_IS_REQUIRED"));
      return false;
    }
    if (schuelerDatenFile.getFileName().length() > 0) {
      importFile = new File(schuelerDatenFile.getFileName());
      if (!importFile.exists()) {
        schuelerDatenFile.selectAll();
        schuelerDatenFile.requestFocusInWindow();
        setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
        return false;
      }
      // A null result means the content check passed. Otherwise the message is shown after
      // getMessageWhatsMissing() with a blank line between them.
      String checkMessage = kurs42Import.checkSchuelerFile(schuelerDatenFile.getFileName(), schuelerDatenFile.getCharset());
      if (checkMessage != null) {
        schuelerDatenFile.requestFocusInWindow();
        setMessageToKeep(kurs42Import.getMessageWhatsMissing() + " \n\n" + checkMessage);
        return false;
      }
    }
    if (kursDatenFile.getFileName().length() > 0) {
      importFile = new File(kursDatenFile.getFileName());
      if (!importFile.exists()) {
        kursDatenFile.selectAll();
        kursDatenFile.requestFocusInWindow();
        setMessageToKeep(getAppResStr("Datei_nicht_zugaenglich"));
        return false;
      }
      String checkMessage = kurs42Import.checkKurseFile(kursDatenFile.getFileName(), kursDatenFile.getCharset());
      if (checkMessage != null) {
        kursDatenFile.requestFocusInWindow();
        setMessageToKeep(kurs42Import.getMessageWhatsMissing() + " \n\n" + checkMessage);
        return false;
      }
    }
    // Unlike the two files above, an empty assignment path is rejected here.
    if (kursZuordnungsFile.getFileName().length() == 0) {
      kursZuordnungsFile.selectAll();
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
    String checkMessage = kurs42Import.checkKursZuordnungFile(kursZuordnungsFile.getFileName(), kursZuordnungsFile.getCharset());
    if (checkMessage != null) {
      kursZuordnungsFile.requestFocusInWindow();
      setMessageToKeep(kurs42Import.getMessageWhatsMissing() + " \n\n" + checkMessage);
      return false;
    }
    // Accepting also depends on closeFrames(), so a false result there keeps the dialog open even
    // when all files passed.
    if (!closeFrames())
      return false;
    return true;
  }

  protected void act() {    
    // These settings are made before the thread starts, so the importer already has them when
    // runCore reads them.
    kurs42Import.setCrossover(true);
    kurs42Import.setJahrgang(this.jahrgang.getText());
    thread = new GenericInterruptibleThread(GlobalInWui.getInstance(), "Schüler-Import");
    // The thread is the importer's alive confirmer, and the same thread.isAlive() test gates each
    // step below.
    kurs42Import.setAliveConfirmer(thread);
    kurs42Import.setStatusInfoPresenter(thread.getThreadControllerFrame());
    CoreRunnable runnable = new CoreRunnable () {
      public void runCore(DataObjectConstructionDetails dataObjectConstructionDetails) throws Exception {
        kurs42Import.setDataObjectConstructionDetails(dataObjectConstructionDetails);
        try {
          // The student file is always tried first when named. Courses and assignments follow only
          // while the thread is alive, so stopping it skips the remaining steps.
          if (!"".equals(schuelerDatenFile.getFileName()))
            kurs42Import.importSchueler(schuelerDatenFile.getFileName());
          if (thread.isAlive() && !"".equals(kursDatenFile.getFileName()))
            kurs42Import.importKurse(kursDatenFile.getFileName());
          if (thread.isAlive() && !"".equals(kursZuordnungsFile.getFileName()))
            kurs42Import.importKurszuordnung(kursZuordnungsFile.getFileName());
          if (thread.isAlive())
            afterImport(kurs42Import);
        } catch (CSVImport.NoDataFoundException ex) {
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
    // The superclass act() runs right after the thread is started, without waiting for the import
    // to finish.
    super.act();
  }

  /**
   * Returns the name as typed, which may be empty because this file is optional.
   */
  public String getSchuelerDatenFile() {
    return schuelerDatenFile.getFileName();
  }

  /**
   * The parameter is ignored, and the dialog's own importer is freed.
   */
  protected void afterImport(LeserImport leserImport) {
    kurs42Import.free();      
  }

}
