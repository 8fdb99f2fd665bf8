/*
 * Catalog property window hosting KataPropertyInlayGm; it declares no constructor and adds only
 * the inlay factory and the typed instance lookup.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.awt.Frame;

public final class FrKataPrGm
	extends FrKataProperty
{
	
	public static FrKataPrGm getOrCreateMainInstance( Frame frame )
	{
		return (FrKataPrGm)getOrCreateMainInstance(FrKataPrGm.class, frame);
	}
	
	protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay()
	{
		// Owner callbacks: recover reopens this frame, and detailClosed closes its instance.
		return new KataPropertyInlayGm( 
			new DataPropertyAdministrationInlay.Owner()
				{
				public MustFrameWithStatusLabel getFrame()
					{
					return FrKataPrGm.this;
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
