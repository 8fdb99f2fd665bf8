package lib.common;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.middle.CsvExportAid;

import lib.data.A;
import lib.data.DoMedien;
import lib.data.DoNichtVf;
import lib.data.DoProjekt;
import lib.data.DoStandort;

/**
 * Writes the columns of a media row; the numeric keys of other tables go out as their texts.
 */
public class MedienCsvExportAid extends CsvExportAid {

	private DoMedien doMedien;
	private DoNichtVf doNichtVf;
	private DoProjekt doProjekt;
	private DoStandort doStandort;

	public MedienCsvExportAid(DesktopExtendedSessionResources esr, DoMedien doMedien) {
		super(esr, doMedien);
		this.doMedien = doMedien;
		register(doNichtVf = new DoNichtVf(esr));
		register(doProjekt = new DoProjekt(esr));
		register(doStandort = new DoStandort(esr));
	}

	/**
	 * An unmatched key gives an empty value, so the line keeps its column count.
	 */
	protected void addColumnValue(String columnName, StringBuffer line) {
		if ("NichtVfNi".equals(columnName)) {
			addText(doNichtVf, columnName, A.NICHTVF_BZ.getFieldName(), line);
		} else if ("ProjektNi".equals(columnName)) {
			addText(doProjekt, columnName, "ProjektBz", line);
		} else if ("StOrtNi".equals(columnName)) {
			addText(doStandort, columnName, "StOrtBz", line);
		} else {
			super.addColumnValue(columnName, line);
		}
	}

	private void addText(DataObject lookup, String keyColumn, String textColumn, StringBuffer line) {
		addValue(lookup.load(doMedien.getInt(keyColumn)) ? lookup.getText(textColumn) : "", line);
	}
}
