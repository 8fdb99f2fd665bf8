/*
 * Fetches catalog data for one ISBN or ISSN by querying configured SRU URLs in a fixed order and
 * keeping the first result that has hits. setISBN and setISSN must be called before the thread
 * runs. runCore passes control through provideCatalogData and provideCatalogDataSRU to
 * provideCatalogDataSRUURL once per URL, and that method parses each response with
 * XMLMARC21CatalogDataSource. Each attempt updates fields shared across attempts: the result and
 * its source URL, the first exception with its URL, the first URL that returned a non-catalog
 * page, and a count of clean responses. provideCatalogData uses those fields to choose an error
 * message when no source delivers data. Callers read the outcome afterwards through getCatalogData
 * and getSource.
 */
package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.io.SimpleAuthenticator;
import de.lorvatra.middle.InterruptibleThread;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Holt Katalogdaten von den konfigurierten SRU-Katalogdatenquellen.
 */
public class CatalogDataFetchThread extends InterruptibleThread {

	/**
	 * Requested ISBN, inserted unchanged (hyphens kept) into each URL and copied into a result
	 * record whose own ISBN is empty.
	 */
	private String ISBN;
	/**
	 * When non-empty, only the ISSN query runs and none of the ISBN sources is tried.
	 */
	private String ISSN;

	/**
	 * Holds the best record of the last successful URL; each failed attempt resets it to null.
	 */
	private CatalogData catalogData;

	private Charset charset = Charset.forName("ISO-8859-1");
	
	private String source;
	/**
	 * Only the first IOException that is neither a ConnectException nor a SocketTimeoutException
	 * is kept; later ones do not overwrite it.
	 */
	private IOException firstException;
	/**
	 * URL that produced firstException, logged together with it in provideCatalogData.
	 */
	private String exceptionalURL;
	
	/**
	 * First URL whose response contained "<html" but yielded no records; it is never overwritten.
	 */
	private String firstNonCatalogDataURL;
	
	/**
	 * Counts URLs whose fetch returned without exception, whether or not they had hits.
	 */
	private int responsesWithoutException;

	public CatalogDataFetchThread(ExtendedSessionResources resources) {
		super();
		// Dumps every system property to the log, only when debug logging is enabled for this
		// class.
		if (Logger.getInstance().isDebugged(getClass())) {
			showProperties();
		}
	}
	
	private void showProperties() {
		Properties props = System.getProperties();
		Enumeration<?> propertyNames = props.propertyNames();
		String name;
		while (propertyNames.hasMoreElements()) {
			name = (String) propertyNames.nextElement();
			Logger.getInstance().info(this.getClass(), name + " = " + System.getProperty(name));
		}
	}

	/**
	 * Wird als Member vor dem Run gesetzt.
	 * @param ISBN 
	 */
	public void setISBN(String ISBN) {
		this.ISBN = ISBN;
	}

	/**
	 * Wird als Member vor dem Run gesetzt.
	 * @param ISSN 
	 */
	public void setISSN(String ISSN) {
		this.ISSN = ISSN;
	}

	public void runCore() {
		// The ISSN is not passed here; provideCatalogDataSRU reads it from the field.
		provideCatalogData(ISBN);
	}

