/*
 * Manages the client records (DoMandant) in a table of name and sort position. A client counts as
 * in use when any user or DoKata record refers to its unique key.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import lib.common.R;
import lib.data.A;
import lib.data.DoKata;
import lib.data.DoMandant;
import lib.data.DoUser;

/**
 * Dieses Fenster dient der Verwaltung der Mandanten.
 */
public final class FrMandant extends DataTableAdministration {

    private DoUser doUser;
    private DoKata doKata;

    public static FrMandant getOrCreateMainInstance() {
        return (FrMandant) getOrCreateMainInstance( FrMandant.class);
    }

    /**
     * Standard-Konstruktor
     */
    public FrMandant() {
        setTitle( R.getString( "Mandanten"));
    }

    @Override
    protected DataObject getAssignedDataObject() {
        return new DoMandant();
    }

    @Override
    protected String[] getColumnNames() {
        return new String[] {"MandantBz", A.SORTPOS.getFieldName()};
    }

    @Override
    protected boolean isInUse( Identifier identifier) {
        // The lookup objects are created on the first check and kept for later calls. Users are
        // searched first, and DoKata is only created once no user matches.
        if ( doUser == null) {
            doUser = new DoUser();
        }
        if ( doUser.contains( assignedDataObject.getUniqueKeyName(), identifier)) {
            return true;
        }
        if ( doKata == null) {
            doKata = new DoKata();
        }
        return doKata.contains( assignedDataObject.getUniqueKeyName(), identifier);
    }


}
