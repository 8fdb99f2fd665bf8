/*
 * Holds a BLOB column's bytes in the image field and shows them, scaled down, in a label. The
 * bytes come from loadValue, from a file chosen through the load button, or from
 * loadImageByCompletePathAsNew. The remove button clears them. Loading a file or removing sets the
 * modified flag and fires the binding's listeners. loadValue clears the flag, and saveValue writes
 * the held bytes, or null, into the column.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.io.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Shows the image stored in a BLOB column of the record; the user can load another image file or
 * remove it.
 */
@SuppressWarnings("serial")
public class DataImageViewerForDB extends JPanel implements DataComponent {

	/**
	 * The largest width or height, in pixels, that the image is shown at.
	 */
	private static final int MAX_SIZE = 300;

	private final DataBinding binding;
	private final JLabel imageLabel = new JLabel("", SwingConstants.CENTER);
	private final MustButton buttonLoad = new MustButton(GlobalInWuicStd.getFrameworkText("TEXT_SELECT_IMAGE_TO_IMPORT"));
	private final MustButton buttonRemove = new MustButton(GlobalInWuicStd.getFrameworkText("TEXT_REMOVE"));
	private byte[] image;
	/**
	 * The flag is set by each load from a file and by each removal, and cleared only by loadValue;
	 * it is never computed by comparing bytes, so loading the same image again still counts as
	 * modified.
	 */
	private boolean modified;

	public DataImageViewerForDB(DataObject dataObject, String column) {
		super(new BorderLayout());
		binding = new DataBinding(dataObject, column);
		add(imageLabel, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(buttonLoad);
		buttons.add(buttonRemove);
		add(buttons, BorderLayout.SOUTH);
		buttonLoad.addActionListener(e -> choose());
		// Removing sets the bytes to null, so the next saveValue writes null into the column.
		buttonRemove.addActionListener(e -> {
			setImage(null);
			modified = true;
			binding.fire();
		});
	}

	private void choose() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("jpg, png, gif", "jpg", "jpeg", "png", "gif"));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			loadImageByCompletePathAsNew(chooser.getSelectedFile().getPath());
		}
	}

	/**
	 * Shows the image file as the record's new image (may be called from any thread).
	 */
	public void loadImageByCompletePathAsNew(String path) {
		try {
			// The file is read on the calling thread; only showing the image and firing the
			// listeners are handed to EQP.run.
			byte[] bytes = Files.readAllBytes(new File(path).toPath());
			EQP.run(() -> {
				setImage(bytes);
				modified = true;
				binding.fire();
			});
		} catch (IOException e) {
			// On a read error the shown image and the modified flag stay as they were.
			Logger.getInstance().error(getClass(), e);
		}
	}

	private void setImage(byte[] bytes) {
		image = bytes;
		if (bytes == null || bytes.length == 0) {
			imageLabel.setIcon(null);
		} else {
			ImageIcon icon = new ImageIcon(bytes);
			int w = icon.getIconWidth();
			int h = icon.getIconHeight();
			if (w > MAX_SIZE || h > MAX_SIZE) {
				// The smaller ratio keeps the aspect: 600 x 400 gives min(0.5, 0.75) = 0.5, so the
				// image is shown at 300 x 200.
				double scale = Math.min((double) MAX_SIZE / w, (double) MAX_SIZE / h);
				icon = new ImageIcon(icon.getImage().getScaledInstance((int) (w * scale), (int) (h * scale),
						Image.SCALE_SMOOTH));
			}
			imageLabel.setIcon(icon);
		}
		// Remove is enabled only when there are bytes to remove and the panel itself is enabled.
		buttonRemove.setEnabled(image != null && isEnabled());
		revalidate();
		repaint();
	}

	public DataObject getAssignedDataObject() {
		return binding.dataObject;
	}

	public void loadValue() {
		Object value = binding.dataObject.getObject(binding.column);
		// Any value that is not a byte array, such as null, shows no image.
		setImage(value instanceof byte[] ? (byte[]) value : null);
		modified = false;
	}

	public void saveValue() {
		binding.dataObject.setObject(binding.column, image);
	}

	public boolean isModified() {
		return modified;
	}

	public boolean isToSave() {
		return modified;
	}

	public boolean isContentValid() {
		return true;
	}

	public boolean isFilled() {
		return image != null;
	}

	public boolean isRequirementUnfulfilled() {
		return false;
	}

	public void setRequired(boolean required) {
	}

	public void selectAll() {
	}

	public void setEditable(boolean editable) {
		buttonLoad.setEnabled(editable);
		// Remove stays disabled while no image is held, even in edit mode.
		buttonRemove.setEnabled(editable && image != null);
	}

	public void addComponentModificationListener(ComponentModificationListener l) {
		binding.add(l);
	}

	public void removeComponentModificationListener(ComponentModificationListener l) {
		binding.remove(l);
	}

	public void free() {
		binding.free();
	}
}
