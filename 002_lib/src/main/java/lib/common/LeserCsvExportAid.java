/*
 * Exports reader records to CSV and leaves out the password field. For the SperrungNi, AuslGruNi
 * and LeserGruNi columns it writes the description text of the referenced record instead of the
 * stored number.
 */
package lib.common;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.middle.CsvExportAid;

import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoLeser;
import lib.data.DoLeserGru;
import lib.data.DoSperrung;

public class LeserCsvExportAid extends CsvExportAid {

	private DoLeser doLeser;
	private DoSperrung doSperrung;
	private DoAuslGru doAuslGru;
	private DoLeserGru doLeserGru;

	/**
	 * The three lookup objects are registered with the session resources alongside the reader
	 * passed to the base class.
	 */
	public LeserCsvExportAid(DesktopExtendedSessionResources esr, DoLeser doLeser) {
		super(esr, doLeser);
		this.doLeser = doLeser;
		register(doSperrung = new DoSperrung(esr));
		register(doAuslGru = new DoAuslGru(esr));
		register(doLeserGru = new DoLeserGru(esr));
	}

	protected boolean isToExport(AbstractAttribute attribute) {
		if ("LsPasswort".equals(attribute.getFieldName())) {
			return false;
		}
		return super.isToExport(attribute);
	}

	/**
	 * If the referenced record cannot be loaded, an empty value is written so the line keeps one
	 * value per column.
	 */
	protected void addColumnValue(String columnName, StringBuffer line) {
		if ("SperrungNi".equals(columnName)) {
			if (doSperrung.load(doLeser.getInt(columnName))) {
				addValue(doSperrung.getText("SperrungBz"), line);
			} else {
				addValue("", line);
			}
		} else if ("AuslGruNi".equals(columnName)) {
			if (doAuslGru.load(doLeser.getInt(columnName))) {
				addValue(doAuslGru.getText(A.AUSLGRUBZ), line);
			} else {
				addValue("", line);
			}
		} else if ("LeserGruNi".equals(columnName)) {
			if (doLeserGru.load(doLeser.getInt(columnName))) {
				addValue(doLeserGru.getText("LeserGruBz"), line);
			} else {
				addValue("", line);
			}
		} else {
			super.addColumnValue(columnName, line);
		}
	}
}
