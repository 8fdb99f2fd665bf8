/*
 * Opens the catalog search list with search icons and the Katalog title, using KareSearchListInlay
 * for the list and FrKataDt to present a chosen record.
 */
package lib.wui;

import de.lorvatra.wuic.ColumnDataListInlay;
import de.lorvatra.wuic.DataPresentation;
import de.lorvatra.wuic.GlobalInWuicStd;

import java.awt.Frame;

import lib.common.R;

/**
 * Search list for the catalog. 
 */
public final class FrKareSl extends KataDataListFrame
{
	public static FrKareSl getOrCreateMainInstance()
	{
		return (FrKareSl)getOrCreateMainInstance(FrKareSl.class);
	}
	
	public FrKareSl()
	{
		this(null);
	}
	
	public FrKareSl(Frame mainframe)
	{
		super(mainframe);
		// The result is discarded; only the call itself matters here.
		GlobalInWui.getInstance();
		setIconImages( new String[] { "search.png", "search16.png" }, GlobalInWuicStd.getImageResource() );
		setTitle(R.getString("Katalog"));
	}
	
	protected ColumnDataListInlay createInlay()
	{
		return new KareSearchListInlay(this);
	}
	
	protected Class<? extends DataPresentation> getPresentationClass()
	{
		return FrKataDt.class;
	}
}
