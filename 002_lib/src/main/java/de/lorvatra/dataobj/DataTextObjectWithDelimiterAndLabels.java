package de.lorvatra.dataobj;

import java.io.BufferedReader;
import java.nio.charset.Charset;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * A delimited text file whose first row names the columns; fields are read by these labels (case
 * is ignored; a dBase label like "BARCODE,C,7" is also found as "BARCODE").
 */
public class DataTextObjectWithDelimiterAndLabels extends DataTextObjectWithDelimiter {

	private List<String> labels;

	public DataTextObjectWithDelimiterAndLabels(BufferedReader reader, char delimiter) {
		super(reader, delimiter, true);
		readLabels();
	}

	public DataTextObjectWithDelimiterAndLabels(String path, char delimiter, Charset charset) {
		super(path, delimiter, charset);
		readLabels();
	}

	private void readLabels() {
		labels = new ArrayList<String>();
		if (super.nextRow()) {
			for (int i = 1; i <= getFieldCount(); i++) {
				labels.add(getText(i).trim());
			}
		}
	}

	public List<String> getLabels() {
		return labels;
	}

	/** @return the column of the label from 1, 0 if there is none */
	public int getColumn(String label) {
		for (int i = 0; i < labels.size(); i++) {
			if (labels.get(i).equalsIgnoreCase(label)) {
				return i + 1;
			}
		}
		for (int i = 0; i < labels.size(); i++) {
			int comma = labels.get(i).indexOf(',');
			if (comma > 0 && labels.get(i).substring(0, comma).equalsIgnoreCase(label)) {
				return i + 1;
			}
		}
		return 0;
	}

	public boolean isLabelContained(String label) {
		return getColumn(label) > 0;
	}

	public String getText(String label) {
		return getText(getColumn(label));
	}

	public int getInt(String label) {
		return getInt(getColumn(label));
	}

	public int getInt(NumericAttribute column) {
		return getInt(column.getFieldName());
	}

	public double getDouble(String label, boolean decimalComma) {
		return getDouble(getColumn(label), decimalComma);
	}

	public Date getDate(String label) {
		return getDate(getColumn(label));
	}
}
