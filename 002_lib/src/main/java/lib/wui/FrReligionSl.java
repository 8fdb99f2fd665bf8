/*
 * Provides a simple search-list window for religion entries, with a ReligionSearchListInlay as its
 * content and FrReligionPr as its property administration.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.SimpleDataListFrameForInlay;
import de.lorvatra.wuic.SimpleDataListInlay;

import java.awt.Frame;

public class FrReligionSl extends SimpleDataListFrameForInlay
{

  public static FrReligionSl getOrCreateMainInstance()
  {
    return (FrReligionSl)getOrCreateMainInstance(FrReligionSl.class);
  }

  public FrReligionSl() 
  {
    // Delegates with a null owner frame, so the list window has no parent.
    this(null);
  }
  
  public FrReligionSl(Frame ownerFrame) 
  {
    super(ownerFrame);
  }
  
  protected SimpleDataListInlay createInlay()
  {
    return new ReligionSearchListInlay(this);
  }
  
  /**
   * Each call returns a new FrReligionPr rather than that class's main instance.
   */
  protected DataPropertyAdministration createPropertyAdministration()
  {
    return new FrReligionPr();
  }
  
}
