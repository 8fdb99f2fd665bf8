/*
 * Classification administration over DoKlarSyst entries, a self-chaining hierarchy whose parent
 * link is the KlarSyUeNi column. A level counts as in use when DoKata refers to it, which decides
 * whether the level is treated as used.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.SelfChainingDataObject;
import de.lorvatra.wuic.DataClassificationAdministration;

import lib.common.R;
import lib.data.DoKata;
import lib.data.DoKlarSyst;

public final class FrKlarSyst extends DataClassificationAdministration {

    public static FrKlarSyst getOrCreateMainInstance () {
        return (FrKlarSyst) DataClassificationAdministration.getOrCreateMainInstance( FrKlarSyst.class );
    }
    
    private DoKlarSyst doKlarSyst;
    
    public FrKlarSyst () {
        super( "KlarSystBz", "KlarSyUeNi", 3 );
        setTitle( R.getString("Klartext-Systematik") );
    }
    
    /**
     * Created lazily and reused, so each later call returns the same object.
     */
    protected DataObject getAssignedDataObject () {
        if (doKlarSyst == null)
            doKlarSyst = new DoKlarSyst();
        return doKlarSyst;
    }
    
    protected SelfChainingDataObject getNewIndependentInstance () { return new DoKlarSyst(); }
    
    protected String getSuperordinateInternalNumberColumnName () { return "KlarSyUeNi"; }

    protected String[] getColumnNames () { return new String[] {"KlarSystBz"}; }

    private DoKata doKata;
    /**
     * The DoKata is built on first use; the level is reported in use when it contains the assigned
     * object's unique key name with the given number.
     */
    protected boolean isInUseRegardedLevel (int regardedNi) {
        if (doKata == null)
            doKata = new DoKata( GlobalInWui.getInstance() );
        if (doKata.contains( assignedDataObject.getUniqueKeyName(), regardedNi ))
            return true;
        return false;
    }

}
