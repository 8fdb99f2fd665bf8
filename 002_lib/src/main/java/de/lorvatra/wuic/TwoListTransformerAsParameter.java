/*
 * Edits one ParameterStore entry as an ordered choice from the names in source. loadValue splits
 * the stored text into the chosen list, keeping only names found in source, and places every other
 * source name in the available list. The buttons then move selected names across or shift one
 * chosen name up or down. saveValue joins the chosen names with "," and writes them only when the
 * result differs from the text read by the last loadValue.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Two lists, the available and the chosen names, with buttons that move names between them; the
 * chosen names are kept in the entry, separated by ",", in their order.
 */
public class TwoListTransformerAsParameter extends JPanel implements ParamComponent {

	private static final long serialVersionUID = 1L;

	private final ParameterStore.Entry entry;
	private final ParameterStore parameterStore;
	private final Vector<String> source;
	private final DefaultListModel<String> available = new DefaultListModel<>();
	private final DefaultListModel<String> chosen = new DefaultListModel<>();
	private final JList<String> availableList = new JList<>(available);
	private final JList<String> chosenList = new JList<>(chosen);
	private String loadedValue;

	public TwoListTransformerAsParameter(ParameterStore.Entry entry, ParameterStore parameterStore, Vector<String> source) {
		super(new BorderLayout(5, 0));
		this.entry = entry;
		this.parameterStore = parameterStore;
		this.source = source;
		JPanel buttons = new JPanel(new GridLayout(4, 1, 0, 5));
		// The arrow buttons move all selected names, in list order, to the end of the other list.
		buttons.add(button(">", () -> move(availableList, available, chosen)));
		buttons.add(button("<", () -> move(chosenList, chosen, available)));
		buttons.add(button("\u2191", () -> shift(-1)));
		buttons.add(button("\u2193", () -> shift(1)));
		JPanel center = new JPanel();
		center.add(buttons);
		add(scrolled(availableList), BorderLayout.WEST);
		add(center, BorderLayout.CENTER);
		add(scrolled(chosenList), BorderLayout.EAST);
	}

	private static MustButton button(String text, Runnable action) {
		MustButton button = new MustButton(text);
		button.addActionListener(e -> action.run());
		return button;
	}

	private static JScrollPane scrolled(JList<String> list) {
		JScrollPane pane = new JScrollPane(list);
		pane.setPreferredSize(new Dimension(180, 160));
		return pane;
	}

	/**
	 * Each selected name is removed from its model and appended to the other; with two names
	 * selected, both move and keep their relative order.
	 */
	private static void move(JList<String> from, DefaultListModel<String> fromModel, DefaultListModel<String> toModel) {
		for (String name : from.getSelectedValuesList()) {
			fromModel.removeElement(name);
			toModel.addElement(name);
		}
	}

	private void shift(int direction) {
		int index = chosenList.getSelectedIndex();
		int target = index + direction;
		// Only the first selected name moves, and it stops at either end: at index 0 with
		// direction -1 the target is -1 and nothing moves. The selection follows the moved name.
		if (index >= 0 && target >= 0 && target < chosen.size()) {
			chosen.add(target, chosen.remove(index));
			chosenList.setSelectedIndex(target);
		}
	}

	public void loadValue() {
		loadedValue = parameterStore.getValue(entry);
		available.clear();
		chosen.clear();
		// The regex splits on commas along with any surrounding whitespace, so "a , b" yields a
		// and b. The stored order becomes the chosen order, and names not in source are dropped.
		for (String name : loadedValue.split("\\s*,\\s*")) {
			if (source.contains(name)) {
				chosen.addElement(name);
			}
		}
		// The available list keeps the order of source, minus the chosen names.
		for (String name : source) {
			if (!chosen.contains(name)) {
				available.addElement(name);
			}
		}
	}

	Vector<String> getChosenNames() {
		return new Vector<>(Collections.list(chosen.elements()));
	}

	public void saveValue() {
		// The names are joined without spaces, so a stored "a, b" that is saved unchanged becomes
		// "a,b", which differs from the loaded text and is written back.
		String value = String.join(",", getChosenNames());
		if (!value.equals(loadedValue)) {
			parameterStore.setValue(entry, value);
		}
	}
}
