/*
 * Specializes the property-file parameter store for this program. Saving writes a personal header
 * and a defaults header, and a font-size entry that defaults to 14 is read and written through the
 * inherited typed getters and setters.
 */
package lib.common;

import de.lorvatra.middle.ParameterStore;
import de.lorvatra.middle.ParametersFromPropertyFilesStd;

public class ParametersFromPropertyFiles extends ParametersFromPropertyFilesStd {

	public static final String HEADER_PERS = "Perpustakaan persönliche Einstellungen";
	public static final String HEADER_DEFAULT = "Perpustakaan Einstellungen (Standardwerte)";

	public ParametersFromPropertyFiles(String userFile) {
		super(userFile);
	}


	public ParametersFromPropertyFiles(String userFile, String userDirFile) {
		super(userFile, userDirFile);
	}


	/**
	 * Delegates to saveProperties with the personal header first and the defaults header second.
	 */
	@Override
	public void save() {
		super.saveProperties(HEADER_PERS, HEADER_DEFAULT);
	}

	

 // ------------------------------------------------------

	
    private static final ParameterStore.Entry FONT_SIZE = new ParameterStore.Entry("FontSize", "Font size", 14);
	
    public int getFontSize() {
    	return getValueAsInt(FONT_SIZE);
    }

    public void setFontSize(int fontSize) {
    	setValue(FONT_SIZE, fontSize);
    }

	
}
