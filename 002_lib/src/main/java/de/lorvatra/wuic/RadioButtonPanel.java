package de.lorvatra.wuic;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * One radio button per key, side by side; the first is selected at the start.
 */
@SuppressWarnings("serial")
public class RadioButtonPanel extends JPanel {

	protected String[] keys;

	protected JRadioButton[] buttons;

	private String editBeginKey;

	public RadioButtonPanel(String[] keys, String[] labels) {
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		this.keys = keys;
		buttons = new JRadioButton[keys.length];
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < keys.length; i++) {
			buttons[i] = new JRadioButton(labels[i]);
			group.add(buttons[i]);
			add(buttons[i]);
		}
		if (keys.length > 0) {
			buttons[0].setSelected(true);
		}
		editBeginKey = getSelectedKey();
	}

	/**
	 * The key of the selected button, null if none is selected.
	 */
	public String getSelectedKey() {
		int i = getSelectedItem();
		return i < 0 ? null : keys[i];
	}

	/**
	 * Selects the button of key; an unknown key changes nothing.
	 */
	public void setSelectedKey(String key) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals(key)) {
				setSelectedItem(i);
			}
		}
	}

	public void setSelectedKeyAsEditBeginValue(String key) {
		setSelectedKey(key);
		editBeginKey = getSelectedKey();
	}

	public boolean isModified() {
		String key = getSelectedKey();
		return key == null ? editBeginKey != null : !key.equals(editBeginKey);
	}

	/**
	 * The index of the selected button, -1 if none is selected.
	 */
	public int getSelectedItem() {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].isSelected()) {
				return i;
			}
		}
		return -1;
	}

	public void setSelectedItem(int index) {
		buttons[index].setSelected(true);
	}

	public void addActionListener(ActionListener l) {
		for (JRadioButton button : buttons) {
			button.addActionListener(l);
		}
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (JRadioButton button : buttons) {
			button.setEnabled(enabled);
		}
	}

	/**
	 * Enables or disables the button at index only.
	 */
	public void setEnabled(int index, boolean enabled) {
		buttons[index].setEnabled(enabled);
	}

	public void setToolTipText(String text) {
		super.setToolTipText(text);
		if (buttons != null) {
			for (JRadioButton button : buttons) {
				button.setToolTipText(text);
			}
		}
	}

}
