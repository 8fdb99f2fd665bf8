/*
 * Attaches itself as mouse listener to one text component and, on each popup trigger, builds a
 * fresh popup menu with cut, copy, paste and select all. Any items added through addItem follow
 * behind a separator. Because the menu is rebuilt every time, item enabled states and renamed
 * labels match the component's state at that moment.
 */
package de.lorvatra.wuic;

import de.lorvatra.util.Callback;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * The right-click menu of a text field: cut, copy, paste, select all, plus the items added with
 * addItem.
 */
public class RightMouseProvider extends MouseAdapter {

	public class AdditionalItem {
		private String label;
		private Callback callback;

		public AdditionalItem(String label, Callback callback) {
			this.label = label;
			this.callback = callback;
		}
	}

	private JTextComponent textComponent;

	private Vector<AdditionalItem> additionalItems = new Vector<AdditionalItem>();

	public RightMouseProvider(JTextComponent textComponent) {
		this.textComponent = textComponent;
		textComponent.addMouseListener(this);
	}

	public void addItem(AdditionalItem item) {
		additionalItems.add(item);
	}

	/**
	 * Renames the additional item at index.
	 */
	public void setItemText(int index, String label) {
		// index counts items in the order addItem added them; the new label shows the next time
		// the menu opens.
		additionalItems.get(index).label = label;
	}

	/**
	 * Both press and release are checked because platforms differ in which of the two reports the
	 * popup trigger.
	 */
	public void mousePressed(MouseEvent e) {
		showIfPopupTrigger(e);
	}

	public void mouseReleased(MouseEvent e) {
		showIfPopupTrigger(e);
	}

	private void showIfPopupTrigger(MouseEvent e) {
		// A disabled text component gets no menu at all.
		if (!e.isPopupTrigger() || !textComponent.isEnabled()) {
			return;
		}
		boolean editable = textComponent.isEditable();
		boolean selected = textComponent.getSelectionStart() != textComponent.getSelectionEnd();
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item = menu.add(GlobalInWuicStd.getFrameworkText("TEXT_CUT"));
		// Cut needs an editable field and a selection, copy only a selection, paste only an
		// editable field.
		item.setEnabled(editable && selected);
		item.addActionListener(a -> textComponent.cut());
		item = menu.add(GlobalInWuicStd.getFrameworkText("TEXT_COPY"));
		item.setEnabled(selected);
		item.addActionListener(a -> textComponent.copy());
		item = menu.add(GlobalInWuicStd.getFrameworkText("TEXT_PASTE"));
		item.setEnabled(editable);
		item.addActionListener(a -> textComponent.paste());
		menu.add(GlobalInWuicStd.getFrameworkText("TEXT_SELECT_ALL")).addActionListener(a -> {
			textComponent.requestFocusInWindow();
			textComponent.selectAll();
		});
		if (!additionalItems.isEmpty()) {
			menu.addSeparator();
			for (AdditionalItem additionalItem : additionalItems) {
				menu.add(additionalItem.label).addActionListener(a -> additionalItem.callback.callback());
			}
		}
		menu.show(textComponent, e.getX(), e.getY());
	}

}
