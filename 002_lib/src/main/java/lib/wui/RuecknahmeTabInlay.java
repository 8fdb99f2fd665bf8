/*
 * Return tab that puts a return list, an RFID console when available and an account view in a
 * split pane; the pane layout is saved on destroy. The most recently constructed instance is
 * reachable statically until destroy. reactivate and deactivate pass the state to each child. In
 * individual-return mode, reactivation first needs a reader identified by barcode, and failure
 * leaves the children deactivated.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustSplitPaneLayoutFileStore;
import de.lorvatra.wuic.PublishableContainer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import lib.common.DesktopExtendedSessionResources;

public class RuecknahmeTabInlay extends PublishableContainer implements AbstractDataListInlay.Owner {

   /**
    * Every constructor call overwrites this, so the newest instance wins; destroy sets it back to
    * null.
    */
   private static RuecknahmeTabInlay mainInstance;

   public static RuecknahmeTabInlay getInstance() {
      return mainInstance;
   }

   protected PublishableContainer.Owner owner;
   private boolean individualReturn;
   private DesktopExtendedSessionResources esr;
   private MustSplitPaneLayoutFileStore splitPane;
   private RuecknahmeListInlay rli;
   private RFIDConsoleInlay rci;
   private AccountInlay ai;
   private String specialNewEntryExpression;

   public RuecknahmeTabInlay(PublishableContainer.Owner owner, boolean individualReturn, DesktopExtendedSessionResources esr) {
      super(owner);
      mainInstance = this;
      this.owner = owner;
      this.esr = esr;
      this.individualReturn = individualReturn;

      getContentPane().setLayout(new BorderLayout());

      // The anonymous Variant reads the constructor's individualReturn parameter, not the field.
      rli = new RuecknahmeListInlay(this, new RuecknahmeListInlay.Variant(){
         public boolean isIndividualReturn() {return individualReturn;}
      }, esr);
      // rci stays null without RFID, which is why every later use checks for null.
      if (GlobalInWui.getInstance().gotRFID()) {
         rci = new RFIDConsoleInlay(this);
      }
      ai = new AccountInlay(this, GlobalInWui.getInstance());

      // Each array is one pane group: the first holds the list and the console if there is one,
      // the second the account inlay.
      Vector<Component[]> inlays = new Vector<Component[]>();
      Vector<Component> nextComponents = new Vector<Component>();
      nextComponents.add(rli);
      if (rci != null) {
         nextComponents.add(rci);
      }
      inlays.add(nextComponents.toArray(new Component[nextComponents.size()]));
      nextComponents = new Vector<Component>();
      nextComponents.add(ai);
      inlays.add(nextComponents.toArray(new Component[nextComponents.size()]));
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(splitPane = new MustSplitPaneLayoutFileStore(inlays));
   }

   public String getTitle() {
      return getAppResStr("Rueckgabe(Aktion)");
   }
   
   public String getDifferingIconName() {
      return "return16.png";
   }

   /**
    * Children are reset and reactivated before the identification prompt. If identification fails
    * they are deactivated again and false is returned without calling super.
    */
   public boolean reactivate(int type) {
      rli.clear();
      rli.reactivate();
      ai.reactivate();
      if (rci != null) {
         rci.reactivate();
      }
      if (individualReturn) {
         if (!GlobalInWui.getInstance().identifyByBarcodeEnterDialog(esr.getIdentifiedReader(), getFrame())) {
            rli.deactivate();
            ai.deactivate();
            if (rci != null) {
               rci.deactivate();
            }
            return false;
         }
         // After a reader is identified, the list is cleared again for that reader.
         rli.clearAfterIdentification();
      }
      return super.reactivate(type);
   }

   public boolean deactivate() {
      rli.deactivate();
      ai.deactivate();
      if (rci != null) {
         rci.deactivate();
      }
      return super.deactivate();
   }

   public boolean bookFromAsynchronousInput(String mediaId, int packSize) {
      return rli.bookFromAsynchronousInput(mediaId, packSize);
   }

   /**
    * No property administration is offered here; recover and detailClosed do nothing.
    */
   public DataPropertyAdministrationInlay getPropertyAdministrationInlay() {
      return null;
   }

   public void recover(MustContainer dataPropertyAdministrationInlay) {}

   public void detailClosed() {}

   /**
    * The split layout is saved before the children are destroyed, and the static instance is
    * cleared.
    */
   public void destroy() {
      splitPane.saveProperties();
      rli.destroy();
      if (rci != null) {
         rci.destroy();
      }
      ai.destroy();
      mainInstance = null;
      super.destroy();
   }

}
