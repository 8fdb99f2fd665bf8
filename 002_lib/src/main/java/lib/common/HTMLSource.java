/*
 * An HTTP source whose proxy use, host, port, user and password come from the shared Parameter
 * settings. It adds a download that stores a response in a local file.
 */
package lib.common;

import de.lorvatra.io.HTMLSourceStd;
import de.lorvatra.io.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class HTMLSource extends HTMLSourceStd {
	public HTMLSource() {
		// Proxy settings are read once here, so later changes to them affect only new instances.
		super(Parameter.getInstance().isProxyPortToUse(), 
				Parameter.getInstance().getProxyHost(), 
				Parameter.getInstance().getProxyPort(),
				Parameter.getInstance().getProxyUser(),
				Parameter.getInstance().getProxyPassword());
	}

	/**
	 * Saves what the URL returns, byte for byte, in the file.
	 */
	public void writeToFile(String urlString, String fileName) {
		// try-with-resources closes the stream, an existing file is replaced, and an IOException
		// is only logged, so the caller gets no sign of failure.
		try (InputStream in = getURLConnection(urlString).getInputStream()) {
			Files.copy(in, Paths.get(fileName), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}

}
