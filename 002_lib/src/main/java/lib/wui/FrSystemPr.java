/*
 * Property administration frame whose detail inlay is a SystematikPropertyInlay, linked back to
 * this frame through an owner callback object.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

public final class FrSystemPr extends DataPropertyAdministration
{
	
	

	public static FrSystemPr getOrCreateMainInstance()
	{
		return (FrSystemPr)getOrCreateMainInstance( FrSystemPr.class);
	}

	public FrSystemPr()
	{
		setDefaultSize( new java.awt.Dimension( 600, 350));
		setDefaultLocation( 200, 100);
		creationEnding();
	}

	protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay()
	{
		// The anonymous owner lets the inlay reach this frame for status output, reopening and
		// closing.
		return new SystematikPropertyInlay( new DataPropertyAdministrationInlay.Owner(){
			public MustFrameWithStatusLabel getFrame()
			{
				return FrSystemPr.this;
			}
			// Recovery reopens this frame, whichever container reported the problem.
			public void recover( MustContainer problemOriginator){
				FrSystemPr.this.open();
			}
			// Closing the detail view also closes this frame instance.
			public void detailClosed(){
				FrSystemPr.this.closeInstance();
			}
		});
	}

}
