/*
 * Lists readers that a reader import could not match, optionally narrowed to one reader group, and
 * lets the user set their loans due and/or move them to a former loan group. The constructor
 * builds the option radio buttons, the group combo box and two check boxes. fillList has the
 * LeserImport recompute the unmatched readers when needed, then loads each reader and adds a table
 * row. act first updates loans for every table row, then shifts checked rows to a former group,
 * and finally hands over to the superclass act.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.wuic.ParamCheckBox;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import lib.common.Global;
import lib.common.LeserImport;
import lib.common.Parameter;
import lib.data.AuslGruBuffer;
import lib.data.DoAusl;
import lib.data.DoLeserGru;

public class FrSbResetNotImportedReader extends NotImportedReaderDialog {

  ParamCheckBox due;
  ParamCheckBox former;

  public FrSbResetNotImportedReader(Frame ownerFrame, LeserImport readerImport) {
    super(ownerFrame, readerImport);
    setTitle(getAppResStr("Nicht-importierte_Leser_mit_Ausleihen"));
    currentAttributeList.appendInfoLine(getAppResStr("Es_gibt_Leser_im_Bestand,_die_nicht_abgeglichen_wurden."));
    currentAttributeList.appendInfoLine(getAppResStr("Schraenken_Sie_diese_ggf._ein_und_entscheiden,_ob_sie_faellig_gesetzt_werden_sollen."));
    currentAttributeList.appendInfoLine(" ");
    // The keys "A", "I" and "K" are what fillList passes to leserImport.determineNotMatched; the
    // choice is remembered under Parameter.IMPORT_RESET_ANGEBOT.
    deleteOption = createRadioButtons(getAppResStr("Zu_beruecksichtigende_Leser"), new String[]{"A", "I", "K"}, new String[]{getAppResStr("alle_Leser_nicht_in_Datei"), getAppResStr("nur_frueher_importierte"), getAppResStr("keines")}, Parameter.IMPORT_RESET_ANGEBOT);
    leserGru = createComboBox(getAppResStr("Lesergruppe"), new DoLeserGru(), "LeserGruBz", Parameter.DELETE_GROUP_ONLY_AFTER_READER_IMPORT);
    currentAttributeList.appendInfoLine(" ");
    currentAttributeList.appendInfoLine(getAppResStr("Sollen_die_Ausleihen_dieser_Leser_fällig_gesetzt_werden?"));
    due = createCheckBox(getAppResStr("Faellig_setzen"),
            Parameter.IMPORT_RESET_ANGEBOT_FAELLIG,
            getAppResStr("Ausleihen_dieser_Leser_faellig_setzen"));
    former = createCheckBox(getAppResStr("Ausleihgruppe_aendern"),
            Parameter.IMPORT_RESET_ANGEBOT_EHEMALIG,
            getAppResStr("zu_ehemaligen_machen"));
    // Toggling former rebuilds the list, because the loan-group column shows the target group only
    // while former is selected.
    former.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        fillList();
      }
    });
    createSelectDeselectButtons();
    creationEnding();
  }

  @Override
  protected void fillList() {
    setCursor(waitCursor);
    // The unmatched set is recomputed only when the selected key differs from the last option
    // used, so refreshing with the same option reuses the earlier result.
    if (!deleteOption.getSelectedKey().equals(leserImport.getLastOption())) {
      leserImport.determineNotMatched(deleteOption.getSelectedKey());
    }
    tableModel.removeAll();
    // 0 means no group filter; only a special choice in the combo box supplies a group number to
    // compare against.
    int leserGruNi = 0;
    if (leserGru.isSpecialChoice()) {
      leserGruNi = leserGru.getSelectedIdentifier().getIntIdentifier();
    }
    // All loan groups are read once into a buffer, so each reader's group name and archive flag
    // come from memory rather than from a query per reader.
    doAuslGru.select("*");
    AuslGruBuffer aBuffer = new AuslGruBuffer(doAuslGru);
    for (Identifier identifier: leserImport.getNotToDeleteIds()) {
      doLeser.load(identifier);
      if (leserGruNi == 0 || leserGruNi == doLeser.getInt("LeserGruNi")) {
        String auslGruBz = aBuffer.getAuslGruBz(doLeser);
        Boolean isArchive = aBuffer.getAuslGruIsArchive(doLeser);
        // The target is previewed only for a non-empty, non-archive group not already ending in
        // "_ehemalige". If the buffer knows an archive group for it, that name is shown; otherwise
        // a group "5a" appears as "5a -> 5a_ehemalige".
        if (!"".equals(auslGruBz) && former.isSelected() && !auslGruBz.endsWith("_ehemalige") && !isArchive) {
          AuslGruBuffer.AuslGru testArchiv = aBuffer.FindArchive(auslGruBz);
          if (testArchiv != null) {
            auslGruBz = testArchiv.AuslGruBz;
          } else {
            auslGruBz = auslGruBz + " -> " + auslGruBz + "_ehemalige";
          }
        }
        // The check column starts ticked only for readers whose loan group is not an archive
        // group.
        Object[] colObj = {!isArchive, doLeser.getText("Nachname"), doLeser.getText("Vorname"), auslGruBz};
        tableModel.addIndexedRow(colObj, doLeser.getIdentifier());
      }
    }
    setMessageToKeep(getAppResStr("Gesamt") + ": " + tableModel.getRowCount(), "acceptRM");
    setCursor(defaultCursor);
  }

  @Override
  protected void act() {
    if (due.isSelected()) {
      DoAusl doAusl = new DoAusl();
      doAusl.setSilentUpdate(true);
      int counter = 0;
      // yesterday
      Date returnDate = new Date(System.currentTimeMillis() - 86400000L);
      WhereCondition wc = new WhereCondition(doAusl);
      // Only loans whose return date is still after yesterday are changed, so loans that are
      // already due keep their date.
      wc.append("Rueckgabe", ">", returnDate);
      try {
        try (PreparedStatement resetStatement
                = Global.getInstance().getMainConnection()
                .prepareStatement("update Ausleihe set Rueckgabe = ? where " + wc.toString() + " and LeserNi = ?")) {
          // counter counts readers, not loans: a reader with three changed loans adds one, and a
          // reader with none adds nothing.
          for (int i = 0; i < tableModel.getRowCount(); i++) {
            int effectiveUpdate = 0;
            resetStatement.setDate(1, returnDate);
            resetStatement.setInt(2, tableModel.getIdentifier(i).getIntIdentifier());
            effectiveUpdate = resetStatement.executeUpdate();
            if (effectiveUpdate > 0) {
              ++counter;
            }
          }
        }
      } catch (SQLException e) {
        // The catch lies outside the loop, so an SQLException skips the remaining rows while
        // counter keeps the readers already updated.
        Logger.getInstance().error(getClass(), e);
      }
      setMessageToKeep(counter + " " + getAppResStr("Leser_faellig_gesetzt"));
      Logger.getInstance().debug(getClass(), counter + " reader reset");
    }
    if (former.isSelected()) {
      int countFormer = 0;
      for (int i = 0; i < tableModel.getRowCount(); i++) {
        // A row counts only if it is checked and shiftToFormer reports success.
        if (isToApplyRow(i) && leserImport.shiftToFormer(tableModel.getIdentifier(i))) {
          countFormer++;
        }
      }
      setMessageToKeep(countFormer + " " + getAppResStr("Leser_zu_ehemaligen_gemacht"));
      Logger.getInstance().debug(getClass(), countFormer + " reader shifted to former");
    }
    super.act();
  }

}
