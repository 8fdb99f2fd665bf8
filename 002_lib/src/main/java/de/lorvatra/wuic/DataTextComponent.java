package de.lorvatra.wuic;

/**
 * A DataComponent that shows its value as text (used, e.g., for window titles).
 */
public interface DataTextComponent extends DataComponent {

	public String getText();

}
