package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.util.Browser;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFileChooser;

/**
 * Field holding a web address or the path of a folder (or file) with external information. A
 * double click opens it; the context menu also lets the user choose the folder or file.
 */
@SuppressWarnings("serial")
public class InfoLinkTextField extends DataTextField {

	private boolean fileNotFolder;

	public InfoLinkTextField(DataObject dataObject, String column, int columns) {
		super(dataObject, column, columns);
		setToolTipText(GlobalInWuicStd.getFrameworkText("TEXT_DOUBLE_CLICK_TO_OPEN"));
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && hasContent()) {
					open();
				}
			}
		});
		getRightMouseProvider().addItem(getRightMouseProvider().new AdditionalItem(
				GlobalInWuicStd.getFrameworkText("TEXT_OPEN"), () -> open()));
		getRightMouseProvider().addItem(getRightMouseProvider().new AdditionalItem(
				GlobalInWuicStd.getFrameworkText("TEXT_CHOOSE_DIRECTORY_WITH_EXTERNAL_INFORMATION"), () -> choose()));
	}

	/**
	 * The chooser picks a file instead of a folder.
	 */
	public void setFileNotFolder() {
		fileNotFolder = true;
		getRightMouseProvider().setItemText(1, GlobalInWuicStd.getFrameworkText("TEXT_CHOOSE_FILE_WITH_EXTERNAL_INFORMATION"));
	}

	/**
	 * Shows the address in the browser, a path with the desktop's program for it.
	 */
	protected void open() {
		String link = getText().trim();
		if (link.startsWith("www.")) {
			link = "http://" + link;
		}
		if (link.indexOf("://") >= 0 || link.startsWith("mailto:")) {
			Browser.visitURL(link);
		} else {
			Browser.openFile(link);
		}
	}

	private void choose() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(fileNotFolder ? JFileChooser.FILES_ONLY : JFileChooser.DIRECTORIES_ONLY);
		if (hasContent()) {
			chooser.setSelectedFile(new java.io.File(getText().trim()));
		}
		if (isEditable() && chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			setText(chooser.getSelectedFile().getPath());
		}
	}

}
