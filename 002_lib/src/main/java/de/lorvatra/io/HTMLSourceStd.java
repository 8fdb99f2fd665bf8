package de.lorvatra.io;

import de.lorvatra.cst.ConstantsD;
import de.lorvatra.util.KeyValuePairAlpha;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Properties;
import java.util.Vector;

/**
 * Wrapper for facilitating the access to HTML sources. Based on the
 * <code>URLConnection</code> from java.net.
 */
public class HTMLSourceStd {

	// constants for file access
	public static final String TWO_HYPHENS = "--";
	public static final String CR_LF = "\r\n";

	// data
	private boolean proxyToUse;
	private String proxyHost;
	private int proxyPort;
	private String proxyUser;
	private String proxyPassword;
	private Charset charset;
	private int timeout;
	private Proxy proxy;
	private String boundary;

	/**
	 * Constructor.
	 */
	public HTMLSourceStd() {
		this(false, null, 0, null, null);
	}

	/**
	 * Proxy settings are only stored here; they take effect on the first getURL call, which also
	 * rewrites the global system properties.
	 */
	public HTMLSourceStd(boolean proxyToUse, String proxyHost, int proxyPort,
		String proxyUser, String proxyPassword) {
		// ISO-8859-1 is the default charset for decoding responses until setCharSet changes it; it
		// maps every byte to a char, so decoding never fails.
		this.charset = Charset.forName("ISO-8859-1");
		Logger.getInstance().debug(this.getClass(), "constructing HTMLSourceStd with proxyToUse = " + proxyToUse);
		this.proxyToUse = proxyToUse;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyUser = proxyUser;
		this.proxyPassword = proxyPassword;
		this.createNewBoundary();
	}

	/**
	 * Sets the charset to use for reading from URLs.
	 */
	public void setCharSet(Charset charset) {
		this.charset = charset;
	}

	/**
	 * Sets the time interval for time out when opening internet connections.
	 *
	 * @param timeout the time interval in milliseconds.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Gets the time interval for time out when opening internet connections.
	 *
	 * @return the time interval in milliseconds.
	 */
	public int getTimeout() {
		return this.timeout;
	}

	/**
	 * Returns a <code>BufferedReader</code> for obtaining the HTML source of the
	 * given <code>URL</code> in <code>String</code> form. Note that the
	 * <code>urlString</code> must be well_formed, i.e. the appended URL mast have
	 * the form <code>&quot;http://[host]/[path]?[key1]=[value1]&[key2]=[value2]
	 * &...&[keyN]=[valueN]&quot;</code>, where <code>keyX</code> and
	 * <code>[valueX</code> are valid identifiers.
	 *
	 * @param urlString the URL in <code>String</code> representation
	 * @return a buffer reader for accessing the URL's HTML source
	 * @throws java.net.MalformedURLException if the given <code>urlString</code>
	 * is not well formed
	 * @throws java.io.IOException            if an error occurs during accessing the HTML
	 * source
	 */
	public BufferedReader getURLReader(String urlString)
		throws MalformedURLException, IOException {
		return this.getURLReader(urlString, true);
	}

	/**
	 * Returns a <code>BufferedReader</code> for obtaining the HTML source of the
	 * given <code>URL</code> in <code>String</code> form. Note that the
	 * <code>urlString</code> must be well_formed, i.e. the appended URL mast have
	 * the form <code>&quot;http://[host]/[path]?[key1]=[value1]&[key2]=[value2]
	 * &...&[keyN]=[valueN]&quot;</code>, where <code>keyX</code> and
	 * <code>[valueX</code> are valid identifiers.
	 *
	 * @param urlString       the URL in <code>String</code> representation
	 * @param readErrorStream if <code>true</code>, the error stream is yield an
	 *                        error message
	 * @return a buffer reader for accessing the URL's HTML source
	 * @throws java.net.MalformedURLException if the given <code>urlString</code>
	 * is not well formed
	 * @throws java.io.IOException            if an error occurs during accessing the HTML
	 * source
	 */
	public BufferedReader getURLReader(String urlString,
		boolean readErrorStream) throws MalformedURLException, IOException {
		return this.getURLReader(urlString, null, readErrorStream);
	}

