/*
 * Shows a usage-duration choice bound to one int column of a data object, translating between
 * choice index and stored value by differenceBeetweenIndexAndValue. loadValue selects the index
 * for the column's value while a flag mutes item events, and saveValue writes the index plus the
 * offset back. Registered modification listeners hear about user changes through itemStateChanged,
 * but only when isModified reports a change.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.middle.GlobalStd;
import de.lorvatra.wuic.ComponentModificationListener;
import de.lorvatra.wuic.ComponentModifiedEvent;
import de.lorvatra.wuic.DataComponent;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

public class DataNutzungsChoice extends NutzungsChoice implements DataComponent, ItemListener {
    private DataObject assignedDataObject;
    private String assignedColumnName;
    private boolean eventTriggeredRefillMode = false;
    private boolean required = false;
    private Vector<ComponentModificationListener> componentModificationListeners;

    public DataNutzungsChoice(DataObject assignedDataObject, String assignedColumnName) {
        this(assignedDataObject, assignedColumnName, null);
    }

    public DataNutzungsChoice(DataObject assignedDataObject, String assignedColumnName, String nameForNoChoice) {
        super(nameForNoChoice);
        this.assignedDataObject = assignedDataObject;
        this.assignedColumnName = assignedColumnName;
        // In global read-only mode the choice is made non-editable right away.
        if (GlobalStd.readOnly) {
            setEditable(false);
        }
    }

    @Override
    public DataObject getAssignedDataObject() {
        return assignedDataObject;
    }

    @Override
    public void setRequired(boolean required) {
        this.required = required;
    }

    @Override
    public void loadValue() {
        eventTriggeredRefillMode = true;
        int dbValue = assignedDataObject.getInt(assignedColumnName);
        // With an offset of 1, stored 0 and 1 both select index 0, and stored 4 selects index 3.
        if ((1 == differenceBeetweenIndexAndValue) && (0 == dbValue)) {
            dbValue = 1;    // Wert 0 in der Datenbank wird wie 1 behandelt
        }
        setEditBeginSelected(dbValue - differenceBeetweenIndexAndValue);
        eventTriggeredRefillMode = false;
    }

    @Override
    public boolean isFilled() {
        return true;
    }

    public boolean isToSave() {
        return isModified();
    }

    @Override
    public boolean isContentValid() {
        return true;
    }

    public boolean isRequirementUnfulfilled() {
        return false;
    }

    @Override
    public void selectAll() {
    }

    @Override
    public void saveValue() {
        // Inverse of loadValue: with an offset of 1, index 3 is stored as 4 and index 0 as 1.
        assignedDataObject.setInt(assignedColumnName, getSelectedIndex() + differenceBeetweenIndexAndValue);
    }

    @Override
    public synchronized void addComponentModificationListener(ComponentModificationListener l) {
		// Each registration also hooks this object to its own item events, which feed
		// itemStateChanged.
		addItemListener(this);
        // Copy-on-write: the list is replaced rather than changed in place, so
        // fireComponentModified can iterate its snapshot while listeners are added or removed.
        Vector<ComponentModificationListener> v = (componentModificationListeners == null) ? new Vector(2) : new Vector(componentModificationListeners);
        if (!v.contains(l)) {
            v.addElement(l);
            componentModificationListeners = v;
        }
    }

    @Override
    public synchronized void removeComponentModificationListener(ComponentModificationListener l) {
		removeItemListener(this);
        if ((componentModificationListeners != null) && componentModificationListeners.contains(l)) {
            Vector<ComponentModificationListener> v = new Vector(componentModificationListeners);
            v.removeElement(l);
            componentModificationListeners = v;
        }
    }

    @Override
	public void itemStateChanged(ItemEvent e) {
		if (eventTriggeredRefillMode) {
			return;       // no events while the value is being loaded
		}
		if (isModified()) {
			fireComponentModified();
		}
	}

    private void fireComponentModified() {
        if (componentModificationListeners != null) {
            // Reads the field once, so the loop works on the list that was current when firing
            // started; each listener gets its own new event.
            Vector<ComponentModificationListener> listeners = componentModificationListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                listeners.elementAt(i).componentModified(new ComponentModifiedEvent());
            }
        }
    }

    public void free() {
    }

}
