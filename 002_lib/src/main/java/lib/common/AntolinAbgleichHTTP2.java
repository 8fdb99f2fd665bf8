/*
 * Runs the Antolin matching from a URL as an InterruptibleProcess2, so the caller provides the
 * alive check and status display through perform. Errors are logged rather than thrown, and the
 * identifiers matched up to that point are kept for getFinalMessage, which must be called only
 * after perform.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.InterruptibleProcess2;
import de.lorvatra.middle.SessionResources;
import de.lorvatra.middle.StatusInfoPresenter;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

public class AntolinAbgleichHTTP2 implements InterruptibleProcess2 {

	private SessionResources sessionResources;
	private String url;
	private boolean abgleichTitel;
	private Vector<Identifier> matcheIds;

	public AntolinAbgleichHTTP2(SessionResources sessionResources, String url, boolean abgleichTitel) {
		this.sessionResources = sessionResources;
		this.url = url;
		this.abgleichTitel = abgleichTitel;
	}

	@Override
	public String getName() {
		return "Antolin-Abgleich";
	}

	@Override
	public void perform(DataObjectConstructionDetails docd,
			AliveConfirmer aliveConfirmer,
			StatusInfoPresenter statusInfoPresenter) {
		HTMLSource htmlSource = new HTMLSource();
		AntolinMatcher antolinMatcher = new AntolinMatcher(sessionResources, abgleichTitel);
		// try-with-resources closes the reader on both normal exit and exception.
		try (BufferedReader br = htmlSource.getURLReader(url);) {
			int nRecords = 0;
			long lastInfo = 0;
			String lastUpdate = null;
			String line = br.readLine();
			if (line == null) {
				// Thrown inside the try so that it ends up in the catch block below and is logged
				// like the other errors.
				throw antolinMatcher.new NoDataFoundException("");
			}
			antolinMatcher.interpretColumnHeaders(line);
			while (aliveConfirmer.isToRun() && (line = br.readLine()) != null) {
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
					statusInfoPresenter.setStatusInformation(msg);
				}
			}
		} catch (MalformedURLException e) {
			// Each failure is logged and does not stop the code below from running, so the matches
			// already found are still kept.
			Logger.getInstance().error(getClass(), e);
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
		} catch (AntolinMatcher.NoDataFoundException e) {
			Logger.getInstance().error(getClass(), e);
		}
		// Set after the try so it holds the partial result even when reading failed.
		matcheIds = antolinMatcher.getMatchedIds();
		antolinMatcher.free();
	}

	@Override
	public String getFinalMessage() {
		// The message is the number of updated records followed by a translated text; matcheIds is
		// set only by perform.
		return this.matcheIds.size() + " " + this.sessionResources.getAppResStr("Abgleichung_erfolgt");
	}
}
