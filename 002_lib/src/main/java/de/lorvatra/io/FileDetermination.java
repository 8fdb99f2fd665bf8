package de.lorvatra.io;

/**
 * An output whose file name is fixed and whose folder is chosen by the caller.
 */
public interface FileDetermination {

	void setOutputFolder(String outputFolder);

	String getOutputPath();

	String getFileName();
}
