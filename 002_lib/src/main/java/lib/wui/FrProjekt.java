/*
 * Administration table for projects: the base class lists and edits DoProjekt records in two
 * columns, the project name and the sort position. isInUse reports a project as in use when the
 * media data holds its key.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import lib.common.R;
import lib.data.A;
import lib.data.DoMedien;
import lib.data.DoProjekt;

public final class FrProjekt extends DataTableAdministration {

    private DoMedien doMedien;
    
    public static FrProjekt getOrCreateMainInstance() {
        return (FrProjekt) getOrCreateMainInstance(FrProjekt.class);
    }
    
    public FrProjekt() {
        setTitle(R.getString("Projekt"));
    }
    
    @Override
    protected DataObject getAssignedDataObject() {
        return new DoProjekt();
    }
    
    @Override
    protected String[] getColumnNames() {
        return new String[] {"ProjektBz", A.SORTPOS.getFieldName()};
    }
    
    @Override
    protected boolean isInUse(Identifier keyIdentifier) {
        // The media data object is created on the first check and reused for later ones.
        if (doMedien == null) {
            doMedien = new DoMedien(GlobalInWui.getInstance());
        }
        return doMedien.contains(assignedDataObject.getUniqueKeyName(), keyIdentifier);
    }
    
}
