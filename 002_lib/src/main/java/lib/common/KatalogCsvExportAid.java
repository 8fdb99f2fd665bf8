/*
 * Overrides the per-column hook of CsvExportAid. Five key columns of the catalogue row are looked
 * up in their own tables and written as the found row's text. All other columns go to the base
 * class unchanged. The lookup objects are created once in the constructor and reused for every
 * line.
 */
package lib.common;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.middle.CsvExportAid;

import lib.data.DoFachber;
import lib.data.DoKata;
import lib.data.DoKlarSyst;
import lib.data.DoMandant;
import lib.data.DoSperrKat;
import lib.data.DoSprache;

/**
 * Writes the columns of a catalogue row; the numeric keys of other tables go out as their texts.
 */
public class KatalogCsvExportAid extends CsvExportAid {

	private DoKata doKata;
	private DoSperrKat doSperrKat;
	private DoFachber doFachber;
	private DoSprache doSprache;
	private DoKlarSyst doKlarSyst;
	private DoMandant doMandant;

	public KatalogCsvExportAid(DesktopExtendedSessionResources esr, DoKata doKata) {
		super(esr, doKata);
		this.doKata = doKata;
		register(doSperrKat = new DoSperrKat(esr));
		register(doFachber = new DoFachber(esr));
		register(doSprache = new DoSprache(esr));
		register(doKlarSyst = new DoKlarSyst(esr));
		register(doMandant = new DoMandant(esr));
	}

	/**
	 * An unmatched key gives an empty value, so the line keeps its column count.
	 */
	protected void addColumnValue(String columnName, StringBuffer line) {
		if ("SperrKatNi".equals(columnName)) {
			addText(doSperrKat, columnName, "SperrKatBz", line);
		} else if ("FachberNi".equals(columnName)) {
			addText(doFachber, columnName, "FachberBz", line);
		} else if ("SpracheNi".equals(columnName)) {
			addText(doSprache, columnName, "SpracheBz", line);
		} else if ("KlarSystNi".equals(columnName)) {
			addText(doKlarSyst, columnName, "KlarSystBz", line);
		} else if ("MandantNi".equals(columnName)) {
			addText(doMandant, columnName, "MandantBz", line);
		} else {
			super.addColumnValue(columnName, line);
		}
	}

	private void addText(DataObject lookup, String keyColumn, String textColumn, StringBuffer line) {
		// The key is read from the current row of doKata, so that object must be positioned on the
		// row being written. For example, FachberNi 4 with no Fachber row 4 writes "".
		addValue(lookup.load(doKata.getInt(keyColumn)) ? lookup.getText(textColumn) : "", line);
	}
}
