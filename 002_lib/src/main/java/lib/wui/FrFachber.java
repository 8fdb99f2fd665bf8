/*
 * Shows the Fachbereich records in an editable table built on DataTableAdministration. The class
 * supplies the data object to edit, three columns with their labels and widths, and decides
 * whether a record may be removed by looking it up in DoKata. Only the order within the three
 * column arrays links a name to its label and width.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import lib.common.R;
import lib.data.A;
import lib.data.DoFachber;
import lib.data.DoKata;

public final class FrFachber extends DataTableAdministration {

	private DoKata doKata1;
	
	public static FrFachber getOrCreateMainInstance() {
		return (FrFachber) getOrCreateMainInstance(FrFachber.class);
	}

	public FrFachber() {
		super();
		setTitle(R.getString("Fachbereiche"));
	}

	@Override
	protected DataObject getAssignedDataObject() {
		return new DoFachber();
	}

	@Override
	protected String[] getColumnLabels() {
		// Positions match getColumnNames: description text at index 1, sort position at index 2.
		String[] labels = { R.getString("Bezeichnung"), getTranslation("TEXT_DESCRIPTION"),
				 										getTranslation("TEXT_POS") };
		return labels;  

	}


	@Override
	protected String[] getColumnNames() {
		String[] names = {"FachberBz", "FachbBesch", A.SORTPOS.getFieldName() };
		return names;
	} // getColumnNames
	
	@Override
	protected int[] getPreferedColumnSize() {
		// A width of 0 is passed on for the description column, between 300 for the name and 50
		// for the position.
		int[] sizes = { 300, 0, 50 };
		return sizes;
	} // getPreferedColumnSize	


	@Override
	protected boolean isInUse(Identifier keyIdentifier) {
		// The DoKata object is created on the first check and reused for every later one.
		if (doKata1 == null)
			doKata1 = new DoKata(GlobalInWui.getInstance());
		return doKata1.contains(assignedDataObject.getUniqueKeyName(), keyIdentifier);
	}



}
