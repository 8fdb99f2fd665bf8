/*
 * Loads an image file and shows it centred, shrunk so that its longer side fits a square of size
 * pixels; smaller images keep their own size.
 */
package de.lorvatra.wuic;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Shows an image file scaled to fit a square of the given size.
 */
@SuppressWarnings("serial")
public class ImageLabel extends JLabel {

	private int size;

	public ImageLabel(int size) {
		this.size = size;
		setHorizontalAlignment(CENTER);
	}

	public void setPath(String path) {
		ImageIcon icon = new ImageIcon(path);
		int width = icon.getIconWidth();
		int height = icon.getIconHeight();
		if (width <= 0 || height <= 0) {
			setIcon(null);
			return;
		}
		// For example, size 100 and a 400x200 image give a scale of 0.25 and a 100x50 icon.
		// Math.min keeps the scale at 1 or below.
		double scale = Math.min(1d, (double) Math.max(size, 1) / Math.max(width, height));
		setIcon(new ImageIcon(icon.getImage().getScaledInstance((int) Math.max(1, width * scale),
				(int) Math.max(1, height * scale), Image.SCALE_SMOOTH)));
	}

}
