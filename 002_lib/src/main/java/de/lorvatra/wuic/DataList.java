package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.middle.Exemptible;
import de.lorvatra.middle.SessionResources;

import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * The rows of a detail table that belong to the current main record (e.g. the copies of a title),
 * plus a last line for a new entry. Choosing a line loads that row into the source DataObject and
 * the fields of the detail editor bound to it (see DataPropertyAdministrationInlay.newPanel).
 */
@SuppressWarnings("serial")
public class DataList extends JList<String> {

	protected SessionResources sd = GlobalInWuicStd.getInstanceStd();

	private final DataObject assignedDataObject;
	private final String assignedColumnName;
	private final DataObject sourceDataObject;
	private final String visibleColumnName;
	private final String orderBy;
	private final Vector<Identifier> identifiers = new Vector<Identifier>();
	private final Vector<AnySelectionListener> selectionListeners = new Vector<AnySelectionListener>();
	private final Vector<Exemptible> registered = new Vector<Exemptible>();
	private Presentable[] presentables = new Presentable[0];
	private boolean filling;
	/** the detail editor that shows the chosen row */
	DataPropertyAdministrationInlay inlay;

	/**
	 * @param assignedDataObject the main record
	 * @param assignedColumnName the column of the detail table that holds the main record's key
	 * @param sourceDataObject the detail table; it holds the chosen row
	 */
	public DataList(DataObject assignedDataObject, String assignedColumnName, DataObject sourceDataObject,
			String visibleColumnName, String orderBy) {
		super(new DefaultListModel<String>());
		this.assignedDataObject = assignedDataObject;
		this.assignedColumnName = assignedColumnName;
		this.sourceDataObject = sourceDataObject;
		this.visibleColumnName = visibleColumnName;
		this.orderBy = orderBy;
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setVisibleRowCount(12);
		addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting() && !filling) {
				selectionChanged();
			}
		});
	}

	/** the columns read for each line; getRowString(..) may use all of them */
	protected String getSelectionFields() {
		return sourceDataObject.getUniqueKeyName() + ", " + visibleColumnName;
	}

	/**
	 * The text of a line; the source DataObject holds the row (not for the new entry line).
	 */
	protected String getRowString(Identifier identifier) {
		if (Identifier.SIMPLE_IDENTIFIER_FOR_NEW_ENTRY.equals(identifier)) {
			return "<" + GlobalInWuicStd.getFrameworkText("TEXT_NEW_ENTRY") + ">";
		}
		return sourceDataObject.getText(visibleColumnName);
	}

	DataObject getSourceDataObject() {
		return sourceDataObject;
	}

	String getAssignedColumnName() {
		return assignedColumnName;
	}

	/**
	 * Lists the rows of the current main record again and chooses the new entry line.
	 */
	public void loadValue() {
		DefaultListModel<String> model = new DefaultListModel<String>();
		identifiers.clear();
		Identifier key = assignedDataObject.getIdentifier();
		if (!key.isRepresentativeForNothing()) {
			WhereConditionForPrepStmts where = new WhereConditionForPrepStmts(sourceDataObject);
			if (DataBinding.isNumeric(sourceDataObject, assignedColumnName)) {
				where.append(assignedColumnName, key.getIntIdentifier());
			} else {
				where.append(assignedColumnName, key.getStringIdentifier());
			}
			synchronized (sourceDataObject) {
				if (sourceDataObject.select(getSelectionFields(), where, orderBy)) {
					while (sourceDataObject.nextRow()) {
						Identifier identifier = sourceDataObject.getIdentifier();
						identifiers.add(identifier);
						model.addElement(getRowString(identifier));
					}
				}
				sourceDataObject.closeQuery();
			}
		}
		identifiers.add(Identifier.SIMPLE_IDENTIFIER_FOR_NEW_ENTRY);
		model.addElement(getRowString(Identifier.SIMPLE_IDENTIFIER_FOR_NEW_ENTRY));
		filling = true;
		setModel(model);
		filling = false;
		setSelectedIndex(model.getSize() - 1);
		ensureIndexIsVisible(model.getSize() - 1);
	}

	/** loads the chosen row into the source and shows it */
	private void selectionChanged() {
		Identifier identifier = getSelectedIdentifier();
		if (identifier != null) {
			if (identifier.isRepresentativeForNewEntry()) {
				sourceDataObject.newRow();
			} else {
				sourceDataObject.load(identifier);
			}
			if (inlay != null) {
				inlay.loadValues(sourceDataObject);
			}
			for (Presentable presentable : presentables) {
				presentable.loadValue();
			}
		}
		AnySelectionChangedEvent event = new AnySelectionChangedEvent(getSelectedIndices().length);
		for (AnySelectionListener l : new Vector<AnySelectionListener>(selectionListeners)) {
			l.selectionChanged(event);
		}
	}

	public int getItemCount() {
		return getModel().getSize();
	}

	/** the key of the (first) chosen line, null if none is chosen */
	public Identifier getSelectedIdentifier() {
		int index = getSelectedIndex();
		return index < 0 || index >= identifiers.size() ? null : identifiers.get(index);
	}

	public Identifier[] getSelectedIdentifiers() {
		int[] indices = getSelectedIndices();
		Vector<Identifier> result = new Vector<Identifier>();
		for (int index : indices) {
			if (index < identifiers.size()) {
				result.add(identifiers.get(index));
			}
		}
		return result.toArray(new Identifier[result.size()]);
	}

	public void addAnySelectionListener(AnySelectionListener l) {
		selectionListeners.add(l);
	}

	/**
	 * These are reloaded whenever another line is chosen.
	 */
	public void setPresentables(Presentable[] presentables) {
		this.presentables = presentables;
	}

	public String getAppResStr(String key) {
		return FormSupport.getAppResStr(key);
	}

	/** the object is freed by free() */
	public void register(Exemptible exemptible) {
		registered.add(exemptible);
	}

	public void free() {
		for (int i = registered.size() - 1; i >= 0; i--) {
			registered.get(i).free();
		}
		registered.clear();
		sourceDataObject.free();
	}
}
