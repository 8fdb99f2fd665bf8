/*
 * Tests parameter lookup from a user properties file and a defaults file in a temporary folder. A
 * value comes from the user file when it has one, else from the defaults file, else from the
 * entry's own default. Saving writes the user file only, even when its folders do not exist yet.
 * parameters builds the object over the two paths and makes save call saveProperties with two
 * fixed strings.
 */
package de.lorvatra.middle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParametersFromPropertyFilesStdTest {

	/**
	 * Each entry has a key, a label and a default of int, String or boolean type. The defaults 14,
	 * Metal and true show up wherever no file supplies a value.
	 */
	private static final ParameterStore.Entry FONT_SIZE = new ParameterStore.Entry("FontSize", "Font size", 14);
	private static final ParameterStore.Entry LOOK = new ParameterStore.Entry("LaF", "Look and feel", "Metal");
	private static final ParameterStore.Entry SOUND = new ParameterStore.Entry("sound", "Sound", true);

	@TempDir
	Path dir;

	private ParametersFromPropertyFilesStd parameters(File user, File defaults) {
		return new ParametersFromPropertyFilesStd(user.getPath(), defaults.getPath()) {
			@Override
			public void save() {
				saveProperties("personal", "defaults");
			}
		};
	}

	@Test
	void userFileOverridesDefaultsFileOverridesEntry() throws Exception {
		File defaults = dir.resolve("parameter.properties").toFile();
		File user = dir.resolve("home/parameter.properties").toFile();
		Files.writeString(defaults.toPath(), "FontSize=16\nLaF=Nimbus\nsound=false\n");
		user.getParentFile().mkdirs();
		Files.writeString(user.toPath(), "FontSize=20\n");
		ParametersFromPropertyFilesStd parameters = parameters(user, defaults);
		// FontSize 20 from the user file wins over 16 in the defaults file. LaF and sound are
		// missing from the user file, so they come from the defaults file. An unknown key gives an
		// empty string.
		assertEquals(20, parameters.getValueAsInt(FONT_SIZE));
		assertEquals("Nimbus", parameters.getValue(LOOK));
		assertFalse(parameters.getValueAsBoolean(SOUND));
		assertEquals("", parameters.getValue("unknown"));

		// The user value big is not a number. With no defaults file present, FontSize falls back
		// to the entry default 14, and sound falls back to true.
		Files.writeString(user.toPath(), "FontSize=big\n");
		assertEquals(14, parameters(user, new File(dir.toFile(), "none")).getValueAsInt(FONT_SIZE));
		assertTrue(parameters(user, new File(dir.toFile(), "none")).getValueAsBoolean(SOUND));
	}

	@Test
	void savingWritesTheUserFileOnly() throws Exception {
		File defaults = dir.resolve("parameter.properties").toFile();
		Files.writeString(defaults.toPath(), "FontSize=16\n");
		File user = dir.resolve("home/sub/parameter.properties").toFile();
		// The folders home/sub do not exist before save. The reload that reads 18 shows that save
		// created them.
		ParametersFromPropertyFilesStd parameters = parameters(user, defaults);
		parameters.setValue(FONT_SIZE, 18);
		parameters.save();
		assertEquals(18, parameters(user, defaults).getValueAsInt(FONT_SIZE));
		Properties stored = new Properties();
		try (FileInputStream in = new FileInputStream(defaults)) {
			stored.load(in);
		}
		// The defaults file still holds 16, so save did not write to it.
		assertEquals("16", stored.getProperty("FontSize"));
	}

}
