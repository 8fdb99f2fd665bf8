package lib.common;

import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.ImportStd;

import lib.data.A;
import lib.data.DoFrmdSpra;
import lib.data.DoKata;
import lib.data.DoMedArt;
import lib.data.DoSperrKat;
import lib.data.DoSprache;

/**
 * This class performs import of catalog data.
 */
public class CatalogImport extends ImportStd {
	
	private DoKata doKata;
	
	/**
	 * @see #CatalogImport(AliveConfirmer)
	 */
	public CatalogImport() {
		this(null);
	}
	
	/**
	 * @param aliveConfirmer passed on to the import base class
	 */
	public CatalogImport(AliveConfirmer aliveConfirmer) {
		super(aliveConfirmer);
		// An import file without a "Titel" header is not accepted as mandatory input.
		setMandatoryHeaders(new String[] {"Titel"});
		doKata = new DoKata();
		doKata.setSilentUpdate(true);
		setMainDataObject(doKata);
		addDescDo(new DoMedArt());
		addDescDo(new DoSprache());
		addDescDo(new DoSperrKat());
		// Each foreign-language column gets its own DoFrmdSpra instance, keyed by its column name,
		// because one description table serves four columns.
		addDescDo("FrSpra1Id", new DoFrmdSpra());
		addDescDo("FrSpra2Id", new DoFrmdSpra());
		addDescDo("FrSpra3Id", new DoFrmdSpra());
		addDescDo("FrSpra4Id", new DoFrmdSpra());
	}
	
	/**
	 * Sets the media type to the first static short description.
	 */
	@Override
	protected void setInitialValues() {
		super.setInitialValues();
		doKata.setText(A.MEDART_KB, DoMedArt.StaticShortDescriptions[0]);
	}
	
	@Override
	protected void beforeSaving() {
		super.beforeSaving();
		// Only new records get VerfWerk set, and only when Autor is non-empty. Existing records
		// keep their stored flag.
		if (!exists) {
			if (!"".equals(doKata.getWorkedOnText("Autor"))) {
				doKata.setBoolean("VerfWerk", true);
			}
		}
	}

}
