/*
 * Links image files in a directory to reader records by storing each file's path in the reader's
 * Passbild field. The file name before the first dot is the identifier. It is tried first as a
 * reader barcode, then as surname_firstname_yyyy-MM-dd. The counts of stored and unmatched images
 * are returned in a Result that is rebuilt on each call.
 */
package lib.common;

import de.lorvatra.io.MustFile;
import de.lorvatra.middle.InterruptibleProcess;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import lib.data.DoLeser;

public class ReaderImagesAssignment extends InterruptibleProcess {

	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private DoLeser doLeser;
	private Result result;

	public ReaderImagesAssignment(ExtendedDataObjectConstructionDetails con) {
		doLeser = new DoLeser(con);
		doLeser.setSilentUpdate(true);
	}

	public String checkDir(String dir) {
		return null;
	}

	public Result assignFromDirectory(String source, String password) {
		String source_with_suffix = null;
		result = new Result();

		// listFiles returns null for a missing or unreadable directory. In that case an empty
		// result is returned.
		File[] files = new File(source).listFiles();
		if (files != null && files.length > 0) {

			for (File file : files) {
				source_with_suffix = file.getName();

				String identifier = file.getName();
				String extension = null;
				// The first dot splits the name, so "a.b.jpg" gives identifier "a" and extension
				// "b.jpg". With no dot the extension stays null.
				int dot_index = source_with_suffix.indexOf(".");
				if (dot_index != -1) {
					identifier = source_with_suffix.substring(0, dot_index);
					extension = source_with_suffix.substring(dot_index + 1);
				}

				if (MustFile.isImageExtension(extension)) {

					if (!doLeser.loadByBarcode(identifier)) {

						if (!loadByName(identifier)) {
							result.notAssignable++;
							continue;
						}
					}

					++result.importCount;
					doLeser.setText("Passbild", file.getPath());
					doLeser.save();
				}
			}
		}
		return result;
	}

	/**
	 * Needs two underscores. Example: "surname_first_2010-03-05" gives the surname, first name and
	 * birth date. A date that fails to parse means no match.
	 */
	private boolean loadByName(String identifier) {
		int indexFirstUnderscore = identifier.indexOf("_");
		if (indexFirstUnderscore < 0) {
			return false;
		}

		int indexSecondUnderscore = identifier.indexOf("_", indexFirstUnderscore + 1);
		if (indexSecondUnderscore < 0) {
			return false;
		}

		String nachname = identifier.substring(0, indexFirstUnderscore);
		String vorname = identifier.substring(indexFirstUnderscore + 1, indexSecondUnderscore);
		String geburtsdatumString = identifier.substring(indexSecondUnderscore + 1);
		Date geburtsdatum = null;

		try {
			geburtsdatum = new Date(dateFormat.parse(geburtsdatumString).getTime());
		} catch (ParseException e) {
			return false;
		}

		return doLeser.loadByName(nachname, vorname, geburtsdatum);
	}

	public class Result {
		public int importCount;
		public int importFailed;
		public int notAssignable;
	}

}
