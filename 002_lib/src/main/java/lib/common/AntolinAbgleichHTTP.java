/*
 * Same matching process as the file variant, but the Antolin data is read line by line from a URL
 * through HTMLSource. The first line is taken as the column headers, each later line is matched,
 * and the identifiers of the updated catalogue records are returned.
 */
package lib.common;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.middle.SessionResources;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

public class AntolinAbgleichHTTP extends AntolinAbgleich {

	public AntolinAbgleichHTTP(SessionResources sessionResources, boolean abgleichTitel) {
		super(sessionResources, abgleichTitel);
	}

	public Vector<Identifier> go(String url) throws MalformedURLException, IOException, AntolinMatcher.NoDataFoundException {
		HTMLSource htmlSource = new HTMLSource();
		AntolinMatcher antolinMatcher = new AntolinMatcher(sessionResources, abgleichTitel);
		BufferedReader br = htmlSource.getURLReader(url);
		int nRecords = 0;
		long lastInfo = 0;
		String lastUpdate = null;
		String line = br.readLine();
		if (line == null) {
			throw antolinMatcher.new NoDataFoundException("");
		}
		antolinMatcher.interpretColumnHeaders(line);
		// Reading stops at the end of the stream or when the process is interrupted; matches found
		// up to that point are still returned.
		while (isToRun() && (line = br.readLine()) != null) {
			antolinMatcher.match(line);
			String update = antolinMatcher.getLastUpdate();
			nRecords++;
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
		br.close();
		antolinMatcher.free();
		return antolinMatcher.getMatchedIds();
	}
}
