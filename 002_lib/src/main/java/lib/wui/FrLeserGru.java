/*
 * Provides the administration table for reader groups, showing each group's designation and sort
 * position. Group records come from DoLeserGru, and isInUse asks the reader data whether any
 * reader still refers to a group.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import lib.common.R;
import lib.data.A;
import lib.data.DoLeser;
import lib.data.DoLeserGru;

public final class FrLeserGru extends DataTableAdministration {

    /**
     * Returns the shared main instance, creating it on first request.
     */
    public static FrLeserGru getOrCreateMainInstance() {
        return (FrLeserGru) getOrCreateMainInstance(FrLeserGru.class);
    }

    /**
     * Created lazily by the first isInUse call and reused for every later check.
     */
    private DoLeser doLeser;

    public FrLeserGru() {
        setTitle(R.getString("Lesergruppen"));
    }

    @Override
    protected DataObject getAssignedDataObject() {
        return new DoLeserGru();
    }

    @Override
    protected String[] getColumnNames() {
        return new String[] { "LeserGruBz", A.SORTPOS.getFieldName() };
    }

    @Override
    protected boolean isInUse(Identifier id) {
        if (doLeser == null) {
            doLeser = new DoLeser(GlobalInWui.getInstance());
        }
        // The group's unique key name is used as the field to search in the reader data. A group
        // therefore counts as in use when at least one reader row holds this id in that field.
        return doLeser.contains(assignedDataObject.getUniqueKeyName(), id);
    }
}
