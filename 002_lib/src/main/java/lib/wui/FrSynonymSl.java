/*
 * Provides the synonym list frame; it plugs in a SynonymeSearchListInlay for the list and
 * FrSynonymPr for editing properties.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.SimpleDataListFrameForInlay;
import de.lorvatra.wuic.SimpleDataListInlay;

import java.awt.Frame;

public class FrSynonymSl extends SimpleDataListFrameForInlay {

  public static FrSynonymSl getOrCreateMainInstance() {
    return (FrSynonymSl) getOrCreateMainInstance(FrSynonymSl.class);
  }

  /**
   * The no-argument constructor uses a null parent frame.
   */
  public FrSynonymSl() {
    this(null);
  }

  public FrSynonymSl(Frame ParentFrame) {
    super(ParentFrame);
  }

  protected SimpleDataListInlay createInlay() {
    return new SynonymeSearchListInlay(this);
  }

  /**
   * Creates a new FrSynonymPr on each call instead of using getOrCreateMainInstance.
   */
  protected DataPropertyAdministration createPropertyAdministration() {
    return new FrSynonymPr();
  }
}

//FrSynonymSl
