/*
 * Runs a repeating two-way synchronisation with a remote service over multipart HTTP POSTs. Each
 * pass first pushes every local change-log row in ChangeAt order and deletes the row once the
 * service answers. It then requests remote changes and applies each returned insert, update or
 * delete to the matching local table through a shared DataObjectBuffer. A completed pull stores
 * the current time as the last successful contact, after which the thread waits a minute and
 * starts again. The loop ends on a stop request or after a connection error, and the stored
 * contact time is then reset to 0.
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

	/**
	 * Used only to decode the reply to each pushed change.
	 */
	private String charsetName;
	/**
	 * Created on the first received remote change and reused for the rest of the thread's life.
	 */
	private DataObjectBuffer dataObjectBuffer;
	private DoParam doParam;
	
	public HTTPSynchThread(DesktopExtendedSessionResources resources) {
		super(resources);
		this.charsetName = "UTF-8";
		this.doParam = new DoParam();
		this.doParam.setNoLogging();
	}

	public void runCore(DataObjectConstructionDetails details) throws Exception {
		DoChangeLog doChangeLog = new DoChangeLog(details);
		HTMLSource htmlSource = new HTMLSource();
		boolean noConnection = false;
		// After a push fails to connect, the pull below is still tried once before the idle and
		// the loop exit.
		while (isToRun() && !noConnection) {
			// Selected again on every pass so that change rows written in the meantime are picked
			// up.
			doChangeLog.select("*", (String) null, "ChangeAt");
			while (isToRun() && !noConnection && doChangeLog.nextRow()) {
				String synchUrl = Parameter.getInstance().getValue(Parameter.OPAC_SYNCH);
				// A trailing slash is ensured before the servlet path is appended, so the base
				// address may be configured with or without one.
				if (!synchUrl.endsWith("/")) {
					synchUrl += "/";
				}
				synchUrl += "servlet/main?special=synch";
				String synchId = Parameter.getInstance().getValue(Parameter.OPAC_SYNCH_ID);
				String tableName = doChangeLog.getText("TableName");
				// A row without a table name is logged and deleted unsent, so it cannot hold up
				// the rows behind it.
				if ("".equals(tableName)) {
					Logger.getInstance().error(getClass(), new Exception("missing table name"));
					doChangeLog.delete();
				}
				else {
					HttpURLConnection connection = (HttpURLConnection) htmlSource.getURLConnection(synchUrl);
					// A fresh boundary is made for every request before the post is begun.
					htmlSource.createNewBoundary();
					htmlSource.beginPost(connection, "Synch Service");
					connection.connect();
					Vector parms = new Vector();
					// The synch id is sent only when one is configured.
					if (synchId.length() > 0) {
						parms.add(new KeyValuePairAlpha("synchId", synchId));
					}
					parms.add(new KeyValuePairAlpha("table", tableName));
					parms.add(new KeyValuePairAlpha("id", doChangeLog.getText("IDString")));
					parms.add(new KeyValuePairAlpha("action", doChangeLog.getText("ActionID")));
					parms.add(new KeyValuePairAlpha("values", doChangeLog.getText("ColValues")));
					parms.add(new KeyValuePairAlpha("pv", "6.1.042"));
					DataOutputStream output = new DataOutputStream(connection.getOutputStream());
					htmlSource.postParams(output, parms);
					htmlSource.endOfPost(output);
		            Logger.getInstance().debug(getClass(), "try to synch: " + synchUrl);
					try {
						// Only the first reply line counts: a server-side failure line is logged
						// and the row deleted without retry, "OK" deletes the row, and anything
						// else, including no line, keeps the row for the next pass.
						BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charsetName));
						String s = reader.readLine(); 
						if (s != null && s.startsWith("contact successful but failure")) {
							Logger.getInstance().error(getClass(), s + " at " + doChangeLog.getText("ColValues"));
							doChangeLog.delete();
						}
						else {
							if ("OK".equals(s)) {
								doChangeLog.delete();
								Logger.getInstance().debug(getClass(), "change log deleted due to returned 'OK'");
							}
							else {
								Logger.getInstance().error(getClass(), s);
							}
						}
					}
				    catch (MalformedURLException ex) {
				        Logger.getInstance().info(getClass(), "While trying to connect to " + synchUrl);
				        Logger.getInstance().error(getClass(), ex);
				        noConnection = true;
				    }
				    catch (IOException ex) {
				        Logger.getInstance().info(getClass(), "While trying to connect to " + synchUrl);
				        Logger.getInstance().error(getClass(), ex);
				        noConnection = true;
				    }
				}
			}
			doChangeLog.closeQuery();
			
			String synchUrl = Parameter.getInstance().getValue(Parameter.OPAC_SYNCH);
			if (!synchUrl.endsWith("/")) {
				synchUrl += "/";
			}
			synchUrl += "servlet/main?special=getremotechanges";
			String synchId = Parameter.getInstance().getValue(Parameter.OPAC_SYNCH_ID);
			HttpURLConnection connection = (HttpURLConnection) htmlSource.getURLConnection(synchUrl);
			htmlSource.createNewBoundary();
			htmlSource.beginPost(connection, "Synch Service");
			connection.connect();
			Vector parms = new Vector();
			if (synchId.length() > 0) {
				parms.add(new KeyValuePairAlpha("synchId", synchId));
			}
			DataOutputStream output = new DataOutputStream(connection.getOutputStream());
			htmlSource.postParams(output, parms);
			htmlSource.endOfPost(output);
            Logger.getInstance().debug(getClass(), "try to synch: " + synchUrl);
			try {
				BufferedReader reader = htmlSource.getURLReader(synchUrl);
				String s = null;
				// Each non-empty line is one remote change; reading stops at the end of input or
				// at the first empty line.
				while ((s = reader.readLine()) != null && s.length() > 0) {
					if (s.startsWith("contact successful but failure")) {
						Logger.getInstance().error(getClass(), s + " at " + doChangeLog.getText("ColValues"));
					}
					else {
		                Logger.getInstance().debug(getClass(), "receiving remote changes from OPAC: " + s);
		                if (dataObjectBuffer == null) {
		            		dataObjectBuffer = new DataObjectBuffer(TableCreator.getAllDataObjects(), Global.getInstance().getMainConnection(), 600, "Synch DO kill thread", new Callback() {
		            			public void callback() {
		            			}
		            			
		            		});
		                }
	    				// Lines have the form key=value joined by '&', and a key that is missing
	    				// yields null.
	    				String tableName = getValueOfKey(s, "table");
	    				String idString = getValueOfKey(s, "id");
	    				String action = getValueOfKey(s, "action");
		    			String colValue = getValueOfKey(s, "values");
		    			DataObject dataObject = dataObjectBuffer.getDataObject(tableName);
	    				dataObject.setNoLogging();
		    			// An insert fills a new row from the values, an update first loads the row
		    			// by the id parsed through the table's identify template and only warns if
		    			// none is found, a delete removes by that id, and any other action is only
		    			// warned about.
		    			if ("insert".equals(action)) {
		    				dataObject.newRow();
	    					DataUtil.moveCorr(colValue, dataObject);
	    					dataObject.save();
		    			}
		    			else {
			    			if ("update".equals(action)) {
		    					if (dataObject.load(dataObject.getIdentifyTemplate().parseString(idString))) {
		    						DataUtil.moveCorr(colValue, dataObject);
			    					dataObject.save();
		    					}
		    					else {
		    						Logger.getInstance().warn(getClass(), 
		    								"Whyle synch try: could not load ID " + idString + " in table " + dataObject.getTableName());
		    					}
			    			}
			    			else {
			    				if ("delete".equals(action)) {
			    					dataObject.delete(dataObject.getIdentifyTemplate().parseString(idString));
			    				}
			    				else {
			    					Logger.getInstance().warn(getClass(), "Unknown action " + action);
			    				}
			    			}
		    			}
					}
				}
				// The contact time is recorded only after the whole reply has been read without an
				// IOException.
				synchContactProceeded();
			}
		    catch (MalformedURLException ex) {
		        Logger.getInstance().info(getClass(), "While trying to connect to " + synchUrl);
		        Logger.getInstance().error(getClass(), ex);
		        noConnection = true;
		    }
		    catch (IOException ex) {
		        Logger.getInstance().info(getClass(), "While trying to connect to " + synchUrl);
		        Logger.getInstance().error(getClass(), ex);
		        noConnection = true;
		    }
		    
			// Waits one minute between passes.
			idle(60 * 1000);
		}
		// A value of 0 is stored once the loop has ended.
		setLastSynchContact(0);
	}
	
	private void synchContactProceeded() {
		setLastSynchContact(System.currentTimeMillis());
	}
	
	/**
	 * Updates the parameter row, creating it under the parameter's key first if it does not exist.
	 */
	private void setLastSynchContact(long value) {
		if (!doParam.load(Parameter.LAST_SUCCESSFUL_HTTP_SYNCH_CONTACT.getKey())) {
			doParam.newRow();
			doParam.setText("ParmId", Parameter.LAST_SUCCESSFUL_HTTP_SYNCH_CONTACT.getKey());
		}
		doParam.setText("PaWert", String.valueOf(value));
		doParam.save();
	}

	/**
	 * Takes the text after the first occurrence of key and "=", up to the next '&' or the end of
	 * the line; for "table=a&id=5" and key "id" this returns "5", and a value that itself contains
	 * '&' is cut short there.
	 */
	private String getValueOfKey(String group, String key) {
		String search = key + "=";
		int posOrg = group.indexOf(search);
		if (posOrg != -1) {
			int posEnd = group.indexOf("&", posOrg + 1);
			if (posEnd != -1) {
				return group.substring(posOrg + search.length(), posEnd);
			}
			else {
				return group.substring(posOrg + search.length());
			}
		}
		else {
			return null;
		}
	}
	
}
