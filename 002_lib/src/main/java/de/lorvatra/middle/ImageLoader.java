package de.lorvatra.middle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.ImageIcon;

/**
 * Loads an image from a URL in the background; the listeners learn whether it worked.
 */
public class ImageLoader extends InterruptibleThread {

	private static final int TIMEOUT_MILLIS = 10000;

	private final URL url;
	private ImageIcon image;

	public ImageLoader(URL url) {
		this.url = url;
	}

	@Override
	public void runCore() throws Exception {
		image = null;
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			in.transferTo(bytes);
		}
		ImageIcon icon = new ImageIcon(bytes.toByteArray());
		if (icon.getIconWidth() <= 0) {
			setEventErrorMessage("no image at " + url);
		} else {
			image = icon;
		}
	}

	/**
	 * The loaded image; null until it was loaded successfully.
	 */
	public ImageIcon getImage() {
		return image;
	}

}
