package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;

/**
 * Combo box of the rows of a lookup table, bound to the column of the main record that holds the
 * key of the chosen row (e.g. LeserGruNi, MedArtKb); the "no choice" entry stores 0 or "".
 */
@SuppressWarnings("serial")
public class DataComboBox extends HalfDataComboBox implements DataComponent {

	private final DataBinding binding;
	private boolean toSaveEvenIfNotModified;
	private boolean required;

	public DataComboBox(DataObject dataObject, String keyColumn, DataObject source, String visibleColumn) {
		this(dataObject, keyColumn, source, visibleColumn, visibleColumn, null);
	}

	/**
	 * @param nameForNoChoice text of the leading "no choice" entry, null for the standard text
	 */
	public DataComboBox(DataObject dataObject, String keyColumn, DataObject source, String visibleColumn,
			String orderBy, Object nameForNoChoice) {
		super(source, visibleColumn, orderBy, nameForNoChoice != null ? nameForNoChoice.toString()
				: GlobalInWuicStd.getFrameworkText("TEXT_NO_CHOICE_WITH_BRACKETS"), -1);
		binding = new DataBinding(dataObject, keyColumn);
		addActionListener(e -> binding.fireIf(isModified()));
	}

	public DataObject getAssignedDataObject() {
		return binding.dataObject;
	}

	public void loadValue() {
		setEditBeginValue(binding.isNumeric() ? new Identifier(binding.dataObject.getInt(binding.column))
				: new Identifier(binding.getText()));
	}

	/**
	 * Chooses the row of identifier as the value that isModified() compares with.
	 */
	public void setEditBeginValue(Identifier identifier) {
		setSelectedIdentifier(identifier);
		resetEditBeginValue();
	}

	public void setSelectedIdentifierAsBeginValue(Identifier identifier) {
		setEditBeginValue(identifier);
	}

	/**
	 * With true, saveValue() writes the choice also when the user left it as it was.
	 */
	public void setToSaveEvenIfNotModified(boolean toSave) {
		toSaveEvenIfNotModified = toSave;
	}

	public void saveValue() {
		binding.setKey(isSpecialChoice() ? getSelectedIdentifier().getStringIdentifier() : "");
	}

	public boolean isToSave() {
		return toSaveEvenIfNotModified || isModified();
	}

	public boolean isContentValid() {
		return true;
	}

	public boolean isFilled() {
		return isSpecialChoice();
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isRequirementUnfulfilled() {
		return required && !isSpecialChoice();
	}

	public void selectAll() {
	}

	public void setEditable(boolean editable) {
		setEnabled(editable);
	}

	public void addComponentModificationListener(ComponentModificationListener l) {
		binding.add(l);
	}

	public void removeComponentModificationListener(ComponentModificationListener l) {
		binding.remove(l);
	}

	public void free() {
		binding.free();
		super.free();
	}
}
