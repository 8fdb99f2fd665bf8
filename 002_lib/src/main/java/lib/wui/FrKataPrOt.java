/*
 * Catalog property window hosting KataPropertyInlayOt; it keeps the inherited constructor and adds
 * only the inlay factory.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.awt.Frame;

public final class FrKataPrOt
 extends FrKataProperty
{
	public static FrKataPrOt getOrCreateMainInstance( Frame frame )
	{
		return (FrKataPrOt)getOrCreateMainInstance(FrKataPrOt.class, frame);
	}
	
	protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay()
	{
		// The owner maps recover to open and detailClosed to closeInstance, with getFrame
		// returning this frame.
		return new KataPropertyInlayOt( 
			new DataPropertyAdministrationInlay.Owner()
				{
				public MustFrameWithStatusLabel getFrame()
					{
					return FrKataPrOt.this;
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
