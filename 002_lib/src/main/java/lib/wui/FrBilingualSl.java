/*
 * Search-list frame whose content is a BilingualitaetSearchListInlay. Each call to
 * createPropertyAdministration returns a new FrBilingualPr, and the no-argument constructor passes
 * a null parent frame.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.SimpleDataListFrameForInlay;
import de.lorvatra.wuic.SimpleDataListInlay;

import java.awt.Frame;

public class FrBilingualSl extends SimpleDataListFrameForInlay {

	public static FrBilingualSl getOrCreateMainInstance() {
		return (FrBilingualSl)getOrCreateMainInstance(FrBilingualSl.class);
	}
	
	public FrBilingualSl() {
		this(null);
	}

	public FrBilingualSl(Frame ParentFrame) {
		super(ParentFrame);
	}

	protected SimpleDataListInlay createInlay() {
		return new BilingualitaetSearchListInlay(this);
	}
	
	protected DataPropertyAdministration createPropertyAdministration() {
		return new FrBilingualPr();
	}	
}
