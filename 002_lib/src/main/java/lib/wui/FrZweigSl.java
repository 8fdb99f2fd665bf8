/*
 * List window that pairs a ZweigSearchListInlay with a property administration; the no-argument
 * constructor passes a null owner frame.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.SimpleDataListFrameForInlay;
import de.lorvatra.wuic.SimpleDataListInlay;

import java.awt.Frame;

public class FrZweigSl extends SimpleDataListFrameForInlay {

  public static FrZweigSl getOrCreateMainInstance() {
    return (FrZweigSl) getOrCreateMainInstance(FrZweigSl.class);
  }

  public FrZweigSl() {
    this(null);
  }

  public FrZweigSl(Frame frame) {
    super(frame);
  }

  protected SimpleDataListInlay createInlay() {
    return new ZweigSearchListInlay(this);
  }

  protected DataPropertyAdministration createPropertyAdministration() {
    // Returns a fresh FrZweigPr on every call rather than FrZweigPr's shared main instance.
    return new FrZweigPr();
  }

}
