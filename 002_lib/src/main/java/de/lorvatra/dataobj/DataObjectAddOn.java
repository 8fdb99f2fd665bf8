package de.lorvatra.dataobj;

import de.lorvatra.middle.Exemptible;

import java.util.ArrayList;
import java.util.List;

/**
 * Behaviour shared by several tables, working on the current row of its DataObject.
 */
public abstract class DataObjectAddOn implements Exemptible {

	protected DataObject dataObject;
	private final List<Exemptible> registered = new ArrayList<Exemptible>();

	public DataObjectAddOn(DataObject dataObject) {
		this.dataObject = dataObject;
	}

	/** The child is freed along with this add-on. */
	protected void register(Exemptible child) {
		registered.add(child);
	}

	public void free() {
		for (int i = registered.size() - 1; i >= 0; i--) {
			registered.get(i).free();
		}
		registered.clear();
	}
}
