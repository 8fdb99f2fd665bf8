package de.lorvatra.wuic;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.Exemptible;
import de.lorvatra.middle.MessageSet;
import de.lorvatra.util.Help;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

/**
 * The form members that frames, dialogs and inlays share (getAppResStr, newPanel, the plain
 * createXxx(label, ..) fields, messages, wait cursor, registered DataObjects, help context).
 * Each host holds one instance and its own field currentAttributeList, which callers also assign
 * directly; so every create method receives the list to append to.
 */
class FormSupport {

	static final Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	static final Cursor defaultCursor = Cursor.getDefaultCursor();

	/** the window or panel that shows the form (cursor, message dialogs) */
	private final Component host;
	/** the area that takes the panels of newPanel() */
	final JPanel formArea = new JPanel();
	/** the buttons below the form */
	final JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	final MustStatusLabel statusLabel = new MustStatusLabel();
	private JTabbedPane tabbedPane;
	/** target of setToolTipText(String), setRequired(..) of the host */
	Component lastComponent;
	private final Vector<Exemptible> registered = new Vector<>();
	private String helpContext;

	FormSupport(Component host) {
		this.host = host;
		formArea.setLayout(new BoxLayout(formArea, BoxLayout.Y_AXIS));
	}

	/** the usual arrangement: form in the centre, buttons and status line below */
	void layoutInto(Container contentPane) {
		contentPane.setLayout(new BorderLayout());
		contentPane.add(formArea, BorderLayout.CENTER);
		contentPane.add(bottomPanel(), BorderLayout.SOUTH);
	}

	/** the buttons above the status line */
	JPanel bottomPanel() {
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(panelButtons, BorderLayout.CENTER);
		bottom.add(statusLabel, BorderLayout.SOUTH);
		return bottom;
	}

	// texts

	static String getAppResStr(String key) {
		return GlobalInWuicStd.getInstanceStd().getAppResStr(key);
	}

	static String getTranslation(String key) {
		return GlobalInWuicStd.getFrameworkText(key);
	}

	// panels

	/**
	 * Starts a new form grid: without title it is stacked into the form area, with title it
	 * becomes a tab.
	 */
	AttributeList newPanel(String title) {
		AttributeList list = new AttributeList();
		addPanel(title, list);
		return list;
	}

	void addPanel(String title, Component panel) {
		if (title == null) {
			formArea.add(panel);
		} else {
			if (tabbedPane == null) {
				tabbedPane = new JTabbedPane();
				formArea.add(tabbedPane);
			}
			JPanel top = new JPanel(new BorderLayout());
			top.add(panel, BorderLayout.NORTH);
			tabbedPane.addTab(title, new JScrollPane(top));
		}
	}

	JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	/** appends a labelled field to the list (to the current row if label is null) */
	<T extends Component> T append(AttributeList list, String label, T c) {
		if (label == null) {
			list.append(c);
		} else {
			list.append(label, c);
		}
		lastComponent = c;
		return c;
	}

	MustTextField createTextField(AttributeList list, String label, int cols) {
		return append(list, label, new MustTextField(cols));
	}

	MustIntField createIntField(AttributeList list, String label) {
		return append(list, label, new MustIntField(6));
	}

	MustLongField createLongField(AttributeList list, String label) {
		return append(list, label, new MustLongField());
	}

	MustDecimalField createDecimalField(AttributeList list, String label) {
		return append(list, label, new MustDecimalField());
	}

	MustDateField createDateField(AttributeList list, String label) {
		return append(list, label, new MustDateField());
	}

	MustCheckBox createCheckBox(AttributeList list, String label, String text) {
		return append(list, label, new MustCheckBox(text));
	}

	MustPasswordField createPasswordField(AttributeList list, String label, int cols) {
		MustPasswordField field = new MustPasswordField();
		field.setColumns(cols);
		return append(list, label, field);
	}

	MustTextArea createTextArea(AttributeList list, String label, int rows, int cols) {
		MustTextArea area = new MustTextArea();
		area.setRows(rows);
		area.setColumns(cols);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		append(list, label, new JScrollPane(area));
		lastComponent = area;
		return area;
	}

	RadioButtonPanel createRadioButtons(AttributeList list, String label, String[] keys, String[] texts) {
		return append(list, label, new RadioButtonPanel(keys, texts));
	}

