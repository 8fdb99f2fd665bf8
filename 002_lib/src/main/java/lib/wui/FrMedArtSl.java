/*
 * Opens a list window of media types that shows a MedArtSearchListInlay and is paired with
 * FrMedArtPr as its property administration; the static accessor returns the main instance that
 * the superclass keeps for this class.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.SimpleDataListFrameForInlay;
import de.lorvatra.wuic.SimpleDataListInlay;

import java.awt.Frame;

import lib.common.R;

public class FrMedArtSl extends SimpleDataListFrameForInlay {
  
  public static FrMedArtSl getOrCreateMainInstance() {
    return (FrMedArtSl) getOrCreateMainInstance(FrMedArtSl.class);
  }
  
  public FrMedArtSl() {
    this(null);
  }
  
  public FrMedArtSl(Frame ParentFrame) {
    super(ParentFrame);
    setTitle(R.getString("Medienarten")); //$NON-NLS-1$
  }
  
  protected SimpleDataListInlay createInlay() {
    return new MedArtSearchListInlay(this);
  }
  
  @Override
  protected DataPropertyAdministration createPropertyAdministration() {
    return new FrMedArtPr();
  }
  
}
