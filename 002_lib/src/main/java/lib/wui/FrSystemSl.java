/*
 * List frame that shows a SystematikSearchListInlay and supplies FrSystemPr as its property
 * administration.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.SimpleDataListFrameForInlay;
import de.lorvatra.wuic.SimpleDataListInlay;

public final class FrSystemSl extends SimpleDataListFrameForInlay
{

	public static FrSystemSl getOrCreateMainInstance()
	{
		return (FrSystemSl)getOrCreateMainInstance( FrSystemSl.class);
	}

	public FrSystemSl()
	{
		// The no-argument form passes a null top frame.
		this(null);
	}

	public FrSystemSl(java.awt.Frame topFrame)
	{
		super( topFrame);
	}

	protected SimpleDataListInlay createInlay()
	{
		return new SystematikSearchListInlay( this);
	}

	protected DataPropertyAdministration createPropertyAdministration()
	{
		// Each call builds a new FrSystemPr instead of using getOrCreateMainInstance.
		return new FrSystemPr();
	}

}