	/**
	 * Returns a <code>BufferedReader</code> for obtaining the HTML source of the
	 * given <code>URL</code> in <code>String</code> form. Note that the
	 * <code>urlString</code> must be well_formed, i.e. the appended URL mast have
	 * the form <code>&quot;http://[host]/[path]?[key1]=[value1]&[key2]=[value2]
	 * &...&[keyN]=[valueN]&quot;</code>, where <code>keyX</code> and
	 * <code>[valueX</code> are valid identifiers.
	 *
	 * @param urlString the URL in <code>String</code> representation
	 * @param userAgent the name of the Java application
	 * @return a buffer reader for accessing the URL's HTML source
	 * @throws java.net.MalformedURLException if the given <code>urlString</code>
	 * is not well formed
	 * @throws java.io.IOException            if an error occurs during accessing the HTML
	 * source
	 */
	public BufferedReader getURLReader(String urlString, String userAgent)
		throws MalformedURLException, IOException {
		return this.getURLReader(urlString, userAgent, true);
	}

	/**
	 * Returns a <code>BufferedReader</code> for obtaining the HTML source of the
	 * given <code>URL</code> in <code>String</code> form. Note that the
	 * <code>urlString</code> must be well_formed, i.e. the appended URL mast have
	 * the form <code>&quot;http://[host]/[path]?[key1]=[value1]&[key2]=[value2]
	 * &...&[keyN]=[valueN]&quot;</code>, where <code>keyX</code> and
	 * <code>[valueX</code> are valid identifiers.
	 *
	 * @param urlString       the URL in <code>String</code> representation
	 * @param userAgent       the name of the Java application
	 * @param readErrorStream if <code>true</code>, the error stream is yield an
	 *                        error message
	 * @return a buffer reader for accessing the URL's HTML source
	 * @throws java.net.MalformedURLException if the given <code>urlString</code>
	 * is not well formed
	 * @throws java.io.IOException            if an error occurs during accessing the HTML
	 * source
	 */
	public BufferedReader getURLReader(String urlString, String userAgent,
		boolean readErrorStream) throws MalformedURLException, IOException {
		// Any caller-supplied request property must be added before connect(), because a
		// URLConnection rejects header changes once connected.
		URLConnection urlConnection = getURLConnection(urlString);
		if (userAgent != null && userAgent.length() > 0) {
			urlConnection.addRequestProperty("User-Agent", userAgent);
		}
		// This repeats the read timeout already set in getURLConnection; a timeout of 0, the
		// default, means wait indefinitely for both connecting and reading.
		urlConnection.setReadTimeout(this.timeout);
		urlConnection.connect();

		BufferedReader br = null;
		if (urlConnection instanceof HttpURLConnection) {
			HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;
			int responseCode = httpUrlConnection.getResponseCode();

			// With readErrorStream set and a status of 400 or above, the error body is read fully
			// into the log before getInputStream is called below; that call then throws an
			// IOException for such statuses, so the caller receives an exception rather than a
			// reader.
			if (readErrorStream
				&& responseCode >= 400) {
				// log the content of the error stream
				Logger.getInstance().error(this.getClass(), "response code of HttpURLConnection = " + responseCode);
				br = new BufferedReader(new InputStreamReader(
					httpUrlConnection.getErrorStream(), charset));
				String line = null;
				while ((line
					= br.readLine())
					!= null) {
					Logger.getInstance().info(this.getClass(), line);
				}
			} else {
				Logger.getInstance().debug(this.getClass(), "response code of HttpURLConnection = " + responseCode);
			}
		}

		return new BufferedReader(new InputStreamReader(
			urlConnection.getInputStream(), this.charset));
	}

	/**
	 * Opens a connection for accessing a resource, specified by the given URL in
	 * <code>String</code> form.
	 *
	 * @param urlString the URL in <code>String</code> representation
	 * @return a URL connection for reading input from the resource
	 * @throws java.net.MalformedURLException if the given <code>urlString</code>
	 * is not well formed
	 * @throws java.io.IOException            if an error occurs during accessing the HTML
	 * source
	 */
	public URLConnection getURLConnection(String urlString)
		throws MalformedURLException, IOException {
		URLConnection urlConnection = null;
		URL url = getURL(urlString);
		if (proxy != null) {
			Logger.getInstance().debug(this.getClass(), "opening URL connection with proxy object " + proxy + ", timeout = " + timeout);
			urlConnection = url.openConnection(proxy);
		} else {
			Logger.getInstance().debug(this.getClass(), "opening URL connection without proxy object, timeout = " + timeout);
			urlConnection = url.openConnection();
		}

		// Specify the timeout for opening an internet connection, resp. reading from it
		urlConnection.setConnectTimeout(this.timeout);
		urlConnection.setReadTimeout(this.timeout);

		return urlConnection;
	}

