/*
 * Restore dialog that checks a backup before restoring and patches media types afterwards. Before
 * a restore starts, it compares the number of media in the backup with the Medien table and asks
 * for confirmation when the backup holds clearly fewer. After a successful restore it inserts a
 * fixed set of media types that are missing. The count statement is prepared once in the
 * constructor and reused by each isInputAccepted call.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.io.Logger;
import de.lorvatra.io.RestoreDBStd;
import de.lorvatra.wuic.RestoreDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.TableCreator;
import lib.data.DoMedArt;

public final class FrSbRestore extends RestoreDialog {

  /**
   * Prepared in the constructor; it stays null if preparing it threw an SQLException.
   */
  private PreparedStatement stmt;

  public FrSbRestore(Frame ownerFrame) {
    super(ownerFrame,
            Parameter.getInstance().getLastBackupDir(),
            Parameter.getInstance().getValue(Parameter.BACKUP_FILE));
    try {
      stmt = Global.getInstance().getMainConnection()
              .prepareStatement("select count(MedienNi) from Medien");
    } catch (SQLException e) {
      Logger.getInstance().error(getClass(), e);
    }
    creationEnding();
  }

  protected String[] getInfoWhatsGoingToHappen() {
    return new String[]{getAppResStr("RestoreInf1"),
              getAppResStr("RestoreInf2"),
              getAppResStr("RestoreInf3")};
  }

  protected DataObject[] getAllDataObjects() {
    return TableCreator.getAllDataObjects();
  }

  @Override
  protected boolean isInputAccepted() {
    if (!super.isInputAccepted()) {
      return false;
    }
    final String tableName = "Medien";
    // Tolerance: a backup with at most 50 fewer media than the database is accepted silently. With
    // 1000 in the database, 950 in the file passes, but 949 asks for confirmation.
    final int plausibleDifference = 50;
    RestoreDBStd.EntryInformation info = getEntryInformation(tableName);
    // No entry information for Medien means the chosen file cannot be used for this check.
    if (info == null) {
      fileSpec.requestFocusInWindow();
      setMessageToKeep(getAppResStr("Datei_fuer_Ruecksicherung_nicht_geeignet"));
      return false;
    }
    try {
      ResultSet rs = stmt.executeQuery();
      // An empty count result rejects the restore.
      if (!rs.next()) {
        return false;
      }
      int dbCount = rs.getInt(1);
      if (info.itemCount >= dbCount - plausibleDifference) {
        return true;
      }
      String[] content = new String[]{getAppResStr("Medien_in_Datenbank") + ": " + dbCount,
        getAppResStr("Medien_in_Sicherungsdatei") + ": " + info.itemCount,
        "",
        getAppResStr("Trotzdem_zuruecksichern") + "?"};
      if (StandardDialog.generalConfirme(ownerFrame, getAppResStr("Achtung!"), content)) {
        return true;
      }
    } catch (SQLException e) {
      // A database error during the count also rejects the restore, via the final return false.
      Logger.getInstance().error(getClass(), e);
    }
    return false;
  }

  @Override
  protected void afterThreadCompletedSuccessfully() {
    // The superclass runs first, so the media types are checked against the restored data.
    super.afterThreadCompletedSuccessfully();
    DoMedArt doMedArt = new DoMedArt();
    insertMediaTypeIfMissing(doMedArt, "DVD", "Digital Video Disc", 14);
    insertMediaTypeIfMissing(doMedArt, "BD", "Blu-ray Disc", 14);
    insertMediaTypeIfMissing(doMedArt, "eBk", "eBook", 21);
    insertMediaTypeIfMissing(doMedArt, "eAu", "eAudio ", 21);
    insertMediaTypeIfMissing(doMedArt, "eMu", "eMusic", 7);
    insertMediaTypeIfMissing(doMedArt, "eVi", "eVideo", 7);
    insertMediaTypeIfMissing(doMedArt, "ePa", "ePaper", 1);
  }

  /**
   * Inserts only when loading by key fails, so an existing type keeps its stored name and Frist
   * even if they differ from the values given here.
   */
  private void insertMediaTypeIfMissing(DoMedArt doMedArt,
          String medArtKbm, String medArtBz, int frist) {
    if (!doMedArt.load(medArtKbm)) {
      doMedArt.newRow();
      doMedArt.setText("MedArtKb", medArtKbm);
      doMedArt.setText("MedArtBz", medArtBz);
      doMedArt.setInt("Frist", frist);
      doMedArt.insert();
    }
  }

}