	/**
	 * Bedient sich nacheinander einer Serie von Katalogdatenquellen.
	 * @param ISBN 
	 */
	private void provideCatalogData(String ISBN) {
		try {
			// The error message depends on priority. A non-catalog page (for example a proxy login
			// page) wins over "answered but no data", which wins over the first stored exception,
			// which wins over the generic text. If one URL returned an HTML page and another threw
			// an IOException, the proxy/firewall message is shown.
			boolean success = provideCatalogDataSRU(ISBN);
			if (!success) {
				if (looksLikeNonCatalogDataInfo()) {
					Logger.getInstance().info(R.getString("Internet-Dienst_nicht_zugaenglich") + " - proxy / firewall?");
					setEventErrorMessage(R.getString("Internet-Dienst_nicht_zugaenglich"));
				} else if (responsesWithoutException > 0) {
					setEventErrorMessage(R.getString("Keiner_der_Anbieter_lieferte_Daten_zu_dieser_ISBN"));
				} else if (firstException != null) {
					Logger.getInstance().info(this.getClass(), "while accessing " + exceptionalURL); 
					Logger.getInstance().error(this.getClass(), firstException);
					setEventErrorMessage(R.getString("Internet-Dienst_nicht_zugaenglich") + " - " + firstException.getMessage() + " -> " + Logger.getInstance().getLoggingFilePath());  
				} else {
					setEventErrorMessage("unknown internet access error");
				}
			}
		} catch (Exception e) {
			Logger.getInstance().error(this.getClass(), e);
			setEventErrorMessage(R.getString("Internet-Dienst_nicht_zugaenglich") + ": " + e.toString());
		}
		return;
	}
	
	/**
	 * True once any attempt in this run recorded an HTML-looking response without data.
	 */
	public boolean looksLikeNonCatalogDataInfo() {
		if (firstNonCatalogDataURL != null) {
			return true;
		} else {
			return false;
		}
	}

	public String getFirstNonCatalogDataURL() {
		return firstNonCatalogDataURL;
	}

	/**
	 * SRU, verschiedene Abfragen
	 * @param ISBN 
	 * @return true, wenn eine Quelle Daten geliefert hat
	 * @throws Exception 
	 */
	private boolean provideCatalogDataSRU(String ISBN) throws Exception {
	     
		boolean result = false;
		
		// The ISSN branch returns right away, so its result is final and the ISBN sources are
		// skipped.
		if (ISSN != null) {
			if (!"".equals(ISSN)) {
				return provideCatalogDataSRUURL(Parameter.getInstance().getValue(Parameter.SRU_URL_BEFORE_ISSN) + ISSN + 
												Parameter.getInstance().getValue(Parameter.SRU_URL_AFTER_ISSN));
			} 
		}

		// The URL is built as prefix + ISBN + suffix. The primary source has no empty-prefix
		// guard, so it is always queried; a prefix "P", ISBN "3-16-148410-0" and suffix "S" give
		// "P3-16-148410-0S".
		result = provideCatalogDataSRUURL(Parameter.getInstance().getValue(Parameter.SRU_URL_BEFORE_ISBN) + ISBN + 
										  Parameter.getInstance().getValue(Parameter.SRU_URL_AFTER_ISBN));
		if (result) return result;

		// Sources 2 to 8 are optional, and an empty prefix parameter skips that source. They are
		// tried in numeric order, and the first one with hits ends the search.
		if (!"".equals(Parameter.getInstance().getValue(Parameter.SRU2_URL_BEFORE_ISBN))) {
			result = provideCatalogDataSRUURL(Parameter.getInstance().getValue(Parameter.SRU2_URL_BEFORE_ISBN) + ISBN + 
											  Parameter.getInstance().getValue(Parameter.SRU2_URL_AFTER_ISBN));
			if (result) return result;
		}

		if (!"".equals(Parameter.getInstance().getValue(Parameter.SRU3_URL_BEFORE_ISBN))) {
			result = provideCatalogDataSRUURL(Parameter.getInstance().getValue(Parameter.SRU3_URL_BEFORE_ISBN) + ISBN + 
											  Parameter.getInstance().getValue(Parameter.SRU3_URL_AFTER_ISBN));
			if (result) return result;
		}

		if (!"".equals(Parameter.getInstance().getValue(Parameter.SRU4_URL_BEFORE_ISBN))) {
			result = provideCatalogDataSRUURL(Parameter.getInstance().getValue(Parameter.SRU4_URL_BEFORE_ISBN) + ISBN + 
											  Parameter.getInstance().getValue(Parameter.SRU4_URL_AFTER_ISBN));
			if (result) return result;
		}

		if (!"".equals(Parameter.getInstance().getValue(Parameter.SRU5_URL_BEFORE_ISBN))) {
			result = provideCatalogDataSRUURL(Parameter.getInstance().getValue(Parameter.SRU5_URL_BEFORE_ISBN) + ISBN + 
											  Parameter.getInstance().getValue(Parameter.SRU5_URL_AFTER_ISBN));
			if (result) return result;
		}

		if (!"".equals(Parameter.getInstance().getValue(Parameter.SRU6_URL_BEFORE_ISBN))) {
			result = provideCatalogDataSRUURL(Parameter.getInstance().getValue(Parameter.SRU6_URL_BEFORE_ISBN) + ISBN + 
											  Parameter.getInstance().getValue(Parameter.SRU6_URL_AFTER_ISBN));
			if (result) return result;
		}

		if (!"".equals(Parameter.getInstance().getValue(Parameter.SRU7_URL_BEFORE_ISBN))) {
			result = provideCatalogDataSRUURL(Parameter.getInstance().getValue(Parameter.SRU7_URL_BEFORE_ISBN) + ISBN + 
											  Parameter.getInstance().getValue(Parameter.SRU7_URL_AFTER_ISBN));
			if (result) return result;
		}

		if (!"".equals(Parameter.getInstance().getValue(Parameter.SRU8_URL_BEFORE_ISBN))) {
			result = provideCatalogDataSRUURL(Parameter.getInstance().getValue(Parameter.SRU8_URL_BEFORE_ISBN) + ISBN + 
											  Parameter.getInstance().getValue(Parameter.SRU8_URL_AFTER_ISBN));
			if (result) return result;
		}

		// Reached only when every queried source returned no hits or failed.
		return result;
	}

