/*
 * Imports reader courses from one Winprosa text or CSV file through a stored parameter dialog. The
 * constructor sets up the file field (filtered to .csv and .txt), a charset choice preset to the
 * JVM's file.encoding, and a preview checkbox preset from a stored parameter. isInputAccepted
 * stores the checked file in importFile. act reads that path on a GenericInterruptibleThread and
 * reports the number of imported entries to the owner frame.
 */
package lib.wui;

import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.util.GenericFileFilter;
import de.lorvatra.wuic.FileSpecification;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.ParameterDialogWithStorage;
import de.lorvatra.wuic.VariableChoice;

import java.awt.Frame;
import java.io.File;
import java.nio.charset.Charset;

import lib.common.ApplConst;
import lib.common.Global;
import lib.common.Parameter;
import lib.common.WinprosaImport;

public final class FrSbWinprosaImport extends ParameterDialogWithStorage {
  /**
   * Extensions offered by the file field's filter.
   */
  private static String[] fileExt = {".csv", ".txt"};

  private GenericInterruptibleThread thread;

  private WinprosaImport winprosaImport;

  private FileSpecification importFileSpec;

  private MustCheckBox vorschau;
  private VariableChoice dbCharset;
  private int maxImport = 999999999;

  // zur Kontrolle
  private File importFile;

  public FrSbWinprosaImport(Frame ownerFrame) {
    super(ownerFrame, Parameter.getInstance());
    setTitle(getAppResStr("Winprosa-Import"));

    newPanel();

    String[] szarDaten = new String[]{
      getAppResStr("Winprosa-Import"),
      getAppResStr("Ergaenzender_Import_/_Kurszordnung")
    };

    for (int i = 0; i < szarDaten.length; i++) {
      currentAttributeList.appendInfoLine(szarDaten[i]);
    }
    currentAttributeList.appendInfoLine(" ");
    importFileSpec = createFileSpecification(
      getAppResStr("Import-Datei"), Parameter.WINPROSA_IMPORT_FILE);
    importFileSpec.setFilter(new GenericFileFilter(fileExt));
    dbCharset = createChoice("Charset", ApplConst.CHARSETS_WITH_STANDARD);
    // Preselects the JVM's default encoding name as the charset key.
    dbCharset.setSelectedItemKey(System.getProperty("file.encoding"));
    vorschau = createCheckBox(
      getAppResStr("Vorschau"),
      getAppResStr("Werte_fuer_naechstes_Schuljahr"));
    vorschau.setSelected(Parameter.getInstance().getValueAsBoolean(Parameter.PREVIEW_NEXT_SCHOOL_YEAR));
    winprosaImport = new WinprosaImport(GlobalInWui.getInstance());
    creationEnding();
  }

  /**
   * setFilePath runs after the stored values are loaded, so it can see whether the stored path
   * points to an existing file.
   */
  protected void loadValues() {
    super.loadValues();
    setFilePath(Global.getEigeneDateien());
  }

  /**
   * Sets "<dir><separator>Winprosa.txt" only when the current entry is not an existing file.
   */
  private void setFilePath(String dir) {
    if (!importFileSpec.isExisting()) {
      importFileSpec.setFilePath(dir + File.separatorChar + "Winprosa.txt");
    }
  }

  public void setMaxImport(int maxImport) {
    this.maxImport = maxImport;
  }

  /**
   * Rejects an empty name or a file that does not exist. On success it sets importFile, which act
   * depends on.
   */
  protected boolean isInputAccepted() {
    if (importFileSpec.getFileName().length() == 0) {
      importFileSpec.requestFocusInWindow();
      setMessageToKeep(
        getAppResStr("Datei_muss_angegeben_werden")
      );
      return false;
    }
    importFile = new File(importFileSpec.getFileName());
    if (!importFile.exists()) {
      importFileSpec.selectAll();
      importFileSpec.requestFocusInWindow();
      setMessageToKeep(
        getAppResStr("Datei_nicht_zugaenglich")
      );
      return false;
    }
    return true;
  }

  protected void act() {
    thread = new GenericInterruptibleThread(
      GlobalInWui.getInstance(), getAppResStr("Import"));
    winprosaImport.setAliveConfirmer(thread);
    // statusbereich angeben
    winprosaImport.setStatusInfoPresenter(thread.getThreadControllerFrame());

    // Charset, preview flag and file are read when the thread runs, not when act is called.
    Runnable runnable =
      new Runnable() {
        public void run() {
          Charset charset = null;
          // The charset stays null unless a special choice with a non-empty key is selected. An
          // unknown key makes Charset.forName throw inside the thread.
          if (dbCharset.isSpecialChoice() && dbCharset.getSelectedItemKey().length() > 0) {
            charset = Charset.forName(dbCharset.getSelectedItemKey());
          }
          winprosaImport.setVorschau(vorschau.isSelected());
          winprosaImport.importFromTextFile(importFile.getPath(), charset);
          // The count shown is the importer's getImportAmount after the file has been read.
          informAboutResult(
            winprosaImport.getImportAmount() +
              " " + getAppResStr("Leserkurse_importiert"));
        }
      };
    thread.start(runnable);
    super.act();
  }

  public String getImportFileSpec() {
    return importFileSpec.getFileName();
  }

  /**
   * Does nothing when the owner frame is not a MessageReceiver, so the result message is then
   * lost.
   */
  protected void informAboutResult(final String message) {
    if (ownerFrame instanceof MessageReceiver) {
      ((MessageReceiver) ownerFrame).receive(message);
    }
  }
}
