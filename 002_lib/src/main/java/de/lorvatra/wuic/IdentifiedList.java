package de.lorvatra.wuic;

import de.lorvatra.dataobj.Identifier;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * A list of strings, each row tied to the Identifier of its record.
 */
public class IdentifiedList extends JList<String> {

	private static final long serialVersionUID = 1L;

	/** the rows and their identifiers */
	public static class IdModel extends DefaultListModel<String> {

		private static final long serialVersionUID = 1L;

		private final Vector<Identifier> identifiers = new Vector<Identifier>();

		public void addElement(String row, Identifier identifier) {
			identifiers.add(identifier);
			addElement(row);
		}

		public Identifier getIdentifier(int index) {
			return identifiers.get(index);
		}

		@Override
		public void removeAllElements() {
			identifiers.clear();
			super.removeAllElements();
		}
	}

	public IdentifiedList() {
		super(new IdModel());
	}

	public IdModel getIdModel() {
		return (IdModel) getModel();
	}

	public Identifier getIdentifier(int index) {
		return getIdModel().getIdentifier(index);
	}

	public Identifier getSelectedIdentifier() {
		int index = getSelectedIndex();
		return index < 0 ? null : getIdentifier(index);
	}

	public Identifier[] getSelectedIdentifiers() {
		int[] indices = getSelectedIndices();
		Identifier[] identifiers = new Identifier[indices.length];
		for (int i = 0; i < indices.length; i++) {
			identifiers[i] = getIdentifier(indices[i]);
		}
		return identifiers;
	}

	/**
	 * A right click selects the row under the mouse (unless it is selected already) and lets the
	 * receiver fill a popup menu whose commands go to listener.
	 */
	public void setPopupReceiver(final ActionListener listener, final MustPopupMenu.PopupReceiver receiver) {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					int index = locationToIndex(e.getPoint());
					if (index >= 0 && !isSelectedIndex(index)) {
						setSelectedIndex(index);
					}
					Component owner = listener instanceof Component ? (Component) listener : IdentifiedList.this;
					receiver.setPopupMenu(new MustPopupMenu(owner, IdentifiedList.this));
				}
			}
		});
	}
}
