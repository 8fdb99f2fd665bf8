/*
 * Detail window for one catalog record: it hosts a KataPresentationInlay, forwards highlight
 * strings to it, and moves to position 500,110 when no stored layout exists.
 */
package lib.wui;

import de.lorvatra.wuic.DataPresentationForInlay;
import de.lorvatra.wuic.DataPresentationInlay;

public class FrKataDt 
	extends DataPresentationForInlay
	implements DataPresentationInlay.Owner
{
	private KataPresentationInlay kataPresentationInlay;
	
	public FrKataDt()
	{
		setIconImages( new String[] { "book32.png", "book16.png" }, GlobalInWui.getImageResource() );
		if ( ! isLaidOut() )
			setLocation(500, 110);
	}
	
	protected DataPresentationInlay createPresentationInlay()
	{
		// Kept so setStringsToHighlight can reach the inlay.
		return kataPresentationInlay = new KataPresentationInlay(this);
	}
	
	/**
	 * Strings to highlight. 
	 * @param stringsToHighlight string array
	 */
	public void setStringsToHighlight( String[] stringsToHighlight )
	{
		kataPresentationInlay.setStringsToHighlight( stringsToHighlight );
	}
}
