/*
 * Shows DoSystem records in an outline frame keyed by the SystemId column and labelled by
 * SystemBz, with a root label that changes when the filter field holds text.
 */
package lib.wui;

import de.lorvatra.wuic.DataStructureOutlineFrame;

import lib.common.Parameter;
import lib.common.R;
import lib.data.DoSystem;

public class FrSyst extends DataStructureOutlineFrame
{
	
	public static FrSyst getOrCreateMainInstance()
	{
		return (FrSyst)getOrCreateMainInstance( FrSyst.class);
	}

	public FrSyst()
	{
		// The second argument is 9 only when the SYSTEMID_CONCEPT parameter equals "N"; any other
		// value, null included, gives 0.
		super( new DoSystem(), ("N".equals( Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT)) ? 9 : 0));
		setTitle( R.getString( "Systematikgruppe"));
		filterTextField.setToolTipText( R.getString("Tooltip_Systematikfilter"));
	}

	protected String getKeyColumName()
	{
		return "SystemId";
	}
	
	protected String getDescriptionColumName()
	{
		return "SystemBz";
	}

	protected String getRootNoteDescription()
	{
		// Any filter text, even a single space, marks the root as filtered.
		if (filterTextField.getText().length() > 0)
		{
			return R.getString("Systematikgruppe") + " " + R.getString( "gefiltert");
		}
		else
		{
			return R.getString("Systematikgruppe");
		}
	}

}
