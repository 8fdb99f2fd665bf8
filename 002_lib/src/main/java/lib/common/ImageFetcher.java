package lib.common;

import de.lorvatra.io.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Saves the cover image of an ISBN as a file; the image comes through ImageProviderWithCache.
 */
public class ImageFetcher {

	/** the setting Parameter.IMPORT_IMAGE; "N" means no image import */
	public String importImage = Parameter.getInstance().getValue(Parameter.IMPORT_IMAGE);

	/**
	 * @param pathWithoutExt the file to write, without its extension (".jpg" is added, the name the
	 *        catalogue presentation looks for)
	 * @return the path of the written file; null if there is no image for the ISBN
	 */
	public String fetchAndSave(String isbn, String pathWithoutExt) {
		if (isbn == null || isbn.trim().length() == 0) {
			return null;
		}
		ImageProviderWithCache provider = ImageProviderWithCache.getInstance();
		if (!provider.exists(isbn.trim())) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			provider.streamImage(isbn.trim(), bytes);
			if (bytes.size() == 0 || ImageIO.read(new ByteArrayInputStream(bytes.toByteArray())) == null) {
				Logger.getInstance().debug(getClass(), "no readable image for ISBN " + isbn);
				return null;
			}
			File file = new File(pathWithoutExt + ".jpg");
			file.getAbsoluteFile().getParentFile().mkdirs();
			Files.write(file.toPath(), bytes.toByteArray());
			return file.getPath();
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
			return null;
		}
	}
}
