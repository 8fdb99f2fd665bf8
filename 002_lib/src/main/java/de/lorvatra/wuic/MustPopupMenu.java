package de.lorvatra.wuic;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A context menu. Items added with a command string send it to the owner, if the owner is an
 * ActionListener. Shown without a location of its own, it opens below the invoker.
 */
@SuppressWarnings("serial")
public class MustPopupMenu extends JPopupMenu {

	/**
	 * Fills the menu that is about to open (and shows it if it has items).
	 */
	public interface PopupReceiver {
		public void setPopupMenu(MustPopupMenu mustPopupMenu);
	}

	private Object owner;

	private boolean located;

	public MustPopupMenu(Object owner, Component invoker) {
		this.owner = owner;
		setInvoker(invoker);
	}

	public JMenuItem addMenuItem(String text, String command) {
		return addMenuItem(null, text, command);
	}

	public JMenuItem addMenuItem(String text, ActionListener listener) {
		return addMenuItem(null, text, listener);
	}

	public JMenuItem addMenuItem(Icon icon, String text, String command) {
		JMenuItem item = add(new JMenuItem(text, icon));
		item.setActionCommand(command);
		if (owner instanceof ActionListener) {
			item.addActionListener((ActionListener) owner);
		}
		return item;
	}

	public JMenuItem addMenuItem(Icon icon, String text, ActionListener listener) {
		JMenuItem item = add(new JMenuItem(text, icon));
		item.addActionListener(listener);
		return item;
	}

	public void setLocation(int x, int y) {
		located = true;
		super.setLocation(x, y);
	}

	public void setVisible(boolean visible) {
		if (visible && !located && getInvoker() != null && getInvoker().isShowing()) {
			show(getInvoker(), 0, getInvoker().getHeight());
		} else {
			super.setVisible(visible);
		}
	}

}
