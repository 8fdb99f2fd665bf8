package de.lorvatra.wuic;

/**
 * A compound input (e.g. a field with its chooser button) that a form treats like one field.
 */
public interface InputController {

	public void addTo(AttributeList fields, String key);

	public void selectAll();

	public boolean requestFocusInWindow();

	public void setVisible(boolean vis);

	public void setEnabled(boolean enable);

	public void setEditable(boolean enable);

	public boolean isInputAccepted();

}