	void setToolTipText(String text) {
		if (lastComponent instanceof JComponent) {
			((JComponent) lastComponent).setToolTipText(text);
		}
	}

	// messages

	void setMessage(String message) {
		statusLabel.setStatus(message);
	}

	/**
	 * Keeps the message in the status line; without a visible status line (and unless mode is
	 * MessageSet.NO_DIALOG) it is shown in a dialog.
	 */
	void setMessageToKeep(String message, int mode) {
		statusLabel.setRemainStatus(message);
		if (!statusLabel.isShowing() && mode != MessageSet.NO_DIALOG && host.isShowing()) {
			JOptionPane.showMessageDialog(host, message);
		} else {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	void setMessageToKeep(String message, Component focus) {
		setMessageToKeep(message, 0);
		if (focus != null) {
			focus.requestFocusInWindow();
		}
	}

	void resetMessage() {
		statusLabel.reset();
	}

	void generalActionBeginnung() {
		statusLabel.resetTemporaryMessage();
		host.setCursor(waitCursor);
	}

	void generalActionEnding() {
		host.setCursor(defaultCursor);
	}

	// resources

	<T extends Exemptible> T register(T exemptible) {
		registered.add(exemptible);
		return exemptible;
	}

	/** frees all registered objects, the last registered first */
	void free() {
		for (int i = registered.size() - 1; i >= 0; i--) {
			try {
				registered.get(i).free();
			} catch (Exception e) {
				Logger.getInstance().error(getClass(), e);
			}
		}
		registered.clear();
	}

	/**
	 * F1 shows the help topic of the context (the anchor within it is not used: a topic is one
	 * page).
	 */
	void setHelpContext(String context, String anchor) {
		if (helpContext == null) {
			JComponent target = host instanceof RootPaneContainer ? ((RootPaneContainer) host).getRootPane()
					: (JComponent) host;
			target.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help");
			target.getActionMap().put("help", new AbstractAction() {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					Help.showTopic(helpContext);
				}
			});
		}
		helpContext = context;
	}

	// window layout

	/** sizes the window to its content unless a stored layout was applied, then centres it on its owner */
	static void creationEnding(Window window, boolean laidOut) {
		if (!laidOut) {
			window.pack();
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension size = window.getSize();
			window.setSize(Math.min(size.width, screen.width - 40), Math.min(size.height, screen.height - 60));
			window.setLocationRelativeTo(window.getOwner());
		}
	}

	private static File getLayoutFile(Window window) {
		if (GlobalInWuicStd.layoutStorageDir == null) {
			return null;
		}
		return new File(GlobalInWuicStd.layoutStorageDir, window.getClass().getName() + ".layout");
	}

	/** applies the stored bounds of this window class; false if there are none */
	static boolean restoreLayout(Window window) {
		File file = getLayoutFile(window);
		if (file == null || !file.exists()) {
			return false;
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
			Rectangle r = new Rectangle(Integer.parseInt(p.getProperty("x")), Integer.parseInt(p.getProperty("y")),
					Integer.parseInt(p.getProperty("width")), Integer.parseInt(p.getProperty("height")));
			Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
			if (!screen.intersects(r) || r.width < 50 || r.height < 30) {
				return false;
			}
			window.setBounds(r);
			return true;
		} catch (Exception e) {
			Logger.getInstance().error(FormSupport.class, e);
			return false;
		}
	}

	static void storeLayout(Window window) {
		File file = getLayoutFile(window);
		if (file == null || !window.isShowing()) {
			return;
		}
		Rectangle r = window.getBounds();
		Properties p = new Properties();
		p.setProperty("x", String.valueOf(r.x));
		p.setProperty("y", String.valueOf(r.y));
		p.setProperty("width", String.valueOf(r.width));
		p.setProperty("height", String.valueOf(r.height));
		try (OutputStream out = new FileOutputStream(file)) {
			p.store(out, null);
		} catch (Exception e) {
			Logger.getInstance().error(FormSupport.class, e);
		}
	}

	/** a row of plain text lines, used by message boxes */
	static JPanel textPanel(String[] lines) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		for (String line : lines) {
			panel.add(new JLabel(line == null || line.isEmpty() ? " " : line));
		}
		return panel;
	}
}
