/*
 * Media information panel. A barcode, typed in or delivered by an RFID reader, is looked up, and
 * the details of the copy, its catalogue entry, damages, current borrower and last lending are
 * listed below the input field. Six data objects are registered once and reused for every lookup.
 * present is the single lookup path for both inputs. It also sets the two navigation buttons and
 * tells the owning MedienAuskunftTabInlay whether to show the account panel. reactivate and
 * deactivate attach and detach the RFID receiver.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.RFIDPackage;
import de.lorvatra.util.DateString;
import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.PresentationInlay;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;

import lib.common.Global;
import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoBeschaed;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoLizenz;
import lib.data.DoMedien;

public class MedienAuskunftInlay extends PresentationInlay {
  private DoMedien     doMedien;
  private DoKata       doKata;
  private DoAusl       doAusl;
  private DoLeser      doLeser;
  private DoBeschaed   doBeschaed;
  private DoLizenz     doLizenz;

  private AttributeList topAttributeList;
  private MustTextField mediaBarcode;
  private MustButton    buttonExemplar;
  private MustButton    buttonLeser;
  /**
   * Text returned by the RFID handler: the resource label followed by every media label of the
   * package, joined with no separator.
   */
  private String        message;

  public MedienAuskunftInlay(Owner owner) {
    super(owner);
  }

  @Override
  protected void initCalledByDataPresentationInlay() {
    register(doMedien= new DoMedien());
    register(doKata= new DoKata());
    register(doAusl= new DoAusl());
    register(doLeser= new DoLeser());
    register(doBeschaed= new DoBeschaed());
    register(doLizenz= new DoLizenz());
    // The barcode field sits in its own attribute list in the NORTH slot, apart from
    // currentAttributeList, which present fills.
    topAttributeList= new AttributeList();
    getContentPane().add(topAttributeList, BorderLayout.NORTH);
    mediaBarcode= createTextField(getAppResStr("Medien-Barcode"), 20);
    // Enter runs a lookup; selectAll afterwards lets the next scan overwrite the old barcode.
    mediaBarcode.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        generalActionBeginnung();
        present();
        mediaBarcode.selectAll();
        generalActionEnding();
      }
    });
    buttonExemplar= new MustButton(getAppResStr("Medienverwaltung"));
    panelButtons.add(buttonExemplar);
    buttonExemplar.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Main.getMainMenu().openKata(doKata.getIdentifier(), mediaBarcode.getText());
      }
    });
    // Both buttons start disabled, and present enables them only when it has found something to
    // navigate to.
    buttonExemplar.setEnabled(false);
    buttonLeser= new MustButton(getAppResStr("Leserverwaltung"));
    panelButtons.add(buttonLeser);
    buttonLeser.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Main.getMainMenu().openLeser(doLeser.getIdentifier());
      }
    });
    buttonLeser.setEnabled(false);

    // Deferred with invokeLater so that focus is requested after the current event work.
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        mediaBarcode.requestFocusInWindow();
      }
    });
  }

  @Override
  protected boolean okButtonToDisplay() {
    return false;
  }

  /**
   * Appends to topAttributeList instead of the standard list, so fields made here appear above the
   * results.
   */
  protected MustTextField createTextField(String label, int length) {
    MustTextField temp= new MustTextField(length);
    if(label == null || label.equals("")) {
      temp.getAccessibleContext().setAccessibleName(label);
    }
    topAttributeList.append(label, temp);
    return temp;
  }

  /**
   * Registers this panel as an RFID suspender and installs a receiver. Each medium in a package is
   * queued separately, so a package with three labels runs three lookups and the panel ends up
   * showing the last one. The method returns true whether or not RFID is present.
   */
  public boolean reactivate() {
    if(GlobalInWui.getInstance().gotRFID()) {
      Logger.getInstance().debug(getClass(), "setting on RFID collection");
      GlobalInWui.getInstance().getRFIDController().addSuspender(this);
      GlobalInWui.getInstance().getRFIDController().setRFIDReceiver(new RFIDReceiverHandlingPackageItself() {

        @Override
        public String handle(final RFIDPackage pack) {

          message= getAppResStr("Medienauskunft")+": ";

          for(RFIDPackage.Media item:pack.medien) {
            message+= item.label;
            // The field update and lookup are queued with invokeLater instead of being done inside
            // handle.
            EventQueue.invokeLater(new Runnable() {
              @Override
              public void run() {
                generalActionBeginnung();
                mediaBarcode.setText(item.label);
                present();
                mediaBarcode.selectAll();
                mediaBarcode.requestFocusInWindow();
                generalActionEnding();
              }
            });
          }

          return message;
        }

      });
    }

    return true;
  }

  /**
   * Undoes reactivate by removing the suspender and clearing the receiver. It always returns true.
   */
  public boolean deactivate() {
    if(GlobalInWui.getInstance().gotRFID()) {
      Logger.getInstance().debug(getClass(), "setting off RFID collection");
      GlobalInWui.getInstance().getRFIDController().removeSuspender(this);
      GlobalInWui.getInstance().getRFIDController().setRFIDReceiver(null);
    }
    return true;
  }

  /**
   * Clears the results, echoes the barcode, then chooses among three cases in order: a copy found
   * by barcode, a digital book key with a licence, or nothing found.
   */
  public void present() {
    reset();
    currentAttributeList.append(getAppResStr("Medien-Barcode"), mediaBarcode.getText());
    if(doMedien.loadByBarcode(mediaBarcode.getText())) {
      buttonExemplar.setEnabled(true);
      doKata.load(doMedien.getInt(A.KATALOG_NI));
      showKata();
      currentAttributeList.append(sd.getAppResStr("Beschaedigung"), doMedien.getText("Beschaed"));
      Logger.getInstance().debug(getClass(), "refreshing beschaed");
      String text= "";
      // The select, row loop and closeQuery on the shared doBeschaed run under its lock, so no
      // other synchronized user of that object interleaves. The first entry is prefixed "+ " and
      // later ones are joined by ", "; for example, two damages give "+ A (d1), B (d2)". The
      // detection date is used, falling back to the capture date.
      synchronized(doBeschaed) {
        doBeschaed.select("*", "MedienNi = "+doMedien.getIdentifyValueInt());
        while(doBeschaed.nextRow()) {
          if(text.length() == 0) {
            text= "+ ";
          } else {
            text+= ", ";
          }
          Date date= doBeschaed.getDate("ErkennDat");
          if(date == null) {
            date= doBeschaed.getDate("ErfassDat");
          }
          text+= doBeschaed.getText("BeschaedBz")+" ("+new DateString(date).getEditableDateStringShort()+")";
        }
        doBeschaed.closeQuery();
      }
      currentAttributeList.append("", text);
      currentAttributeList.append(sd.getAppResStr("Medienzustand"), Integer.toString(doMedien.getInt("Zustand")));
      currentAttributeList.append(sd.getAppResStr("mal_ausgeliehen"));
      // If a lending row loads for this copy, the borrower is shown, loaded as the global current
      // reader, and the account panel is shown. Otherwise the availability text is listed and the
      // panel is hidden.
      if(doAusl.load(doMedien.getInt(A.MEDIEN_NI))) {
        buttonLeser.setEnabled(true);
        doLeser.load(doAusl.getInt(A.LESER_NI));
        currentAttributeList.append(getAppResStr("Aktuell_ausgeliehen"), doLeser.getTitledFullNameWithAusweisIdAndAusgruNi());
        Logger.getInstance().debug(getClass(), "loading current reader "+doLeser.getIdentifyValueInt());
        GlobalInWui.getInstance().getCurrentReader().load(doLeser.getIdentifier());
        ((MedienAuskunftTabInlay)owner).showAccountInlay(true);
      } else {
        currentAttributeList.append(getAppResStr("Verfuegbarkeit"), doMedien.getLendState(GlobalInWui.getInstance()));
        buttonLeser.setEnabled(false);
        ((MedienAuskunftTabInlay)owner).showAccountInlay(false);
      }
      currentAttributeList.append(getAppResStr("Zuletzt_ausgeliehen"), doMedien.getHistoryHint(GlobalInWui.getInstance()));
    } else if(Global.isDigitalBookKey(mediaBarcode.getText())) {
      if(doLizenz.load(mediaBarcode.getText())) {
        if(doLizenz.getInt(A.KATALOG_NI) > 0) {
          doKata.load(doLizenz.getInt(A.KATALOG_NI));
          showKata();
        } else {
          append(sd.getAppResStr("Titel"), sd.getAppResStr("unbestimmtes_eBook"));
        }
        if(doLizenz.getInt(A.LESER_NI) > 0) {
          buttonLeser.setEnabled(true);
        }
        doLeser.load(doLizenz.getInt(A.LESER_NI));
        currentAttributeList.append(getAppResStr("Aktuell_ausgeliehen"), doLeser.getTitledFullNameWithAusweisIdAndAusgruNi());
        Logger.getInstance().debug(getClass(), "loading current reader "+doLeser.getIdentifyValueInt());
        GlobalInWui.getInstance().getCurrentReader().load(doLeser.getIdentifier());
        ((MedienAuskunftTabInlay)owner).showAccountInlay(true);
      } else {
        buttonLeser.setEnabled(false);
        ((MedienAuskunftTabInlay)owner).showAccountInlay(false);
      }
    } else {
      // Nothing found: both buttons are off and the account panel is hidden.
      buttonExemplar.setEnabled(false);
      buttonLeser.setEnabled(false);
      ((MedienAuskunftTabInlay)owner).showAccountInlay(false);
    }
    repaint();
    // Every lookup ends by calling the owner's recover, which is empty in MedienAuskunftTabInlay.
    owner.recover(this);
  }

  /**
   * Combines catalogue fields from doKata with copy fields from doMedien. The inventory date is
   * added only when Global.isProfessional() holds.
   */
  protected void showKata() {
    currentAttributeList.append(sd.getAppResStr("Titel"), doKata.getRAKline1());
    append(sd.getAppResStr("ISBN"), doKata.getText(A.ISBN));
    append(sd.getAppResStr("Kaufdatum"), new DateString(doKata.getDate("KaufDat")).getEditableDateStringShort());
    append(sd.getAppResStr("Zugangsnummer"), doMedien.getText("ZugangsNr"));
    append(sd.getAppResStr("Lieferant"), doMedien.getText("LieferaBez"));
    append(sd.getAppResStr("Raum"), doMedien.getText("RaumBez"));
    if(Global.isProfessional())
      append(sd.getAppResStr("Inventurdatum"), new DateString(doMedien.getDate("InventDat")).getEditableDateStringShort());
  }
}
