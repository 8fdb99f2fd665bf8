/*
 * Administers the table of not-available reasons as a three-column grid of description, loan
 * period and sort position, using the shared table administration. Column labels, field names,
 * tooltips and widths are given in the same order. A reason counts as in use when any media record
 * holds its key, checked through a media data object that is created on first use.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import java.util.Vector;

import lib.common.R;
import lib.data.A;
import lib.data.DoMedien;
import lib.data.DoNichtVf;

public final class FrNichtVf extends DataTableAdministration {

	public static FrNichtVf getOrCreateMainInstance(){
		return ( FrNichtVf ) DataTableAdministration.getOrCreateMainInstance( FrNichtVf.class );
	}
	
	private DoMedien doMedien1;

	public FrNichtVf() {
		setTitle(R.getString("Nichtverfuegbarkeitsgruende"));
		Vector<String> columnToolTipText = new Vector<String>();
		// Tooltips are added in column order: description, then loan period, then sort position.
		columnToolTipText.add( getTranslation( "TEXT_DESCRIPTION" ) );
		columnToolTipText.add(R.getString("Sonderfall_kurze_Leihfrist_statt_Ausleihverbot"));
		columnToolTipText.add(R.getString("Sortierung"));
		table.setColumnToolTipText(columnToolTipText);
	}

	protected DataObject getAssignedDataObject() {
		return new DoNichtVf();
	}

	protected int[] getPreferedColumnSize() {
		// Only the loan-period and sort columns get a width of 75; the description entry stays 0.
		int[] preferedColumnSize = new int[3];
		preferedColumnSize[1] = 75;
		preferedColumnSize[2] = 75;
		return preferedColumnSize;
	}

	protected String[] getColumnLabels() {
		return new String[] { getTranslation( "TEXT_DESCRIPTION" ),
								R.getString("Ausleihfrist"),
								getTranslation( "TEXT_POS" ) };
	}

	protected String[] getColumnNames() {
		return new String[] { "NichtVfBz",
							"Frist",
							A.SORTPOS.getFieldName() };
	}

	protected boolean isInUse(Identifier keyIdentifier) {
		// Created on the first in-use check and then reused for every later check.
		if (doMedien1 == null)
			doMedien1 = new DoMedien(GlobalInWui.getInstance());
		return doMedien1
				.contains(assignedDataObject.getUniqueKeyName(), keyIdentifier);
	}

}
