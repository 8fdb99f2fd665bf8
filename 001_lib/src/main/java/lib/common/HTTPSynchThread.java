/*
 * Keeps local data in step with a remote OPAC server over HTTP in both directions. Each pass first
 * pushes the local change log rows, ordered by ChangeAt, one POST per row, and deletes a row once
 * the server answers. It then POSTs a request for remote changes and applies each returned line as
 * an insert, update or delete on the matching local data object. Passes repeat with a one-minute
 * pause until the thread is told to stop or an I/O error clears runAgain. The time of the last
 * fully read remote reply is kept in a parameter row and reset to zero when the loop ends.
 */
package lib.common;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectBuffer;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataUtil;
import de.lorvatra.dataobj.DoChangeLog;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.util.Callback;
import de.lorvatra.util.KeyValuePairAlpha;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.Vector;

import lib.data.DoParam;

public class HTTPSynchThread extends InterruptibleBatchThread {
	private String charsetName = "UTF-8";
	/**
	 * Created on the first remote change received and then kept across passes.
	 */
	private DataObjectBuffer dataObjectBuffer;
	
	/**
	 * Parameter row used only to store the last successful contact time.
	 */
	private DoParam doParam;

	public HTTPSynchThread(DesktopExtendedSessionResources session) {
		super(session);
		doParam = new DoParam();
		doParam.setNoLogging();
	}