	/**
	 * Creates a <code>URL</code> instance corresponding to the given
	 * <code>String</code>.
	 *
	 * @param urlString the <code>String</code> representation of the URL
	 * @return the corresponding URL
	 * @throws java.net.MalformedURLException if the given <code>urlString</code>
	 * is not well formed
	 */
	public URL getURL(String urlString) throws MalformedURLException {
		URL url = null;
		if (Logger.getInstance().isDebugged(this.getClass())) {
			Logger.getInstance().info(this.getClass(), "trying " + urlString);
		} else {
			Logger.getInstance().debug(this.getClass(), urlString);
		}
		String trying = "Try to connect to " + urlString;

		// System properties set here apply to the whole JVM, so every HTTP/HTTPS connection in the
		// process is affected, not just this instance's; the proxy settings stay in place until a
		// later no-proxy call clears them.
		if (proxyToUse) {
			trying += " via proxy " + proxyHost + " / port " + proxyPort;
			if (urlString.toLowerCase().startsWith("https:")) {
				Logger.getInstance().debug(this.getClass(), "trying HTTPS connection");

				// The Proxy object is built only for HTTPS and only once; later calls reuse it
				// even if the host or port fields would differ, and getURLConnection uses it
				// whenever it is non-null.
				if (proxy == null) {
					Logger.getInstance().debug(this.getClass(), "creating proxy object");
					InetSocketAddress sa = new InetSocketAddress(proxyHost, proxyPort);
					proxy = new Proxy(Proxy.Type.HTTP, sa);
				}

				if (proxyUser == null
					|| proxyUser.length() <= 0) {
					url = new URL(urlString);
					Properties prop = System.getProperties();
					prop.setProperty("proxySet", "true");
					prop.setProperty("https.proxyHost", proxyHost);
					prop.setProperty("https.proxyPort", Integer.toString(proxyPort));
				} else {
					trying += " / user = " + proxyUser;
					// Authenticator.setDefault replaces the JVM-wide default authenticator, so the
					// last instance to reach this line answers all password prompts in the
					// process.
					Authenticator.setDefault(new SimpleAuthenticator(proxyUser, proxyPassword));
					url = new URL(urlString);
					Properties prop = System.getProperties();
					prop.setProperty("proxySet", "true");
					prop.setProperty("https.proxyHost", proxyHost);
					prop.setProperty("https.proxyPort", Integer.toString(proxyPort));
					prop.setProperty("https.proxyUser", proxyUser);
					prop.setProperty("https.proxyPassword", proxyPassword);
					// An empty disabled-schemes list allows Basic authentication for HTTPS proxy
					// tunnels, which the JDK otherwise refuses; without it the proxy credentials
					// would not be sent on CONNECT.
					prop.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
				}
			} else {
				// plain HTTP connection
				if (proxyUser == null
					|| proxyUser.length() <= 0) {
					url = new URL(urlString);
					Properties prop = System.getProperties();
					prop.setProperty("proxySet", "true");
					prop.setProperty("http.proxyHost", proxyHost);
					prop.setProperty("http.proxyPort", Integer.toString(proxyPort));
				} else {
					trying += " / user = " + proxyUser;
					Authenticator.setDefault(new SimpleAuthenticator(proxyUser, proxyPassword));
					url = new URL(urlString);
					Properties prop = System.getProperties();
					prop.setProperty("proxySet", "true");
					prop.setProperty("http.proxyHost", proxyHost);
					prop.setProperty("http.proxyPort", Integer.toString(proxyPort));
					prop.setProperty("http.proxyUser", proxyUser);
					prop.setProperty("http.proxyPassword", proxyPassword);
				}
			}
		} else {
			trying += " without proxy";
			Logger.getInstance().debug(this.getClass(), "clearing proxy system properties");
			System.setProperty("proxySet", "false");
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.proxyUser");
			System.clearProperty("http.proxyPassword");
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			System.clearProperty("https.proxyUser");
			System.clearProperty("https.proxyPassword");
			proxy = null;
			url = new URL(urlString);
		}
		trying += " with timeout value = " + timeout;
		Logger.getInstance().debug(this.getClass(), trying);

		return url;
	}

