package de.lorvatra.middle;

import javax.swing.ImageIcon;

public interface ImageResource extends BackendSessionResources {

	/**
	 * An image of the program, by its file name in bin/images.
	 */
	public ImageIcon getImageIcon(String name);

	/**
	 * An image by a path of the user's choice.
	 */
	public ImageIcon getImageIconIndividual(String path);

}
