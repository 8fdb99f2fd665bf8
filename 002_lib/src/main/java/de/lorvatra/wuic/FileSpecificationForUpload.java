/*
 * Provides an input control for choosing a local file to upload, made of a path text field and a
 * button that opens a file chooser. The chooser is created on the first button click, so a filter
 * set through setFilter takes effect only if set before that click. setOnCharsetChoosing adds a
 * charset combo box whose selection follows the path field whenever it names an existing file. The
 * remaining methods pass visibility, focus, editing and modified state through to the text field
 * only.
 */
package de.lorvatra.wuic;

import de.lorvatra.io.MustFile;
import de.lorvatra.middle.FrameworkTextResource;
import de.lorvatra.middle.ModifiedInformer;
import de.lorvatra.util.GenericFileFilter;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileSpecificationForUpload implements InputController, ModifiedInformer {
	private static int defaultLength = 60;

	private FrameworkTextResource frameworkTextResource;

	protected Frame ownerFrame;
	
	protected FileStreamTextField fileStreamTextField;

	private MustComboBox dbCharset;

	protected MustButton fileChooseButton;

	protected JFileChooser dialog;

	protected FileFilter fileFilter;

	public FileSpecificationForUpload(Frame ownerFrame, FrameworkTextResource frameworkTextResource) {
		this(ownerFrame, frameworkTextResource, defaultLength);
	}

	public FileSpecificationForUpload(Frame ownerFrame, 
			final FrameworkTextResource frameworkTextResource, int fixedFieldSize) {
		this.ownerFrame = ownerFrame;
		this.frameworkTextResource = frameworkTextResource;
		// A size of -1 means the default width of 60 columns.
		if (fixedFieldSize == -1) {
			fixedFieldSize = defaultLength;
		}
		fileStreamTextField = new FileStreamTextField(fixedFieldSize);
		fileChooseButton = new MustButton(frameworkTextResource.getResourceString("TEXT_CHOOSE_FILE"));
		fileChooseButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The filter and title are set only when the dialog is first built and are reused
				// by later clicks.
				if (dialog == null) {
					dialog = new JFileChooser();
					if (fileFilter != null) {
						dialog.setFileFilter(fileFilter);
					}
					dialog.setDialogTitle(frameworkTextResource.getResourceString("TEXT_CHOOSE_FILE"));
				}
				// A non-empty path preselects that file, so the dialog opens where the user last
				// pointed.
				if (fileStreamTextField.getText().length() > 0) {
					dialog.setSelectedFile(new File(fileStreamTextField.getText()));
				}
				// Cancelling leaves the field's text unchanged.
				if (dialog.showOpenDialog(ownerFrame) == JFileChooser.APPROVE_OPTION) {
					fileStreamTextField.setText(dialog.getSelectedFile().getPath());
				}
			}
		});
	}

	public void setOnCharsetChoosing(final String[] charsetOptions) {
		dbCharset = new MustComboBox();
		dbCharset.setToolTipText(frameworkTextResource.getResourceString("TEXT_USE_CHARSET_TTT"));
		// "Standard" sits first, ahead of the given options.
		dbCharset.addItem("Standard");
		for (String s : charsetOptions) {
			dbCharset.addItem(s);
		}
		fileStreamTextField.addContentChangeListener(new ContentChangeListener() {
			public void contentChanged(int rowNr) {
				// Non-existing paths leave the previous charset selection in place.
				if (fileStreamTextField.hasContent() && new File(fileStreamTextField.getText()).exists()) {
					MustFile file = new MustFile(fileStreamTextField.getText());
					dbCharset.setSelectedItem(file.chooseSuitableCharset(charsetOptions));
				}
			}
		});
	}

	public void setOnGraphicFileFilter() {
		setFilter(new GenericFileFilter(new String[] { ".jpg", ".jpeg", ".gif", ".png" }));
	}

	public void setFilter(FileFilter fi) {
		fileFilter = fi;
	}

	public void addTo(AttributeList fields, String key) {
		fields.append(key, fileStreamTextField);
		fields.append(fileChooseButton);
	}

	public void selectAll() {
		fileStreamTextField.selectAll();
	}
	
	public boolean requestFocusInWindow() {
		return fileStreamTextField.requestFocusInWindow();
	}

	public void setVisible(boolean vis) {
		fileStreamTextField.setVisible(vis);
	}

	public void setEnabled(boolean enable) {
		fileStreamTextField.setEnabled(enable);
	}

	public void setEditable(boolean enable) {
		fileStreamTextField.setEditable(enable);
	}

	public boolean isModified() {
		return fileStreamTextField.isModified();
	}
	
	/**
	 * No validation is done, so any input, including an empty path, is accepted.
	 */
	public boolean isInputAccepted() {
		return true;
	}
}
