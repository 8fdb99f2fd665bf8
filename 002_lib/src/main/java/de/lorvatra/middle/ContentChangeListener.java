package de.lorvatra.middle;

public interface ContentChangeListener {

	/**
	 * @param changeType the key code that caused the change, KeyEvent.VK_UNDEFINED if unknown
	 */
	public void contentChanged(int changeType);

}