	/** 
	 * @param currentURL 
	 * @return boolean
	 * @throws UnknownHostException
	 * @throws MalformedURLException
	 */
	private boolean provideCatalogDataSRUURL(String currentURL) throws UnknownHostException, MalformedURLException {
		Logger.getInstance().debug(this.getClass(), R.getString("SRU") + " -> " + currentURL);
		setStatusInformation(R.getString("SRU") + " -> " + currentURL);
		XMLMARC21CatalogDataSource query = new XMLMARC21CatalogDataSource();
		
		// DNB-Abfragen ohne eigenen AccessToken bekommen einen angehängt.
        if ((currentURL.indexOf("://services.dnb.de/") != -1) && (currentURL.indexOf("accessToken=") == -1)) {
        	// The token is appended with "&", which relies on the URL already having a query part.
        	currentURL += "&accessToken=YOUR_ACCESS_TOKEN"; 
        }

		// SRU_TIMEOUT is given in seconds and the query expects milliseconds, so a value of 20
		// becomes 20000.
		query.setTimeout(Parameter.getInstance().getValueAsInt(Parameter.SRU_TIMEOUT) * 1000);
		try {
			Vector<CatalogData> currentExternalCatalogData = query.getFromURL(currentURL);
			// A clean response is counted even with zero hits. This makes provideCatalogData
			// report "no provider delivered data" rather than an access error.
			responsesWithoutException++;
			Logger.getInstance().debug(this.getClass(), "" + currentExternalCatalogData.size() + " hits for " + currentURL);
			if (currentExternalCatalogData.size() > 0) {
				// getBestOf picks one record from the hits. The empty-ISBN fill uses the ISBN
				// field, which may still be null when the ISSN branch ran.
				catalogData = CatalogData.getBestOf(currentExternalCatalogData);
				if (catalogData.ISBN.length() == 0) {
					catalogData.ISBN = ISBN;
				} 
				source = currentURL;
				return true;
			} else {
				// A response is marked as non-catalog only if it had no hits. The marker itself
				// comes from the parser's HTML and line-count check.
				if (query.looksLikeNonCatalogDataInfo()) {
					if (firstNonCatalogDataURL == null) {
						firstNonCatalogDataURL = currentURL;	
					}
				}
				// Clearing both fields keeps the getters from exposing data from an earlier
				// attempt.
				catalogData = null;
				source = null;
				return false;
			}
		} catch (ConnectException e) {
			// Connect failures and timeouts are only logged, not stored. If every URL fails this
			// way, none of the counters or stored values is set, and provideCatalogData falls
			// through to "unknown internet access error".
			String message = "ConnectException";
			if (e.getMessage() != null) {
				message += ":" + e.getMessage();
			}
			Logger.getInstance().info(this.getClass(), message + " URL = " + currentURL + ", timeout = " + query.getTimeout());
			catalogData = null;
			source = null;
			return false;
		} catch (SocketTimeoutException e) {
			String message = "SocketTimeoutException";
			if (e.getMessage() != null) {
				message += ":" + e.getMessage();
			}
			Logger.getInstance().info(this.getClass(), message + " URL = " + currentURL + ", timeout = " + query.getTimeout());
			catalogData = null;
			source = null;
			return false;		
		} catch (IOException ioe) {
			// Logged only at debug level here; provideCatalogData logs the stored first exception
			// as an error if it ends up choosing that message.
			Logger.getInstance().debug(this.getClass(), ioe);
			if (firstException == null) {
				firstException = ioe;
				exceptionalURL = currentURL;
			}
			catalogData = null;
			source = null;
			return false;		
		} // try
	} // SRU

