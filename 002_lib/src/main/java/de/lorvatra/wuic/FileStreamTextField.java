package de.lorvatra.wuic;

/**
 * The path field of a file specification.
 */
@SuppressWarnings("serial")
public class FileStreamTextField extends MustTextField {

	public FileStreamTextField(int columns) {
		super(columns);
	}

}
