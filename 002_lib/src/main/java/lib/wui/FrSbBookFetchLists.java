/*
 * Collects a lending group, a year and two print options, then starts a ReaderBookPrinting thread
 * under a BatchThreadControllerFrame. There is no validation step: every input is accepted and
 * passed on.
 */
package lib.wui;

import de.lorvatra.wuic.BatchThreadControllerFrame;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParamCheckBox;
import de.lorvatra.wuic.ParameterDialogWithStorage;

import java.awt.Frame;

import lib.common.Parameter;
import lib.common.ReaderBookPrinting;
import lib.data.A;
import lib.data.DoAuslGru;

/**
 * Dialog zum Drucken der Listen für die Lernmittelausleihe. 
 * 
 */
public final class FrSbBookFetchLists extends ParameterDialogWithStorage {

  private HalfDataComboBox auslGru;
  private MustTextField jahrgang;
  private ParamCheckBox preview;
  private ParamCheckBox accountToo;



  /**
   * Erzeugt einen Dialog mit Eigenschaften, die der Benutzer eingeben kann.
   */
  public FrSbBookFetchLists(Frame ownerFrame) {
    super(ownerFrame, Parameter.getInstance());
    setImageIcon("Print16.gif");
    setTitle(getAppResStr("Lernmittel-Entnahmeliste"));
    newPanel();
    // Entries come from DoAuslGru objects and are labelled by AuslGruBz; act reads the chosen
    // entry's int identifier.
    auslGru = createComboBox(getAppResStr("Ausleihgruppe"), new DoAuslGru(), "AuslGruBz");
    // The field width follows the stored length of the year attribute.
    jahrgang = createTextField(getAppResStr("Jahrgang"), A.JAHRGANG.getLength());
    // Both check boxes are tied to Parameter keys, so their state belongs to the dialog's
    // parameter set.
    preview = createCheckBox(getAppResStr("Vorschau"), 
                             Parameter.PREVIEW_NEXT_SCHOOL_YEAR,
                             getAppResStr("Ausgabe_fuer_naechstes_Schuljahr"));
    accountToo = createCheckBox(getAppResStr("Konto-Druck"), 
                             Parameter.PRINT_ACCOUNT_WITH_USER_BOOK_LIST,
                             getAppResStr("Ausgeliehene_Medien_ebenfalls_drucken"));
    creationEnding();
  }

  @Override
  protected boolean isInputAccepted() {
    // Always true, so act runs for any input, including an empty year.
    return true;
  }

  @Override
  protected void act() {
    ReaderBookPrinting thread = new ReaderBookPrinting(GlobalInWui.getInstance(), 
                                                       auslGru.getSelectedIdentifier().getIntIdentifier(), 
                                                       jahrgang.getText(),
                                                       preview.isSelected());
    // The account flag and the controller are set before start, so the thread has them when it
    // begins.
    thread.setAccountToo(accountToo.isSelected());
    BatchThreadControllerFrame controller = new BatchThreadControllerFrame();
    controller.setTitle(getAppResStr("Lernmittel-Entnahmeliste"));
    thread.setThreadController(controller);
    thread.start();
    super.act();
  }
  
}
