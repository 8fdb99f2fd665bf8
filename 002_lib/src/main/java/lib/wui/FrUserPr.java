/*
 * Property administration window whose content is a UserPropertyInlay, with a default size of 600
 * by 350 at 200,100. The inlay's owner callbacks tie it back to this frame: recovering a container
 * reopens the frame, and closing the detail closes this instance.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.awt.Dimension;

public final class FrUserPr extends DataPropertyAdministration {

  public static FrUserPr getOrCreateMainInstance() {
    return (FrUserPr) getOrCreateMainInstance(FrUserPr.class);
  }

  public FrUserPr() {
    setDefaultSize(new Dimension(600, 350));
    setDefaultLocation(200, 100);
  }

  protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay() {
    return new UserPropertyInlay(new DataPropertyAdministrationInlay.Owner() {
      public MustFrameWithStatusLabel getFrame() {
        return FrUserPr.this;
      }

      public void recover(MustContainer mustContainer) {
        FrUserPr.this.open();
      }

      public void detailClosed() {
        FrUserPr.this.closeInstance();
      }
    });
  }

}
