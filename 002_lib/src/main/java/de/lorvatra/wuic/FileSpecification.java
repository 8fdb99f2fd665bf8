/*
 * Combines a path editor, a button that opens a file chooser and an optional charset choice; addTo
 * places them in an AttributeList. The path editor is a text field, or an editable combo box of
 * recent paths. The editor's text is the one holder of the path: the chooser, setText and
 * setFilePaths all write it. Each insertion or removal re-runs charset detection. For the
 * ParameterStore binding, loadValue reads entry and records the edit-begin value, and saveValue
 * writes only when the value differs from it. parameterStore and entry have to be set before
 * either is called.
 */
package de.lorvatra.wuic;

import de.lorvatra.io.MustFile;
import de.lorvatra.middle.ParameterStore;
import de.lorvatra.util.GenericFileFilter;

import java.awt.Component;
import java.awt.Frame;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

/**
 * Not a component: a path field (a text field, or in the "2" variants an editable combo box of
 * the recently used paths) with a button that opens a file chooser, and optionally a charset
 * choice. The Param* subclasses bind the path to a ParameterStore entry.
 */
public class FileSpecification {


	private final Component owner;
	private final boolean directoryMode;
	private final JComponent pathComponent;
	private final JTextComponent editor;
	private JComboBox<String> recentPaths;
	private final MustButton chooseButton;
	/**
	 * Holds the chooser button and, once set up, the charset choice, side by side from the left.
	 */
	private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
	private MustComboBox charsetChoice;
	private String[] charsetOptions;
	private FileFilter fileFilter;
	/**
	 * Starts as "" so isModified can compare before any load.
	 */
	private String editBeginValue = "";

	protected ParameterStore parameterStore;
	protected ParameterStore.Entry entry;

	public FileSpecification(Frame owner) {
		this(owner, "");
	}

	public FileSpecification(Frame owner, String initialPath) {
		this(owner, initialPath, false, false);
	}

	/**
	 * owner may be any Object; anything other than a Component gives the chooser dialog a null
	 * parent. With recent paths, the combo's editor component serves as the editor, so reading and
	 * writing the text works the same in both variants.
	 */
	protected FileSpecification(Object owner, String initialPath, boolean directoryMode, boolean withRecentPaths) {
		this.owner = owner instanceof Component ? (Component) owner : null;
		this.directoryMode = directoryMode;
		if (withRecentPaths) {
			recentPaths = new JComboBox<>();
			recentPaths.setEditable(true);
			pathComponent = recentPaths;
			editor = (JTextComponent) recentPaths.getEditor().getEditorComponent();
		} else {
			MustTextField textField = new MustTextField(40);
			pathComponent = textField;
			editor = textField;
		}
		// A null initial path is treated as empty. The document listener is added only afterwards,
		// so this first text triggers no detection.
		setText(initialPath == null ? "" : initialPath);
		chooseButton = new MustButton(FormSupport.getTranslation(directoryMode ? "TEXT_CHOOSE_DIRECTORY" : "TEXT_CHOOSE_FILE"));
		chooseButton.addActionListener(e -> choose());
		buttonPanel.add(chooseButton);
		editor.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				detectCharset();
			}

			public void removeUpdate(DocumentEvent e) {
				detectCharset();
			}