	private BufferedReader getCatalogReaderFake() {
		try {
			return new BufferedReader(new FileReader("C:/tempcm/catdata.txt"));
		} catch (FileNotFoundException fnfe) {
			Logger.getInstance().error(this.getClass(), fnfe);
			return null;
		}
	}

	/** 
	 * @param ISBN with or without Bindestrich
	 * @return ISBN without Bindestrich
	 */
	private static String getDigits(String ISBN) {
		char[] digitsAsChars = ISBN.toCharArray();
		StringBuilder encodedPart = new StringBuilder();
		for (int i = 0; i < digitsAsChars.length; i++) {
			if (digitsAsChars[i] != '-') {
				encodedPart.append(digitsAsChars[i]);
			}
		}
		return encodedPart.toString();
	}
	
	private boolean isMAB2(String firstLine) {
		if (firstLine.length() < 28) {
			return false;
		} else {
			if (!firstLine.startsWith("### ")) {
				return false;
			} else {
				if (!(firstLine.substring(27, 28).equals("h")) && !(firstLine.substring(27, 28).equals("u"))) {
					return false;
				} else {
					return true;
				}
			}
		}
	}

	private boolean isMarc(String firstLine) {
		if (firstLine.length() < 28) {
			return false;
		} else {
			if (!firstLine.startsWith("### ")) {
				return false;
			} else {
				if (!(firstLine.substring(27, 28).equals("0"))) {
					return false;
				} else {
					return true;
				}
			}
		}
	}

	private BufferedReader getURLReader(String URLString) throws MalformedURLException, IOException {
		URL url = Parameter.getInstance().getURL(URLString);
		URLConnection urlConn = url.openConnection();
		if ((Parameter.getInstance().isProxyPortToUse()) && (Parameter.getInstance().getProxyUser().length() == 0)) {
			urlConn.setRequestProperty("Proxy-Authorization", "Basic ");
		}
		int timeout = 30 * 1000; // 30 Sekunden
		urlConn.setReadTimeout(timeout);
		urlConn.addRequestProperty("User-Agent", Global.getInstance().getUserAgent());
		urlConn.connect();
		return new BufferedReader(new InputStreamReader(urlConn.getInputStream(), charset));
	}

	/**
	 * @return Returns the catalogData.
	 */
	public CatalogData getCatalogData() {
		return catalogData;
	}

	/**
	 * @return URL the data came from
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @return source without query part
	 */
	public String getShortSource() {
		String result = source;
		int pos = source.indexOf('?');
		if (pos != -1) {
			result = source.substring(0, pos);
		}
		return result;
	}

