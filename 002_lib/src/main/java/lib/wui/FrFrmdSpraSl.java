/*
 * Search list window for foreign languages. It shows a FremdsprachenSearchListInlay and supplies
 * an FrFrmdSpraPr window as the property administration for detail editing.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.SimpleDataListFrameForInlay;
import de.lorvatra.wuic.SimpleDataListInlay;

import java.awt.Frame;

public class FrFrmdSpraSl extends SimpleDataListFrameForInlay {

	public static FrFrmdSpraSl getOrCreateMainInstance() {
		return (FrFrmdSpraSl) getOrCreateMainInstance(FrFrmdSpraSl.class);
	} // getOrCreateMainInstance

	public FrFrmdSpraSl() {
		// No owner frame is passed on.
		this(null);
	} // default constructor

	public FrFrmdSpraSl(Frame ownerFrame) {
		super(ownerFrame);
	} // constructor

	@Override
	protected SimpleDataListInlay createInlay() {
		return new FremdsprachenSearchListInlay(this);
	} // createInlay
	
	@Override
	protected DataPropertyAdministration createPropertyAdministration() {
		// Each call builds a new property window instead of taking the shared main instance.
		return new FrFrmdSpraPr();
	} // createPropertyAdministration

}
