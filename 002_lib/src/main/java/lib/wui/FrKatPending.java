/*
 * Catalog list frame for the cataloguing wizard, reusing the catalog list with
 * KatPendingSearchListInlay, PrKataPr for printing and column 2 as the media-type column.
 */
package lib.wui;

import de.lorvatra.print.DataPropertyPrint;
import de.lorvatra.wuic.ColumnDataListInlay;

import java.awt.Frame;

import lib.common.Global;
import lib.common.R;

/**
 * SearchList for catalog list views: pending
 */
public final class FrKatPending extends KataDataListFrame
{
	public static FrKatPending getOrCreateMainInstance()
	{
		return (FrKatPending)getOrCreateMainInstance(FrKatPending.class);
	}
	
	public FrKatPending()
	{
		// The title is set after the chained constructor, so only the no-argument form gets it.
		this(null);
		setTitle(R.getString("Katalogisierungs-Wizard"));
	}
	
	public FrKatPending( Frame mainframe )
	{
		super(mainframe);
		setIconImages( new String[] { "wizard.png", "wizard16.png" }, GlobalInWui.getInstance() );
	}
	
	private KatPendingSearchListInlay katPendingSearchListInlay;
	
	protected ColumnDataListInlay createInlay()
	{
		return katPendingSearchListInlay = new KatPendingSearchListInlay(this);
	}
	
	/**
	 * Starts the inlay's wizard thread when shown and stops it when hidden; this relies on
	 * createInlay having stored the inlay first.
	 */
	public void setVisible( boolean visible )
	{
		super.setVisible( visible );
		katPendingSearchListInlay.startOrStopWizardThread( visible );
	}
	
	protected Class<? extends DataPropertyPrint> getPrintClass()
	{
		return PrKataPr.class;
	}
	
	protected int getMedartColumn()
	{
		return 2;
	}
	
	private void closeRefreshIfNecessary()
	{
		if ( Global.getInstance().isDbMySQLorDerivative() && listRefreshState == 1 )
			{
			listRefreshState = 0;
			getListDataObject().closeQuery();  
			}
	}
	
}
