package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.SelfChainingDataObject;
import de.lorvatra.dataobj.WhereCondition;

import java.awt.event.ItemEvent;
import java.util.Vector;

/**
 * Chooser of an entry of a classification tree (a self-chaining table): one combo box per level,
 * each offering the subentries of the entry chosen one level up. Bound to a column (see
 * DataPropertyAdministrationInlay.createCleartextClassification) it stores the internal number of
 * the chosen entry.
 */
public class CleartextClassification implements DataComponent {

	private final SelfChainingDataObject source;
	private final String keyColumn;
	private final String superordinateColumn;
	private final HalfDataComboBox[] levels;
	private DataBinding binding;
	private int editBeginNumber;
	private boolean filling;

	public CleartextClassification(SelfChainingDataObject source, String visibleColumn, int depth) {
		this(source, source.getUniqueKeyName(), visibleColumn, source.getSuperordinateInternalNumberColumnName(), depth);
	}

	public CleartextClassification(SelfChainingDataObject source, String keyColumn, String visibleColumn,
			String superordinateColumn, int depth) {
		this.source = source;
		this.keyColumn = keyColumn;
		this.superordinateColumn = superordinateColumn;
		levels = new HalfDataComboBox[depth];
		String noChoice = GlobalInWuicStd.getFrameworkText("TEXT_ALL_WITH_BRACKETS");
		for (int i = 0; i < depth; i++) {
			levels[i] = new HalfDataComboBox(source, visibleColumn, visibleColumn, noChoice, -1, false, false);
			final int level = i;
			levels[i].addItemListener(e -> {
				if (!filling && e.getStateChange() == ItemEvent.SELECTED) {
					fillBelow(level);
				}
			});
		}
		levels[0].fill("(" + superordinateColumn + " = 0 or " + superordinateColumn + " is null)");
		fillBelow(0);
	}

	/** binds the chooser to column of dataObject */
	void bind(DataObject dataObject, String column) {
		binding = new DataBinding(dataObject, column);
	}

	/** refills the levels below level according to its choice */
	private void fillBelow(int level) {
		filling = true;
		for (int i = level + 1; i < levels.length; i++) {
			if (levels[i - 1].isSpecialChoice()) {
				levels[i].fill(superordinateColumn + " = " + levels[i - 1].getSelectedIdentifier().getIntIdentifier());
			} else {
				levels[i].fill("1 = 0");
			}
			levels[i].setEnabled(levels[i].getItemCount() > 1);
		}
		filling = false;
	}

	/** appends the label and the combo boxes as a row */
	public void addTo(AttributeList fields, String label) {
		fields.append(label, levels[0]);
		for (int i = 1; i < levels.length; i++) {
			fields.append(levels[i]);
		}
	}

	/**
	 * The internal number of the entry chosen on the deepest level, 0 if none is chosen.
	 */
	public int getSelectedInternalNumber() {
		for (int i = levels.length - 1; i >= 0; i--) {
			if (levels[i].isSpecialChoice()) {
				return levels[i].getSelectedIdentifier().getIntIdentifier();
			}
		}
		return 0;
	}

	/**
	 * Chooses the entry and its superordinate entries; 0 chooses nothing.
	 */
	public void setSelectedInternalNumber(int number) {
		Vector<Integer> chain = new Vector<Integer>();
		synchronized (source) {
			while (number > 0 && chain.size() < 50 && source.load(number, keyColumn + ", " + superordinateColumn)) {
				chain.add(0, Integer.valueOf(number));
				number = source.getInt(superordinateColumn);
			}
		}
		filling = true;
		levels[0].setNoSpecialChoice();
		filling = false;
		fillBelow(0);
		for (int i = 0; i < levels.length && i < chain.size(); i++) {
			filling = true;
			levels[i].setSelectedIdentifier(new Identifier(chain.get(i).intValue()));
			filling = false;
			fillBelow(i);
		}
	}

	/**
	 * Limits the condition to the chosen entry and all entries below it; nothing if none is chosen.
	 */
	public void extend(WhereCondition whereCondition) {
		int number = getSelectedInternalNumber();
		if (number <= 0) {
			return;
		}
		StringBuilder all = new StringBuilder().append(number);
		String level = Integer.toString(number);
		synchronized (source) {
			for (int i = 0; i < 50 && level.length() > 0; i++) {
				StringBuilder next = new StringBuilder();
				if (source.select(keyColumn, superordinateColumn + " in (" + level + ")")) {
					while (source.nextRow()) {
						next.append(next.length() > 0 ? ", " : "").append(source.getInt(keyColumn));
					}
				}
				source.closeQuery();
				if (next.length() > 0) {
					all.append(", ").append(next);
				}
				level = next.toString();
			}
		}
		whereCondition.append(keyColumn + " in (" + all + ")");
	}

	/**
	 * The texts of the chosen entries, separated by blanks.
	 */
	public String getWords() {
		StringBuilder words = new StringBuilder();
		for (HalfDataComboBox level : levels) {
			if (level.isSpecialChoice()) {
				words.append(words.length() > 0 ? " " : "").append(level.getSelectedItem());
			}
		}
		return words.toString();
	}

	public void setToolTipText(String text) {
		for (HalfDataComboBox level : levels) {
			level.setToolTipText(text);
		}
	}

	// bound to a column

	public DataObject getAssignedDataObject() {
		return binding == null ? null : binding.dataObject;
	}

	public void loadValue() {
		editBeginNumber = binding.dataObject.getInt(binding.column);
		setSelectedInternalNumber(editBeginNumber);
	}

	public void saveValue() {
		binding.dataObject.setInt(binding.column, getSelectedInternalNumber());
	}

	public boolean isModified() {
		return getSelectedInternalNumber() != editBeginNumber;
	}

	public boolean isToSave() {
		return isModified();
	}

	public boolean isContentValid() {
		return true;
	}

	public boolean isFilled() {
		return getSelectedInternalNumber() > 0;
	}

	public boolean isRequirementUnfulfilled() {
		return false;
	}

	public void setRequired(boolean required) {
	}

	public void requestFocus() {
		levels[0].requestFocus();
	}

	public void selectAll() {
	}

	public void setEditable(boolean editable) {
		for (HalfDataComboBox level : levels) {
			level.setEnabled(editable);
		}
	}

	public void addComponentModificationListener(ComponentModificationListener l) {
		if (binding != null) {
			binding.add(l);
		}
	}

	public void removeComponentModificationListener(ComponentModificationListener l) {
		if (binding != null) {
			binding.remove(l);
		}
	}

	public void free() {
		if (binding != null) {
			binding.free();
		}
	}
}
