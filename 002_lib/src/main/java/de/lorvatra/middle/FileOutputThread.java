/*
 * Base for batch threads that write one file, either to a path built from a folder plus
 * getFileName or to a Writer passed to writeTo.
 */
package de.lorvatra.middle;

import de.lorvatra.io.FileDetermination;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

public abstract class FileOutputThread extends InterruptibleBatchThread
implements FileDetermination
{
	protected String outputPath;
	protected Writer writer;
	
	public FileOutputThread(SessionResources main)
	{
		super(main);
	}
	
	@Override
	public void setOutputFolder(String outputFolder)
	{
		// Adds the platform separator only when neither slash nor backslash ends the folder, so
		// the file name is never glued onto it.
		if (!outputFolder.endsWith("/") && !outputFolder.endsWith("\\"))
		{
			outputFolder += File.separator;
		}
		outputPath = outputFolder + getFileName();
	}
	
	public String getOutputPath()
	{
		return outputPath;
	}
	
	public void writeTo(Writer writer) throws IOException
	{
		// Stored before runCore, so the field is set while runCore runs.
		this.writer = writer;
		runCore();
	}
}
