/*
 * Builds semicolon-separated CSV lines from a DataObject. addHeaders writes field names and counts
 * them, and addValues writes the current values, formatted by column type. Both skip BLOB columns
 * through isToExport, so headers and values line up as long as one rule serves both. The static
 * addValue methods format numbers with PriceFormat and dates with DateString, then escape the text
 * before appending.
 */
package de.lorvatra.middle;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.util.DateString;
import de.lorvatra.util.PriceFormat;
import de.lorvatra.util.StringFunctions;

import java.sql.Date;
import java.sql.Types;

public class CsvExportAid extends ExemptibleManagerImplementation
{
	/*@ invariant exportedColumns >= 0 @*/

	private int exportedColumns;
	private DataObject dataObject;
	protected SessionResources sessionResources;

	/*@ requires dataObj != null; @*/
	/*@ assignable this.dataObject; @*/
	/*@ assignable this.sessionResources; @*/
	/*@ ensures this.dataObject == dataObj; @*/
	/*@ ensures this.sessionResources == sessionResources; @*/
	public CsvExportAid(SessionResources sessionResources, DataObject dataObj)
	{
		this.sessionResources = sessionResources;
		dataObject = dataObj;
	}

	/*@ requires sb != null; @*/
	/*@ old int oldColumns = this.exportedColumns; @*/
	/*@ ensures this.exportedColumns >= oldColumns @*/
	public void addHeaders(StringBuffer sb)
	{
		for (AbstractAttribute attr : dataObject.getAttributes())
		{
			if (isToExport(attr))
			{
				addValue(attr.getFieldName(), sb);
				// Only addHeaders counts. addValues leaves exportedColumns unchanged, and a second
				// addHeaders call adds to the count again.
				exportedColumns++;
			}
		}
	}

	public void addValues(StringBuffer sb)
	{
		for (AbstractAttribute attr : dataObject.getAttributes())
		{
			if (isToExport(attr))
			{
				switch (attr.getType())
				{
					case Types.NUMERIC:
						double value = dataObject.getDouble(attr.getFieldName());
						addValue(value, sb);
						break;
					case Types.DATE:
						Date date = dataObject.getDate(attr.getFieldName());
						addValue(date, sb);
						break;
					// With the default isToExport, BLOB columns never reach this switch. If a
					// subclass lets them through, they still produce no cell.
					case Types.BLOB:
						break;
					default:
						addColumnValue(attr.getFieldName(), sb);
				}
			}
		}
	}

	protected boolean isToExport(AbstractAttribute attr)
	{
		return Types.BLOB != attr.getType();
	}

	protected void addColumnValue(String fieldName, StringBuffer sb)
	{
		String value = dataObject.getTextNoMatterWhatTypeOfColumn(fieldName);
		addValue(value, sb);
	}

	public static void addValue(double value, StringBuffer sb)
	{
		addValue(PriceFormat.format(value), sb);
	}

	public static void addValue(Date value, StringBuffer sb)
	{
		DateString dateSt = new DateString(value);
		String dateStreg = dateSt.getEditableDateStringShort();
		addValue(dateStreg, sb);
	}

	public static void addValue(String value, StringBuffer sb)
	{
		if (value == null)
		{
			value = "";
		}
		// CRLF is replaced first, so it becomes one " - " rather than two. Any lone CR or LF left
		// is replaced afterwards.
		String tempResult = StringFunctions.replaceAll(value, "\r\n", " - ");
		String result = StringFunctions.replaceAll(tempResult, "\n", " - ");
		result = StringFunctions.replaceAll(result, "\r", " - ");
		// Example: a;"b" has its quotes doubled and is then wrapped, giving "a;""b""".
		if (result.indexOf(';') != -1 || result.indexOf('\"') != -1)
		{
			result = result.replaceAll("\"", "\"\"");
			result = '\"' + result + '\"';
		}
		// A separator is added only when the buffer already holds text, so each line must start
		// from a new StringBuffer.
		if (sb.length() > 0)
		{
			sb.append(";");
		}
		sb.append(result);
	}
	public int getExportedColumns()
	{
		return exportedColumns;
	}

}
