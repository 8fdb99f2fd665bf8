/*
 * Lets the user find a menu function by typing part of its text and then runs it. Each edit of the
 * search field refilters the given functions into the list model. The Down key, Enter, a double
 * click or the choose button picks a match, and perform closes the dialog before it runs the
 * function's callback.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.AvailableFunction;
import de.lorvatra.middle.ImageResource;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Finds a function of the main menu by a part of its text (or of its menu) and runs it.
 */
public class FunctionSelectDialog extends MustDialog {

	private static final long serialVersionUID = 1L;

	private final List<AvailableFunction> functions;
	private final MustTextField searchField;
	private final DefaultListModel<AvailableFunction> matches = new DefaultListModel<>();
	private final JList<AvailableFunction> list = new JList<>(matches);

	public FunctionSelectDialog(MenuFrame menuFrame, final ImageResource imageResource,
			List<AvailableFunction> functions) {
		super(menuFrame);
		this.functions = functions;
		setTitle(getTranslation("TEXT_FUNCTION_SELECTION"));
		newPanel();
		// createTextField appends to the grid opened by newPanel, and the next setToolTipText
		// applies to this field because it was created last.
		searchField = createTextField(getTranslation("TEXT_SEARCH_FOR"), 30);
		setToolTipText(getTranslation("TEXT_USE_ARROW_DOWN_TO_CHOOSE_ITEM"));
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setPreferredSize(new java.awt.Dimension(450, 300));
		currentAttributeList.appendFullRowSpan(scrollPane);
		list.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected,
					boolean focus) {
				// Each row shows "item name   (menu name)", and its icon comes from the image
				// resource only when an icon name is set.
				AvailableFunction function = (AvailableFunction) value;
				JLabel label = (JLabel) super.getListCellRendererComponent(l,
						function.menuItemName + "   (" + function.menuName + ")", index, selected, focus);
				label.setIcon(function.iconName == null ? null : imageResource.getImageIcon(function.iconName));
				return label;
			}
		});
		// Every insert, removal or attribute change of the search text reruns filter, so the list
		// always follows the current text.
		searchField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				filter();
			}

			public void removeUpdate(DocumentEvent e) {
				filter();
			}

			public void changedUpdate(DocumentEvent e) {
				filter();
			}
		});
		searchField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Down selects the first match and moves focus into the list. Enter runs a
				// function directly only when exactly one match is left; otherwise it does
				// nothing.
				if (e.getKeyCode() == KeyEvent.VK_DOWN && !matches.isEmpty()) {
					list.setSelectedIndex(0);
					list.requestFocusInWindow();
				} else if (e.getKeyCode() == KeyEvent.VK_ENTER && matches.size() == 1) {
					perform(matches.get(0));
				}
			}
		});
		list.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER && list.getSelectedValue() != null) {
					perform(list.getSelectedValue());
				}
			}
		});
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
					perform(list.getSelectedValue());
				}
			}
		});
		MustButton buttonChoose = new MustButton(getTranslation("TEXT_CHOOSE_BUTTON"));
		buttonChoose.addActionListener(e -> {
			if (list.getSelectedValue() != null) {
				perform(list.getSelectedValue());
			}
		});
		panelButtons.add(buttonChoose);
		MustButton buttonCancel = new MustButton(getTranslation("TEXT_CANCEL_BUTTON"));
		buttonCancel.addActionListener(e -> closeInstance());
		panelButtons.add(buttonCancel);
		// An empty search string is contained in every text, so this first call lists all
		// functions before creationEnding sizes the window.
		filter();
		creationEnding();
	}

	/** shows the functions whose text or menu contains the search text */
	private void filter() {
		String search = searchField.getText().trim().toLowerCase(Locale.ROOT);
		matches.clear();
		for (AvailableFunction function : functions) {
			// Both sides are lower-cased with the root locale, and the item and menu texts are
			// joined by a space, so "print report" matches item "Print" in menu "Report".
			if ((function.menuItemName + " " + function.menuName).toLowerCase(Locale.ROOT).contains(search)) {
				matches.addElement(function);
			}
		}
	}

	private void perform(AvailableFunction function) {
		// The dialog is closed first, so the chosen function runs after this dialog is gone.
		closeInstance();
		function.call.callback();
	}
}
