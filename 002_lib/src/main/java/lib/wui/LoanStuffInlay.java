/*
 * Abstract base for loan list screens whose properties button opens a loan detail frame. A row
 * identifier of two items opens FrAuslKPr for that one row; any other selection opens FrAuslPr
 * with all selected identifiers. Both frames are created the first time they are needed and reused
 * after that.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.ColumnDataListInlay;

import java.util.Vector;

public abstract class LoanStuffInlay extends ColumnDataListInlay implements RFIDReceiver {

	protected FrAuslPr frAuslPr;
	protected FrAuslKPr frAuslKPr;


	public LoanStuffInlay(AbstractDataListInlay.Owner owner) {
		// The default variant keeps the top panel from scrolling.
		super(owner, new AbstractDataListInlay.Variant() {
			@Override public boolean isPanelTopScrollable() {
				return false;
			}
		});
	}
	
	public LoanStuffInlay(AbstractDataListInlay.Owner owner, AbstractDataListInlay.Variant variant) {
		super(owner, variant);
	}
	
	@Override
	protected void propertyButtonAction() {
		// Also reached from places other than a click on the button, so the button's visibility
		// and enabled state are checked again here.
		if (buttonProperties.isVisible() && buttonProperties.isEnabled()) {
			setMessage(getTranslation("TEXT_LOADING_SINGLE_ENTRY"));  //$NON-NLS-1$
			if (getSelectedIdentifier().getItems().length == 2) {
				if (frAuslKPr == null) {
					frAuslKPr = new FrAuslKPr();
				}
				frAuslKPr.open();
				// The last selection is recorded before the frame loads its values, so the list
				// can restore that selection later.
				lastSelectionIdentifier = getSelectedIdentifier(); 
				frAuslKPr.loadValues(getSelectedIdentifier()); 
			} else {
				if (frAuslPr == null) {
					frAuslPr = new FrAuslPr();
				}
				// The selection is read before the frame opens, which could otherwise change it.
				Vector<Identifier> selId = getSelectedIdentifierVector(); 
				frAuslPr.open();
				lastSelectionIdentifier = getSelectedIdentifier(); 
				frAuslPr.loadValues(selId); 
			}
			generalActionEnding();
		}
	}

}
