/*
 * Binds a password field to one DataObject column. The value is stored after Crypt.encrypt and
 * decrypted on load; an empty value is stored and loaded as an empty string without passing
 * through Crypt. The loaded text is the edit-begin value that isModified(), and so isToSave(),
 * compare against.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.util.Crypt;

/**
 * Password field bound to a column that holds the password encrypted with Crypt.
 */
@SuppressWarnings("serial")
public class DataPasswordField extends MustPasswordField implements DataComponent {

	private final DataBinding binding;
	private boolean required;

	public DataPasswordField(DataObject dataObject, String column) {
		binding = new DataBinding(dataObject, column);
	}

	public DataObject getAssignedDataObject() {
		return binding.dataObject;
	}

	public void loadValue() {
		String stored = binding.getText();
		// Setting the decrypted text as the baseline means that loading alone never counts as a
		// change.
		setTextAsEditBeginValue(stored.length() == 0 ? "" : Crypt.decrypt(stored));
	}

	public void saveValue() {
		String password = getPasswordText();
		binding.dataObject.setText(binding.column, password.length() == 0 ? "" : Crypt.encrypt(password));
	}

	public boolean isToSave() {
		return isModified();
	}

	public boolean isContentValid() {
		return true;
	}

	public boolean isFilled() {
		return getPassword().length > 0;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isRequirementUnfulfilled() {
		// This is true only after setRequired(true), and only while the field holds no characters.
		return required && !isFilled();
	}

	public void addComponentModificationListener(ComponentModificationListener l) {
		binding.add(l);
	}

	public void removeComponentModificationListener(ComponentModificationListener l) {
		binding.remove(l);
	}

	public void free() {
		binding.free();
	}
}
