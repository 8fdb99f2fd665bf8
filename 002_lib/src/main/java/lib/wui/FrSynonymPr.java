/*
 * Provides the property administration frame for synonyms; its inlay is a SynonymePropertyInlay
 * whose owner callbacks point back at this frame.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

public class FrSynonymPr extends DataPropertyAdministration {
  public static FrSynonymPr getOrCreateMainInstance() {
    return (FrSynonymPr) getOrCreateMainInstance(FrSynonymPr.class);
  }

  /**
   * The owner callbacks map as follows: getFrame returns this frame, recover reopens it, and
   * detailClosed closes this instance.
   */
  protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay() {
    return new SynonymePropertyInlay(
      new DataPropertyAdministrationInlay.Owner() {
        public MustFrameWithStatusLabel getFrame() {
          return FrSynonymPr.this;
        }

        public void recover(MustContainer inlay) {
          open();
        }

        public void detailClosed() {
          closeInstance();
        }
      }
    );
  }
}

//FrSynonymPr
