/*
 * Property administration window whose content is a ZweigPropertyInlay; unlike FrUserPr it sets no
 * default size or location. Its owner callbacks reopen this frame when a container is recovered
 * and close this instance when the detail is closed.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

public class FrZweigPr extends DataPropertyAdministration {

  public static FrZweigPr getOrCreateMainInstance() {
    return (FrZweigPr) getOrCreateMainInstance(FrZweigPr.class);
  }

  protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay() {
    return new ZweigPropertyInlay(new DataPropertyAdministrationInlay.Owner() {
      public MustFrameWithStatusLabel getFrame() {
        return FrZweigPr.this;
      }

      public void recover(MustContainer mustContainer) {
        FrZweigPr.this.open();
      }

      public void detailClosed() {
        FrZweigPr.this.closeInstance();
      }
    });
  }

}