	public void runCore(DataObjectConstructionDetails dataObjectConstructionDetails) throws Exception {
		DoChangeLog changeLog = new DoChangeLog(dataObjectConstructionDetails);
		HTMLSource htmlSource = new HTMLSource();
		boolean runAgain = true;
		while(isToRun() && runAgain) {
			// Reselected on every pass, so rows written during the pause are picked up on the next
			// one.
			changeLog.select("*", (String) null, "ChangeAt");
			while (isToRun() && runAgain && changeLog.nextRow()) {
				// The gate URL is rebuilt for each row: a base without a trailing slash gets one
				// before servlet/main?special=synch is appended.
				String synchGate = Parameter.getInstance().getValue(Parameter.OPAC_SYNCH);
				if (!synchGate.endsWith("/")) {
					synchGate += "/";
				}
				synchGate += "servlet/main?special=synch";
				String synchId = Parameter.getInstance().getValue(Parameter.OPAC_SYNCH_ID);
				String table = changeLog.getText("TableName");
				// A row without a table name is logged and deleted, so it is not sent again on
				// every pass.
				if ("".equals(table)) {
					Logger.getInstance().error(this.getClass(), new Exception("missing table name"));
					changeLog.delete();
					continue;
				}

				HttpURLConnection httpCon = (HttpURLConnection)htmlSource.getURLConnection(synchGate);
				htmlSource.createNewBoundary();
				htmlSource.beginPost(httpCon, "Synch Service");
				httpCon.connect();
				Vector params = new Vector();
				// The synchId parameter is only sent when one is configured; an empty value leaves
				// it out.
				if (synchId.length() > 0) {
					params.add(new KeyValuePairAlpha("synchId", synchId));
				}
				params.add(new KeyValuePairAlpha("table", table));
				params.add(new KeyValuePairAlpha("id", changeLog.getText("IDString")));
				params.add(new KeyValuePairAlpha("action", changeLog.getText("ActionID")));
				params.add(new KeyValuePairAlpha("values", changeLog.getText("ColValues")));
				params.add(new KeyValuePairAlpha("pv", "6.2.042"));
				// The whole body is written before the response is read below.
				DataOutputStream ds = new DataOutputStream(httpCon.getOutputStream());
				htmlSource.postParams(ds, params);
				htmlSource.endOfPost(ds);

				//debug
				Logger.getInstance().debug(this.getClass(), "try to synch: " + synchGate);
				
				// Only the first response line matters: a reported failure is logged and the row
				// deleted, "OK" deletes the row, and any other answer keeps the row so it is sent
				// again on the next pass.
				try {
					BufferedReader br = new BufferedReader(new InputStreamReader(httpCon.getInputStream(), "UTF-8"));
					String msg = br.readLine();
					if (msg != null && msg.startsWith("contact successful but failure")) {
						Logger.getInstance().error(this.getClass(), msg + " at " + changeLog.getText("ColValues"));
						changeLog.delete();
					} else if ("OK".equals(msg)) {
						changeLog.delete();
						Logger.getInstance().debug(this.getClass(), "change log deleted due to returned 'OK'");
					} else {
						Logger.getInstance().error(this.getClass(), msg);
					}
				} catch (MalformedURLException mue) {
					Logger.getInstance().info(this.getClass(), "While trying to connect to " + synchGate);
					Logger.getInstance().error(this.getClass(), mue);
					// Clearing runAgain ends the row loop; the remote-changes request below still
					// runs once before the outer loop stops.
					runAgain = false;
				} catch (IOException ioe) {
					Logger.getInstance().info(this.getClass(), "While trying to connect to " + synchGate);
					Logger.getInstance().error(this.getClass(), ioe);
					runAgain = false;
				}
			}
			changeLog.closeQuery();
			
			// Second request of the pass: asks the server for changes made remotely, sending only
			// the optional synchId.
			String synchGate = Parameter.getInstance().getValue(Parameter.OPAC_SYNCH);
			if (!synchGate.endsWith("/")) {
				synchGate += "/";
			}
			synchGate += "servlet/main?special=getremotechanges";
			String synchId = Parameter.getInstance().getValue(Parameter.OPAC_SYNCH_ID);
			HttpURLConnection httpCon = (HttpURLConnection)htmlSource.getURLConnection(synchGate);
			htmlSource.createNewBoundary();
			htmlSource.beginPost(httpCon, "Synch Service");
			httpCon.connect();
			Vector params = new Vector();
			if (synchId.length() > 0) {
				params.add(new KeyValuePairAlpha("synchId", synchId));
			}
			DataOutputStream ds = new DataOutputStream(httpCon.getOutputStream());
			htmlSource.postParams(ds, params);
			htmlSource.endOfPost(ds);

			//debug
			Logger.getInstance().debug(this.getClass(), "try to synch: " + synchGate);
			
			try {
				BufferedReader br = htmlSource.getURLReader(synchGate);
				String msg = null;
				// Reading stops at the end of the stream or at the first empty line; each line
				// carries table, id, action and values as key=value pairs joined by "&".
				while((msg = br.readLine()) != null && msg.length() > 0) {
					if (msg.startsWith("contact successful but failure")) {
						Logger.getInstance().error(this.getClass(), msg + " at " + changeLog.getText("ColValues"));
					} else {
						Logger.getInstance().debug(this.getClass(), "receiving remote changes from OPAC: " + msg);

						if (dataObjectBuffer == null) {
							dataObjectBuffer = new DataObjectBuffer(TableCreator.getAllDataObjects(), Global.getInstance().getMainConnection(), 600, "Synch DO kill thread", new Callback() {
								public void callback() {
								}
							});
						}
						// getValueOfKey yields null for any key missing from the line.
						String table = getValueOfKey(msg, "table");
						String id = getValueOfKey(msg, "id");
						String action = getValueOfKey(msg, "action");
						String values = getValueOfKey(msg, "values");
						DataObject dataObject = dataObjectBuffer.getDataObject(table);
						dataObject.setNoLogging();

						if ("insert".equals(action)) {
							dataObject.newRow();
							DataUtil.moveCorr(values, dataObject);
							dataObject.save();
						} else if ("update".equals(action)) {
							// The id text is parsed with the table's identify template; an update
							// for a row that cannot be loaded is only logged as a warning.
							if (dataObject.load(dataObject.getIdentifyTemplate().parseString(id))) {
								DataUtil.moveCorr(values, dataObject);
								dataObject.save();
							} else {
								Logger.getInstance().warn(this.getClass(), "Whyle synch try: could not load ID " + id + " in table " + dataObject.getTableName());
							}
						} else if ("delete".equals(action)) {
							dataObject.delete(dataObject.getIdentifyTemplate().parseString(id));
						} else {
							Logger.getInstance().warn(this.getClass(), "Unknown action " + action);
						}
					}
				}
				// Reached only when the whole reply was read without an I/O error.
				synchContactProceeded();
			} catch (MalformedURLException mue) {
				Logger.getInstance().info(this.getClass(), "While trying to connect to " + synchGate);
				Logger.getInstance().error(this.getClass(), mue);
				runAgain = false;
			} catch (IOException ioe) {
				Logger.getInstance().info(this.getClass(), "While trying to connect to " + synchGate);
				Logger.getInstance().error(this.getClass(), ioe);
				runAgain = false;
			}
			// 60000 ms, one minute between passes.
			this.idle(60000);
		}
		// Zero marks that no synchronisation is running once the loop has ended.
		setLastSynchContact(0);
	}

	private void synchContactProceeded() {
		setLastSynchContact(System.currentTimeMillis());
	}

	/**
	 * Loads the parameter row by key and creates it if it is missing, then stores the time as a
	 * decimal string of milliseconds.
	 */
	private void setLastSynchContact(long time) {
		if (!doParam.load(Parameter.LAST_SUCCESSFUL_HTTP_SYNCH_CONTACT.getKey())) {
			doParam.newRow();
			doParam.setText("ParmId", Parameter.LAST_SUCCESSFUL_HTTP_SYNCH_CONTACT.getKey());
		}
		doParam.setText("PaWert", String.valueOf(time));
		doParam.save();
	}

	/**
	 * Returns the text after "key=" up to the next "&" or the end of the line. For example, with
	 * content "table=T&id=7" and key "id", "id=" is found at 8, no "&" follows, so substring(11)
	 * gives "7".
	 */
	private String getValueOfKey(String content, String key) {
		String keyArg = key + "=";
		int pos = content.indexOf(keyArg);
		if (pos != -1) {
			int end = content.indexOf("&", pos + 1);
			if (end != -1) {
				return content.substring(pos + keyArg.length(), end);
			}
			return content.substring(pos + keyArg.length());
		}
		return null;
	}
}
