/*
 * Binds a list of course lines to one root data object and keeps, for every checked course, a link
 * row in doKataKurse that carries a usage duration. The base class gets the link state and stored
 * duration through the isLinked and getNutzungsdauer overrides. isToSave and saveValue decide from
 * each line's check box and choice which links to create, drop or update. In administration mode
 * 3, filled lines count as changes, so the current screen state is written even where nothing was
 * edited.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.ComponentModificationListener;
import de.lorvatra.wuic.DataComponent;

import lib.common.R;
import lib.data.A;
import lib.data.DoKataKurse;
import lib.data.DoKurse;

public class DataKursMultipleChoice extends KursMultipleChoice implements DataComponent {
    private DataObject root;
    protected DoKataKurse doKataKurse;

    public DataKursMultipleChoice(DataObject root, DoKurse doKurse, DoKataKurse doKataKurse) {
        super(doKurse, R.getString("Eingesetzt_in_folgenden_Kursen"), true);
        this.root = root;
        this.doKataKurse = doKataKurse;
    }

    @Override
    public DataObject getAssignedDataObject() {
        return root;
    }

    @Override
    public void setRequired(boolean required) {
    }

    @Override
    public void loadValue() {
    }

    @Override
    public boolean isFilled() {
        if (lines == null) return false;
        for (Line line : lines) {
            if (line.isFilled()) return true;
        }
        return false;
    }

    @Override
    public boolean isModified() {
        if (lines == null) return false;
        for (Line line : lines) {
            if (line.isModified()) return true;
        }
        return false;
    }

    @Override
    public boolean isToSave() {
        // Mode 3 saves whenever any line is filled; otherwise only edited lines cause a save.
        if (3 == administrationMode) {
            return isFilled();
        } else {
            return isModified();
        }
    }

    @Override
    public boolean isContentValid() {
        return true;
    }

    @Override
    public boolean isRequirementUnfulfilled() {
        return false;
    }

    @Override
    public void selectAll() {
    }

    @Override
    public void requestFocus() {
    }
    
    @Override
    protected boolean isLinked(Identifier kursId) {
        boolean linked = doKataKurse.isLinked(getRootIdentifier(), kursId);
        return linked; 
    }
               
    @Override
    protected int getNutzungsdauer() {
        // Loads the link row keyed by the root's int identifier plus the course code and year
        // taken from doKurse's current row; a stored duration of 0 is reported as 1, so 3 gives 3
        // and 0 gives 1.
        doKataKurse.load(new Identifier(new Object[] {Integer.valueOf(getRootIdentifier().getIntIdentifier()), doKurse.getText(A.KURS_KB), doKurse.getText(A.JAHRGANG)}));
        int lendYears = doKataKurse.getInt(A.NUTZUNGSDAUER);
        if (lendYears == 0) lendYears = 1;
        return lendYears;
    }

    @Override
    public void saveValue() {
        if (lines == null) return;
        for (Line line : lines) {
            if (line.isModified() || ((3 == administrationMode) && line.isFilled())) {
                // A change of the check box wins over a change of the choice: a selected box links
                // the course with the choice index as duration, and a cleared one removes the
                // link.
                if (line.check.isModified() || ((3 == administrationMode) && line.check.isSelected())) {
                    if (line.check.isSelected()) {
                        doKataKurse.link(getRootIdentifier(), line.id, line.choice.getSelectedIndex());
                    } else {
                        doKataKurse.unlink(getRootIdentifier(), line.id);
                    }
                } else if (line.choice.isModified() || ((3 == administrationMode) && (line.choice.getSelectedIndex() > 0))) {
                    // Only an existing link gets its duration updated; the lock keeps the load,
                    // setInt and save on the shared doKataKurse row together, so other code
                    // locking on the same object cannot load a different row in between.
                    synchronized (doKataKurse) {
                        if (doKataKurse.isLinked(getRootIdentifier(), line.id)) {
                            doKataKurse.load(new Identifier(new Object[] {Integer.valueOf(getRootIdentifier().getIntIdentifier()), line.id.getItems()[0], line.id.getItems()[1]}));
                            doKataKurse.setInt(A.NUTZUNGSDAUER, line.choice.getSelectedIndex());
                            doKataKurse.save();
                        }
                    }
                }
            }
        }
    }
    
    protected Identifier getRootIdentifier() {
        return root.getIdentifier();
    }

    public void setEditable(boolean editable) {
        if (lines == null) return;
        for (Line line : lines) {
        	line.check.setEnabled(editable);
        	line.choice.setEditable(editable);
        }
    }
	
	@Override
	public void setToolTipText(String toolTipText) {}

	@Override
	public void addComponentModificationListener(ComponentModificationListener l) {
	}

	@Override
	public void removeComponentModificationListener(ComponentModificationListener l) {
	}
    
    public void free() {
    	// Releases the prepared statements doKurse keeps for its where condition.
    	doKurse.closePreparedStatementsForWhereCondition();
    }

}