	private BufferedReader getURLReaderVarianteVersuchVerallgemeinerungAnlaesslichAltaner(String urlString) throws MalformedURLException, IOException {
		URL url = null;
		if (Logger.getInstance().isDebugged(this.getClass())) {
			Logger.getInstance().info(this.getClass(), "trying " + urlString);
		} else {
			Logger.getInstance().debug(this.getClass(), urlString);
		}
		if (Parameter.getInstance().isProxyPortToUse()) {
			String user = Parameter.getInstance().getProxyUser();
			String password = Parameter.getInstance().getProxyPassword();
			if (user.length() > 0) {
				Authenticator.setDefault(new SimpleAuthenticator(user, password));
			}
			url = new URL(urlString);
			Properties systemProperties = System.getProperties(); 
			systemProperties.setProperty("proxySet", "true"); 
			systemProperties.setProperty("http.proxyHost", Parameter.getInstance().getProxyHost());
			systemProperties.setProperty("http.proxyPort", Integer.toString(Parameter.getInstance().getProxyPort()));
			if (user.length() > 0) {
				systemProperties.setProperty("http.proxyUser", user);
			}
			if (password.length() > 0) {
				systemProperties.setProperty("http.proxyPassword", password);
			}
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (user.length() == 0) {
				connection.setRequestProperty("Proxy-Authorization", "Basic ");
			}
			connection.connect();
			return new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
		} else {
			System.setProperty("proxySet", "false");
			url = new URL(urlString);
			return new BufferedReader(new InputStreamReader(url.openStream(), charset));
		}
	} // getURLReaderVarianteVersuchVerallgemeinerungAnlaesslichAltaner
		
	private BufferedReader getURLReaderFarlandVariante(String urlString) throws MalformedURLException, IOException {
		URL url = null;
		Logger.getInstance().debug(this.getClass(), urlString);
		if (Parameter.getInstance().isProxyPortToUse()) {
			url = new URL(urlString);
			Properties systemProperties = System.getProperties(); 
			systemProperties.setProperty("proxySet", "true"); 
			systemProperties.setProperty("http.proxyHost", Parameter.getInstance().getProxyHost());
			systemProperties.setProperty("http.proxyPort", Integer.toString(Parameter.getInstance().getProxyPort()));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Proxy-Authorization", "Basic ");
			connection.connect();
			return new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
		} else {
			System.setProperty("proxySet", "false");
			url = new URL(urlString);
			return new BufferedReader(new InputStreamReader(url.openStream(), charset));
		}
	}
		
	private BufferedReader getURLReaderForNortonRose(String urlString) throws MalformedURLException, IOException {
		URL url = null;
		Logger.getInstance().debug(this.getClass(), urlString);
		if (Parameter.getInstance().isProxyPortToUse()) {
			String user = Parameter.getInstance().getProxyUser();
			String password = Parameter.getInstance().getProxyPassword();
			if (user.length() > 0) {
				Authenticator.setDefault(new SimpleAuthenticator(user, password));
				url = new URL(urlString);
				Properties systemProperties = System.getProperties(); 
				systemProperties.setProperty("proxySet", "true"); 
				systemProperties.setProperty("http.proxyHost", Parameter.getInstance().getProxyHost());
				systemProperties.setProperty("http.proxyPort", Integer.toString(Parameter.getInstance().getProxyPort()));
				systemProperties.setProperty("http.proxyUser", user);
				systemProperties.setProperty("http.proxyPassword", password);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				return new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
			} else {
				url = new URL( 
						"http", 
						Parameter.getInstance().getProxyHost(), 
						Parameter.getInstance().getProxyPort(), 
						urlString);
			}
		} else {
			System.setProperty("proxySet", "false");
			url = new URL(urlString);
		}
		return new BufferedReader(new InputStreamReader(url.openStream(), charset));
	} // getURLReaderForNortonRose

} // CatalogDataFetchThread