			// Attribute changes do not alter the path text, so they are ignored.
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	/**
	 * In directory mode, or when the current path is a directory, the chooser opens in that
	 * directory; otherwise the path is preselected as a file. Only an approved choice replaces the
	 * text, which then re-runs charset detection through the document listener.
	 */
	private void choose() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(directoryMode ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
		chooser.setDialogTitle(chooseButton.getText());
		if (fileFilter != null) {
			chooser.setFileFilter(fileFilter);
		}
		if (getFileName().length() > 0) {
			File current = new File(getFileName());
			if (directoryMode || current.isDirectory()) {
				chooser.setCurrentDirectory(current);
			} else {
				chooser.setSelectedFile(current);
			}
		}
		if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
			setText(chooser.getSelectedFile().getPath());
		}
	}

	/** picks the charset that suits the content once the path names an existing file */
	private void detectCharset() {
		// Detection needs both a charset choice and an existing entry of the right kind. A null
		// result from chooseSuitableCharset leaves the current selection as it is.
		if (charsetChoice != null && isExisting()) {
			String charset = new MustFile(getFileName()).chooseSuitableCharset(charsetOptions);
			if (charset != null) {
				charsetChoice.setSelectedItem(charset);
			}
		}
	}

	JComponent getPathComponent() {
		return pathComponent;
	}

	/** adds the row "label: path [choose]" to the form */
	public void addTo(AttributeList attributeList, String label) {
		attributeList.append(label, pathComponent);
		attributeList.append(buttonPanel);
	}

	public String getFileName() {
		return editor.getText();
	}

	public String getText() {
		return getFileName();
	}

	public void setText(String path) {
		editor.setText(path);
		// Setting the caret to 0 keeps the beginning of a long path visible.
		editor.setCaretPosition(0);
	}

	public void setFilePath(String path) {
		setText(path);
	}

	public void setTextAsEditBeginValue(String path) {
		setText(path);
		// The begin value goes through getValueToStore, so isModified compares it with a value of
		// the same kind.
		editBeginValue = getValueToStore();
	}

	private boolean isModified() {
		return !editBeginValue.equals(getValueToStore());
	}

	public boolean isExisting() {
		File file = new File(getFileName());
		// An empty path never exists; a directory in file mode or a file in directory mode does
		// not count either.
		return getFileName().length() > 0 && file.exists() && file.isDirectory() == directoryMode;
	}

	/** the charset name chosen (or detected) for the file, null for the standard charset */
	public String getCharset() {
		// Index 0 is the "standard" item added first in setOnCharsetChoosing, so it and no
		// selection (-1) both give null.
		if (charsetChoice == null || charsetChoice.getSelectedIndex() <= 0) {
			return null;
		}
		return (String) charsetChoice.getSelectedItem();
	}

	/**
	 * Each call adds a new combo to the button panel, and getCharset reads the newest one.
	 * Detection runs at once, so a path that is already filled gets its charset immediately.
	 */
	public void setOnCharsetChoosing(String[] options) {
		charsetOptions = options;
		charsetChoice = new MustComboBox();
		charsetChoice.setToolTipText(FormSupport.getTranslation("TEXT_USE_CHARSET_TTT"));
		charsetChoice.addItem(FormSupport.getTranslation("TEXT_STANDARD"));
		for (String option : options) {
			charsetChoice.addItem(option);
		}
		buttonPanel.add(charsetChoice);
		detectCharset();
	}

	public void setFilter(FileFilter filter) {
		fileFilter = filter;
	}

	public void setOnGraphicFileFilter() {
		setFilter(new GenericFileFilter(new String[] { ".jpg", ".jpeg", ".gif", ".png" }));
	}

	public void setToolTipText(String text) {
		pathComponent.setToolTipText(text);
	}

	public void setEnabled(boolean enabled) {
		pathComponent.setEnabled(enabled);
		chooseButton.setEnabled(enabled);
		if (charsetChoice != null) {
			charsetChoice.setEnabled(enabled);
		}
	}

	public boolean requestFocusInWindow() {
		return editor.requestFocusInWindow();
	}

	public void selectAll() {
		editor.selectAll();
	}

	// the list of recently used paths ("2" variants), kept in one string separated by File.pathSeparator

	/** offers the given paths (most recent first) and shows the first one */
	public void setFilePaths(String paths) {
		if (recentPaths == null) {
			// Without a recent-path list, only the first entry is shown. The limit -1 keeps empty
			// entries, so a string of separators alone (e.g. ":" on Unix) yields ["", ""] rather
			// than an empty array that [0] would fail on.
			setText(paths.split(File.pathSeparator, -1)[0]);
			return;
		}
		recentPaths.removeAllItems();
		// Empty entries are skipped; with ":" as separator, "a::b" offers a and b and shows a, and
		// no entries at all give "".
		for (String path : paths.split(File.pathSeparator)) {
			if (path.length() > 0) {
				recentPaths.addItem(path);
			}
		}
		setText(recentPaths.getItemCount() > 0 ? recentPaths.getItemAt(0) : "");
	}

	/** the chosen path, as it is stored for the next use */
	public String getEndValues() {
		// Unlike getFileName, the result is trimmed.
		return getFileName().trim();
	}

	public void setPrototypeDisplayValue(String value) {
		if (recentPaths != null) {
			recentPaths.setPrototypeDisplayValue(value);
		}
	}

	// binding to a ParameterStore entry (Param* subclasses)

	protected String getValueToStore() {
		return getFileName();
	}

	public void loadValue() {
		String value = parameterStore.getValue(entry);
		// The plain field stores a single path. The recent-paths variant stores the separated
		// list, shows its first entry and records the begin value only after that.
		if (recentPaths == null) {
			setTextAsEditBeginValue(value);
		} else {
			setFilePaths(value);
			editBeginValue = getValueToStore();
		}
	}

	public void saveValue() {
		// Unchanged values are not written, so a load and save without edits leaves the store
		// untouched.
		if (isModified()) {
			parameterStore.setValue(entry, getValueToStore());
		}
	}
}
