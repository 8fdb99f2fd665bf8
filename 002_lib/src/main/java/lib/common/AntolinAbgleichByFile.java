/*
 * Matches Antolin data from a local text file against the catalogue. The first line must hold the
 * column headers and later lines are data rows; an AntolinMatcher does the matching and collects
 * the identifiers of the records it updated, which are returned.
 */
package lib.common;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.TextFileReader;
import de.lorvatra.middle.SessionResources;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class AntolinAbgleichByFile extends AntolinAbgleich {

	public AntolinAbgleichByFile(
			SessionResources sessionResources,
			boolean abgleichTitel) {
		super(sessionResources, abgleichTitel);
	}

	public Vector<Identifier> importFromTextFile(String fileName) throws AntolinMatcher.NoDataFoundException, IOException, AntolinMatcher.NoDataFoundException  {
		TextFileReader inputFileReader = new TextFileReader(new File(fileName));
		AntolinMatcher antolinMatcher = new AntolinMatcher(sessionResources, abgleichTitel);
		int nRecords = 0;
		long lastInfo = 0;
		String lastUpdate = null;
		String line = null;
		// An empty file leaves line null and is reported as missing data rather than processed as
		// a file with no rows.
		if (inputFileReader.nextLine()) {
			line = inputFileReader.getLine();
		}
		if (line == null) {
			throw antolinMatcher.new NoDataFoundException("");
		}
		antolinMatcher.interpretColumnHeaders(line);
		while (isToRun() && inputFileReader.nextLine()) {
			antolinMatcher.match(inputFileReader.getLine());
			String update = antolinMatcher.getLastUpdate();
			nRecords++;
			// The status line is refreshed when the last updated title changes or at least once a
			// second. For example, with 120 rows read and the last update "Title A", it shows "120
			// / Title A".
			if ((update != null && !update.equals(lastUpdate))
					|| System.currentTimeMillis() - lastInfo > 1000) {
				String msg = String.valueOf(nRecords);
				if (update != null) {
					msg += " / " + update;
				}
				lastUpdate = update;
				lastInfo = System.currentTimeMillis();
				setStatusInformation(msg);
			}
		}
		antolinMatcher.free();
		inputFileReader.close();
		return antolinMatcher.getMatchedIds();
	}
}
