/*
 * Writes the rows of a DataObject query to a semicolon-separated text file. processExport runs the
 * select with fieldSelection and whereCondition. It then writes a header line of attribute
 * descriptions and one CRLF-terminated line per row. Only attributes whose field names are in
 * columnsToExport are written, in the DataObject's attribute order. Status text is updated after
 * each row, the loop stops once aliveConfirmer.isToRun() turns false, and a finally block closes
 * the file and the query.
 */
package de.lorvatra.middle;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.io.Logger;
import de.lorvatra.util.StringFunctions;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class ExportStdNew extends InterruptibleProcess
{
	protected DataObject mainDataObject;
	private Vector<String> columnsToExport;
	/**
	 * Both settings take effect only if set before processExport; by default all fields are
	 * selected with no where condition.
	 */
	private String fieldSelection = "*";
	private String whereCondition = null;
	protected AliveConfirmer aliveConfirmer;
	protected String fileName;
	protected FileWriter fileWriter;
	/**
	 * Counts the values on the current line; it is reset for each line and tells addValue whether
	 * a separator is needed.
	 */
	protected int exportedColumns;
	private int counter;

	public ExportStdNew(AliveConfirmer aliveConfirmer, DataObject dataObj, Vector<String> columnsToExport, String fileName)
	{
		this.aliveConfirmer = aliveConfirmer;
		this.mainDataObject = dataObj;
		this.columnsToExport = columnsToExport;
		this.fileName = fileName;
	}

	public void setFieldSelection(String fieldSelection)
	{
		this.fieldSelection = fieldSelection;
	}

	public void setWhereCondition(String whereString)
	{
		this.whereCondition = whereString;
	}

	public void processExport() throws IOException
	{
		try
		{
			setStatusInformation("Sorting...");
			mainDataObject.select(fieldSelection, whereCondition);
			fileWriter = new FileWriter(fileName);
			// The header is written only once a first row exists, so an empty result leaves an
			// empty file. This first row is exported without checking isToRun.
			if (mainDataObject.nextRow())
			{
				writeColumnHeader();
				exportRow();
				setStatusInformation(++counter + " rows exported");
			}
			while (aliveConfirmer.isToRun() && mainDataObject.nextRow())
			{
				exportRow();
				setStatusInformation(++counter + " rows exported");
			}
		}
		catch (IOException ioe)
		{
				throw ioe;
		}
		finally
		{
			if (fileWriter != null)
			{
				try
				{
					fileWriter.close();
				}
				catch (Exception ex)
				{
					Logger.getInstance().error(getClass(), ex);
				}
			}
			mainDataObject.closeQuery();
		}
	}

	protected void writeColumnHeader() throws IOException
	{
		StringBuffer sb = new StringBuffer();
		exportedColumns = 0;
		for (AbstractAttribute attr : mainDataObject.getAttributes())
		{
			// Because of the contains check, the order of columnsToExport has no effect, and a
			// name listed twice still yields one column.
			if (columnsToExport.contains(attr.getFieldName()))
			{
				addValue(sb, attr.getDescription());
			}
		}
		sb.append("\r\n");
		fileWriter.write(sb.toString());
	}

	protected void exportRow() throws IOException
	{
		StringBuffer sb = new StringBuffer();
		exportedColumns = 0;
		for (AbstractAttribute attr : mainDataObject.getAttributes())
		{
			if (columnsToExport.contains(attr.getFieldName()))
			{
				addField(sb, attr.getFieldName());
			}
		}
		sb.append("\r\n");
		fileWriter.write(sb.toString());
	}

	protected void addField(StringBuffer sb, String fieldName)
	{
		String value = mainDataObject.getTextNoMatterWhatTypeOfColumn(fieldName);
		if (value == null)
		{
			value = "";
		}
		addValue(sb, value);
	}

	protected void addValue(StringBuffer sb, String value)
	{
		String tempResult = StringFunctions.replaceAll(value, "\r\n", " - ");
		String result = StringFunctions.replaceAll(tempResult, "\n", " - ");
		// quote values containing the separator, a quote or any line-breaking character
		if (result.indexOf(';') != -1 ||
				result.indexOf('\r') != -1 ||
				result.indexOf('\n') != -1 ||
				result.indexOf('\f') != -1 ||
				result.indexOf('\u0085') != -1 ||
				result.indexOf('\u2028') != -1 ||
				result.indexOf('\u2029') != -1 ||
				result.indexOf('\"') != -1)
		{
			// Example: say "x" becomes "say ""x""".
			result = result.replaceAll("\"", "\"\"");
			result = '\"' + result + '\"';
		}
		if (exportedColumns > 0)
		{
			sb.append(";");
		}
		sb.append(result);
		exportedColumns++;
	}

}
