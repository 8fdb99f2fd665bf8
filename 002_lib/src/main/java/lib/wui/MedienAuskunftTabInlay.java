/*
 * Container for the media information tab. The left side of the split pane holds a
 * MedienAuskunftInlay, stacked with an RFIDConsoleInlay when RFID is present. The right side holds
 * an AccountInlay, which can be swapped for an empty panel. The most recently constructed instance
 * is kept in a static field that destroy clears. Activation and deactivation go to every child
 * panel before the base class; destroy goes to the information and account panels.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustSplitPaneLayoutFileStore;
import de.lorvatra.wuic.PresentationInlay;
import de.lorvatra.wuic.PublishableContainer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JPanel;

public class MedienAuskunftTabInlay extends PublishableContainer implements PresentationInlay.Owner, AbstractDataListInlay.Owner {
  private static MedienAuskunftTabInlay mainInstance;

  public static MedienAuskunftTabInlay getInstance() {
    return mainInstance;
  }

  protected PublishableContainer.Owner owner;
  private MustSplitPaneLayoutFileStore splitPane;
  private JPanel emptyRightPanel;
  private MedienAuskunftInlay mai;
  private RFIDConsoleInlay    rci;
  private AccountInlay        ai;

  private String              specialNewEntryExpression;

  public MedienAuskunftTabInlay(PublishableContainer.Owner owner) {
    super(owner);
    mainInstance= this;
    this.owner= owner;

    emptyRightPanel= new JPanel();
    getContentPane().setLayout(new BorderLayout());

    mai= new MedienAuskunftInlay(this);
    ai= new AccountInlay(this, GlobalInWui.getInstance());
    if(GlobalInWui.getInstance().gotRFID()) {
      rci= new RFIDConsoleInlay(this);
    }
    // Each array in inlays is one side of the split pane; the first array holds one or two
    // components depending on RFID.
    Vector<Component[]> inlays= new Vector<Component[]>();
    Vector<Component> nextComponents= new Vector<Component>();
    nextComponents.add(mai);
    if(rci != null) {
      nextComponents.add(rci);
    }
    inlays.add(nextComponents.toArray(new Component[nextComponents.size()]));
    nextComponents= new Vector<Component>();
    nextComponents.add(ai);
    inlays.add(nextComponents.toArray(new Component[nextComponents.size()]));
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(splitPane= new MustSplitPaneLayoutFileStore(inlays));
  }

  @Override
  public void recover(MustContainer dataPropertyAdministrationInlay) {
    // nothing
  }

  @Override
  public void detailClosed() {
    // nothing
  }

  @Override
  public void recover(PresentationInlay presentationInlay) {
    // nothing
  }

  @Override
  public void destroy() {
    // The split pane properties are saved before the children are destroyed and the static
    // instance is cleared.
    splitPane.saveProperties();
    mai.destroy();
    ai.destroy();
    mainInstance= null;
    super.destroy();
  }

  @Override
  public String getTitle() {
    return getAppResStr("Medienauskunft");
  }

  @Override
  public boolean reactivate(int reactivationReason) {
    mai.reactivate();
    ai.reactivate();
    if(rci != null) {
      rci.reactivate();
    }
    return super.reactivate(reactivationReason);
  }

  public boolean deactivate() {
    mai.deactivate();
    ai.deactivate();
    if(rci != null) {
      rci.deactivate();
    }
    return super.deactivate();
  }

  public AccountInlay getAi() {
    return ai;
  }

  @Override
  public DataPropertyAdministrationInlay getPropertyAdministrationInlay() {
    return null;
  }

  /**
   * Starts true because the account panel is in the pane from construction.
   */
  private boolean lastAcoountVisibility= true;
  /**
   * Swaps only when the visibility changes, and restores the divider afterwards. For example, with
   * the divider at 400, hiding puts the empty panel on the right and sets 400 again.
   */
  public void showAccountInlay(boolean visible) {
    if(visible != lastAcoountVisibility) {
      int location= splitPane.getDividerLocation();
      if(visible) {
        splitPane.setRightComponent(ai);
      } else {
        splitPane.setRightComponent(emptyRightPanel);
      }
      splitPane.setDividerLocation(location);
    }
    lastAcoountVisibility= visible;
  }

}
