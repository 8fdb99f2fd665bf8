/*
 * Drives a popup of completions under a text field from a database column. Each key release that
 * types a character, and each Backspace, runs suggest(). suggest() queries distinct column values
 * that begin with the field text, ignoring case, and shows them below the field. While the popup
 * is visible, key presses in the field move the list selection. Enter or a mouse click runs
 * take(), which copies the chosen value into the field. Escape, or deactivation of the window
 * given to setOwner(), hides the popup. The DataObject is either passed in or obtained lazily from
 * a holder on first use.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectHolder;
import de.lorvatra.io.Logger;

import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Offers, while the user types into a text field, the values of a column that begin with the
 * typed text (ignoring case); arrow keys and Enter or a click take one.
 */
public class ChoiceManagerByDataObject extends ChoiceManager {

	/**
	 * Row limit for the query; values equal to the typed text are dropped afterwards, so fewer may
	 * be shown.
	 */
	private static final int MAX_SUGGESTIONS = 12;

	private final MustTextField field;
	private final String column;
	private DataObject dataObject;
	private DataObjectHolder holder;
	/**
	 * Neither the popup nor its list takes focus, so typing continues in the field while
	 * suggestions are shown.
	 */
	private final JPopupMenu popup = new JPopupMenu();
	private final JList<String> list = new JList<String>();

	public ChoiceManagerByDataObject(MustTextField field, DataObject dataObject, String column) {
		this.field = field;
		this.dataObject = dataObject;
		this.column = column;
		init();
	}

	/**
	 * The DataObject is created when first needed, on the session's connection.
	 */
	public ChoiceManagerByDataObject(MustTextField field, DataObjectHolder.Creator creator, String column) {
		this.field = field;
		this.holder = new DataObjectHolder(creator);
		this.column = column;
		init();
	}

	/**
	 * Runs once from each constructor after field is set, because it registers listeners on the
	 * field.
	 */
	private void init() {
		list.setFocusable(false);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		popup.setFocusable(false);
		popup.add(new JScrollPane(list));
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				take();
			}
		});
		field.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (!popup.isVisible()) {
					return;
				}
				int index = list.getSelectedIndex();
				switch (e.getKeyCode()) {
				case KeyEvent.VK_DOWN:
					// Down stops at the last entry; with no selection (index -1) it selects the
					// first, since -1 + 1 = 0.
					list.setSelectedIndex(Math.min(index + 1, list.getModel().getSize() - 1));
					e.consume();
					break;
				case KeyEvent.VK_UP:
					// Up stops at the first entry; with no selection it also selects the first,
					// since max(-2, 0) = 0.
					list.setSelectedIndex(Math.max(index - 1, 0));
					e.consume();
					break;
				case KeyEvent.VK_ENTER:
					// Enter with no selected suggestion is not consumed, so the field's own Enter
					// handling still runs.
					if (index >= 0) {
						take();
						e.consume();
					}
					break;
				case KeyEvent.VK_ESCAPE:
					popup.setVisible(false);
					e.consume();
					break;
				default:
				}
			}

			public void keyReleased(KeyEvent e) {
				// && binds tighter than ||. Keys producing a character other than Enter or Escape
				// requery, and so does Backspace; arrow keys carry CHAR_UNDEFINED and do not.
				if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED && e.getKeyCode() != KeyEvent.VK_ENTER
						&& e.getKeyCode() != KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
					suggest();
				}
			}
		});
	}

	/**
	 * The suggestions close when this window loses the focus.
	 */
	public void setOwner(Window owner) {
		owner.addWindowListener(new WindowAdapter() {
			public void windowDeactivated(WindowEvent e) {
				popup.setVisible(false);
			}
		});
	}

	/**
	 * The holder is used only when no DataObject was given; the result is cached, so the
	 * connection is fetched once.
	 */
	private DataObject getDataObject() {
		if (dataObject == null) {
			dataObject = holder.getDataObject(GlobalInWuicStd.getInstanceStd().getConnection());
		}
		return dataObject;
	}

	private void suggest() {
		String text = field.getText();
		// Hides the popup when the manager is inactive, the field is read-only, or the trimmed
		// text is shorter than minLengthForSearch.
		if (!isActive() || !field.isEditable() || text.trim().length() < minLengthForSearch) {
			popup.setVisible(false);
			return;
		}
		Vector<String> values = new Vector<String>();
		DataObject source = getDataObject();
		String sql = "select distinct " + column + " from " + source.getTableName() + " where upper(" + column
				+ ") like ? order by " + column;
		try (PreparedStatement ps = source.getConnection().prepareStatement(sql)) {
			ps.setMaxRows(MAX_SUGGESTIONS);
			// Percent signs are removed from the input and one is appended, so "ab%c" becomes the
			// pattern "ABC%".
			ps.setString(1, text.toUpperCase().replace("%", "") + "%");
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String value = rs.getString(1);
					// Nulls and a value equal to the trimmed field text are skipped, so a
					// completed entry does not suggest itself.
					if (value != null && !value.trim().equals(text.trim())) {
						values.add(value.trim());
					}
				}
			}
		} catch (SQLException e) {
			// A failed query is only logged; the empty result then hides the popup.
			Logger.getInstance().error(getClass(), e);
		}
		if (values.isEmpty()) {
			popup.setVisible(false);
			return;
		}
		list.setListData(values);
		// At most 8 rows are visible at once; further rows scroll.
		list.setVisibleRowCount(Math.min(values.size(), 8));
		popup.pack();
		// Opens at the field's left edge just below it, and only while the field is on screen.
		if (field.isShowing()) {
			popup.show(field, 0, field.getHeight());
		}
	}

	/**
	 * Hides the popup first; with no selected value the field text stays unchanged.
	 */
	private void take() {
		String value = list.getSelectedValue();
		popup.setVisible(false);
		if (value != null) {
			field.setText(value);
			field.requestFocusInWindow();
		}
	}
}
