/*
 * Collects a CSV or text file and an optional character set, checks that the file exists, then
 * runs CsvMediaImport on an interruptible background thread. The thread acts as the import's
 * cancellation check, and its controller frame shows status. When the import ends, the imported
 * count is passed to the owner frame if it can receive messages.
 */
package lib.wui;

import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.util.GenericFileFilter;
import de.lorvatra.wuic.FileSpecification;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.VariableChoice;

import java.awt.Frame;
import java.io.File;
import java.nio.charset.Charset;

import lib.common.ApplConst;
import lib.common.CsvMediaImport;
import lib.common.Global;
import lib.common.ParamLoc;

/**
 * Dialog zum Import von Medien aus einer CSV-Datei.
 */

public final class FrSbMediaImport extends ParameterDialog {
  /**
   * Extensions offered by the file chooser filter.
   */
  private static String[] fileExt = {".csv", ".txt"};

  private GenericInterruptibleThread thread;
  private CsvMediaImport csvMediaImport;

  private FileSpecification importFileSpec;
  private VariableChoice dbCharset;
  private int maxImport = 999999999;
  /**
   * Set in isInputAccepted and read by the worker in act, so validation must run before act.
   */
  private File importFile;

  /**
   * Creates the dialog.
   * @param owner Frame from which this Dialog is called
   */
  public FrSbMediaImport( Frame owner) {
    super( owner);

    setTitle( getAppResStr( "MedImp0"));

    newPanel();
    String[] hints = {
      getAppResStr( "MedImp1"),
      getAppResStr( "MedImp2") + " " + getAppResStr( "MedImp3"),
      "",
      getAppResStr( "MedImp4"),
      " - " + getAppResStr( "Medien-Nummer_(Barcode-Etitekett,_eindeutig)"),
      " - " + getAppResStr( "ISBN"),
      " - " + getAppResStr( "Autor"),
      " - " + getAppResStr( "Titel"),
      " - " + getAppResStr( "Untertitel"),
      " - " + getAppResStr( "Band"),
      " - " + getAppResStr( "Verlagsort"),
      " - " + getAppResStr( "Verlag"),
      " - " + getAppResStr( "Erscheinungsjahr"),
      " - " + getAppResStr( "VerfWerk"),
      " - " + getAppResStr( "Nebeneintraege"),
      " - " + getAppResStr( "Medienart"),
      " - " + getAppResStr( "Systematikgruppe"),
      " - " + getAppResStr( "Zusatz_zur_Systematikgruppe,_z.B._Titelbeginn"),
      " - " + getAppResStr( "Zusatz_zur_Systematikgruppe_2"),
      " - " + getAppResStr( "Umfangsangabe"),
      " - " + getAppResStr( "Schlagworte"),
      " - " + getAppResStr( "Reihe"),
      " - " + getAppResStr( "Annotation"),
      " - " + getAppResStr( "Auflage"),
      " - " + getAppResStr( "Fussnote"),
      "",
      getAppResStr( "MedImp99")
    };
    // The hints become info lines; the empty strings add spacing between the sections.
    for ( int i=0; i<hints.length; i++) {
      currentAttributeList.appendInfoLine( hints[i]);
    }
    currentAttributeList.appendInfoLine( " ");

    importFileSpec = createFileSpecification( getAppResStr( "Import-Datei"));
    importFileSpec.setFilter( new GenericFileFilter( fileExt));
    dbCharset = createChoice( "Charset", ApplConst.CHARSETS_WITH_STANDARD);
    // Preselects the character set stored as the database parameter.
    dbCharset.setSelectedItemKey( ParamLoc.getDBcharSet());

    csvMediaImport = new CsvMediaImport( GlobalInWui.getInstance());
    setFilePath( Global.getEigeneDateien());

    creationEnding();
  }

  private void setFilePath( String path) {
    // The default proposes Medien.csv inside the given folder.
    importFileSpec.setFilePath( path + File.separatorChar + "Medien.csv");
  }

  public void setMaxImport( int maxImport) {
    this.maxImport = maxImport;
  }

  protected boolean isInputAccepted() {
    // An empty name is rejected first; an existing-file check follows, and only then does the
    // inherited validation run.
    if ( importFileSpec.getFileName().length() == 0) {
      importFileSpec.requestFocusInWindow();
      setMessageToKeep( getAppResStr( "Datei_muss_angegeben_werden"));
      return false;
    }
    importFile = new File( importFileSpec.getFileName());
    if ( importFile.exists() == false) {
      importFileSpec.selectAll();
      importFileSpec.requestFocusInWindow();
      setMessageToKeep( getAppResStr( "Datei_nicht_zugaenglich"));
      return false;
    }
    return super.isInputAccepted();
  }

  protected void act() {
    thread = new GenericInterruptibleThread( GlobalInWui.getInstance(), getAppResStr( "Import"));
    // The same thread object serves as cancellation check, and its controller frame shows
    // progress.
    csvMediaImport.setAliveConfirmer( thread);
    csvMediaImport.setStatusInfoPresenter( thread.getThreadControllerFrame());

    Runnable r = new Runnable() {
      public void run() {
        Charset cSet = null;
        // Only a specific, non-empty choice becomes a Charset; otherwise null is passed and
        // CsvMediaImport chooses the encoding itself.
        if ( (dbCharset.isSpecialChoice()) && (dbCharset.getSelectedItemKey().length() > 0)) {
          cSet = Charset.forName( dbCharset.getSelectedItemKey());
        }
        csvMediaImport.importFromTextFile( importFile.getPath(), cSet);
        informAboutResult( csvMediaImport.getImportAmount() + " " + getAppResStr( "Titel_importiert."));
      }
    };

    thread.start( r);
  }

  public String getImportFileSpec() {
    return importFileSpec.getFileName();
  }

  protected void informAboutResult( String message) {
    // Owners that cannot receive messages get no result report.
    if ( ownerFrame instanceof MessageReceiver) {
      ((MessageReceiver) ownerFrame).receive( message);
    }
  }
}