	//<==== methods for simulating a form POST
	/**
	 * Creates a new boundary identifier for a Http multi part post request.
	 */
	public void createNewBoundary() {
		// The boundary is the current time in hexadecimal, e.g. 1700000000000 ms gives
		// "18bcfe56800"; two instances created in the same millisecond share it. It must be fixed
		// before beginPost writes the header and stay unchanged until endOfPost.
		this.boundary = Long.toHexString(System.currentTimeMillis());
	}

	/**
	 * Prepares a http connection for multi part post request.
	 *
	 * @param conn      an available http connection
	 * @param userAgent the user agent to use for identification
	 * @throws java.net.ProtocolException if an error occurs setting the connection method
	 */
	public void beginPost(HttpURLConnection conn, String userAgent)
		throws ProtocolException {
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("User-Agent", userAgent);
		String contentType = "multipart/form-data; boundary=" + this.boundary;
		conn.setRequestProperty("Content-Type", contentType);
	}

	/**
	 * Prepares posting a file.
	 *
	 * @param dos  a DataOutputStream for sending the request
	 * @param file the name of the file to be send
	 * @throws java.io.IOException if there is an error within streaming
	 */
	public void beginFilePost(DataOutputStream dos, String file)
		throws IOException {
		// Each part opens with "--" + boundary + CRLF; this must match the boundary announced in
		// the Content-Type header set by beginPost.
		dos.writeBytes(HTMLSourceStd.TWO_HYPHENS + this.boundary + HTMLSourceStd.CR_LF);
		dos.writeBytes("Content-Disposition: form-data; name=\"");
		// The file name is written twice: as the form field name with "content" appended, e.g.
		// "a.pdfcontent", and as the filename attribute. Both use ConstantsD.CHARSET_FOR_POST
		// instead of writeBytes, which would keep only the low byte of each char.
		dos.write(file.getBytes(ConstantsD.CHARSET_FOR_POST));
		dos.writeBytes("content\"; filename=\"");
		dos.write(file.getBytes(ConstantsD.CHARSET_FOR_POST));
		dos.writeBytes("\"" + HTMLSourceStd.CR_LF);
		// guessContentTypeFromName returns null for unknown extensions, which would send the
		// literal header "Content-Type: null".
		String contentType = URLConnection.guessContentTypeFromName(file);
		dos.writeBytes("Content-Type: " + contentType + HTMLSourceStd.CR_LF);
		dos.writeBytes("Content-Transfer-Encoding: binary" + HTMLSourceStd.CR_LF);
		// The empty line ends the part headers; the caller must write the raw file bytes right
		// after this and then a CRLF before the next boundary.
		dos.writeBytes(HTMLSourceStd.CR_LF);
		dos.flush();
	}

	/**
	 * Adds data from a Vector to a post request.
	 *
	 * @param dos        a DataOutputStream for sending the request
	 * @param parameters a Vector containing the name value pairs of the
	 *                   parameters to add
	 * @throws java.io.IOException if there is an error while streaming
	 */
	public void postParams(DataOutputStream dos, Vector<KeyValuePairAlpha> parameters)
		throws IOException {
		for (KeyValuePairAlpha keyValue : parameters) {
			String name = keyValue.getKey();
			String value = keyValue.getValue();
			dos.writeBytes(HTMLSourceStd.TWO_HYPHENS + this.boundary + HTMLSourceStd.CR_LF);
			// Names go through writeBytes, which drops the high byte of each char, so only
			// ISO-8859-1 names survive; values go through ConstantsD.CHARSET_FOR_POST. An empty
			// Vector writes nothing.
			dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + HTMLSourceStd.CR_LF);
			dos.writeBytes("Content-Type: text/plain" + HTMLSourceStd.CR_LF);
			dos.writeBytes(HTMLSourceStd.CR_LF);
			dos.write(value.getBytes(ConstantsD.CHARSET_FOR_POST));
			dos.writeBytes(HTMLSourceStd.CR_LF);
		}
	}

	/**
	 * Finishes the post request.
	 *
	 * @param dos a DataOutputStream for sending the request
	 * @throws java.io.IOException if there is an error while streaming
	 */
	public void endOfPost(DataOutputStream dos) throws IOException {
		// The closing delimiter is "--" + boundary + "--" + CRLF; it must be written last, after
		// all parts, or the server sees an unterminated body.
		dos.writeBytes(HTMLSourceStd.TWO_HYPHENS + this.boundary + HTMLSourceStd.TWO_HYPHENS + HTMLSourceStd.CR_LF);
		dos.flush();
	}
	//====>
}
