/*
 * Loads the texts of one column of a DataObject into memory, shows those containing the filter
 * text in a single-selection list, and runs the Callback given to open() when a row is
 * double-clicked or the choose button is pressed. The opener reads the chosen text with
 * getSelectedItem() inside its callback. Choosing does nothing until open() has supplied a
 * callback.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.util.Callback;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A window that offers the descriptions (getDescriptionColumName()) of a lookup table; a filter
 * field narrows them, choosing one calls back the opener, which reads getSelectedItem().
 */
public abstract class DataListSelectionFrame extends MustFrameWithStatusLabel {

	private static final long serialVersionUID = 1L;

	private final DataObject dataObject;
	private final DefaultListModel<String> model = new DefaultListModel<String>();
	private final JList<String> list = new JList<String>(model);
	private final MustTextField filterTextField = new MustTextField(20);
	/**
	 * All texts from the last open(); model holds only the matching subset, so each filter pass
	 * starts again from here.
	 */
	private final Vector<String> items = new Vector<String>();
	private Callback callback;

	public DataListSelectionFrame(DataObject dataObject) {
		this.dataObject = dataObject;
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		newPanel();
		currentAttributeList.append(getTranslation("TEXT_LIMITING"), filterTextField);
		filterTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filter();
			}
		});
		// The form area is taken out and put back at the top so the scrolling list can fill the
		// center and grow with the window.
		getContentPane().remove(form.formArea);
		getContentPane().add(form.formArea, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					choose();
				}
			}
		});
		MustButton buttonChoose = new MustButton(getTranslation("TEXT_CHOOSE_BUTTON"));
		buttonChoose.setSelectDependence(list, false);
		buttonChoose.addActionListener(e -> choose());
		panelButtons.add(buttonChoose);
		MustButton buttonClose = new MustButton(getTranslation("TEXT_CLOSE_BUTTON"));
		buttonClose.addActionListener(e -> closeInstance());
		panelButtons.add(buttonClose);
		// Enter activates the choose button, which does nothing unless a row is selected.
		getRootPane().setDefaultButton(buttonChoose);
		creationEnding();
	}

	/** the column whose texts are offered */
	protected abstract String getDescriptionColumName();

	/** shows the (reloaded) texts; choosing one calls callback */
	public void open(Callback callback) {
		this.callback = callback;
		items.clear();
		String column = getDescriptionColumName();
		// The texts are read again on every opening, so rows added to the table since the last
		// opening appear.
		dataObject.select(column, (String) null, column);
		while (dataObject.nextRow()) {
			items.add(dataObject.getText(column));
		}
		dataObject.closeQuery();
		// The filter field keeps its text between openings, so the earlier filter narrows the
		// fresh list at once.
		filter();
		open();
		filterTextField.requestFocusInWindow();
	}

	private void filter() {
		// This is a case-insensitive substring match, and a blank filter keeps every item. For
		// example, "ber" keeps both "Berlin" and "Oberhausen".
		String filter = filterTextField.getText().trim().toLowerCase();
		model.clear();
		for (String item : items) {
			if (item.toLowerCase().contains(filter)) {
				model.addElement(item);
			}
		}
	}

	private void choose() {
		// Nothing happens when no row is selected (index -1) or before open() has set a callback.
		if (list.getSelectedIndex() >= 0 && callback != null) {
			callback.callback();
		}
	}

	/** the text chosen */
	public String getSelectedItem() {
		return list.getSelectedValue();
	}
}
