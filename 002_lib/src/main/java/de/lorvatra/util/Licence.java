package de.lorvatra.util;

/**
 * The licence type of the application. Licence keys are checked elsewhere, and every key is refused
 * (the program runs as an evaluation).
 */
public class Licence {
	public static final int STANDARD = 7;

	private static int licenceType;

	public static void setLicenceType(int type) {
		licenceType = type;
	}

	public static String getLicenceDescription() {
		return licenceType == STANDARD ? "Standard" : "Type " + licenceType;
	}
}
