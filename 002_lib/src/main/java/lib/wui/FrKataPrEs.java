/*
 * Catalog property window for articles, with the Cataladm help context and the new-article title,
 * hosting KataPropertyInlayEs.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.awt.Frame;

import lib.common.R;

/**
 * Catalog properties: articles
 */
public final class FrKataPrEs
	extends FrKataProperty
{
	public static FrKataPrEs getOrCreateMainInstance( Frame frame )
	{
		return (FrKataPrEs)getOrCreateMainInstance(FrKataPrEs.class, frame);
	}
	
	public FrKataPrEs()
	{
		setHelpContext("Cataladm");
		setFrameTitleNew( R.getString("Neuer_Aufsatz"));
	}
	
	protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay()
	{
		// Recovering the inlay reopens this frame and a closed detail closes its instance, so
		// frame and inlay end together; getFrame hands the inlay this frame.
		return new KataPropertyInlayEs(
			new DataPropertyAdministrationInlay.Owner()
				{
				public MustFrameWithStatusLabel getFrame()
					{
					return FrKataPrEs.this;
					}
				
				public void recover( MustContainer inlay )
					{
					open();
					}
						
				public void detailClosed()
					{
					closeInstance();
					}
				});
	}
}
