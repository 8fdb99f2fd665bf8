/*
 * Catalog property window hosting KataPropertyInlayNp under the Cataladm help context.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.awt.Frame;

public final class FrKataPrNp
	extends FrKataProperty
{
	public static FrKataPrNp getOrCreateMainInstance( Frame frame )
	{
		return (FrKataPrNp)getOrCreateMainInstance(FrKataPrNp.class, frame);
	}
	
	public FrKataPrNp()
	{
		setHelpContext("Cataladm");
	}
	
	protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay()
	{
		// Through the owner, recovering the inlay calls open on this frame and a closed detail
		// calls closeInstance, so frame and inlay end together.
		return new KataPropertyInlayNp( 
			new DataPropertyAdministrationInlay.Owner()
				{
				public MustFrameWithStatusLabel getFrame()
					{
					return FrKataPrNp.this;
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
