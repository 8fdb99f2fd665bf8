package de.lorvatra.wuic;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * The form grid: one row per field, the label in the left column and the field (with what is
 * appended to it) in the right one. Rows are counted from 0 in the order they were appended,
 * info lines, topics and full-width rows included.
 */
@SuppressWarnings("serial")
public class AttributeList extends JPanel {

	/**
	 * The parts of one row: the label (may be null) and the panel or component in the field
	 * column.
	 */
	private static class Row {
		JComponent label;
		JComponent content;

		Row(JComponent label, JComponent content) {
			this.label = label;
			this.content = content;
		}
	}

	private Vector<Row> rows = new Vector<Row>();

	private Component filler = Box.createGlue();

	private boolean stretching;

	public AttributeList() {
		super(new GridBagLayout());
	}

	protected String getTranslation(String key) {
		return GlobalInWuicStd.getFrameworkText(key);
	}

	private GridBagConstraints constraints(int x, int width) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = rows.size();
		c.gridwidth = width;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 4, 2, 4);
		return c;
	}

	private void addRow(Row row, GridBagConstraints contentConstraints) {
		if (row.label != null) {
			add(row.label, constraints(0, 1));
		}
		add(row.content, contentConstraints);
		rows.add(row);
		remove(filler);
		GridBagConstraints c = constraints(0, 2);
		c.weighty = stretching ? 0 : 1;
		add(filler, c);
		revalidate();
	}

	/**
	 * Starts a row "label: component".
	 */
	public void append(String label, Component component) {
		JPanel content = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		content.setOpaque(false);
		content.add(component);
		GridBagConstraints c = constraints(1, 1);
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		addRow(new Row(new JLabel(label), content), c);
	}

	public void append(String label, String text) {
		append(label, new JLabel(text));
	}

	/**
	 * Adds component to the right of the current row (starts a row without label if there is
	 * none).
	 */
	public void append(Component component) {
		if (rows.isEmpty() || !(rows.lastElement().content.getLayout() instanceof FlowLayout)) {
			append((String) null, component);
			return;
		}
		rows.lastElement().content.add(component);
		revalidate();
	}

	public void append(String text) {
		append(new JLabel(text));
	}

	/**
	 * A row that holds component in the field column, without a label.
	 */
	public void appendInNewRow(Component component) {
		append((String) null, component);
	}

	/**
	 * A line of text over the whole width.
	 */
	public void appendInfoLine(String text) {
		appendSpanning(new JLabel(text), GridBagConstraints.NONE, 0);
	}

	/**
	 * A bold heading over the whole width.
	 */
	public void appendTopic(String text) {
		JLabel topic = new JLabel(text);
		topic.setFont(topic.getFont().deriveFont(Font.BOLD));
		appendSpanning(topic, GridBagConstraints.NONE, 6);
	}

	/**
	 * A component (e.g. a table in a scroll pane) over the whole width that takes the free space.
	 */
	public void appendFullRowSpan(Component component) {
		stretching = true;
		appendSpanning(component, GridBagConstraints.BOTH, 0);
	}

	/**
	 * A component added with a border position (as to a plain panel) becomes a full-width row.
	 */
	protected void addImpl(Component component, Object constraints, int index) {
		if (constraints instanceof String) {
			appendFullRowSpan(component);
		}
		else {
			super.addImpl(component, constraints, index);
		}
	}

	public void addSeparator() {
		appendSpanning(new JSeparator(), GridBagConstraints.HORIZONTAL, 4);
	}

	private void appendSpanning(Component component, int fill, int topInset) {
		GridBagConstraints c = constraints(0, 2);
		c.fill = fill;
		c.insets.top += topInset;
		if (fill == GridBagConstraints.BOTH) {
			c.weightx = 1;
			c.weighty = 1;
		}
		JPanel content = new JPanel(new java.awt.BorderLayout());
		content.setOpaque(false);
		content.add(component);
		addRow(new Row(null, content), c);
	}

	/**
	 * The index of the last row appended.
	 */
	public int getCurrentRowIndex() {
		return rows.size() - 1;
	}

	public void setRowVisible(int index, boolean visible) {
		Row row = rows.get(index);
		if (row.label != null) {
			row.label.setVisible(visible);
		}
		row.content.setVisible(visible);
		revalidate();
	}

	public void setCurrentRowVisible(boolean visible) {
		setRowVisible(getCurrentRowIndex(), visible);
	}

	/**
	 * Colours the background of the last row.
	 */
	public void setRowColor(Color color) {
		Row row = rows.lastElement();
		for (JComponent part : new JComponent[] { row.label, row.content }) {
			if (part != null) {
				part.setOpaque(true);
				part.setBackground(color);
			}
		}
	}

	/**
	 * Shows the label and the texts of the last row in bold.
	 */
	public void boldLastLine() {
		Row row = rows.lastElement();
		Vector<Component> parts = new Vector<Component>();
		if (row.label != null) {
			parts.add(row.label);
		}
		for (Component c : row.content.getComponents()) {
			parts.add(c);
		}
		for (Component c : parts) {
			if (c instanceof JLabel) {
				c.setFont(c.getFont().deriveFont(Font.BOLD));
			}
		}
	}

}
