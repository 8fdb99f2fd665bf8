/*
 * Abstract list frame for catalogue data that prints with PrKataPr and takes its property
 * administration from the inlay, not from a frame-created one.
 */
package lib.wui;

import de.lorvatra.print.DataPropertyPrint;
import de.lorvatra.wuic.ColumnDataListFrameForInlay;
import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;

import java.awt.Frame;

public abstract class KataDataListFrame extends ColumnDataListFrameForInlay {


	public KataDataListFrame(Frame ownerFrame) {
		super(ownerFrame);
	}


	protected void setAssociatedPropertyAdministration(DataPropertyAdministration association) {
		super.setAssociatedPropertyAdministration(association);
	}


	public DataPropertyAdministrationInlay getPropertyAdministrationInlay() {
		return getInlay()
				.getAssociatedPropertyAdministrationInlay();
	}


	protected Class<? extends DataPropertyPrint> getPrintClass() {
		return PrKataPr.class;
	}


	/**
	 * Returns null because the property administration is supplied through the inlay.
	 */
	protected DataPropertyAdministration createPropertyAdministration() {
		return null;
	}
	
}
