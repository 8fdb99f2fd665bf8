/*
 * Runs the same four-pass import as the dBase variant, but reads from a connection supplied by the
 * caller and clears the target tables first. When the sorted select on medien succeeds, all rows
 * of Katalog, Medien, Leser and Ausleihe are deleted through the main connection, so ISBN lookups
 * can only match entries created during this run. Media come first so the keyword pass can reach
 * catalog entries through media barcodes, and readers come before loans, which are matched by
 * reader and media barcode. Source text is read through a plain DirectDataObject, without
 * character replacement.
 */
package lib.common;

import de.lorvatra.dataobj.DirectDataObject;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.middle.InterruptibleProcess;
import de.lorvatra.wuic.BatchThreadControllerFrame;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedArt;
import lib.data.DoMedien;

public class ImportFromPsBiblio5 extends InterruptibleProcess {
  private int mediaCounter;

  public ImportFromPsBiblio5(BatchThreadControllerFrame controllerFrame) {
    super(controllerFrame);
  }


  /**
   * importConnection must already be open; this method reads from it and does not close it.
   */
  public void importData(Connection importConnection) throws java.lang.ClassNotFoundException, java.sql.SQLException {
    DoKata doKata = new DoKata();
    doKata.setSilentUpdate(true);
    DoMedien doMedien = new DoMedien();
    doMedien.setSilentUpdate(true);

    String lastISBN = null;
    String lastTitle = null;
    DirectDataObject diDo = new DirectDataObject(importConnection, "medien");
    // The delete runs only when the select reports success, so a failing source leaves existing
    // data in place. Loan groups are not cleared, and the reader pass reuses them by name.
    if (diDo.select("*", (WhereCondition)null, "ISBN, Titel")) {

      Statement st = Global.getInstance().getConnection().createStatement();
      st.executeUpdate("delete from Katalog");
      st.executeUpdate("delete from Medien");
      st.executeUpdate("delete from Leser");
      st.executeUpdate("delete from Ausleihe");
      st.close();
    }

    while (isToRun() && diDo.nextRow()) {
      mediaCounter++;
      String isbn = diDo.getText("ISBN");
      String titel = diDo.getText("Titel");
      setStatusInformation(isbn + " / " + titel);
      // A row reuses the entry still in doKata when its non-empty ISBN and title both equal the
      // previous row's; otherwise an existing entry is looked up by ISBN, and an empty ISBN always
      // creates a new one. Example: (111, A), (111, A) share one entry.
      if ((isbn.length() > 0 && isbn.equals(lastISBN) && titel.length() > 0 && titel.equals(lastTitle))
          || (isbn.length() > 0 && doKata.loadByISBN(isbn))) {
        // vorhandener Katalogeintrag wird weiterverwendet
      } else {
        doKata.newRowWithNextIdentifierAllocation();
        doKata.setText("Titel", titel);
        doKata.setText("Autor", diDo.getText("AUTOR"));
        doKata.setText("ISBN", isbn);
        doKata.setText("SystemId", diDo.getText("SIG"));
        doKata.setText("MedArtKb", DoMedArt.StaticShortDescriptions[0]);
        int gruppe1 = diDo.getInt("GRUPPE1");
        // A GRUPPE1 of 13 switches the media type from index 0 to index 2 of the static short
        // descriptions.
        if (gruppe1 == 13) {
          doKata.setText("MedArtKb", DoMedArt.StaticShortDescriptions[2]);
        }
        doKata.setText("UntTitel", diDo.getText("UTITEL"));
        doKata.setText("Bandangabe", diDo.getText("BAND"));
        doKata.setText("Verlag", diDo.getText("VERLAG"));
        try {
          // A non-numeric or empty EJAHR leaves ErschJahr unset.
          doKata.setInt("ErschJahr", Integer.parseInt(diDo.getText("EJAHR")));
        } catch (NumberFormatException e) {
          // ungueltiges Erscheinungsjahr wird ignoriert
        }
        doKata.setDate("ErfassDat", diDo.getDate("ZUDAT"));
        doKata.save();
      }
      // Every source row yields one media record, linked to the catalog entry currently in doKata.
      doMedien.newRowWithNextIdentifierAllocation();
      doMedien.setInt("KatalogNi", doKata.getIdentifyValueInt());
      doMedien.setText("MedienEtik", diDo.getText("MNUMMER"));
      doMedien.setDouble("Preis", diDo.getDouble("PREIS"));
      doMedien.setDate("KaufDat", diDo.getDate("ZUDATUM"));
      doMedien.setText("ZugangsNr", diDo.getText("SIG"));
      doMedien.setDate("ErfassDat", diDo.getDate("ZUDAT"));
      doMedien.save(false, false);
      lastISBN = isbn;
      lastTitle = titel;
    }
    diDo.closeQuery();

    // Sorting by INVNUM keeps each item's keywords together; they are joined with " ; " into
    // Schlagwort of that item's catalog entry.
    diDo = new DirectDataObject(importConnection, "swort");
    diDo.select("*", (WhereCondition) null, "INVNUM");
    String lastInvnum = null;
    String catchwords = null;
    while (isToRun() && diDo.nextRow()) {
      String invnum = diDo.getText("INVNUM");
      // A changed INVNUM first saves the finished group, then loads the media record by barcode to
      // reach its catalog entry. A null catchwords means no group has started yet.
      if (!invnum.equals(lastInvnum)) {
        if (catchwords != null) {
          doKata.setText("Schlagwort", catchwords);
          doKata.save();
        }
        catchwords = "";
        doMedien.loadByBarcode(invnum);
        doKata.load(doMedien.getInt("KatalogNi"));
      }
      if (catchwords.length() > 0) {
        catchwords += " ; ";
      }
      catchwords += diDo.getText("WORT");
      lastInvnum = invnum;
    }
    // Saves the final group, which no INVNUM change would trigger. Example: (7, Tier), (7, Hund),
    // (8, Haus) give "Tier ; Hund" in the loop and "Haus" here.
    if (catchwords != null) {
      doKata.setText("Schlagwort", catchwords);
      doKata.save();
    }
    diDo.closeQuery();

    diDo = new DirectDataObject(importConnection, "benutzer");
    DoLeser doLeser = new DoLeser();
    doLeser.setSilentUpdate(true);
    DoAuslGru doAuslGru = new DoAuslGru();
    diDo.select("*");
    while (isToRun() && diDo.nextRow()) {
      doLeser.newRowWithNextIdentifierAllocation();
      String nachname = diDo.getText("NACHNAME");
      String vorname = diDo.getText("VORNAME");
      setStatusInformation(nachname + ", " + vorname);
      doLeser.setText("Nachname", nachname);
      doLeser.setText("Vorname", vorname);
      doLeser.setText("AusweisId", diDo.getText("BNUMMER"));
      doLeser.setText("Institut", diDo.getText("BEMERKUNG"));
      doLeser.setDate("ErfassDat", diDo.getDate("ANMDAT"));
      doLeser.setText("Geschlecht", diDo.getText("GENUS").toUpperCase());

      String t = diDo.getText("KLASSE");
      if (t.length() > 0) {
        // Groups are found by name or created once, so readers of the same class share one group;
        // an empty KLASSE leaves AuslGruNi unset.
        if (!doAuslGru.loadByAuslGruBz(t)) {
          doAuslGru.newRowWithNextIdentifierAllocation();
          doAuslGru.setText("AuslGruBz", t);
          doAuslGru.save();
        }
        doLeser.setInt("AuslGruNi", doAuslGru.getIdentifyValueInt());
      }
      doLeser.setText("Strasse", diDo.getText("STRASSE"));
      doLeser.setText("PLZ", diDo.getText("PLZ"));
      doLeser.setText("Ort", diDo.getText("ORT"));
      doLeser.setText("FonPrivat", diDo.getText("TELEFON"));
      doLeser.setText("emailPriv", diDo.getText("EMAIL"));
      doLeser.setDate("Geboren", diDo.getDate("GEBDAT"));
      doLeser.save();
    }
    diDo.closeQuery();

    // Each loan resolves reader and media by the barcodes written in the earlier passes.
    diDo = new DirectDataObject(importConnection, "ausleih");
    DoAusl doAusl = new DoAusl();
    doAusl.setSilentUpdate(true);
    diDo.select("*");
    while (isToRun() && diDo.nextRow()) {
      doAusl.newRow();
      String ausweisID = diDo.getText("BNUM");
      String medienEtik = diDo.getText("MNUM");
      setStatusInformation(ausweisID);
      doLeser.loadByBarcode(ausweisID);
      doMedien.loadByBarcode(medienEtik);
      doAusl.setInt(A.LESER_NI, doLeser.getIdentifyValueInt());
      doAusl.setInt("MedienNi", doMedien.getIdentifyValueInt());
      doAusl.setDate("Rueckgabe", diDo.getDate("RDATUM"));
      doAusl.setDate("AuslDatum", diDo.getDate("ADATUM"));
      doAusl.save();
    }
    diDo.closeQuery();

  }


  /**
   * Counts media rows processed, including rows that reused a catalog entry.
   */
  public int getImportAmount() {
    return mediaCounter;
  }

}
