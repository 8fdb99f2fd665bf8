/*
 * Manages the removal reasons for media in a two-column table of description and sort position,
 * with labels, tooltips and widths given in the same column order. A reason counts as in use when
 * any DoMedienAbg record holds its unique key.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import java.util.Vector;

import lib.common.R;
import lib.data.A;
import lib.data.DoMedAbgGrnd;
import lib.data.DoMedienAbg;

/**
 * Dieses Fenster dient der Verwaltung der Loeschgruende fuer Medien.
 */
public final class FrMedAbgGrnd extends DataTableAdministration {

    private DoMedienAbg doMedienAbg;

    public static FrMedAbgGrnd getOrCreateMainInstance() {
        return (FrMedAbgGrnd) getOrCreateMainInstance( FrMedAbgGrnd.class);
    }

    public FrMedAbgGrnd() {
        setTitle( R.getString( "Loeschgrund"));
        // Tooltips follow the column order of getColumnNames: description first, then sort
        // position.
        Vector tooltipTexts = new Vector();
        tooltipTexts.add( getTranslation( "TEXT_DESCRIPTION"));
        tooltipTexts.add( R.getString( "Sortierung"));
        table.setColumnToolTipText( tooltipTexts);
    }

    @Override
    protected DataObject getAssignedDataObject() {
        return new DoMedAbgGrnd();
    }

    @Override
    protected int[] getPreferedColumnSize() {
        // Widths pair with the columns in order; the sort position column gets 75.
        return new int[] {0, 75};
    }

    @Override
    protected String[] getColumnLabels() {
        return new String[] {getTranslation( "TEXT_DESCRIPTION"), getTranslation( "TEXT_POS")};
    }

    @Override
    protected String[] getColumnNames() {
        return new String[] { "MedAbgGrBz", A.SORTPOS.getFieldName() };
    }

    @Override
    protected boolean isInUse( Identifier identifier) {
        // Created on the first check and reused for later ones.
        if ( doMedienAbg == null) {
            doMedienAbg = new DoMedienAbg( GlobalInWui.getInstance());
        }
        return doMedienAbg.contains( assignedDataObject.getUniqueKeyName(), identifier);
    }
}
