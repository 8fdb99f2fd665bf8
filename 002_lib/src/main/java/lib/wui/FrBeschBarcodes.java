/*
 * Edits damage-code records (DoSchadCodes) in a table of seven columns. getColumnLabels and
 * getColumnNames match by position: the first label is shown over SchdCdBz, the last over
 * SchdIsClos. isInUse returns false for every key.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import lib.common.R;
import lib.data.A;
import lib.data.DoSchadCodes;

public final class FrBeschBarcodes  extends DataTableAdministration {  
	
public static FrBeschBarcodes getOrCreateMainInstance(){
	return (FrBeschBarcodes) (Object) getOrCreateMainInstance( FrBeschBarcodes.class );
}
		   
	public FrBeschBarcodes(){
		setTitle( R.getString("Schadcodes_editieren") );       
	}  
	
	protected DataObject getAssignedDataObject(){
		return new DoSchadCodes();
	}  

	protected String[] getColumnLabels(){
		return new String[] {
				R.getString("Schadcodes_KlarText"),
				R.getString("Schadcode_Abkuerzung"),
				R.getString("Schadcode_Barcode"),
				R.getString("Nichtverfuegbarkeit"),
				getTranslation("TEXT_POS"),
				R.getString("Prozentsatz"),
				R.getString("Schliessen")};
	}	

	/**
	 * Keep this array in step with getColumnLabels. Adding or reordering a field here requires the
	 * same change there.
	 */
	protected String[] getColumnNames(){
		return new String[] {
				"SchdCdBz",
				"SchdCdAbk", 
				"SchdCdBar", 
				"NichtVfNi",
				A.SORTPOS.getFieldName(), 
				"SchdCdPrz",
				"SchdIsClos"};
	}	

	protected boolean isInUse(Identifier keyIdentifier){
		return false;
	}
	     
	
}
