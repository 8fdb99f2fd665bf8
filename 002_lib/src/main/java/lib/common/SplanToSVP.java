/*
 * Batch job that walks over every reader and looks for another reader with the same last and first
 * name. When it finds one, it merges the pair: the record with the higher LeserNi survives, its
 * ExternId is filled from the other record if empty, the loans in Ausleihe are moved to it, and
 * the lower record is deleted. main runs the job standalone after setting up the connection.
 */
package lib.common;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleBatchThread;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import lib.data.DoLeser;
import lib.wui.GlobalInWui;

public class SplanToSVP extends InterruptibleBatchThread {
  private DoLeser doLeser;
  private DoLeser doLeser2;

  private PreparedStatement stmt;

  public SplanToSVP(DesktopExtendedSessionResources extendedSessionResources) {
    super(extendedSessionResources);
  } // ctor

  /**
   * Verarbeite die Daten.
   * @throws Exception 
   */
  @Override
  @SuppressWarnings("nls")
  public void runCore(DataObjectConstructionDetails constructionDetails) throws Exception {
    doLeser = new DoLeser();
    doLeser2 = new DoLeser();
    try {//TODO soll immer die groessere NI bleiben ??
      // The statement is prepared once and reused in mix. Parameter 1 is the surviving LeserNi and
      // parameter 2 is the LeserNi being removed.
      stmt = Global.getInstance().getMainConnection().prepareStatement("update Ausleihe set LeserNi = ? where LeserNi = ?");
      doLeser.select("LeserNi, ExternId, Nachname, Vorname, Geboren");
      while (doLeser.nextRow()) {
        if (loadByName(doLeser.getText("Nachname"), doLeser.getText("Vorname"), doLeser.getDate("Geboren"))) {
          setStatusInformation(doLeser.getText("Nachname"));
          mix(doLeser, doLeser2);
        }
      }
    } catch (SQLException ex) {
      Logger.getInstance().error(getClass(), ex);
    }
  } // runCore

  private boolean loadByName(String nachname, String vorname, Date geboren) {
    WhereCondition whereCondition = new WhereCondition(doLeser2);
    whereCondition.append("Nachname", nachname);
    whereCondition.append("Vorname", vorname);
    // This condition excludes the current reader so that it cannot match itself.
    whereCondition.append("LeserNi <> "+doLeser.getIdentifyValueInt());
    if (!doLeser2.select("*", whereCondition)) {
      return false;
    }
    // Only the first match is used. The query is closed here, while doLeser2 keeps that row's
    // values.
    boolean found = doLeser2.nextRow();
    doLeser2.closeQuery();
    return found;
  }
  
  private void mix(DoLeser doLeser, DoLeser doLeser2) {
    DoLeser first;
    DoLeser second;
    // The higher identify value becomes second, the survivor. Equal values cannot occur because
    // the search excluded the current LeserNi.
    if (doLeser2.getIdentifyValueInt() > doLeser.getIdentifyValueInt()) {
      first = doLeser;
      second = doLeser2;
    } else {
      first = doLeser2;
      second = doLeser;
    }
    try {
      if (second.getText("ExternId").length() == 0 && first.getText("ExternId").length() > 0) {
        second.setText("ExternId", first.getText("ExternId"));
        second.save();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    try {
      stmt.setInt(1, second.getIdentifyValueInt());
      stmt.setInt(2, first.getIdentifyValueInt());
      stmt.execute();
      // The record is deleted only after its loans have been repointed to the survivor.
      first.delete();
    } catch (SQLException ex) {
      Logger.getInstance().error(getClass(), ex);
    }
  }//mix

  public static void main(String[] args) {
    Global.getInstance().connectionSpecification = new ConnectionSpecification("Perpustakaan");
    Global.getInstance().createOrCheckConnections();
    new SplanToSVP(GlobalInWui.getInstance()).run();
  } // main

} // SplanToSVP
