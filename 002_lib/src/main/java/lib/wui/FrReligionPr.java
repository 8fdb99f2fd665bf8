/*
 * Opens a property window for religion entries whose content is a ReligionPropertyInlay. The
 * window hands the inlay an owner that connects the inlay's callbacks back to this frame.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

public class FrReligionPr extends DataPropertyAdministration
{

  public static FrReligionPr getOrCreateMainInstance()
  {
    return (FrReligionPr)getOrCreateMainInstance(FrReligionPr.class);
  }

  protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay()
  {
    // The owner gives the inlay this frame as its status frame. It reopens the frame when the
    // inlay calls recover, and closes the instance when the detail view reports it has closed.
    ReligionPropertyInlay inlay=new ReligionPropertyInlay(new DataPropertyAdministrationInlay.Owner()
    {
      public MustFrameWithStatusLabel getFrame()
      {
        return FrReligionPr.this;
      }

      public void recover(MustContainer inlay)
      {
        open();
      }
      
      public void detailClosed()
      {
        closeInstance();
      }
    });
    return inlay;
  }

}
