/*
 * Checks that getModules, on a GlobalStd without property-file parameters, throws for each pair of
 * the listed keys and bases, and also when key and base are both null.
 */
package de.lorvatra.middle;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class GlobalStdLicenceTest {

	@Test
	void everyKeyIsRefused() {
		GlobalStd global = new GlobalStd() {
			@Override
			public ParametersFromPropertyFilesStd getParametersFromPropertyFiles() {
				return null;
			}
		};
		for (String key : new String[] { "", "6.2", "Ppk", "ABCD-EFGH-IJKL-MNOP", "0000000000000000" }) {
			for (String base : new String[] { "6.2", "Ppk", "" }) {
				assertThrows(Exception.class, () -> global.getModules(key, base));
			}
		}
		assertThrows(Exception.class, () -> global.getModules(null, null));
	}

}
