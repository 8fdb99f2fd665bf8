/*
 * Catalog property window with book icons, whose KataPropertyInlayBk reports back through an
 * owner: getFrame returns this frame, recover reopens it and detailClosed closes the instance.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.awt.Frame;

public class FrKataPrBk
	extends FrKataProperty
{	
	public static FrKataPrBk getOrCreateMainInstance( Frame frame )
	{
		return (FrKataPrBk)getOrCreateMainInstance(FrKataPrBk.class, frame);
	}
	
	public FrKataPrBk()	
	{
		setIconImages( new String[] { "book32.png", "book16.png" }, GlobalInWui.getInstance() );
	}
	
	protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay()
	{
		// The anonymous owner ties the inlay's callbacks to this frame.
		return new KataPropertyInlayBk( 
			new DataPropertyAdministrationInlay.Owner()
				{
				public MustFrameWithStatusLabel getFrame()
					{
					return FrKataPrBk.this;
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
