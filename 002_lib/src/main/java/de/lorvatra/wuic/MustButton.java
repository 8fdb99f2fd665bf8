package de.lorvatra.wuic;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.middle.ImageResource;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class MustButton extends JButton {

	/**
	 * Rows whose first key part is a negative number (pseudo entries, e.g. of an external source)
	 * enable a select-dependent button only if it is this number.
	 */
	private int specialIntIdentifier;

	public MustButton(String text) {
		super(text);
	}

	public MustButton(Icon icon) {
		super(icon);
	}

	public MustButton(String text, String toolTipText) {
		super(text);
		setToolTipText(toolTipText);
	}

	public MustButton(String text, String actionCommand, ActionListener listener) {
		super(text);
		setActionCommand(actionCommand);
		if (listener != null) {
			addActionListener(listener);
		}
	}

	/**
	 * Lets a function key (e.g. "F7") press the button anywhere in its window.
	 */
	public void setMnemonic(String keyName) {
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyName), keyName);
		getActionMap().put(keyName, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				doClick();
			}
		});
	}

	/**
	 * A button showing the image iconName of bin/images, or text if there is no such image.
	 */
	public static MustButton create(String iconName, String text) {
		MustButton button = new MustButton(text);
		ImageIcon icon = GlobalInWuicStd.loadImageIcon(iconName);
		if (icon != null) {
			button.setIcon(icon);
			button.setText(null);
		}
		return button;
	}

	public static MustButton create(String iconName, String text, String toolTipText, String actionCommand,
			ActionListener listener) {
		MustButton button = create(iconName, text);
		button.setToolTipText(toolTipText);
		button.setActionCommand(actionCommand);
		if (listener != null) {
			button.addActionListener(listener);
		}
		return button;
	}

	/**
	 * A tool bar button: the image with the text below it.
	 */
	public static MustButton create(String iconName, String text, ImageResource imageResource, String toolTipText) {
		MustButton button = new MustButton(text, toolTipText);
		button.setIcon(imageResource.getImageIcon(iconName));
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		return button;
	}

	public static MustButton addNewInstanceToPanel(String text, JPanel panel) {
		MustButton button = new MustButton(text);
		panel.add(button);
		panel.revalidate();
		return button;
	}

	/**
	 * A width of its own; a negative width returns to the natural one.
	 */
	public void setPreferredWidth(int width) {
		setPreferredSize(null);
		if (width >= 0) {
			setPreferredSize(new Dimension(width, getPreferredSize().height));
		}
	}

	public void setSpecialIntIdentifier(int specialIntIdentifier) {
		this.specialIntIdentifier = specialIntIdentifier;
	}

	/**
	 * Enabled only while exactly one row of table is selected.
	 */
	public void setSelectDependence(RecordSelectTable table) {
		setSelectDependence(table, false);
	}

	/**
	 * Enabled only while rows of table are selected: one, or with multiple any number.
	 */
	public void setSelectDependence(final RecordSelectTable table, final boolean multiple) {
		table.addAnySelectionListener(e -> setEnabled(isFitting(table.getSelectedIdentifiers(), multiple)));
		setEnabled(isFitting(table.getSelectedIdentifiers(), multiple));
	}

	public void setSelectDependence(final JList<?> list, final boolean multiple) {
		list.addListSelectionListener(e -> setEnabled(isFitting(list.getSelectedIndices().length, multiple)));
		setEnabled(isFitting(list.getSelectedIndices().length, multiple));
	}

	private boolean isFitting(int count, boolean multiple) {
		return multiple ? count > 0 : count == 1;
	}

	private boolean isFitting(Identifier[] selected, boolean multiple) {
		for (Identifier identifier : selected) {
			Object first = identifier.getItems()[0];
			if (first instanceof Integer && (Integer) first < 0 && (Integer) first != specialIntIdentifier) {
				return false;
			}
		}
		return isFitting(selected.length, multiple);
	}

}
