/*
 * Runs the command-line configuration with a temporary home directory and checks the connection
 * settings it writes. After each run ParamLoc.create(null) reads the settings back. The finally
 * block closes the log, restores the home directory and points ParamLoc at a file in the temporary
 * directory.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.GlobalStd;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command-line configuration writes the local settings that the program then connects by.
 */
class ConfigTest {

	@Test
	void writesConnectionSettingsReadBackByTheProgram(@TempDir Path home) {
		String previousHome = GlobalStd.getHomeDir();
		GlobalStd.setHomeDir(home.toString());
		try {
			// Besides the known keys, an unknown key and an argument without "=" are passed; the
			// URL is still built from the host and port 1527.
			new Config(new String[] { "Zugriffsart=JavaDB", "OrtDerJavaDB=Client", "IP=127.0.0.1", "Unbekannt=1", "ohne" });
			ParamLoc.create(null);
			assertEquals("jdbc:derby://127.0.0.1:1527/perpustakaan", ParamLoc.getConnectionSpecification().getUrl());

			// The lower-case "zugriffsart" is accepted too, since the URL switches to the given
			// one.
			new Config(new String[] { "zugriffsart=Andere", "URL=jdbc:derby:memory:x;create=true", "Benutzer=librarian" });
			ParamLoc.create(null);
			assertEquals("jdbc:derby:memory:x;create=true", ParamLoc.getConnectionSpecification().getUrl());
			assertEquals("librarian", ParamLoc.getDbUser());
			// The host from the first run is still there after the second run.
			assertEquals("127.0.0.1", ParamLoc.getJDbHost());
			// The configuration writes config.log into the user data directory.
			assertEquals(true, new File(Global.getPerpustakaanUserDataDir(), "config.log").exists());
		} finally {
			Logger.getInstance().closeLoggingFile();
			GlobalStd.setHomeDir(previousHome);
			ParamLoc.create(new File(System.getProperty("java.io.tmpdir"), "lib-test-paramloc.ser").getPath());
		}
	}
}
