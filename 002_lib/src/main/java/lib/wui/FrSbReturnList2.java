/*
 * Report dialog that produces an HTML list of media to be returned, grouped by course, for the
 * given catalogue ids or for all titles. The year field filters which courses the course combo box
 * offers, and changing either field calls generalActionBeginnung. getHTMLOutputThread passes the
 * ids, year, selected course and return date to ReturnList2.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.middle.ContentChangeListener;
import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ReportParameterDialogNew;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.ReturnList2;
import lib.data.A;
import lib.data.DoKata;
import lib.data.DoKurse;

public final class FrSbReturnList2 extends ReportParameterDialogNew {

  private Identifier[] katalogIds;
  private MustTextField jahrgang;
  protected HalfDataComboBox kurs;
  private MustDateField returnDate;

  private DateFormat dateFormatDdMmYyyy = new SimpleDateFormat("ddMMyyyy");

  public FrSbReturnList2(Frame ownerFrame, Identifier[] aKatalogIds) {
    super(ownerFrame, Parameter.getInstance());
    katalogIds = aKatalogIds;
    setImageIcon("hypertext16.png");
    setTitle(getAppResStr("Zurueckzugebende_Medien"));
    newPanel();
    String title = getTranslation("TEXT_ALL_WITH_BRACKETS");
    // The title shows the first catalogue entry's line; a null or empty id array keeps the "all"
    // text.
    if (katalogIds != null && katalogIds.length > 0) {
      DoKata doKata = new DoKata();
      doKata.load(katalogIds[0]);
      title = doKata.getRAKline1();
    }
    currentAttributeList.appendInfoLine(getAppResStr("HTML-Bericht,_nach_Kursen_gruppiert"));
    currentAttributeList.append(getAppResStr("Titel"), new JLabel(title));
    jahrgang = createTextField(getAppResStr("Jahrgang"), A.JAHRGANG.getLength());
    optional();
    kurs = createComboBox(getAppResStr("Kurs"), new DoKurse(), "KursBez, Fach", "KursBez", getAppResStr("<alle>"));
    kurs.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Only SELECTED events react, since a change of choice also fires a DESELECTED event for
        // the old item.
        if (e.getStateChange() == ItemEvent.SELECTED) {
          generalActionBeginnung();
        }
      }
    });
    jahrgang.addContentChangeListener(new ContentChangeListener() {
      @Override
      public void contentChanged(int changeType) {
        generalActionBeginnung();
        // A blank year refills the combo box with a null condition, offering all courses again.
        if (jahrgang.getText().trim().length() > 0) {
          // quotes doubled to keep the input inside the SQL literal
          kurs.fill("Jahrgang = '" + jahrgang.getText().replace("'", "''") + "'");
        } else {
          kurs.fill(null);
        }
      }
    });
    returnDate = createDateField(getAppResStr("Rueckgabe"));
    // Same default as the return list: the school-year-end date when that setting is positive,
    // otherwise today.
    if (Parameter.getInstance().getValueAsInt(Parameter.SCHULJAHRESENDE) > 0) {
      returnDate.setDate(Global.getInstance().getSchuljahresEndeDatum());
    } else {
      returnDate.setTodayValue();
    }
    creationEnding();
  }

  @Override
  protected boolean isInputAccepted() {
    return true;
  }

  @Override
  protected HTMLOutputThread getHTMLOutputThread() {
    return new ReturnList2(GlobalInWui.getInstance(), katalogIds, jahrgang.getText(),
            kurs.getSelectedIdentifier(), returnDate.getSqlDate());
  }

}
